package cn.ralrotra.client1063511.api;

import android.content.Context;

import org.json.JSONObject;

import java.net.URLEncoder;

public class Content {
	//栏目列表（ZID 0 为首页）
	public static Model.ZIDList ZIDList(Context c, int ZID, int ScreenWidth, boolean refresh)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, "")+"/content/ZIDList."+URLParam.APIExt+"?ZID="+ZID+"&ScreenWidth="+ScreenWidth;
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, !refresh, true);
		return new Model.ZIDList(jo);
	}

	//内容列表，按 ai.CacheTime 缓存
	public static Model.ListInfo List(Context c, Model.ActionItem ai, int Page, int ImgWidth, boolean forceRefresh)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, ai.APIURL)+"/content/List."+URLParam.APIExt+"?ZID="+ai.ZID+"&ActionID="+ai.ActionID
				+"&SourceID="+URLEncoder.encode(ai.SourceID)+"&ActionParam="+URLEncoder.encode(ai.ActionParam)
				+"&Page="+Page+"&ImgWidth="+ImgWidth;
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, ai.CacheTime, !forceRefresh, true);
		return new Model.ListInfo(jo);
	}

	//内容显示
	public static Model.HtmlPageInfo Show(Context c, int ZID, int ActionID, String SourceID, String ActionParam, int Page,
			int NoOptimize, String NavID, String Refresh, int ScreenWidth, Model.ActionItem ai, boolean refresh)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, ai.APIURL)+"/content/Show."+URLParam.APIExt+"?ZID="+ZID+"&ActionID="+ActionID
				+"&SourceID="+URLEncoder.encode(SourceID)+"&ActionParam="+URLEncoder.encode(ActionParam)
				+"&Page="+Page+"&NoOptimize="+NoOptimize+"&NavID="+URLEncoder.encode(NavID)
				+"&Refresh="+URLEncoder.encode(Refresh)+"&ScreenWidth="+ScreenWidth;
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, ai.CacheTime, !refresh, true);
		return new Model.HtmlPageInfo(jo);
	}

	//推送编号转为动作
	public static Model.PushID2ActionItem PushID2ActionItem(Context c, boolean refresh, int PushID)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, "")+"/content/PushID2ActionItem."+URLParam.APIExt+"?PushID="+PushID;
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, !refresh, true);
		return new Model.PushID2ActionItem(jo);
	}

	//动作表单（ACTIONSHOW）
	public static Model.ApiFormShowList ActionShow(Context c, Model.ActionItem ai)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, ai.APIURL)+"/content/ActionShow."+URLParam.APIExt+"?ZID="+ai.ZID+"&ActionID="+ai.ActionID
				+"&SourceID="+URLEncoder.encode(ai.SourceID)+"&ActionParam="+URLEncoder.encode(ai.ActionParam);
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		return new Model.ApiFormShowList(jo);
	}

	//执行动作（ACTIONRESULT）；FormParam 为表单的 "&ID=值" 串
	public static Model.ActionResult ActionResult(Context c, Model.ActionItem ai, String FormParam)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, ai.APIURL)+"/content/ActionResult."+URLParam.APIExt+"?ZID="+ai.ZID+"&ActionID="+ai.ActionID
				+"&SourceID="+URLEncoder.encode(ai.SourceID)+"&ActionParam="+URLEncoder.encode(ai.ActionParam)+FormParam;
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		return new Model.ActionResult(jo);
	}

	//分享：服务器记下动作，返回编号与网址
	public static Model.Share2AIID Share2AIID(Context c, Model.ActionItem ai)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, ai.APIURL)+"/content/Share2AIID."+URLParam.APIExt+"?ActionItem="+URLEncoder.encode(ai.Encode());
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		return new Model.Share2AIID(jo);
	}

	/**
	 * The actions of one column, looked up in the column list. The list is loaded (into
	 * URLParam.ZIDInfos) when reload is set or it is not loaded yet. Returns null when the list has
	 * no such ZID.
	 */
	public static Model.ZIDInfo ZIDActionItems(Context c, int ZID, boolean reload, boolean refresh)
			throws Exception
	{
		if (reload || URLParam.ZIDInfos == null)
			URLParam.ZIDInfos = ZIDList(c, 0, Func.GetScreenWidth(c), refresh).ZIDInfos;
		for (Model.ZIDInfo zidinfo : URLParam.ZIDInfos)
		{
			if (zidinfo.ZID == ZID)
				return zidinfo;
		}
		return null;
	}

	//动态页面；失败时抛出异常，不返回 null
	public static Model.ModulePage getDynaPage(Context c, int DynaID, String ActionParam)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, "")+"/content/DynaPage."+URLParam.APIExt+"?DynaID="+DynaID
				+"&ActionParam="+URLEncoder.encode(ActionParam == null ? "" : ActionParam);
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		Model.ModulePage r = new Model.ModulePage(jo);
		if (!r.Status.Status)
			throw new Exception(r.Status.ReturnCode);
		return r;
	}

	//检查新内容（后台通知）
	public static Model.NewCheck NewCheck(Context c, String LastID)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, "")+"/content/NewCheck."+URLParam.APIExt+"?LastID="+LastID;
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		return new Model.NewCheck(jo);
	}

	//登记推送用的 TSID；失败时抛出异常
	public static Model.APIStatus SendToken(Context c, String TSID)
			throws Exception
	{
		String rUrl = URLParam.APIURL(c, "")+"/content/SendToken."+URLParam.APIExt+"?TSID="+TSID;
		rUrl = rUrl + URLParam.Param(c);

		JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		Model.APIStatus r = new Model.APIStatus(jo);
		if (!r.Status.Status)
			throw new Exception(r.Status.ReturnCode);
		return r;
	}
}

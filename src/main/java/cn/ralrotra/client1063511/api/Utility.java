/*
 * Calls the image and utility endpoints. The resizing and original-size image calls pass an
 * explicit image host to APIURL, so the ApiURL resource never affects them. imagedown uses the
 * default API base and adds no common parameters. The Bitmap methods fetch through
 * WebIF.ImageShow, and the GetImageShowURL overloads only build the address for other code to
 * load. Notify, Update and NetCallBack fetch JSON and wrap it in Model objects.
 */
package cn.ralrotra.client1063511.api;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;

public class Utility {
	//图片缩放
		public static Bitmap ImageShow(Context c,String U,int Width)
                throws Exception
		{
			//ImageShow.ashx?LimitWidth={0}&U={1}
			String rUrl=URLParam.APIURL(c, "http://apiimg.vendor.example")+"/utility/ImageShow.ashx?LimitWidth="+Width+"&U="+U;
			
			rUrl = rUrl + URLParam.Param(c);
			
			return WebIF.ImageShow(c, rUrl);
		}

        /**
         * Unlike the resizing calls, this adds no Param string; p and e are inserted as given.
         */
        public static Bitmap GetImage(Context c, String p, String e)
                throws Exception
        {
            String rUrl= URLParam.APIURL(c, "")+"/utility/imagedown.ashx?p="+p+"&e="+e;

            return WebIF.ImageShow(c, rUrl);
        }

        /**
         * This builds the same address GetImage fetches, without downloading anything.
         */
        public static String GetImageShowURL(Context c,String p,String e)
        {
            return URLParam.APIURL(c, "")+"/utility/imagedown.ashx?p="+p+"&e="+e;
        }
		public static String GetImageShowURL(Context c,String U,int Width)
		{
			//ImageShow.ashx?LimitWidth={0}&U={1}
			String rUrl=URLParam.APIURL(c, "http://apiimg.vendor.example")+"/utility/ImageShow.ashx?LimitWidth="+Width+"&U="+U;
			rUrl = rUrl + URLParam.Param(c);
			return rUrl;
		}
		/**
		 * A U that already contains the image host substring is URL-decoded and returned directly,
		 * with no size limits and no common parameters. Any other U gets a resize URL with both
		 * limits. The two branches cover every case, so rUrl is never returned empty. U must not
		 * be null.
		 */
		public static String GetImageShowURL(Context c,String U,int Width, int Height)
		{
			String rUrl = "";
			
			if (U.indexOf("img.vendor.example") < 0)
			{
				rUrl=URLParam.APIURL(c, "http://apiimg.vendor.example")+"/utility/ImageShow.ashx?LimitWidth="+Width+"&LimitHeight="+Height+"&U="+U;
				rUrl = rUrl + URLParam.Param(c);
			}
			else if (U.indexOf("img.vendor.example") >= 0)
			{
				rUrl=URLDecoder.decode(U);
			}
			
			return rUrl;
		}
		//显示图片原尺寸
		public static Bitmap ImageShow(Context c,String U)
                throws Exception
		{
			// ShowOrg=1 with no LimitWidth asks for the image at its original size.
			String rUrl=URLParam.APIURL(c, "http://apiimg.vendor.example")+"/utility/ImageShow.ashx?ShowOrg=1&U="+U;
			
			rUrl = rUrl + URLParam.Param(c);
			
			return WebIF.ImageShow(c, rUrl);
		}
		
		//提醒信息
		public static Model.NotifyInfo Notify(Context c,String LastID)
                throws Exception
		{
			// PageSize=1 requests a single notification after LastID, which is inserted unencoded.
			String rUrl=URLParam.APIURL(c, "")+"/utility/Notify."+URLParam.APIExt+"?LastID="+LastID+"&PageSize=1";
			rUrl = rUrl + URLParam.Param(c);
			
			// These JSON calls pass true as WebIF's fourth argument, where the passport and
			// NetCallBack calls pass false.
			JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, true, true);
			return new Model.NotifyInfo(jo);
		}
		//升级信息
		public static Model.UpdateInfo Update(Context c)
                throws Exception
		{
			// The trailing "?" is followed directly by Param's leading "&", which produces
			// "?&ability=...".
			String rUrl=URLParam.APIURL(c, "")+"/utility/Update."+URLParam.APIExt+"?";
			rUrl = rUrl + URLParam.Param(c);
			
			JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, true, true);
			return new Model.UpdateInfo(jo);
		}
		
		//流量回报
		public static Model.NetCallBackInfo NetCallBack(Context c,String p, int ShowDes)
                throws JSONException, Exception
		{
			// p is sent unencoded as U, and ShowDes is sent as a plain integer.
			String rUrl=URLParam.APIURL(c, "") + "/utility/NetCallBack."+URLParam.APIExt+"?U="+p+"&ShowDes="+ShowDes;
			rUrl = rUrl + URLParam.Param(c);
			
			JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
			return new Model.NetCallBackInfo(jo);
		}
}

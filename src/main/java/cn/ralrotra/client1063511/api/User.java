/*
 * Calls the account endpoints under /passport. Each method starts from the default API base, adds
 * the endpoint path with APIExt and its own encoded arguments, then appends Param's common string.
 * It fetches JSON through WebIF.GetJSONObject with the same flags for every call and wraps the
 * result in a Model type. Network and parse exceptions propagate to the caller unchanged.
 */
package cn.ralrotra.client1063511.api;

import android.content.Context;

import cn.ralrotra.client1063511.R;
import org.json.JSONObject;

import java.net.URLEncoder;

public class User {
	//用户登录
		public static Model.LoginStatusInfo login(Context c, String UserName, String PassWord)
                throws Exception
		{
			// The one-argument URLEncoder.encode uses the platform default charset. A null user
			// name or password throws before any request is made.
			String rUrl = URLParam.APIURL(c, "")+"/passport/UserLogin."+URLParam.APIExt+"?u="+URLEncoder.encode(UserName)+"&p="+URLEncoder.encode(PassWord);
			rUrl = rUrl + URLParam.Param(c);
			
			// Interpreting the response, including any failure status, is left to the
			// Model.LoginStatusInfo constructor.
			JSONObject ja = WebIF.GetJSONObject(c, rUrl, 0, false, true);
			
			return new Model.LoginStatusInfo(ja);
		}
		//用户注册
		public static Model.LoginStatusInfo register(Context c,String UserName,String PassWord,String UserPhone,String UserEmail)
                throws Exception
		{
			String rUrl = URLParam.APIURL(c, "") +"/passport/UserReg."+URLParam.APIExt+"?UserName="+URLEncoder.encode(UserName)+"&PassWord="+URLEncoder.encode(PassWord);
			rUrl = rUrl + URLParam.Param(c);
			// Optional fields are skipped when null or empty and land after the common parameters
			// at the end of the URL.
			if(UserPhone != null && !UserPhone.equals(""))
				rUrl +="&UserPhone="+URLEncoder.encode(UserPhone);
			if(UserEmail != null && !UserEmail.equals(""))
				rUrl +="&UserEmail="+URLEncoder.encode(UserEmail);
			
			JSONObject jc = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		    return new Model.LoginStatusInfo(jc);
		}
		
		//自动注册新用户
		public static Model.AutoRegStatusInfo UserAutoReg(Context c)
                throws Exception
		{
			// DevName comes from resources and is appended without encoding, so it must already be
			// URL-safe.
			String rUrl = URLParam.APIURL(c, "")+"/passport/UserRegAuto."+URLParam.APIExt+"?DevName=" + c.getString(R.string.DevName);
			rUrl = rUrl + URLParam.Param(c);
			
			JSONObject jo = WebIF.GetJSONObject(c, rUrl, 0, false, true);
			return new Model.AutoRegStatusInfo(jo);
		}
		
		//修改密码
		public static Model.APIStatus UserPswEdit(Context c,String OldPassWord,String NewPassWord)
                throws Exception
		{
			// Both passwords must be non-null; the result is only a status, not a new login
			// string.
			String rUrl = URLParam.APIURL(c, "") + "/passport/UserPswEdit."+URLParam.APIExt+"?OldPassWord="+URLEncoder.encode(OldPassWord)+"&NewPassWord="+URLEncoder.encode(NewPassWord);
			rUrl = rUrl + URLParam.Param(c);
			
			JSONObject ja = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		    return new Model.APIStatus(ja);
		}

		//修改用户名
		public static Model.LoginStatusInfo UserNameEdit(Context c, String PassWord, String NewUserName)
                throws Exception
		{
			// This returns a LoginStatusInfo rather than an APIStatus, so the caller receives the
			// same structure as login.
			String rUrl = URLParam.APIURL(c, "") + "/passport/UserNameEdit."+URLParam.APIExt+"?PassWord="+URLEncoder.encode(PassWord)+"&NewUserName="+URLEncoder.encode(NewUserName);
			rUrl = rUrl + URLParam.Param(c);
			
			JSONObject ja = WebIF.GetJSONObject(c, rUrl, 0, false, true);
		    return new Model.LoginStatusInfo(ja);
		}
}

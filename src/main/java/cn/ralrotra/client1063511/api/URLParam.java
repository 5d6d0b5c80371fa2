/*
 * Builds the base API address and the common query string that every request in this package
 * appends. Param reads fixed identifiers from string resources and adds the cached login string
 * from the private "login" preferences. It also adds device identifiers from GetIMSIIMEI and at
 * most one of corpid, BZID or SCID. All state lives in public static fields shared across callers,
 * and each call to Param also resets WebIF.proxyip as a side effect of GetIMSIIMEI.
 */
package cn.ralrotra.client1063511.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.ralrotra.client1063511.R;

import java.util.ArrayList;

public final class URLParam {

	/**
	 * An empty value means not yet loaded: Param fills it from preferences and then reuses it for
	 * later calls.
	 */
	public static String LoginStr = "";
	public static String APIExt = "json";
	/**
	 * Until something assigns it, string concatenation in Param sends the text "null" here.
	 */
	public static String LatLon;
	public static ArrayList<Model.ZIDInfo> ZIDInfos = null;
	public static int GZIP = 1;
	
	/**
	 * A non-empty url comes back unchanged, so a caller passing a host always gets that host. An
	 * empty url falls back to the ApiURL resource and then to the built-in default. url must not
	 * be null, because equals is called on it.
	 */
	public static String APIURL(Context c, String url) {
		if (url.equals(""))
		{
			url = c.getString(R.string.ApiURL);
			if (url.equals(""))
				url = "http://api.vendor.example";
		}
		return url;
	}
		
	public static String Param(Context c) {
		String SoftID = c.getString(R.string.SoftID);
		String CorpID = c.getString(R.string.CorpID);
		String BZID = c.getString(R.string.BZID);
		String MID = c.getString(R.string.MID);
		String softversion = c.getString(R.string.softversion);
		String UID = c.getString(R.string.UID);
		String SCID = c.getString(R.string.SCID);
		String PlusStr = c.getString(R.string.PlusStr);
		String Softbuild = c.getString(R.string.softbuild);		
		String HL = c.getString(R.string.HL);
		
		
		//登录信息
		if (LoginStr.equals("")) {
			LoginStr = c.getSharedPreferences("login", Context.MODE_PRIVATE)
					.getString("loginstr", "");
		}
		
		// The string starts with "&", so each caller's URL must already contain "?". LoginStr,
		// PlusStr and the identifier fragment are inserted exactly as stored.
		String param = 
		"&ability=11111111111&gzip="+GZIP+"&Version=2.1&SoftVersion="+
		softversion+"&MID="+
		MID+"&UID="+
		UID+"&SoftBuild="+Softbuild+"&SoftID="+
		SoftID+"&EncryptUserInfo="+
		LoginStr+
		PlusStr+GetIMSIIMEI(c)+
		"&CType=1,2,3,10,101,1101,1102,1108,1109" +
		"&HL="+HL+
		"&LatLon="+LatLon;
		// Only the first non-empty id is sent: for example, an empty CorpID and a BZID of "7" add
		// "&BZID=7", and SCID is ignored.
		if (!CorpID.equals(""))
			param += "&corpid="+CorpID;
		else if (!BZID.equals(""))
			param += "&BZID="+BZID;
		else if (!SCID.equals(""))
			param += "&SCID="+SCID;
		return param;
	}
	
	/**
	 * Each of imsi and imei is left out when null. Any exception in the lookup returns "" instead
	 * of failing the request.
	 */
	public static String GetIMSIIMEI (Context c) {
    	try {
    	TelephonyManager telManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    	String imei = telManager.getDeviceId();
    	String imsi = telManager.getSubscriberId();
    	
    	String text = "";
    	if (imsi != null) {
    		text += "&imsi="+imsi;
    	} 
    	if (imei != null) {
    		text += "&imei="+imei;
    	}
    			
    	
    	
    	try 
    	{
    		// A failure here is swallowed, so proxyip keeps its previous value while the
    		// identifiers are still returned.
    		int NT = telManager.getNetworkType();
    		if (NT == TelephonyManager.NETWORK_TYPE_UMTS) {
    			//3g
                WebIF.proxyip = "10.0.0.172";
            	} else if (NT == TelephonyManager.NETWORK_TYPE_EDGE) {
                    WebIF.proxyip = "10.0.0.172";
            	} else if (NT == TelephonyManager.NETWORK_TYPE_GPRS) {
                    WebIF.proxyip = "10.0.0.172";
            	} else {
            		WebIF.proxyip = "10.0.0.200";
            	}
    	} catch (Exception e) {
    		
    	}
    	
    	return text;
    	} catch (Exception ee) {
    		return "";
    	}
	}
	
}

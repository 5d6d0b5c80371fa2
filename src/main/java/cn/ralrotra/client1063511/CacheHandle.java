/*
 * Parses a JSON string into an org.json JSONObject through a JSONTokener, letting parse errors
 * reach the caller; GetJSON has an empty body.
 */
package cn.ralrotra.client1063511;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CacheHandle {
	/**
	 * 将JSON文本解析为JSONObject
	 */
	public static JSONObject GetJSONText(final String JSONText) throws Exception{

			JSONTokener jt = new JSONTokener(JSONText);
			
			//实例化JSONObject对象
			return new JSONObject(jt);
	}
	
	public static void GetJSON(){
	}
}

/*
 * Holds one browser history entry: URL and two flags from the constructor, plus NavID defaulting
 * empty.
 */
package cn.ralrotra.client1063511;

public class BrowserHistoryItem {
	public String Url = "";
	public boolean IsFirst = false;
	public boolean IsOrgURL = false;
	public String NavID = "";
	
	public BrowserHistoryItem(String url,boolean isFirst,boolean isOrgURL){
		Url = url;
		IsFirst = isFirst;
		IsOrgURL = isOrgURL;
	}
}

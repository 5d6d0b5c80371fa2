/*
 * Turns the server's JSON replies into plain objects with public fields, built entirely in their
 * constructors. Almost every reply wrapper first builds a StatusInfo from the "StatusInfo" key,
 * and fills its other fields only when StatusInfo.Status is true. A reply with no status block
 * therefore counts as a success. Optional keys are checked with has() and fall back to fixed
 * defaults; keys read without that check throw JSONException when absent. ActionItem is the shared
 * unit of navigation and also round-trips through a newline-separated string. CObject picks one of
 * several content types by its CType code.
 */
package cn.ralrotra.client1063511.api;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds only static nested types, so callers build each reply type directly from the JSONObject of
 * the matching response.
 */
public class Model {
	/**
	 * The URL field has no initializer, so it stays null when the status reports failure; it
	 * becomes "" only on success without a "URL" key.
	 */
	public static class NetCallBackInfo{
		public StatusInfo Status;
		public String URL;
		public NetCallBackInfo(JSONObject data) throws JSONException
		{
			// A missing "StatusInfo" key passes null, and StatusInfo(null) reports success, so a
			// reply carrying only "URL" is still accepted.
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);
			if(Status.Status)
			{
				URL = data.has("URL")?data.getString("URL"):"";
			}
		}
	}
	/**
	 * Result header shared by the reply types; its Status flag decides whether the caller's
	 * constructor reads the rest of the reply.
	 */
	public static class StatusInfo implements Serializable{
		private static final long serialVersionUID = -1090175750159272106L;
		/**
		 * True only when the JSON "Status" string equals "1", or when the status object was
		 * absent.
		 */
		public boolean Status = false;
		public String ReturnCode = "";
		public String ErrorDetailCode = "";
		/**
		 * The no-arg constructor keeps 2, the null-object branch sets 1, and a present object must
		 * carry an integer "Version".
		 */
		public int Version = 2;
		/**
		 * The no-arg constructor keeps true, while the JSON constructor sets false whenever
		 * "NoRetry" is absent or the object is null.
		 */
		public Boolean NoRetry = true;
		/**
		 * Filled from "SuggestActionItems" in array order; stays empty when that key is missing or
		 * the status object is null.
		 */
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
		public Boolean IsStartUp = false;
		public StatusInfo()
		{
			
		}
		/**
		 * When the object is present, "Status", "ReturnCode", "ErrorDetailCode" and "Version" are
		 * required, and a missing one throws JSONException before any later field is read.
		 */
		public StatusInfo(JSONObject status) throws JSONException
		{
			if(status!=null)
			{
				// String comparison, so "Status":"1" gives true while "0", "true" or "2" give
				// false.
				Status = status.getString("Status").equals("1")?true:false;
				ReturnCode = status.getString("ReturnCode");
				ErrorDetailCode = status.getString("ErrorDetailCode");	
				Version = status.getInt("Version");
				NoRetry = status.has("NoRetry")?status.getBoolean("NoRetry"):false;
				// Each array element must be a JSON object; one bad element aborts the whole
				// constructor with JSONException.
				if(status.has("SuggestActionItems")){
					JSONArray status_sia = status.getJSONArray("SuggestActionItems");
					int sialen = status_sia.length();
					for(int i=0;i<sialen;++i)
					{
						ActionItems.add( new ActionItem(status_sia.getJSONObject(i)) );
					}
				}
				IsStartUp = status.has("IsStartUp")?status.getBoolean("IsStartUp"):false;
			}
			else
			{
				// With no status object the reply is treated as a success at version 1, so callers
				// go on to parse the body.
				Status = true;
				ReturnCode = "";
				ErrorDetailCode = "";
				Version = 1;
				NoRetry = false;
				IsStartUp = false;
			}
		}
	}
	//分页信息--显示使用的信息
	public static class PageInfo implements Serializable{
		private static final long serialVersionUID = 2722672295755099435L;
		/**
		 * These initializers apply only to keys missing from a present object; a null object uses
		 * a different set of defaults in the else branch.
		 */
		public int CurrentPage = 1;
		public int TotalPages = 1;
		public int PageSize = 1;
		public int TotalCounts = 0;
		public ActionItem NextActionItem=null;
		public ActionItem PrevActionItem=null;
		/**
		 * Every key is optional. For example {"CurrentPage":3} yields page 3 of 1, with PageSize 1
		 * and TotalCounts 0.
		 */
		public PageInfo(JSONObject pageinfo) throws JSONException
		{
			if(pageinfo!=null)
			{
				CurrentPage = pageinfo.has("CurrentPage")?pageinfo.getInt("CurrentPage"):1;
				TotalPages = pageinfo.has("TotalPages")?pageinfo.getInt("TotalPages"):1;
				PageSize = pageinfo.has("PageSize")?pageinfo.getInt("PageSize"):1;
				TotalCounts = pageinfo.has("TotalCounts")?pageinfo.getInt("TotalCounts"):0;
				// The neighbouring page links stay null unless the server sends them, so a null
				// check tells whether a next or previous page exists.
				if(pageinfo.has("NextActionItem"))
				{
					NextActionItem = new ActionItem(pageinfo.getJSONObject("NextActionItem"));
				}
				if(pageinfo.has("PrevActionItem"))
				{
					PrevActionItem = new ActionItem(pageinfo.getJSONObject("PrevActionItem"));
				}
			}
			else
			{
				// With no page object, PageSize becomes 20 and TotalCounts 1. These differ from
				// the per-key fallbacks (1 and 0) used when the object exists but lacks those
				// keys.
				CurrentPage = 1;
				TotalPages = 1;
				PageSize = 20;
				TotalCounts = 1;
			}
		}
	}
	/**
	 * Carries nothing but the status block, for replies whose only content is success or failure.
	 */
	public static class APIStatus{
		public StatusInfo Status;
		public APIStatus(JSONObject data) throws JSONException
		{
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);
		}
	}
	/**
	 * Display options for a web page. Callers compare WebMode against the three constants.
	 */
	public static class WebModeInfo implements Serializable{
		private static final long serialVersionUID = -4242559136599930270L;
		/**
		 * Codes for the WebMode field; the JSON constructor copies the server integer without
		 * checking that it is one of these.
		 */
		public static final int WEBMODE_NORMAL = 0;
		public static final int WEBMODE_HTML = 1;
		public static final int WEBMODE_PHONEGAP = 2;
		public int WebMode = WEBMODE_NORMAL;
		public String URI = "";
		public boolean FullScreen = false;
		public boolean FixLanscape = false;
		public boolean FixPortrait = false;
		public boolean ShowToolBar = false;
		public boolean ShowTabbar = false;		
		public WebModeInfo()
		{}
		/**
		 * A present object must contain all seven keys, since each is read without a has() check,
		 * and any missing key throws JSONException.
		 */
		public WebModeInfo(JSONObject data) throws JSONException
		{
			if(data!=null)
			{
				WebMode = data.getInt("WebMode");
				URI = data.getString("URI");
				FullScreen = data.getBoolean("FullScreen");
				FixLanscape = data.getBoolean("FixLanscape");
				FixPortrait = data.getBoolean("FixPortrait");
				ShowToolBar = data.getBoolean("ShowToolBar");
				ShowTabbar = data.getBoolean("ShowTabbar");
			}
			else
			{
				// With no object the result differs from the no-arg constructor: portrait lock,
				// tool bar and tab bar all become true here, but stay false there.
				WebMode = WEBMODE_NORMAL;
				URI = "";
				FullScreen = false;
				FixLanscape = false;
				FixPortrait = true;
				ShowToolBar = true;
				ShowTabbar = true;				
			}		
		}
	}
	/**
	 * LoginStr is filled only on success and otherwise keeps its "" initializer.
	 */
	public static class LoginStatusInfo{
		public StatusInfo Status;
		public String LoginStr="";
		public LoginStatusInfo(JSONObject data) throws JSONException
		{
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);
			if(Status.Status)
			{
				LoginStr = data.has("LoginStr")?data.getString("LoginStr"):"";
			}
		}		
	}
	/**
	 * The three credential strings are read only when the status succeeds, each defaulting to ""
	 * when absent.
	 */
	public static class AutoRegStatusInfo{
		public StatusInfo Status;
		public String LoginStr="";
		public String UserName="";
		public String PassWord="";
		public AutoRegStatusInfo(JSONObject data) throws JSONException
		{
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);
			if(Status.Status)
			{
				LoginStr = data.has("LoginStr")?data.getString("LoginStr"):"";
				UserName = data.has("UserName")?data.getString("UserName"):"";
				PassWord = data.has("PassWord")?data.getString("PassWord"):"";
			}
		}		
	}
	/**
	 * Has no constructor from JSON, so all four fields are null until a caller assigns them.
	 */
	public static class UserInfo{
		public String UserName;
		public String Email;
		public String Phone;
		public String LoginStr;
	}
	/**
	 * Every key is optional. An item without "DownURL" keeps "", which callers can test for
	 * emptiness.
	 */
	public static class NotifyItem{
		public int NotifyID = 0;
		public String NotifyTxt = "";
		public String DownURL = "";
		public NotifyItem(JSONObject data) throws JSONException
		{
			NotifyID = data.has("NotifyID")?data.getInt("NotifyID"):0;
			NotifyTxt = data.has("NotifyTxt")?data.getString("NotifyTxt"):"";
			DownURL = data.has("DownURL")?data.getString("DownURL"):"";
		}		
	}
	/**
	 * On failure CurrentPageInfo stays null and NotifyItems stays empty, so callers must check
	 * Status before reading the page info.
	 */
	public static class NotifyInfo{
		public StatusInfo Status;
		public PageInfo CurrentPageInfo;
		public int NewLastID = 0;
		public ArrayList<NotifyItem> NotifyItems = new ArrayList<NotifyItem>();
		public NotifyInfo(JSONObject data) throws JSONException
		{
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);			
			if(Status.Status)
			{	
				// A successful reply without "PageInfo" gets the null-object page defaults, for
				// example PageSize 20.
				CurrentPageInfo = new PageInfo(data.has("PageInfo")?data.getJSONObject("PageInfo"):null);					
				// Read as an int here, while NewCheck reads the same key name as a string.
				NewLastID = data.has("NewLastID")?data.getInt("NewLastID"):0;
				if(data.has("Items")){
					JSONArray Items = data.getJSONArray("Items");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						NotifyItems.add( new NotifyItem(Items.getJSONObject(i)) );
					}
				}
			}
		}		
	}
	/**
	 * The version fields are read only on success; on failure all three stay "".
	 */
	public static class UpdateInfo{
		public StatusInfo Status;
		public String VersionName = "";
		public String Comment = "";
		public String DownURL = "";
		public UpdateInfo(JSONObject data) throws JSONException
		{
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);			
			if(Status.Status)
			{	
				VersionName = data.has("VersionName")?data.getString("VersionName"):"";
				Comment = data.has("Comment")?data.getString("Comment"):"";
				DownURL = data.has("DownURL")?data.getString("DownURL"):"";				
			}			
		}		
	}	
	/**
	 * Unlike most reply types, this one needs the "StatusInfo" key to be present.
	 */
	public static class NewCheck{
		public StatusInfo Status;
		public String NewLastID = "";
		public String NewContent = "";
		public int ZhuiType = 0;
		public int ZhuiID = 0;
		public int NewCount = 0;
		public NewCheck(JSONObject newcheck) throws JSONException
		{
			// Calls getJSONObject directly, so a reply without "StatusInfo" throws JSONException
			// instead of being treated as a success.
			Status = new StatusInfo(newcheck.getJSONObject("StatusInfo"));
			if(Status.Status)
			{
				// On success a missing key yields "0"; on failure the field keeps its ""
				// initializer, so the two cases can be told apart.
				NewLastID = newcheck.has("NewLastID")?newcheck.getString("NewLastID"):"0";
				NewCount = newcheck.has("NewCount")?newcheck.getInt("NewCount"):0;
				NewContent = newcheck.has("NewContent")?newcheck.getString("NewContent"):"";
				ZhuiType = newcheck.has("ZhuiType")?newcheck.getInt("ZhuiType"):0;
				ZhuiID = newcheck.has("ZhuiID")?newcheck.getInt("ZhuiID"):0;
			}
		}
	}
	/**
	 * Has no status block. A null object or missing keys leave every field at zero or "".
	 */
	public static class Tuisong{
		public int SCID = 0;
		public int SoftID = 0;
		/**
		 * Held as a long, unlike the int or String used for the same key name in NotifyInfo and
		 * NewCheck.
		 */
		public long NewLastID = 0;
		public String NewContent = "";
		public int ZhuiType = 0;
		public int ZhuiID = 0;
		public Tuisong()
		{
			
		}
		/**
		 * Null is accepted and leaves the initializers in place, matching the no-arg constructor.
		 */
		public Tuisong(JSONObject tuisong) throws JSONException
		{
			if(tuisong!=null)
			{
				SCID = tuisong.has("SCID")?tuisong.getInt("SCID"):0;
				SoftID = tuisong.has("SoftID")?tuisong.getInt("SoftID"):0;
				NewLastID = tuisong.has("NewLastID")?tuisong.getLong("NewLastID"):0;
				NewContent = tuisong.has("NewContent")?tuisong.getString("NewContent"):"";
				ZhuiType = tuisong.has("ZhuiType")?tuisong.getInt("ZhuiType"):0;
				ZhuiID = tuisong.has("ZhuiID")?tuisong.getInt("ZhuiID"):0;
			}
		}
	}
	/**
	 * Integer codes only, with no instance state. 0–4 cover list, content and action screens,
	 * 10–16 inner views, and 100–103 calls outside the client.
	 */
	public static class ActionType implements Serializable{
		private static final long serialVersionUID = 2446199939691475641L;
		public static final int UNKNOWN = 0;
		public static final int CONTENTLIST = 1;
		public static final int CONTENTSHOW = 2;
		public static final int ACTIONSHOW = 3;
		public static final int ACTIONRESULT = 4;
		public static final int INNERHTML = 10;
		public static final int INNERPIC = 11;
		public static final int INNERVIDEO = 12;
		public static final int INNERAUDIO = 13;
		public static final int INNERPROGRAM = 14;
		public static final int INNERPAY = 15;
		public static final int MAP = 16;
		//ActionType Others
		public static final int OUTERCALL = 100;
		public static final int OUTERHTML = 101;		
		public static final int OUTERDOWNLOAD = 102;
		public static final int OUTERBARCODE = 103;
	}
	/**
	 * One navigable action. It is built from JSON, from the newline encoding produced by Encode,
	 * or left at its defaults by the no-arg constructor.
	 */
	public static class ActionItem implements Serializable,Cloneable{
		private static final long serialVersionUID = -2263946240402513658L;
		public int ActionID = 0;
		public int ActionType = 0;
		public String ActionName = "";
		public int ZID = 0;
		public String SourceID = "";
		public String Description = "";
		public String ActionParam = "";
		public String IMG = "";
		public boolean DefaultAction = false;
		public int UIControl = 0;
		public int CacheTime = 0;
		public String ConfirmTitle = "";
		public boolean UIWindows = false;
		public boolean UIBack = false;
		public String APIURL = "";
		public int    DynaID = 0;
		public int    UnReadCount = 0;
		public ActionItem()
		{}
		/**
		 * Every key is optional. An empty object gives the same values as the no-arg constructor,
		 * for example ActionType 0 (UNKNOWN).
		 */
		public ActionItem(JSONObject menu) throws JSONException
		{
			ActionID = menu.has("ActionID")?menu.getInt("ActionID"):0;
			ActionType = menu.has("ActionType")?menu.getInt("ActionType"):0;
			ActionName = menu.has("ActionName")?menu.getString("ActionName"):"";
			ZID = menu.has("ZID")?menu.getInt("ZID"):0;
			SourceID = menu.has("SourceID")?menu.getString("SourceID"):"";
			Description = menu.has("Description")?menu.getString("Description"):"";
			ActionParam = menu.has("ActionParam")?menu.getString("ActionParam"):"";
			DefaultAction = menu.has("DefaultAction")?menu.getBoolean("DefaultAction"):false;
			IMG = menu.has("IMG")?menu.getString("IMG"):"";
			UIControl = menu.has("UIControl")?menu.getInt("UIControl"):0;
			CacheTime = menu.has("CacheTime")?menu.getInt("CacheTime"):0;
			ConfirmTitle = menu.has("ConfirmTitle")?menu.getString("ConfirmTitle"):"";
			UIWindows = menu.has("UIWindows")?menu.getBoolean("UIWindows"):false;
			UIBack = menu.has("UIBack")?menu.getBoolean("UIBack"):false;
			APIURL = menu.has("APIURL")?menu.getString("APIURL"):"";
			DynaID = menu.has("DynaID")?menu.getInt("DynaID"):0;
			UnReadCount= menu.has("UnReadCount")?menu.getInt("UnReadCount"):0;
		}
		/**
		 * Decodes the format written by Encode. Non-numeric text in a numeric position throws the
		 * unchecked NumberFormatException, which is not declared here.
		 */
		public ActionItem(String encode)
		{
			// String.split drops trailing empty strings. Encode always ends with a number, so its
			// output still splits into 17 parts.
			String[] param = encode.split("\n");
			// Fewer than 10 lines, including the single part from an empty string, leave every
			// field at its default.
			if(param.length>=10)
			{
				ZID            = Integer.parseInt(param[0]);
				ActionID       = Integer.parseInt(param[1]);
				ActionType     = Integer.parseInt(param[2]);
				ActionName     = param[3];
				SourceID       = param[4];
				// Positions 5 and 6 are not read; DefaultAction and Description always come out as
				// false and "" whatever Encode wrote there.
				DefaultAction  = false;
				Description    = "";
				ActionParam    = param[7];
				IMG            = param[8];
				UIControl      = Integer.parseInt(param[9]);
				if(param.length>=16)
				{
					CacheTime      = Integer.parseInt(param[10]);
					ConfirmTitle   = param[11];
					UIWindows      = Boolean.parseBoolean(param[12]);
					UIBack         = Boolean.parseBoolean(param[13]);
					APIURL         = param[14];
					DynaID         = Integer.parseInt(param[15]);
				}
				// Only strings with all 17 positions, such as Encode output, restore UnReadCount.
				if(param.length>=17)
				{
					UnReadCount    = Integer.parseInt(param[16]);
				}
			}
		}
		/**
		 * Writes 17 newline-separated values in a fixed order. A default item encodes as
		 * "0\n0\n0\n\n\nfalse\n\n\n\n0\n0\n\nfalse\nfalse\n\n0\n0". Decoding restores the same
		 * fields only when no string field contains a newline, because an embedded newline shifts
		 * every later position.
		 */
		public String Encode()
		{
			return String.valueOf(ZID)+"\n" +
					String.valueOf(ActionID)+"\n" +
					String.valueOf(ActionType)+"\n" +
					ActionName+"\n" +
					SourceID+"\n" +
					String.valueOf(DefaultAction)+"\n" +
					Description+"\n" +
					ActionParam+"\n" +
					IMG+"\n" +
					String.valueOf(UIControl)+"\n" +
					String.valueOf(CacheTime)+"\n" +
					ConfirmTitle+"\n" +
					String.valueOf(UIWindows)+"\n" +
					String.valueOf(UIBack)+"\n" +
					APIURL+"\n" +
					String.valueOf(DynaID)+"\n" +
					String.valueOf(UnReadCount);
		}
		/**
		 * Shallow copy through Object.clone. All fields are primitives or immutable Strings, so
		 * the copy can be changed without touching the source.
		 */
		@Override
		public ActionItem clone() {
	       ActionItem o = null;
	       try{
	            o = (ActionItem)super.clone();
	       }catch(CloneNotSupportedException e){
	    	   // If cloning were refused, the trace is printed and null is returned, so callers
	    	   // receive either a copy or null.
	    	   e.printStackTrace();
	       }
	       return o;
	   }			
	}	
	/**
	 * Action list returned after an action runs. It stays empty on failure or when "ActionItems"
	 * is absent.
	 */
	public static class ActionResult{
		public StatusInfo Status;
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();		
		public ActionResult(JSONObject actionresult) throws JSONException
		{
			Status = new StatusInfo(actionresult.has("StatusInfo")?actionresult.getJSONObject("StatusInfo"):null);
			if(Status.Status)
			{
				if(actionresult.has("ActionItems")){
					JSONArray Items = actionresult.getJSONArray("ActionItems");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						ActionItems.add( new ActionItem(Items.getJSONObject(i)) );
					}
				}
			}
		}
	}		
	/**
	 * On success the "ActionItem" key is required; on failure the field keeps a default ActionItem
	 * rather than null.
	 */
	public static class PushID2ActionItem{
		public StatusInfo Status;
		public ActionItem ActionItem = new ActionItem();		
		public PushID2ActionItem(JSONObject pushid2actionitem) throws JSONException
		{
			Status = new StatusInfo(pushid2actionitem.has("StatusInfo")?pushid2actionitem.getJSONObject("StatusInfo"):null);
			if(Status.Status)
			{
				ActionItem = new ActionItem(pushid2actionitem.getJSONObject("ActionItem"));
			}
		}
	}	
	/**
	 * AIID stays 0 and URL stays "" on failure or when the keys are missing.
	 */
	public static class Share2AIID{
		public StatusInfo Status;
		public long AIID = 0;
		public String URL= "";
		public Share2AIID(JSONObject share2aiid) throws JSONException
		{
			Status = new StatusInfo(share2aiid.has("StatusInfo")?share2aiid.getJSONObject("StatusInfo"):null);
			if(Status.Status)
			{
				AIID = share2aiid.has("AIID")?share2aiid.getLong("AIID"):0;
				URL = share2aiid.has("URL")?share2aiid.getString("URL"):"";
			}
		}		
	}
	/**
	 * The action arrives as a string in Encode's newline format, not as a JSON object.
	 */
	public static class Share2ActionItem{
		public StatusInfo Status;
		public ActionItem ActionItem = new ActionItem();		
		public Share2ActionItem(JSONObject share2actionitem) throws JSONException
		{
			Status = new StatusInfo(share2actionitem.has("StatusInfo")?share2actionitem.getJSONObject("StatusInfo"):null);
			if(Status.Status)
			{
				// A missing key passes "", which splits into one part and gives a default
				// ActionItem.
				ActionItem = new ActionItem(share2actionitem.has("ActionItem")?share2actionitem.getString("ActionItem"):"");
			}
		}
	}	
	/**
	 * One form field description. The constructor does not set Status, so it stays null on items
	 * built here.
	 */
	public static class ApiFormShow implements Serializable{
		private static final long serialVersionUID = -2410463729063083607L;
		public StatusInfo Status;
		public String ID = "";
		public String Description = "";
		public String Hint = "";
		public String Type = "";
		public String DefaultValue = "";
		public String CatalogID = "";
		public String AttachCataID = "";
		public boolean TextAllowEmpty = false;
		public int TextMaxLength = 0;
		public String TextReg = "";
		public String TextRegHint = "";
		public int InputType = 0;
		public ArrayList<ApiSelectItem> SItems = new ArrayList<ApiSelectItem>();
		public ApiFormShow(JSONObject formshow) throws JSONException
		{
			ID = formshow.has("ID")?formshow.getString("ID"):"";
			Description = formshow.has("Description")?formshow.getString("Description"):"";
			Hint = formshow.has("Hint")?formshow.getString("Hint"):"";
			// The type is read from the upper-case key "TYPE", and the catalog from "CataLogID",
			// so the JSON keys differ from the field names.
			Type = formshow.has("TYPE")?formshow.getString("TYPE"):"";		
			DefaultValue = formshow.has("DefaultValue")?formshow.getString("DefaultValue"):"";
			CatalogID = formshow.has("CataLogID")?formshow.getString("CataLogID"):"";
			AttachCataID = formshow.has("AttachCataID")?formshow.getString("AttachCataID"):"";
			
			// A missing key allows empty input (true), overriding the false initializer.
			TextAllowEmpty = formshow.has("TextAllowEmpty")?formshow.getBoolean("TextAllowEmpty"):true;
			// 0 is stored when the key is absent; what 0 means is left to the code that reads this
			// field.
			TextMaxLength = formshow.has("TextMaxLength")?formshow.getInt("TextMaxLength"):0;
			TextReg = formshow.has("TextReg")?formshow.getString("TextReg"):"";
			TextRegHint = formshow.has("TextRegHint")?formshow.getString("TextRegHint"):"";
			InputType = formshow.has("InputType")?formshow.getInt("InputType"):0;
			// Choice options for the field, in server order; empty when "SItems" is absent.
			if(formshow.has("SItems")){
				JSONArray SItems_JO = formshow.getJSONArray("SItems");
				int SItemslen = SItems_JO.length();
				for(int i=0;i<SItemslen;++i)
				{
					SItems.add( new ApiSelectItem(SItems_JO.getJSONObject(i)) );
				}
			}
		}		
	}
	/**
	 * A whole form. Its fields come from "Items", while the action buttons and the cached actions
	 * come from two separate arrays.
	 */
	public static class ApiFormShowList implements Serializable{
		private static final long serialVersionUID = 9051148197411893386L;
		public StatusInfo Status;
		public String Title;
		public String Comment;
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
		public ArrayList<ActionItem> CacheActionItems = new ArrayList<ActionItem>();
		public ArrayList<ApiFormShow> ApiFormShows = new ArrayList<ApiFormShow>();
		public ApiFormShowList(JSONObject formshowlist) throws JSONException
		{
			Status = new StatusInfo(formshowlist.has("StatusInfo")?formshowlist.getJSONObject("StatusInfo"):null);					
			// On failure Title and Comment stay null, because neither has an initializer, and all
			// three lists stay empty.
			if(Status.Status)
			{	
				Title = formshowlist.has("Title")?formshowlist.getString("Title"):"";
				Comment = formshowlist.has("Comment")?formshowlist.getString("Comment"):"";
				if(formshowlist.has("ActionItems")){
					JSONArray ActionItems_JA = formshowlist.getJSONArray("ActionItems");
					int ActionItems_JA_len = ActionItems_JA.length();
					for(int i=0;i<ActionItems_JA_len;++i)
					{
						ActionItems.add( new ActionItem(ActionItems_JA.getJSONObject(i)) );
					}
				}				
				if(formshowlist.has("CacheActionItems")){
					JSONArray CacheActionItems_JA = formshowlist.getJSONArray("CacheActionItems");
					int CacheActionItems_JA_len = CacheActionItems_JA.length();
					for(int i=0;i<CacheActionItems_JA_len;++i)
					{
						CacheActionItems.add( new ActionItem(CacheActionItems_JA.getJSONObject(i)) );
					}
				}
				if(formshowlist.has("Items")){
					JSONArray Items = formshowlist.getJSONArray("Items");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						ApiFormShows.add( new ApiFormShow(Items.getJSONObject(i)) );
					}
				}
			}
		}		
	}	
	/**
	 * The JSON keys are "Text" and "Value", not the field names. Both default to "".
	 */
	public static class ApiSelectItem implements Serializable{
		public String SelectText;
		public String SelectValue;
		public ApiSelectItem(JSONObject SelectItem) throws JSONException
		{
			SelectText = SelectItem.has("Text")?SelectItem.getString("Text"):"";
			SelectValue = SelectItem.has("Value")?SelectItem.getString("Value"):"";		
		}		
	}
	/**
	 * Selection options fetched on their own; the list stays empty on failure.
	 */
	public static class ApiSelectLists implements Serializable{
		private static final long serialVersionUID = 2003448255134073091L;
		public StatusInfo Status;
		public ArrayList<ApiSelectItem> ApiSelectItems = new ArrayList<ApiSelectItem>();
		public ApiSelectLists(JSONObject selectlists) throws JSONException
		{
			Status = new StatusInfo(selectlists.has("StatusInfo")?selectlists.getJSONObject("StatusInfo"):null);					
			if(Status.Status)
			{	
				if(selectlists.has("Items")){
					JSONArray Items = selectlists.getJSONArray("Items");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						ApiSelectItems.add( new ApiSelectItem(Items.getJSONObject(i)) );
					}
				}
			}
		}		
	}	
	/**
	 * One block of page content. Every key is optional, and the colours stay raw strings here
	 * rather than being parsed.
	 */
	public static class HtmlContentInfo implements Serializable{
		private static final long serialVersionUID = -9007244809356110412L;		
		public int TYPE = 0;
		public String TXT = "";
		public String URL = "";
		public String IMGURL = "";
		public int NAVID = 0;
		public String FORECOLOR = "";
		public String BGCOLOR = "";
		public boolean STRONG = false;
		public boolean ISDIV = false;
		public HtmlContentInfo(JSONObject data) throws JSONException
		{
			TYPE = data.has("TYPE")?data.getInt("TYPE"):0;
			TXT = data.has("TXT")?data.getString("TXT"):"";
			URL = data.has("URL")?data.getString("URL"):"";
			IMGURL = data.has("IMGURL")?data.getString("IMGURL"):"";
			NAVID = data.has("NAVID")?data.getInt("NAVID"):0;
			FORECOLOR = data.has("FORECOLOR")?data.getString("FORECOLOR"):"";
			BGCOLOR = data.has("BGCOLOR")?data.getString("BGCOLOR"):"";
			STRONG = data.has("STRONG")?data.getBoolean("STRONG"):false;
			ISDIV = data.has("ISDIV")?data.getBoolean("ISDIV"):false;			
		}
	}
	/**
	 * A content page. On success its body may come as structured Items, as OrgHTML text, or both.
	 */
	public static class HtmlPageInfo implements Serializable{
		private static final long serialVersionUID = 8098408710873924988L;
		public StatusInfo Status;
		public String Title = "";
		public String RedirectURL = "";
		public String URL = "";	
		public boolean OptimizeMode = false;
		public boolean CanRefresh  = false;
		public String CorpTitle = "";
		public String CorpAddDate = "";
		public String CorpSource = "";
		public CObject cObject = null;
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
		public ArrayList<ActionItem> CacheActionItems = new ArrayList<ActionItem>();
		public ArrayList<HtmlContentInfo> HtmlContentInfos = new ArrayList<HtmlContentInfo>();
		public String OrgHTML   = "";
		public PageInfo CurrentPageInfo;
		public HtmlPageInfo(JSONObject data) throws JSONException
		{
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);					
			if(Status.Status)
			{
				// Built on every success, so CurrentPageInfo is null only after a failed status.
				CurrentPageInfo = new PageInfo(data.has("PageInfo")?data.getJSONObject("PageInfo"):null);	
				Title = data.has("Title")?data.getString("Title"):"";
				RedirectURL = data.has("RedirectURL")?data.getString("RedirectURL"):"";
				URL = data.has("URL")?data.getString("URL"):"";							
				OptimizeMode = data.has("OptimizeMode")?data.getBoolean("OptimizeMode"):false;
				CanRefresh = data.has("CanRefresh")?data.getBoolean("CanRefresh"):false;
				CorpTitle = data.has("CorpTitle")?data.getString("CorpTitle"):"";
				CorpAddDate = data.has("CorpAddDate")?data.getString("CorpAddDate"):"";
				CorpSource = data.has("CorpSource")?data.getString("CorpSource"):"";
				// Always non-null on success; without a "CObject" key it has CType 0 and all
				// sub-objects null.
				cObject = new CObject(data.has("CObject")?data.getJSONObject("CObject"):null);
				if(data.has("ActionItems")){
					JSONArray Items = data.getJSONArray("ActionItems");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						ActionItems.add( new ActionItem(Items.getJSONObject(i)) );
					}
				}
				if(data.has("CacheActionItems")){
					JSONArray Items = data.getJSONArray("CacheActionItems");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						CacheActionItems.add( new ActionItem(Items.getJSONObject(i)) );
					}
				}
				if(data.has("Items")){
					JSONArray Items = data.getJSONArray("Items");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						HtmlContentInfos.add( new HtmlContentInfo(Items.getJSONObject(i)) );
					}
				}				
				OrgHTML = data.has("OrgHTML")?data.getString("OrgHTML"):"";				
			}						
		}
	}	
	/**
	 * A list screen with both category rows (LItems) and content rows (CItems).
	 */
	public static class ListInfo implements Serializable{
		private static final long serialVersionUID = 1742535041899523091L;
		public StatusInfo Status;
		public PageInfo CurrentPageInfo;
		public String Title = "";
		public boolean HasBack = false;
		public String BackParam = "";
		public String Comment = "";
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
		public ArrayList<ActionItem> CacheActionItems = new ArrayList<ActionItem>();
		public ArrayList<LItem> LItems = new ArrayList<LItem>();
		public ArrayList<CItem> CItems = new ArrayList<CItem>();	
		/**
		 * Leaves Status and CurrentPageInfo null, so callers must not read Status.Status on
		 * instances built this way.
		 */
		public ListInfo()
		{
			
		}
		public ListInfo(JSONObject contentlist) throws JSONException
		{
			// On failure only Status is set; CurrentPageInfo stays null and all four lists stay
			// empty.
			Status = new StatusInfo(contentlist.has("StatusInfo")?contentlist.getJSONObject("StatusInfo"):null);					
			if(Status.Status)
			{
				Title = contentlist.has("Title")?contentlist.getString("Title"):"";
				HasBack = contentlist.has("HasBack")?contentlist.getBoolean("HasBack"):false;
				BackParam = contentlist.has("BackParam")?contentlist.getString("BackParam"):"";
				Comment = contentlist.has("Comment")?contentlist.getString("Comment"):"";
				CurrentPageInfo = new PageInfo(contentlist.has("PageInfo")?contentlist.getJSONObject("PageInfo"):null);						
				if(contentlist.has("ActionItems")) {
					JSONArray ActionItems_JA = contentlist.getJSONArray("ActionItems");
					int ActionItems_JA_len = ActionItems_JA.length();
					for(int i=0;i<ActionItems_JA_len;++i )
					{
						ActionItems.add( new ActionItem(ActionItems_JA.getJSONObject(i)) );
					}
				}				
				if(contentlist.has("CacheActionItems")) {
					JSONArray CacheActionItems_JA = contentlist.getJSONArray("CacheActionItems");
					int CacheActionItems_JA_len = CacheActionItems_JA.length();
					for(int i=0;i<CacheActionItems_JA_len;++i )
					{
						CacheActionItems.add( new ActionItem(CacheActionItems_JA.getJSONObject(i)));
					}
				}
				if(contentlist.has("LItems")) {
					JSONArray LItems_JA = contentlist.getJSONArray("LItems");
					int LItems_JA_len = LItems_JA.length();
					for(int i=0;i<LItems_JA_len;++i)
					{
						LItems.add(new LItem(LItems_JA.getJSONObject(i)));
					}
				}
				if(contentlist.has("CItems")) {
					JSONArray CItems_JA = contentlist.getJSONArray("CItems");
					int CItems_JA_len = CItems_JA.length();
					for(int i=0;i<CItems_JA_len;++i)
					{
						CItems.add(new CItem(CItems_JA.getJSONObject(i)));
					}
				}							
			}	
		}		
	}	
	/**
	 * One selectable entry with its own action list. Every key is optional.
	 */
	public static class ZIDInfo implements Serializable{
		private static final long serialVersionUID = 2003206674040395679L;
		public int ZID;
		public String ZIMG;
		public String ImgVer;
		public String ZName;
		public boolean IsSelected;
		public String ZComment;
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
		public ZIDInfo()
		{}
		public ZIDInfo(JSONObject data) throws JSONException
		{
			ZID = data.has("ZID")?data.getInt("ZID"):0;
			ZIMG = data.has("ZIMG")?data.getString("ZIMG"):"";
			ImgVer = data.has("ImgVer")?data.getString("ImgVer"):"";
			ZName = data.has("ZName")?data.getString("ZName"):"";
			IsSelected = data.has("IsSelected")?data.getBoolean("IsSelected"):false;
			ZComment = data.has("ZComment")?data.getString("ZComment"):"";
			if(data.has("ActionItems")){
				JSONArray Items = data.getJSONArray("ActionItems");
				int itemslen = Items.length();
				for(int i=0;i<itemslen;++i)
				{
					ActionItems.add( new ActionItem(Items.getJSONObject(i)) );
				}
			}
		}	
	}
	/**
	 * Start-up layout reply. It combines display mode, module layout, paging, visibility switches,
	 * the entry list and the menu actions.
	 */
	public static class ZIDList implements Serializable{
		private static final long serialVersionUID = 3222088428522365859L;
		public StatusInfo Status;
		public WebModeInfo webMode;
		public String      OrgHTML = "";
		public ModulePage  modulepage;
		public PageInfo    CurrentPageInfo;	
		// 界面设置
		public int    UIControl   = 0;
		public Boolean HideAccount = false;
		public Boolean HideMore    = false;
		public Boolean HideNew     = false;
		public Boolean HideDZ      = false;
		public Boolean HideOption  = false;
		public Boolean HideFeedBack= false;
		
		public String   MoreURL = "";
		public ArrayList<ZIDInfo> ZIDInfos = new ArrayList<ZIDInfo>();
		public ArrayList<ActionItem> MenuActionItems = new ArrayList<ActionItem>();
		public ZIDList(JSONObject data) throws JSONException
		{
			Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);			
			// Parsed before the status check, so webMode is non-null even when the reply reports
			// failure.
			webMode = new WebModeInfo(data.has("WebModeInfo")?data.getJSONObject("WebModeInfo"):null);
			if(Status.Status)
			{	
				CurrentPageInfo = new PageInfo(data.has("PageInfo")?data.getJSONObject("PageInfo"):null);	
				UIControl = data.has("UIControl")?data.getInt("UIControl"):0;
				
				// Boxed Booleans filled from primitives; each defaults to false on success, and
				// stays false on failure through its initializer.
				HideAccount = data.has("HideAccount")?data.getBoolean("HideAccount"):false;
				HideMore    = data.has("HideMore")?data.getBoolean("HideMore"):false;
				HideNew     = data.has("HideNew")?data.getBoolean("HideNew"):false;
				HideDZ      = data.has("HideDZ")?data.getBoolean("HideDZ"):false;
				HideOption  = data.has("HideOption")?data.getBoolean("HideOption"):false;
				HideFeedBack= data.has("HideFeedBack")?data.getBoolean("HideFeedBack"):false;
				
				MoreURL = data.has("MoreURL")?data.getString("MoreURL"):"";

				OrgHTML = data.has("OrgHTML")?data.getString("OrgHTML"):"";
				// Unlike the page info, this stays null when the key is absent, so callers must
				// null-check it.
				modulepage = data.has("ModulePage")?new ModulePage(data.getJSONObject("ModulePage")):null;
				
				if(data.has("Items")){
					JSONArray Items_JA = data.getJSONArray("Items");
					int itemslen = Items_JA.length();
					for(int i=0;i<itemslen;++i)
					{
						ZIDInfos.add(new ZIDInfo(Items_JA.getJSONObject(i)));
					}
				}
				if(data.has("MenuActionItems")){
					JSONArray Items = data.getJSONArray("MenuActionItems");
					int itemslen = Items.length();
					for(int i=0;i<itemslen;++i)
					{
						MenuActionItems.add( new ActionItem(Items.getJSONObject(i)) );
					}
				}
			}
		}
	}
	//详细结果信息
	public static class CItem implements Serializable{
		/**
		 * One content row. Every key is optional, and cObject is always non-null after the JSON
		 * constructor.
		 */
		private static final long serialVersionUID = 6909972257064156650L;
		public String ID = "";
		public String Title = "";
		public String AddDate = "";
		public String SourceName = "";
		public String Summary = "";
		public String ImgUrl = "";
		public String IMG = "";
		public int ZID = 0;
		public String ZName = "";
		public CObject cObject = null;
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();	
		public CItem()
		{
			
		}
		public CItem(JSONObject data) throws JSONException
		{
			ID = data.has("ID")?data.getString("ID"):"";
			Title = data.has("Title")?data.getString("Title"):"";
			AddDate = data.has("AddDate")?data.getString("AddDate"):"";
			SourceName = data.has("SourceName")?data.getString("SourceName"):"";
			Summary = data.has("Summary")?data.getString("Summary"):"";
			ImgUrl = data.has("ImgUrl")?data.getString("ImgUrl"):"";
			IMG = data.has("IMG")?data.getString("IMG"):"";
			ZID = data.has("ZID")?data.getInt("ZID"):0;
			ZName = data.has("ZName")?data.getString("ZName"):"";
			// A missing "CObject" key gives an empty CObject with CType 0, not null.
			cObject = new CObject(data.has("CObject")?data.getJSONObject("CObject"):null);			
			if(data.has("ActionItems")){
				JSONArray ActionItems_JA = data.getJSONArray("ActionItems");
				int ActionItems_JA_len = ActionItems_JA.length();
				for(int i=0;i<ActionItems_JA_len;++i )
				{
					ActionItems.add( new ActionItem(ActionItems_JA.getJSONObject(i)) );
				}
			}
		}
	}
	/**
	 * Map point whose coordinates are kept as strings, so converting them to numbers is left to
	 * the reader.
	 */
	public static class MapListItem implements Serializable{
		private static final long serialVersionUID = -266223121423903316L;
		public String Title = "";
		public String Picture = "";
		public String Icon = "";
		public String Longitude = "";
		public String Latitude = "";
		public String ForeignLatitude = "";
		public String ForeignLongitude = "";
		public String Address = "";
		public String Vehicle = "";
		public String Telephone = "";
		/**
		 * Null input to the JSON constructor gives the same all-"" state as this constructor.
		 */
		public MapListItem()
		{}
		public MapListItem(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				Title = datainfo.has("Title")?datainfo.getString("Title"):"";
				Picture =datainfo.has("Picture")?datainfo.getString("Picture"):"";
				Icon = datainfo.has("Icon")?datainfo.getString("Icon"):"";
				Longitude = datainfo.has("Longitude")?datainfo.getString("Longitude"):"";
				Latitude = datainfo.has("Latitude")?datainfo.getString("Latitude"):"";
				ForeignLatitude = datainfo.has("ForeignLatitude")?datainfo.getString("ForeignLatitude"):"";
				ForeignLongitude = datainfo.has("ForeignLongitude")?datainfo.getString("ForeignLongitude"):"";
				Address = datainfo.has("Address")?datainfo.getString("Address"):"";
				Vehicle = datainfo.has("Vehicle")?datainfo.getString("Vehicle"):"";
				Telephone = datainfo.has("Telephone")?datainfo.getString("Telephone"):"";
			}
		}
	}
	/**
	 * Forum post summary. The counts default to 0 and the text fields to "".
	 */
	public static class ForumPostListItem implements Serializable{
		private static final long serialVersionUID = 8652141950992874491L;
		public String Title = "";
		public String Picture = "";
		public String CreateTime = "";
		public String Creator = "";
		public int ReplyNumber = 0;
		public int PageView = 0;
		public String LastReplyName = "";
		public String LastReplyTime = "";
		public ForumPostListItem()
		{
			
		}
		public ForumPostListItem(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				Title = datainfo.has("Title")?datainfo.getString("Title"):"";
				Picture =datainfo.has("Picture")?datainfo.getString("Picture"):"";
				CreateTime = datainfo.has("CreateTime")?datainfo.getString("CreateTime"):"";
				Creator = datainfo.has("Creator")?datainfo.getString("Creator"):"";
				ReplyNumber = datainfo.has("ReplyNumber")?datainfo.getInt("ReplyNumber"):0;
				PageView = datainfo.has("PageView")?datainfo.getInt("PageView"):0;
				LastReplyName = datainfo.has("LastReplyName")?datainfo.getString("LastReplyName"):"";
				LastReplyTime = datainfo.has("LastReplyTime")?datainfo.getString("LastReplyTime"):"";
			}			
		}
	}
	/**
	 * Shop listing row. The prices are strings, while PromotionType and DealNumber are ints.
	 */
	public static class TaobaoListItem implements Serializable{
		private static final long serialVersionUID = -2655238601227471673L;
		public String Name = "";
		public String Picture = "";
		public String OriginalPrice = "";
		public int PromotionType = 0;
		public String PromotionPrice = "";
		public int DealNumber = 0;
		public String Status = "";
		public String Source = "";
		public String Freight = "";
		public TaobaoListItem()
		{
			
		}
		public TaobaoListItem(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				Name =   datainfo.has("Name")?datainfo.getString("Name"):"";
				Picture =datainfo.has("Picture")?datainfo.getString("Picture"):"";
				OriginalPrice = datainfo.has("OriginalPrice")?datainfo.getString("OriginalPrice"):"";
				PromotionType = datainfo.has("PromotionType")?datainfo.getInt("PromotionType"):0;
				PromotionPrice = datainfo.has("PromotionPrice")?datainfo.getString("PromotionPrice"):"";
				DealNumber =    datainfo.has("DealNumber")?datainfo.getInt("DealNumber"):0;
				Status = datainfo.has("Status")?datainfo.getString("Status"):"";
				Source = datainfo.has("Source")?datainfo.getString("Source"):"";
				Freight = datainfo.has("Freight")?datainfo.getString("Freight"):"";
			}
		}	
	}
	/**
	 * Quoted post nested in a timeline item. A null object leaves all defaults.
	 */
	public static class ReTweet implements Serializable{
		private static final long serialVersionUID = 8739535958981761951L;
		public String Name = "";
		public String Avatar = "";
		public String Content = "";
		public String Picture = "";
		public String CreateTime = "";
		public int ForwardNumber = 0;
		public int CommentNumber = 0;
		public ReTweet(JSONObject res) throws JSONException
		{
			if(res!=null)
			{
				Name =          res.has("Name")?res.getString("Name"):"";
				Avatar =        res.has("Avatar")?res.getString("Avatar"):"";
				Content =       res.has("Content")?res.getString("Content"):"";
				Picture =       res.has("Picture")?res.getString("Picture"):"";
				CreateTime =    res.has("CreateTime")?res.getString("CreateTime"):"";
				ForwardNumber = res.has("ForwardNumber")?res.getInt("ForwardNumber"):0;
				CommentNumber = res.has("CommentNumber")?res.getInt("CommentNumber"):0;
			}
		}
	}
	/**
	 * Timeline entry. reTweet stays null unless the "ReTweet" key is present.
	 */
	public static class WeiboTimelineItem implements Serializable{
		private static final long serialVersionUID = -1238240823637734252L;
		public String Name = "";
		public String Avatar = "";
		public String Content = "";
		public String Picture = "";
		public String CreateTime = "";
		public int ForwardNumber = 0;
		public int CommentNumber = 0;
		public ReTweet reTweet;
		public WeiboTimelineItem(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				Name = datainfo.has("Name")?datainfo.getString("Name"):"";
				Avatar =datainfo.has("Avatar")?datainfo.getString("Avatar"):"";
				Content = datainfo.has("Content")?datainfo.getString("Content"):"";		
				Picture = datainfo.has("Picture")?datainfo.getString("Picture"):"";
				CreateTime = datainfo.has("CreateTime")?datainfo.getString("CreateTime"):"";
				ForwardNumber = datainfo.has("ForwardNumber")?datainfo.getInt("ForwardNumber"):0;
				CommentNumber = datainfo.has("CommentNumber")?datainfo.getInt("CommentNumber"):0;
				reTweet = datainfo.has("ReTweet")?new ReTweet(datainfo.getJSONObject("ReTweet")):null;
			}
		}	
	}
	/**
	 * User entry. Verified and Gender are booleans that default to false.
	 */
	public static class WeiboUsersItem implements Serializable{
		private static final long serialVersionUID = -7676044346071075974L;
		public String Nick = "";
		public String Profile_Image = "";
		public String Profile_Image_Big = "";
		public boolean Verified = false;
		public String Verified_Image = "";
		public boolean Gender = false;
		public String Location = "";
		public String Description = "";
		public WeiboUsersItem(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				Nick = datainfo.has("Nick")?datainfo.getString("Nick"):"";
				Profile_Image =datainfo.has("Profile_Image")?datainfo.getString("Profile_Image"):"";
				Profile_Image_Big = datainfo.has("Profile_Image_Big")?datainfo.getString("Profile_Image_Big"):"";
				Verified = datainfo.has("Verified")?datainfo.getBoolean("Verified"):false;
				Verified_Image = datainfo.has("Verified_Image")?datainfo.getString("Verified_Image"):"";
				Gender = datainfo.has("Gender")?datainfo.getBoolean("Gender"):false;
				Location = datainfo.has("Location")?datainfo.getString("Location"):"";
				Description = datainfo.has("Description")?datainfo.getString("Description"):"";
			}
		}	
	}
	/**
	 * Goods detail. Only the constructor writes PictureList: it stays null for null input and
	 * holds at least one entry otherwise.
	 */
	public static class GoodsInfo implements Serializable{
		public String tempPictureList = "";
		public String[] PictureList = null;
		public String PromotionName = "";
		public String PromotionPrice = "";
		public String OriginalPrice = "";
		public String ExpressFee = "";
		public String Volume = "";
		public String Title = "";
		public String Deadline = "";
		public ActionItem ai = new ActionItem();
		public GoodsInfo(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				PromotionName = datainfo.has("PromotionName")?datainfo.getString("PromotionName"):"";
				PromotionPrice = datainfo.has("PromotionPrice")?datainfo.getString("PromotionPrice"):"";
				OriginalPrice =  datainfo.has("OriginalPrice")?datainfo.getString("OriginalPrice"):"";
				ExpressFee = datainfo.has("ExpressFee")?datainfo.getString("ExpressFee"):"";
				Volume = datainfo.has("Volume")?datainfo.getString("Volume"):"";
				Title =  datainfo.has("Title")?datainfo.getString("Title"):"";
				Deadline  =datainfo.has("Deadline")?datainfo.getString("Deadline"):"";
				// Read without a has() check, so a goods object lacking "ActionItem" throws
				// JSONException.
				ai = new ActionItem(datainfo.getJSONObject("ActionItem"));
				
				tempPictureList = datainfo.has("PictureList")?datainfo.getString("PictureList"):"";
				// Split the comma separated picture list
				int len = 1;
				for(int i=0;i<tempPictureList.length();i++)
					if(tempPictureList.charAt(i) == ',')
						len += 1;
				PictureList = new String[len];
				int cur = 0;
				int st = 0;
				// Each comma closes the entry that began at st. For "a.jpg,b.jpg" the comma at
				// index 5 stores "a.jpg" and moves st to 6.
				for(int i=0;i<tempPictureList.length();i++)
					if(tempPictureList.charAt(i) == ',')
					{
						PictureList[cur] = tempPictureList.substring(st, i);
						cur = cur + 1;
						st = i + 1;
					}
				// Stores the text after the last comma. An empty list gives [""], and "a," gives
				// ["a", ""], so entries can be empty strings.
				PictureList[cur] = tempPictureList.substring(st, tempPictureList.length());
			}
		}
	}
	/**
	 * Parses a single remark, with nick, time, text and one action. A present object must carry
	 * "ActionItem".
	 */
	public static class RemarkList implements Serializable{
		public String Nick = "";
		public String RemarkTime = "";
		public String Content = "";
		public ActionItem ai = new ActionItem();
		public RemarkList(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				Nick = datainfo.has("Nick")?datainfo.getString("Nick"):"";
				RemarkTime = datainfo.has("RemarkTime")?datainfo.getString("RemarkTime"):"";
				Content = datainfo.has("Content")?datainfo.getString("Content"):"";
				// Required when the object is present; its absence throws JSONException.
				ai = new ActionItem(datainfo.getJSONObject("ActionItem"));
			}
		}
	}
	/**
	 * Shop summary whose score stays a string. A present object must include "ActionItem".
	 */
	public static class OwnerShop implements Serializable{
		public String ShopLogo = "";
		public String ShopName = "";
		public String ShopScore = "";
		public ActionItem ai = new ActionItem();
		public OwnerShop(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				ShopLogo = datainfo.has("ShopLogo")?datainfo.getString("ShopLogo"):"";
				ShopName = datainfo.has("ShopName")?datainfo.getString("ShopName"):"";
				ShopScore = datainfo.has("ShopScore")?datainfo.getString("ShopScore"):"";
				ai = new ActionItem(datainfo.getJSONObject("ActionItem"));
			}
		}
	}
	/**
	 * Holds only an action; with null input it keeps a default ActionItem.
	 */
	public static class GoodsDetail implements Serializable{
		public ActionItem ai = new ActionItem();
		public GoodsDetail(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				ai = new ActionItem(datainfo.getJSONObject("ActionItem"));
			}
		}
	}
	/**
	 * Related goods tile. A present object must include "ActionItem".
	 */
	public static class RelateGoodItem implements Serializable{
		public String Picture = "";
		public String SellPrice = "";
		public ActionItem ai = new ActionItem();
		public RelateGoodItem(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{	
				// Logs a marker before and after parsing through LogPrint. "Item end" is skipped
				// when parsing throws in between.
				LogPrint.println("Item start");
				Picture = datainfo.has("Picture")?datainfo.getString("Picture"):"";
				SellPrice = datainfo.has("SellPrice")?datainfo.getString("SellPrice"):"";
				ai = new ActionItem(datainfo.getJSONObject("ActionItem"));
				LogPrint.println("Item end");
			}
		}
	}
	/**
	 * Groups the goods detail screen. Each part is built with null input when its key is absent.
	 */
	public static class TaobaoItem implements Serializable{
		public GoodsInfo goodsInfo = null;
		public RemarkList remarkList = null;
		public OwnerShop ownerShop = null;
		public GoodsDetail goodsDetail = null;
		public ArrayList<RelateGoodItem> RelateGoodList = new ArrayList<RelateGoodItem>();
		public TaobaoItem(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				// A missing key builds the part from null, so goodsInfo is non-null but its
				// PictureList stays null, and the action objects stay at their defaults.
				goodsInfo = new GoodsInfo(datainfo.has("GoodsInfo")?datainfo.getJSONObject("GoodsInfo"):null);
				remarkList = new RemarkList(datainfo.has("RemarkList")?datainfo.getJSONObject("RemarkList"):null);
				ownerShop = new OwnerShop(datainfo.has("OwnerShop")?datainfo.getJSONObject("OwnerShop"):null);
				goodsDetail = new GoodsDetail(datainfo.has("GoodsDetail")?datainfo.getJSONObject("GoodsDetail"):null);
				if(datainfo.has("RelateGoodList")){
					JSONArray RelateGoodList_JA = datainfo.getJSONArray("RelateGoodList");
					int RelateGoodList_len = RelateGoodList_JA.length();
					for(int i=0;i<RelateGoodList_len;++i)
					{
						RelateGoodList.add( new RelateGoodItem(RelateGoodList_JA.getJSONObject(i)) );
					}
				}
			}
		}
	}
	/**
	 * Tagged holder in which CType selects which one of six fields is filled; the other five stay
	 * null.
	 */
	public static class CObject implements Serializable{
		private static final long serialVersionUID = 30843943588518876L;
		public static final int CTYPE_TAOBAO = 1;
		public static final int CTYPE_WEIBO  = 2;
		public static final int CTYPE_FORUM  = 3;
		public static final int CTYPE_MAP    = 10;
		public static final int CTYPE_TAOBAO_DETAIL = 101;
		public static final int CTYPE_TAOBAO_SHAKE = 1101;
		public static final int CTYPE_WEIBO_SHAKE = 1102;
		public static final int CTYPE_WEIBO_SHAKE_USERS = 1108;
		public static final int CTYPE_WEIBO_SHAKE_ALBUM = 1109;
		public int CType = 0;
		public TaobaoListItem taobao = null;
		public WeiboTimelineItem weibo = null;
		public ForumPostListItem forum = null;
		public MapListItem map = null;
		public TaobaoItem taobaoItem = null;
		public WeiboUsersItem weibousers = null;
		public CObject(JSONObject datainfo) throws JSONException
		{
			if(datainfo!=null)
			{
				CType = datainfo.has("CType")?datainfo.getInt("CType"):0;
				// Several codes share a parser: 1 and 1101 fill taobao, and 2, 1102 and 1109 fill
				// weibo. A code with no case, such as 0, leaves every field null.
				switch(CType){
					case CTYPE_TAOBAO:
					case CTYPE_TAOBAO_SHAKE:
						// Within a matched case a missing payload key still creates an object,
						// built from null and holding default values.
						taobao = new TaobaoListItem(datainfo.has("TaobaoListItem")?datainfo.getJSONObject("TaobaoListItem"):null);
						break;
					case CTYPE_WEIBO:
					case CTYPE_WEIBO_SHAKE:
					case CTYPE_WEIBO_SHAKE_ALBUM:
						weibo = new WeiboTimelineItem(datainfo.has("WeiboTimelineItem")?datainfo.getJSONObject("WeiboTimelineItem"):null);
						break;
					case CTYPE_FORUM:
						forum = new ForumPostListItem(datainfo.has("ForumPostListItem")?datainfo.getJSONObject("ForumPostListItem"):null);
						break;
					case CTYPE_MAP:
						map = new MapListItem(datainfo.has("MapListItem")?datainfo.getJSONObject("MapListItem"):null);
						break;
					case CTYPE_TAOBAO_DETAIL:
						taobaoItem = new TaobaoItem(datainfo.has("TaobaoItem")?datainfo.getJSONObject("TaobaoItem"):null);
						break;
					case CTYPE_WEIBO_SHAKE_USERS:
						weibousers = new WeiboUsersItem(datainfo.has("WeiboUsersItem")?datainfo.getJSONObject("WeiboUsersItem"):null);
						break;
				}
			}
			else{
				// Null input clears every field and gives CType 0, the same state as a present
				// object with an unknown code.
				CType = 0;
				taobao = null;
				weibo = null;
				forum = null;
				map = null;
				taobaoItem = null;
				weibousers = null;
			}
		}
	}
	/**
	 * Category row. The JSON constructor requires a non-null object, because it calls has() on it
	 * directly.
	 */
	public static class LItem implements Serializable{
		private static final long serialVersionUID = 2041295023390402073L;
		public String CataName = "";
		public String ActionParam = "";
		public int ActionType = 0;
		public String IMG = "";
		public String ImgUrl = "";
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
		public LItem()
		{
			
		}
		public LItem(JSONObject data) throws JSONException
		{
			ActionParam =  data.has("ActionParam")?data.getString("ActionParam"):"";
			CataName = data.has("CataName")?data.getString("CataName"):"";
			ActionType = data.has("ActionType")?data.getInt("ActionType"):0;
			IMG = data.has("IMG")?data.getString("IMG"):"";
			ImgUrl = data.has("ImgUrl")?data.getString("ImgUrl"):"";
			if(data.has("ActionItems")){
				JSONArray ActionItems_JA = data.getJSONArray("ActionItems");
				int ActionItems_JA_len = ActionItems_JA.length();
				for(int i=0;i<ActionItems_JA_len;++i )
				{
					ActionItems.add( new ActionItem(ActionItems_JA.getJSONObject(i)) );
				}
			}
		}
	}	
	/**
	 * Layout options for one module. Fields keep Java defaults (0, false, null) when the
	 * constructor gets null.
	 */
	public static class ModuleStyle implements Serializable{
		private static final long serialVersionUID = -3019045768968297044L;
		public int Column;
		public int Align;
		public int IconSize;
		public int ScaleType;
		public int BgColorType;
		public int FontColorType;
		public int SFontColorType;
		public int BorderBottomColorType;
		public int MarginType;
		public int PaddingType;
		public boolean HideTextType;
		public boolean HideBorderType;
		public int BGColor;
		public int FontColor;
		public int SBGColor; 
		public int SFontColor; 
		public int BorderType;
		public int BorderRadiusType;
		public int BorderColor;
		public int SBorderColor;
		public int BorderColorType;
	    public String     ActionItem;
		public ModuleStyle(JSONObject data) throws JSONException
		{
			if(data!=null)
			{
				Column = data.has("Column")?data.getInt("Column"):0;
				Align = data.has("Align")?data.getInt("Align"):0;
				IconSize = data.has("IconSize")?data.getInt("IconSize")     :0;
				ScaleType = data.has("ScaleType")?data.getInt("ScaleType")  :0;
				BgColorType = data.has("BgColorType")?data.getInt("BgColorType")  :0;
				FontColorType = data.has("FontColorType")?data.getInt("FontColorType")  :0;
				SFontColorType = data.has("SFontColorType")?data.getInt("SFontColorType")  :0;
				BorderBottomColorType = data.has("BorderBottomColorType")?data.getInt("BorderBottomColorType")  :0;
				MarginType = data.has("MarginType")?data.getInt("MarginType")  :0;
				PaddingType = data.has("PaddingType")?data.getInt("PaddingType")  :0;
				HideTextType = data.has("HideTextType")?data.getBoolean("HideTextType"):false;
				HideBorderType = data.has("HideBorderType")?data.getBoolean("HideBorderType"):false;
				
				// Prefixes "#" before Color.parseColor, so "FF0000" gives opaque red and
				// "80FF0000" half-transparent red. Malformed text throws IllegalArgumentException,
				// and a missing key gives 0, which is fully transparent.
				BGColor = data.has("BGColor")?Color.parseColor("#"+data.getString("BGColor"))       :0;
				FontColor = data.has("FontColor")?Color.parseColor("#"+data.getString("FontColor")) :0;
				SBGColor = data.has("SBGColor")?Color.parseColor("#"+data.getString("SBGColor"))       :0;
				SFontColor = data.has("SFontColor")?Color.parseColor("#"+data.getString("SFontColor")) :0;
				
				BorderType = data.has("BorderType")?data.getInt("BorderType")  :0;
				BorderRadiusType = data.has("BorderRadiusType")?data.getInt("BorderRadiusType")  :0;
				
				BorderColor = data.has("BorderColor")?Color.parseColor("#"+data.getString("BorderColor")):0;
				SBorderColor = data.has("SBorderColor")?Color.parseColor("#"+data.getString("SBorderColor")):0;
				BorderColorType = data.has("BorderColorType")?data.getInt("BorderColorType"):0;
				
				// Kept as the raw string; nothing here decodes it into an ActionItem.
				ActionItem = data.has("ActionItem")?data.getString("ActionItem"):"";
			}
		}
	}
	/**
	 * One module cell. W and H default to 0, and cObject is always set when data is non-null.
	 */
	public static class MItem implements Serializable{
		private static final long serialVersionUID = 676407609820207985L;
		public String Title;
		public String IMG;
		public int W;
		public int H;
		public String AddDate = "";
		public String Summary = "";
		public boolean IsHot;
		public CObject cObject = null;
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
		public MItem(JSONObject data) throws JSONException
		{
			if(data!=null)
			{
				Title = data.has("Title")?data.getString("Title"):"";
				IMG = data.has("IMG")?data.getString("IMG"):"";
				W = data.has("W")?data.getInt("W"):0;
				H = data.has("H")?data.getInt("H"):0;
				AddDate = data.has("AddDate")?data.getString("AddDate"):"";
				Summary = data.has("Summary")?data.getString("Summary"):"";
				IsHot = data.has("IsHot")?data.getBoolean("IsHot"):false;
				cObject = new CObject(data.has("CObject")?data.getJSONObject("CObject"):null);
				if(data.has("ActionItems")){
					JSONArray ActionItems_JA = data.getJSONArray("ActionItems");
					int ActionItems_JA_len = ActionItems_JA.length();
					for(int i=0;i<ActionItems_JA_len;++i )
					{
						ActionItems.add( new ActionItem(ActionItems_JA.getJSONObject(i)) );
					}
				}				
			}
		}
	}
	/**
	 * A module with its style and cells. With null input moduleStyle stays null; with a present
	 * object it is always built.
	 */
	public static class ModuleItem implements Serializable{
		private static final long serialVersionUID = 3056726493455503183L;
		public int ModuleItemID;
		public int ModuleID;
		public ModuleStyle moduleStyle;
		public ArrayList<MItem> MItems = new ArrayList<MItem>();
		public ModuleItem(JSONObject data) throws JSONException
		{
			if(data!=null)
			{
				ModuleItemID = data.has("ModuleItemID")?data.getInt("ModuleItemID"):0;
				ModuleID = data.has("ModuleID")?data.getInt("ModuleID"):0;
				// Built even without a "ModuleStyle" key; the result then holds Java defaults.
				moduleStyle = new ModuleStyle(data.has("ModuleStyle")?data.getJSONObject("ModuleStyle"):null);
				if(data.has("MItems")){
					JSONArray mitems_jarr = data.getJSONArray("MItems");
					int itemslen = mitems_jarr.length();
					for(int i=0;i<itemslen;++i)
					{
						MItems.add( new MItem(mitems_jarr.getJSONObject(i)) );
					}
				}
			}
		}
	}
	/**
	 * Palette of dark and light colours. Each value uses the same "#"-prefixed parsing as
	 * ModuleStyle, with 0 for a missing key.
	 */
	public static class ColorSchema implements Serializable{
		private static final long serialVersionUID = 128739155235852497L;
		public int DarkGlobalBG;
		public int LightGlobalBG;
		public int DarkBG;
		public int DarkBG2;
		public int LightBG;
		public int LightBG2;
		public int DarkFont;
		public int LightFont;
		public int DarkBorder;
		public int LightBorder;
		public ColorSchema(JSONObject data) throws JSONException
		{
			if(data!=null)
			{
				DarkGlobalBG = data.has("DarkGlobalBG")?Color.parseColor("#"+data.getString("DarkGlobalBG")):0;
				LightGlobalBG = data.has("LightGlobalBG")?Color.parseColor("#"+data.getString("LightGlobalBG")):0;
				DarkBG = data.has("DarkBG")?Color.parseColor("#"+data.getString("DarkBG")):0;
				DarkBG2 = data.has("DarkBG2")?Color.parseColor("#"+data.getString("DarkBG2")):0;
				LightBG = data.has("LightBG")?Color.parseColor("#"+data.getString("LightBG")):0;
				LightBG2 = data.has("LightBG2")?Color.parseColor("#"+data.getString("LightBG2")):0;
				DarkFont = data.has("DarkFont")?Color.parseColor("#"+data.getString("DarkFont")):0;
				LightFont = data.has("LightFont")?Color.parseColor("#"+data.getString("LightFont")):0;				
				DarkBorder = data.has("DarkBorder")?Color.parseColor("#"+data.getString("DarkBorder")):0;
				LightBorder = data.has("LightBorder")?Color.parseColor("#"+data.getString("LightBorder")):0;	
			}
		}
	}
	/**
	 * Module layout page. Null input leaves every field null or 0 and ModuleItems empty.
	 */
	public static class ModulePage implements Serializable{
		private static final long serialVersionUID = 6559607091849027193L;
		public ColorSchema colorschema;
		public int BGColor;
		public String BGIMG;
		public String OrgHtml;
		public StatusInfo Status;
		public ArrayList<ModuleItem> ModuleItems = new ArrayList<ModuleItem>();
		public ModulePage( JSONObject data ) throws JSONException
		{
			if(data!=null)
			{
				colorschema = new ColorSchema(data.has("ColorSchema")?data.getJSONObject("ColorSchema"):null);
				BGColor = data.has("BGColor")?Color.parseColor("#"+data.getString("BGColor"))       :0;
				BGIMG = data.has("BGIMG")?data.getString("BGIMG"):"";
				OrgHtml = data.has("OrgHtml")?data.getString("OrgHtml"):"";
				// Status is parsed but not checked, so ModuleItems are read even when it reports
				// failure.
				Status = new StatusInfo(data.has("StatusInfo")?data.getJSONObject("StatusInfo"):null);
				if(data.has("ModuleItems")){
					JSONArray moduleitems_jarr = data.getJSONArray("ModuleItems");
					int itemslen = moduleitems_jarr.length();
					for(int i=0;i<itemslen;++i)
					{
						ModuleItems.add( new ModuleItem(moduleitems_jarr.getJSONObject(i)) );
					}
				}
			}
		}	
	}
	/**
	 * Payment order reply. Order fields are read only when the status succeeds.
	 */
	public static class PayInfo{
		public final static int PAYTYPE_ALPAY = 1;
		public final static int PAYTYPE_UNIONPAY = 2;
		public StatusInfo Status;
		public int OrderNO = 0;
		public String Subject = "";
		public String Fee = "";
		/**
		 * Compared with PAYTYPE_ALPAY and PAYTYPE_UNIONPAY; 0 means the key was absent.
		 */
		public int PayType = 0;//1:ALIPAY ,2:UNIONPAY
		public String Param1 = "";
		public String Param2 = "";
		public String Param3 = "";
		public String OrderInfo = "";
		public PayInfo(JSONObject payinfo) throws JSONException
		{
			Status = new StatusInfo(payinfo.has("StatusInfo")?payinfo.getJSONObject("StatusInfo"):null);
			if(Status.Status){
				// OrderNO is an int while Fee is a string, so the amount's format is whatever the
				// server sends.
				OrderNO    = payinfo.has("OrderNO") ?payinfo.getInt("OrderNO")    : 0;
				Subject    = payinfo.has("Subject") ?payinfo.getString("Subject") : "";
				Fee    = payinfo.has("Fee") ?payinfo.getString("Fee") : "";
				PayType    = payinfo.has("PayType") ?payinfo.getInt("PayType") : 0;
				Param1    = payinfo.has("Param1") ?payinfo.getString("Param1") : "";
				Param2    = payinfo.has("Param2") ?payinfo.getString("Param2") : "";
				Param3    = payinfo.has("Param3") ?payinfo.getString("Param3") : "";
				OrderInfo    = payinfo.has("OrderInfo") ?payinfo.getString("OrderInfo") : "";
			}
		}
	}
}

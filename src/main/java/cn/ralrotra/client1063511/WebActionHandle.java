package cn.ralrotra.client1063511;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Model;

/**
 * Links inside the app's pages. The page's WebView client asks WebLinkAction about every link:
 *   link:URL        reload the page with Content.Show for URL (NeedWebViewLoad, NewURL)
 *   nav:NAVID       reload the page at section NAVID (NeedWebViewLoad, NavID)
 *   actionitem:N    ACTION: the caller opens its own action N
 *   action:ZID      ACTIONGROUP: the caller opens channel ZID, or hands it to actionitems:
 *   actionitems:ZID load channel ZID's actions and open them (tab host when there are several)
 *   img:URL         picture preview
 *   video:URL       video player
 *   down:URL        download, after asking
 *   innerurl:URL    the in-app browser
 * Any other address is an ordinary page (IsOrgURL) that the WebView loads itself.
 */
public class WebActionHandle {
	public enum WebActionType { ORGURL, LINK, NAV, ACTION, ACTIONGROUP, ACTIONITEMS, IMG, VIDEO, DOWN, INNERURL }

	public static class WebActionInfo {
		public WebActionType webActionType = WebActionType.ORGURL;
		public boolean IsOrgURL = false;
		public boolean NeedWebViewLoad = false;
		public String NewURL = "";
		public String NavID = "";
		public String PlusParam = "";
	}

	public static WebActionInfo WebLinkAction(final Context c, String url) {
		WebActionInfo info = new WebActionInfo();
		int colon = url.indexOf(":");
		String kind = colon > 0 ? url.substring(0, colon).toLowerCase() : "";
		final String param = url.substring(colon + 1);
		if (kind.equals("link")) {
			info.webActionType = WebActionType.LINK;
			info.NeedWebViewLoad = true;
			info.NewURL = param;
		} else if (kind.equals("nav")) {
			info.webActionType = WebActionType.NAV;
			info.NeedWebViewLoad = true;
			info.NavID = param;
		} else if (kind.equals("actionitem")) {
			info.webActionType = WebActionType.ACTION;
			info.PlusParam = param;
		} else if (kind.equals("action")) {
			info.webActionType = WebActionType.ACTIONGROUP;
			info.PlusParam = param;
		} else if (kind.equals("actionitems")) {
			info.webActionType = WebActionType.ACTIONITEMS;
			OpenActionGroup(c, param);
		} else if (kind.equals("img")) {
			info.webActionType = WebActionType.IMG;
			Intent intent = new Intent(c, ImageViewDialogActivity.class);
			intent.putExtra("SourceID", param);
			c.startActivity(intent);
		} else if (kind.equals("video")) {
			info.webActionType = WebActionType.VIDEO;
			Open(c, Model.ActionType.INNERVIDEO, param);
		} else if (kind.equals("innerurl")) {
			info.webActionType = WebActionType.INNERURL;
			Open(c, Model.ActionType.INNERHTML, param);
		} else if (kind.equals("down")) {
			info.webActionType = WebActionType.DOWN;
			new AlertDialog.Builder(c).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt)
			.setMessage(c.getString(R.string.warnstring3))
			.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Open(c, Model.ActionType.OUTERDOWNLOAD, param);
				}
			}).setNegativeButton(R.string.cancel, null).show();
		} else {
			info.IsOrgURL = true;
		}
		return info;
	}

	private static void Open(Context c, int ActionType, String SourceID) {
		Model.ActionItem ai = new Model.ActionItem();
		ai.ActionType = ActionType;
		ai.SourceID = SourceID;
		ActionHandle.GetOpenIntent(c, ai);
	}

	/** As main does for a channel: several actions open the tab host, a single one opens directly. */
	private static void OpenActionGroup(final Context c, final String ZID) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try {
					final Model.ZIDInfo zidinfo = Content.ZIDActionItems(c, Integer.parseInt(ZID), true, false);
					if (zidinfo == null || zidinfo.ActionItems == null)
						return;
					handler.post(new Runnable() {
						public void run() {
							if (zidinfo.ActionItems.size() > 1) {
								Intent intent = new Intent(c, ContentActivityGroup.class);
								intent.putExtra("zidinfo", zidinfo);
								c.startActivity(intent);
							} else if (zidinfo.ActionItems.size() == 1)
								ActionHandle.GetOpenIntent(c, zidinfo.ActionItems.get(0));
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(c, c.getString(R.string.wrong) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}

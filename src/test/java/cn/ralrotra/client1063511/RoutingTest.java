/*
 * Checks how ActionHandle turns an action item into the screen it opens or the outside intent it
 * sends, using a table with one row per action kind. It also fills and sends a server-defined form
 * and reads the toasts of server actions. Finally it taps the links of the HTML home page that
 * main loads and of WebActivity pages. Starts are read from Robolectric's queue of started
 * activities, and each check also asserts that no second start follows. The test that touches the
 * servers starts them through Harness, and the HTML test selects its home mode with a system
 * property that it clears again.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.modulepage.ModulePageActivity;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ActionHandle's routing of every action kind, its form and server action, and the page links of main's HTML home. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
	/**
	 * PAGE lies under /html/, which the HTTP server answers from a file; PIC lies under /img/,
	 * which the server answers with an image.
	 */
	static final String PAGE = "http://api.vendor.example/html/page.html", PIC = "http://pic.vendor.example/img/p1.png";

	/**
	 * Builds an ActionItem from JSON text; keys that are left out take whatever defaults
	 * ActionItem gives them.
	 */
	static Model.ActionItem ai(String json) throws Exception {
		return new Model.ActionItem(new JSONObject(json));
	}

	@Test
	public void everyActionKindOpensItsScreen() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// action item; the screen (class) or the outside intent (action data [type]); extras the screen reads
		String[][] table = {
				{ "{ActionType:1,ZID:1,ActionID:101}", CListActivity.class.getName(), "UIControl=0 BIGICON=false innerMode=false" },
				{ "{ActionType:1,UIControl:1,UIWindows:true}", CListActivity.class.getName(), "UIControl=1 BIGICON=true innerMode=true" },
				{ "{ActionType:1,UIControl:5}", CListActivity.class.getName(), "UIControl=5" },
				{ "{ActionType:1,UIControl:2}", CListFullActivity.class.getName(), "innerMode=false" },
				{ "{ActionType:1,UIControl:3}", CListGridActivity.class.getName(), "" },
				{ "{ActionType:1,UIControl:4}", CListGalleryActivity.class.getName(), "" },
				{ "{ActionType:1,UIControl:6}", CListGridImgTxtActivity.class.getName(), "" },
				{ "{ActionType:1,UIControl:10}", CListMapActivity.class.getName(), "" },
				{ "{ActionType:1,UIControl:11}", CShakeActivity.class.getName(), "" },
				{ "{ActionType:1,UIControl:19}", CShakeActivity.class.getName(), "" },
				{ "{ActionType:2,ActionParam:'a1'}", ContentShowActivity.class.getName(), "innerMode=false" },
				{ "{ActionType:15}", ContentShowActivity.class.getName(), "" },
				{ "{ActionType:2,UIControl:101}", DetailPageActivity.class.getName(), "" },
				{ "{ActionType:1,DynaID:1,ActionParam:'m'}", ModulePageActivity.class.getName(), "DynaID=1 ActionParam=m" },
				{ "{ActionType:3,DynaID:2}", ModulePageActivity.class.getName(), "DynaID=2" },
				{ "{ActionType:10,ZID:9,ActionID:301,SourceID:'" + PAGE + "'}", WebActivity.class.getName(), "SourceID=" + PAGE + " ZID=9 ActionID=301" },
				{ "{ActionType:11,SourceID:'" + PIC + "'}", ImageViewerActivity.class.getName(), "SourceID=" + PIC },
				{ "{ActionType:103}", CaptureActivity.class.getName(), "" },
				{ "{ActionType:12,SourceID:'http://v.example/a.mp4'}", "android.intent.action.VIEW http://v.example/a.mp4 video/*", "" },
				{ "{ActionType:13,SourceID:'http://v.example/a.mp3'}", "android.intent.action.VIEW http://v.example/a.mp3 audio/*", "" },
				{ "{ActionType:14,SourceID:'com.example.other'}", "android.intent.action.VIEW market://details?id=com.example.other", "" },
				{ "{ActionType:14,SourceID:'cn.ralrotra.client1063511'}", "android.intent.action.MAIN null", "" },
				{ "{ActionType:16,SourceID:'39.9087,116.3975'}", "android.intent.action.VIEW geo:39.9087,116.3975", "" },
				{ "{ActionType:100,SourceID:'010-61234500'}", "android.intent.action.DIAL tel:010-61234500", "" },
				{ "{ActionType:100,SourceID:'smsto:10086'}", "android.intent.action.SENDTO smsto:10086", "" },
				{ "{ActionType:100,SourceID:'shop@vendor.example'}", "android.intent.action.SENDTO mailto:shop@vendor.example", "" },
				{ "{ActionType:101,SourceID:'" + PAGE + "'}", "android.intent.action.VIEW " + PAGE, "" },
				{ "{ActionType:102,SourceID:'http://d.example/a.apk'}", "android.intent.action.VIEW http://d.example/a.apk", "" } };
		for (String[] row : table) {
			Model.ActionItem item = ai(row[0]);
			// A row whose expected text does not start with a package prefix ("cn." or "com.")
			// describes an outside intent, for example a VIEW action with its data and type.
			// CaptureActivity therefore counts as a screen of the app.
			boolean outer = !row[1].startsWith("cn.") && !row[1].startsWith("com.");
			// Outside intents are told apart by GetIntent returning the flags value 10239, and
			// screens of the app must not carry it.
			assertEquals(row[0], outer, ActionHandle.GetIntent(a, item, "").getFlags() == 10239);
			ActionHandle.GetOpenIntent(a, item);
			Intent in = shadowOf(a).getNextStartedActivity();
			// The request code is -1 for an outside intent and 60234 for a screen of the app that
			// is started for a result.
			assertEquals(row[0], outer ? -1 : 60234, shadowOf(a).getNextStartedActivityForResult().requestCode);
			if (outer) {
				assertEquals(row[0], row[1], in.getAction() + " " + in.getDataString() + (in.getType() == null ? "" : " " + in.getType()));
				// The started outside intent carries no flags, unlike the one GetIntent returned
				// for the same item.
				assertEquals(row[0], 0, in.getFlags());
			} else {
				assertEquals(row[0], row[1], in.getComponent().getClassName());
				// Rows with a DynaID and rows of types 10, 11 and 103 are not checked for the
				// ActionItem extra.
				if (item.DynaID == 0 && item.ActionType != 10 && item.ActionType != 11 && item.ActionType != 103)
					assertEquals(row[0], item.ActionParam, ((Model.ActionItem) in.getSerializableExtra("ActionItem")).ActionParam);
			}
			// Each "key=value" in the third column is compared as text with the key and
			// String.valueOf the extra. So "BIGICON=true" matches a boolean extra, and a missing
			// extra reads as "key=null".
			for (String kv : row[2].split(" "))
				if (!kv.isEmpty())
					assertEquals(row[0] + " " + kv, kv, kv.split("=")[0] + "=" + in.getExtras().get(kv.split("=")[0]));
			assertNull(row[0], shadowOf(a).getNextStartedActivity());
		}
		// The title passed to GetIntent comes back as the innerBasicTitle extra.
		assertEquals("T", ActionHandle.GetIntent(a, ai("{ActionType:2}"), "T").getStringExtra("innerBasicTitle"));
	}

	@Test
	public void formRefusesBadFieldsAndSendsAndServerActionsAnswer() throws Exception {
		Harness.startServers();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ActionHandle.GetOpenIntent(a, ai("{ZID:0,ActionID:700,ActionType:3,ActionName:'Feedback',SourceID:'3'}"));
		// ProgressDialog extends AlertDialog, so the loading dialog is excluded and the wait ends
		// only when the form itself is shown.
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Feedback", shadowOf(form).getTitle().toString());
		ArrayList<EditText> fields = new ArrayList<EditText>();
		edits(form.getWindow().getDecorView(), fields);
		assertEquals(2, fields.size());
		// Both the empty text and the three-character "abc" fall under the five-character minimum,
		// so the form must stay open.
		for (String bad : new String[] { "", "abc" }) {
			fields.get(0).setText(bad);
			form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("Please write at least 5 characters", ShadowToast.getTextOfLatestToast());
			assertTrue(form.isShowing());
		}
		fields.get(0).setText("Works well, thanks");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast shows the server's answer once the text is long enough to send, and the form
		// then closes.
		toast("Thank you for your feedback");
		assertFalse(form.isShowing());

		ActionHandle.GetOpenIntent(a, ai("{ZID:0,ActionID:701,ActionType:3}"));
		// ActionID 701 has no form on the server, and its refusal text is shown as a toast.
		toast("There is nothing to fill in here");
		ActionHandle.GetOpenIntent(a, ai("{ZID:1,ActionID:999,ActionType:4}"));
		// An ActionType 4 item that the server does not know ends with the server's "Unknown
		// action" refusal.
		toast("Unknown action");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void htmlHomeLinksOpenEachScreenOnce() throws Exception {
		Harness.startServers();
		// The property selects the orghtml overlay for the home configuration; the finally block
		// clears it so other tests get the default home.
		System.setProperty("apistub.home", "orghtml");
		try {
			main m = Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			WebView web = m.findViewById(R.id.contentwebview);
			// Links can only be tapped once main has loaded the home HTML into the WebView.
			Harness.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			// A null screen means that tapping the link must start nothing at all.
			String[][] links = { { "actionitem:1", CListMapActivity.class.getName() }, { "action:1", CListActivity.class.getName() },
					{ "actionitems:12", ContentActivityGroup.class.getName() },
					{ "innerurl:" + PAGE, WebActivity.class.getName() }, { "img:" + PIC, ImageViewDialogActivity.class.getName() },
					{ "video:http://v.example/a.mp4", "android.intent.action.VIEW" }, { "actionitem:9", null }, { "link:n2", null } };
			for (String[] l : links) {
				Intent in = link(m, web, l[0], l[1] != null);
				// A start is described by its class name, or by its action when it has no
				// component.
				assertEquals(l[0], l[1], in == null ? null : in.getComponent() == null ? in.getAction() : in.getComponent().getClassName());
				assertNull(l[0], shadowOf(m).getNextStartedActivity());
			}
			// A plain http URL is not taken over, so the WebView loads it itself.
			assertFalse(client(web).shouldOverrideUrlLoading(web, PAGE));
			// A down: link starts nothing at first; the download is only opened after the positive
			// button of the dialog it shows is tapped.
			assertNull(link(m, web, "down:http://d.example/a.apk", false));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://d.example/a.apk", shadowOf(m).getNextStartedActivity().getDataString());

			WebActivity w = Robolectric.buildActivity(WebActivity.class, ActionHandle.GetIntent(m, ai("{ActionType:10,SourceID:'" + PAGE + "'}"), "")).setup().get();
			WebView wv = w.findViewById(R.id.contentwebview);
			assertEquals(CListGalleryActivity.class.getName(), link(w, wv, "action:4", true).getComponent().getClassName());
			assertNull(shadowOf(w).getNextStartedActivity());

			WebActivity g = Robolectric.buildActivity(WebActivity.class, ActionHandle.GetIntent(m, ai("{ActionType:10,SourceID:'" + PAGE + "'}"), "")
					.putExtra("innerGroup", true)).setup().get();
			// onPageFinished is called directly, on a fresh WebView, to stand for a page that has
			// no title inside a group; the screen then takes the app name as its title.
			client(g.webView).onPageFinished(new WebView(g), PAGE); // a page without a title, in a group
			assertEquals(g.getString(R.string.app_name), g.getTitle().toString());
		} finally {
			System.clearProperty("apistub.home");
		}
	}

	static WebViewClient client(WebView w) {
		return shadowOf(w).getWebViewClient();
	}

	/** A tap on a link of the page; the screen it starts (awaited while a channel's actions load), if any. */
	static Intent link(Activity a, WebView w, String url, boolean await) throws Exception {
		// The link must be taken over by the app. await is set only when a screen is expected,
		// because opening it can wait for a channel's actions to load.
		assertTrue(url, client(w).shouldOverrideUrlLoading(w, url));
		if (await)
			Harness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Idling the main looper runs a start that was posted to it before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static void toast(String text) throws Exception {
		Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void edits(View v, ArrayList<EditText> out) {
		// Collects the EditText views depth first, so they appear in the same order as in the
		// layout.
		if (v instanceof EditText)
			out.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				edits(((ViewGroup) v).getChildAt(i), out);
	}
}

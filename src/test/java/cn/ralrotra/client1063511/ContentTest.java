/*
 * Drives the content screens under Robolectric against the servers Harness starts. Each test opens
 * a screen through the same ActionHandle intent the app builds from an action's JSON. It then acts
 * as a user would, through the WebView client, the bottom-bar grid, pop-ups, menus and dialogs.
 * Work off the UI thread is awaited with Harness.waitFor. Work posted to the UI thread shows only
 * after the main looper is idled, and several asserts check that on purpose.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Model;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	static final String PAGE = "http://api.vendor.example/html/page.html", PIC = "http://pic.vendor.example/img/p1.png";
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void servers() {
		Harness.startServers();
	}

	@Test
	public void articleLinksHistoryMenuAndShare() throws Exception {
		ContentShowActivity a = start(ContentShowActivity.class, open("{ZID:1,ActionID:201,ActionType:2,ActionName:'Read',ActionParam:'a1'}"));
		// Waits for the first article, then checks that its HTML carries every link scheme the
		// client handles.
		String h = load(a, "riverside park</div>");
		for (String k : new String[] { "link:n2", "nav:2", "img:" + PIC, "down:", "video:", "action:12", "actionitem:0", "actionitems:3", "innerurl:", "ImageShow.ashx" })
			assertTrue(k, h.contains(k));
		assertEquals(ImageViewDialogActivity.class.getName(), link(a, "img:" + PIC).getComponent().getClassName());
		assertEquals("video/*", link(a, "video:http://v.example/a.mp4").getType());
		assertEquals(PAGE, link(a, "innerurl:" + PAGE).getStringExtra("SourceID"));
		assertEquals(PIC, link(a, "actionitem:0").getStringExtra("SourceID"));
		assertEquals(CListGridActivity.class.getName(), link(a, "actionitems:3").getComponent().getClassName());
		assertEquals(ContentActivityGroup.class.getName(), link(a, "action:12").getComponent().getClassName());
		// A download link starts nothing at once but asks first; the positive button then opens
		// the URL as the intent's data.
		assertEquals(null, link(a, "down:" + PAGE));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals(PAGE, shadowOf(a).getNextStartedActivity().getDataString());
		// Plain http links are left to the WebView to load itself.
		assertFalse(client(a.webView).shouldOverrideUrlLoading(a.webView, PAGE));

		// Opens page 2 of the article, then taps bottom-bar cells: 0 goes back, 1 goes forward and
		// 2 keeps the current article. Each step is checked against the text then shown.
		link(a, "nav:2");
		load(a, "park (2)</div>");
		cell(a, 0);
		load(a, "riverside park</div>");
		link(a, "link:n2");
		load(a, "book fair draws record crowds</div>");
		cell(a, 0);
		load(a, "riverside park</div>");
		cell(a, 1);
		load(a, "book fair draws record crowds</div>");
		cell(a, 2);
		load(a, "book fair draws record crowds</div>");

		// Menu item 1 opens a choice dialog whose third entry puts font-size:large into the page.
		// Item 3 turns pictures into a text label with no ImageShow links, and item 5 turns the
		// background black.
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		((RoboMenuItem) m.findItem(1)).click();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(html(a).contains("font-size:large"));
		((RoboMenuItem) m.findItem(3)).click();
		assertFalse(load(a, "【" + a.getString(R.string.img) + "】").contains("ImageShow"));
		((RoboMenuItem) m.findItem(5)).click();
		load(a, "background-color:#000000");

		cell(a, 4);
		popup(a.getString(R.string.share));
		// The share screen starts later, so it is awaited; the chooser's wrapped send intent
		// carries the article title followed by a link.
		Harness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Spring book fair draws record crowds http"));

		JsResult r = alert(a.webView);
		assertTrue(r.getResult());
	}

	@Test
	public void refusalOffersRetryThatLoadsAgain() throws Exception {
		// Both screens get a page the server refuses. Each must show a choice dialog with the
		// server's message and Retry first, and choosing Retry must load again and bring up a new
		// dialog.
		Activity[] screens = { start(ContentShowActivity.class, open("{ZID:1,ActionID:201,ActionType:2,ActionParam:'gone'}")),
				start(DetailPageActivity.class, open("{ZID:11,ActionID:202,ActionType:2,UIControl:101,ActionParam:'gone'}")) };
		for (Activity s : screens) {
			AlertDialog d = choice(null);
			assertEquals(s.getString(R.string.prompt) + ":The page is gone", shadowOf(d).getTitle().toString());
			assertEquals(s.getString(R.string.retry), shadowOf(d).getItems()[0]);
			// The product screen also takes the refusal message as its title.
			if (s instanceof DetailPageActivity)
				assertEquals("The page is gone", s.getTitle().toString());
			shadowOf(d).clickOnItem(0);
			choice(d);
		}
	}

	@Test
	public void originalPageAndBridgeReloadRunOnTheUiThread() throws Exception {
		// The about page is original HTML, shown with PAGE as its base URL.
		ContentShowActivity a = start(ContentShowActivity.class, open("{ZID:1,ActionID:201,ActionType:2,ActionName:'About',ActionParam:'about'}"));
		load(a, "About us</h3>");
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(a.webView).getLastLoadDataWithBaseURL();
		assertEquals(PAGE, shown.baseUrl);
		// Clearing the flag and tapping cell 2 loads the page again; the loop waits up to 15 s
		// (150 × 100 ms) for the flag to return and loading to end.
		a.IsOrgHtml = false;
		cell(a, 2);
		for (int i = 0; i < 150 && (!a.IsOrgHtml || a.loading); i++)
			Thread.sleep(100);
		// The page is not replaced yet: the new load is posted to the UI thread and runs only when
		// the looper idles.
		assertSame(shown, shadowOf(a.webView).getLastLoadDataWithBaseURL());
		shadowOf(a.getMainLooper()).idle();
		assertNotSame(shown, shadowOf(a.webView).getLastLoadDataWithBaseURL());
		bridgeReload(a.webView);
	}

	@Test
	public void productPageAndAlbum() throws Exception {
		DetailPageActivity d;
		AlertDialog refused;
		// With the property set to Show, the Show call is refused and the first load ends in a
		// dialog; clearing the property before Retry lets the retry succeed.
		System.setProperty("apistub.refuse", "Show");
		try {
			d = start(DetailPageActivity.class, open("{ZID:11,ActionID:202,ActionType:2,UIControl:101,ActionName:'Deal',ActionParam:'g1'}"));
			refused = choice(null);
		} finally {
			System.clearProperty("apistub.refuse");
		}
		shadowOf(refused).clickOnItem(0);
		Harness.waitFor(() -> "Leather bag".equals(text(d, R.id.Itemtitle)));
		// Once the page has loaded, the title is the app's name.
		assertEquals(d.getString(R.string.app_name), d.getTitle().toString());
		assertEquals("279.00 399.00 Soft leather and a lot of room. Alice BagShop", text(d, R.id.PromotionPrice) + " " + text(d, R.id.OriginalPrice)
				+ " " + text(d, R.id.remarkText) + " " + text(d, R.id.remarkusername) + " " + text(d, R.id.ShopName));
		assertEquals(2, ((GridView) d.findViewById(R.id.RelateGoodsGrid)).getAdapter().getCount());
		d.findViewById(R.id.goodsPicture).performClick();
		Intent album = shadowOf(d).getNextStartedActivity();
		// The product picture opens the album with all 4 pictures, and the album starts on the
		// first.
		assertEquals(4, album.getStringArrayExtra("piclist").length);
		AlbumActivity al = start(AlbumActivity.class, album);
		assertEquals("1/4", text(al, R.id.number));
		((Gallery) al.findViewById(R.id.bigpic)).setSelection(3);
		shadowOf(al.getMainLooper()).idle();

		((TextView) d.findViewById(R.id.Itemtitle)).setText("");
		// The title was blanked first, so the wait below proves the page loaded again after this
		// activity result.
		d.onActivityResult(60234, 2, null);
		Harness.waitFor(() -> "Leather bag".equals(text(d, R.id.Itemtitle)));
	}

	@Test
	public void browsersGoBackForwardRefreshAndHome() throws Exception {
		WebActivity w = start(WebActivity.class, open("{ZID:9,ActionID:301,ActionType:10,ActionName:'Website',SourceID:'" + PAGE + "'}"));
		browse(w, w.webView, PAGE);
		cell(w, 4);
		// Cell 4's pop-up offers going home, which starts main.
		popup(w.getString(R.string.backhome));
		assertEquals(main.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PAGE, link(w, "innerurl:" + PAGE).getStringExtra("SourceID"));
		Model.WebModeInfo mode = new Model.WebModeInfo(new JSONObject("{WebMode:1,URI:'http://api.vendor.example/html/index.html',FullScreen:false,FixLanscape:false,FixPortrait:true,ShowToolBar:true,ShowTabbar:true}"));
		// The HTML-mode screen takes its page from the WebModeInfo extra and must pass the same
		// browser checks.
		HtmlModeActivity h = start(HtmlModeActivity.class, new Intent(ctx, HtmlModeActivity.class).putExtra("WebModeInfo", mode));
		browse(h, h.webView, mode.URI);
	}

	@Test
	public void imageShownAndSaved() throws Exception {
		ImageViewDialogActivity v = start(ImageViewDialogActivity.class, new Intent(ctx, ImageViewDialogActivity.class).putExtra("SourceID", PIC));
		ImageView iv = (ImageView) v.findViewById(R.id.image_dialog);
		// Waits for a bitmap wider than 48 px to replace whatever the dialog shows first.
		Harness.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() > 48);
		v.findViewById(R.id.enter).performClick();
		assertTrue(v.isFinishing());
		ImageViewerActivity s = start(ImageViewerActivity.class, shadowOf(v).getNextStartedActivity());
		WebView wv = (WebView) s.findViewById(R.id.webimagecontent);
		// The viewer page asks ImageShow.ashx for the full picture, with the & escaped as &amp; in
		// the HTML.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("ImageShow.ashx?ShowOrg=1&amp;U=" + PIC));
		// Saving needs external storage to be mounted. Cell 2 saves, and the toast ends with the
		// saved file's path after the full-width colon.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cell(s, 2);
		String saved = s.getString(R.string.messagestring3) + "：";
		Harness.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
		File f = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
		assertTrue(f.getPath(), f.getName().endsWith(".png") && f.length() > 100);
	}

	// ---- helpers

	Intent open(String ai) throws Exception {
		return ActionHandle.GetIntent(ctx, new Model.ActionItem(new JSONObject(ai)), "");
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup takes the activity through create, start, resume and visible, so its views exist
		// when the test looks them up.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static WebViewClient client(WebView w) {
		return shadowOf(w).getWebViewClient();
	}

	static String html(ContentShowActivity a) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(a.webView).getLastLoadDataWithBaseURL();
		// With no load yet this gives "", so the contains checks just keep waiting.
		return d == null ? "" : d.data;
	}

	/** Waits until the article's page holds the text and its load has ended; the page. */
	static String load(ContentShowActivity a, String text) throws Exception {
		Harness.waitFor(() -> !a.loading && html(a).contains(text));
		return html(a);
	}

	/** A tap on a link of the page; the screen it starts, if any. */
	static Intent link(Activity a, String url) throws Exception {
		WebView w = a.findViewById(R.id.contentwebview);
		// The client must take over each URL given. Action links start their screen later, so that
		// is awaited. The looper is then idled for anything posted, and the next started activity
		// is returned, or null when there is none.
		assertTrue(url, client(w).shouldOverrideUrlLoading(w, url));
		if (url.startsWith("action"))
			Harness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		shadowOf(a.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static void cell(Activity a, int pos) {
		GridView g = a.findViewById(R.id.BottomBar);
		// Clicks the bottom bar's cell as the grid itself would, passing the child view at that
		// position.
		g.performItemClick(g.getChildAt(pos), pos, 0);
	}

	/** Taps the row of the open pop-up that shows this text. */
	static void popup(String text) {
		// The open pop-up is found as the application's latest PopupWindow.
		assertTrue(text, tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text));
	}

	static boolean tap(View v, String text) {
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i), text))
					return true;
		// A row, not its TextView, takes the click, so the parent of the matching text is clicked.
		// The search is depth first and stops at the first match.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return ((View) v.getParent()).performClick();
		return false;
	}

	/** Waits for a dialog of choices other than the one given. */
	static AlertDialog choice(AlertDialog old) throws Exception {
		// A dialog counts only once it has items, so an alert without a list is passed over.
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A page script's alert, closed by the user; the script's result. */
	static JsResult alert(WebView w) {
		// The result's callback does nothing; getResult then reports how the dialog ended the
		// alert.
		JsResult r = new JsResult(res -> {});
		shadowOf(w).getWebChromeClient().onJsAlert(w, PAGE, "hello", r);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(w.getContext().getMainLooper()).idle();
		return r;
	}

	/** Two pages visited as the WebView reports them, then back, forward, back, back (closes), refresh. */
	static void browse(Activity a, WebView w, String first) throws Exception {
		assertEquals(first, shadowOf(w).getLastLoadedUrl());
		for (String u : new String[] { first, "http://api.vendor.example/html/more.html" }) {
			shadowOf(w).pushEntryToHistory(u);
			client(w).doUpdateVisitedHistory(w, u, false);
		}
		assertFalse(client(w).shouldOverrideUrlLoading(w, PAGE));
		// With two pages in the history, back, forward and back leave the screen open, and a
		// fourth tap on back finishes it. So exactly 2 goBack calls and 1 goForward call reach the
		// WebView, and cell 2 then reloads once.
		cell(a, 0);
		cell(a, 1);
		cell(a, 0);
		assertFalse(a.isFinishing());
		cell(a, 0);
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(w).getGoBackInvocations());
		assertEquals(1, shadowOf(w).getGoForwardInvocations());
		cell(a, 2);
		assertEquals(1, shadowOf(w).getReloadInvocations());
		assertTrue(alert(w).getResult());
		bridgeReload(w);
	}

	/** A page script's webevent(2), which arrives on the bridge's own thread: the page reloads on the UI thread. */
	static void bridgeReload(WebView w) throws Exception {
		Object bridge = shadowOf(w).getJavascriptInterface("zhuievent");
		int reloads = shadowOf(w).getReloadInvocations();
		Thread t = new Thread(() -> {
			try {
				bridge.getClass().getMethod("webevent", int.class).invoke(bridge, 2);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
		// The count is unchanged after the thread has ended, because the reload waits in the UI
		// thread's queue until the looper idles.
		assertEquals(reloads, shadowOf(w).getReloadInvocations());
		shadowOf(w.getContext().getMainLooper()).idle();
		assertEquals(reloads + 1, shadowOf(w).getReloadInvocations());
	}
}

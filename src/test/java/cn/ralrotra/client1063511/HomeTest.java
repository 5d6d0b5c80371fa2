/*
 * These tests start main the way a launcher does, logged out and in a home mode chosen through the
 * apistub.home property. They then follow channels, tabs, menus, account screens and reloads.
 * launch resets the static login state and keeps the controller in home, so a test can later send
 * main a RELOAD intent. Screens that main starts are built from the intents the shadow recorded,
 * and their results are handed back with receiveResult. Dialogs are found by their text, and the
 * waits come from Harness.waitFor. Which screen a menu item opens depends on whether a user is
 * logged in.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.User;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** main's home in each mode, its channels and tabs, its menus, the accounts and the reload of the home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Replaced on every launch; newIntent goes to the main built most recently.
	 */
	private ActivityController<main> home;

	/** main as the launcher starts it, logged out, in the stand-in's home mode (null: the grid). */
	private main launch(String mode) {
		Harness.startServers();
		// These are static fields, so building a new activity does not reset them; without this, a
		// login from an earlier test would carry over.
		main.loggedin = false;
		URLParam.LoginStr = "";
		// A test that starts main several times needs the property cleared here, or the previous
		// mode would carry over.
		if (mode == null)
			System.clearProperty("apistub.home");
		else
			System.setProperty("apistub.home", mode);
		// setup() runs create, start and resume, and the home then loads in the background while
		// the splash is shown.
		home = Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return home.get();
	}

	/** Launches main and waits until its home is built, handed to a web mode screen, or given to the WebView. */
	private main start(String mode) throws Exception {
		// The web view is looked up before the wait, because the orghtml mode hands its page to
		// this view rather than hiding the splash.
		main m = launch(mode);
		WebView web = m.findViewById(R.id.contentwebview);
		// The wait ends in one of three ways: the splash is gone (grid, list and module modes),
		// main has started another screen (html and phonegap modes), or page data has reached the
		// web view (orghtml mode).
		Harness.waitFor(() -> m.findViewById(R.id.splash).getVisibility() != View.VISIBLE
				|| shadowOf(m).peekNextStartedActivity() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return m;
	}

	@After
	public void gridHome() {
		// This runs after every test, so a mode set by one test cannot affect the next.
		System.clearProperty("apistub.home");
	}

	/** Presses MENU and picks the item. */
	private static void menu(Activity a, int id) {
		// Sends the menu item id straight to the options panel, as a tap on that item would,
		// without opening the menu first.
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	private static String started(Activity a) {
		// This consumes the next launch from the shadow's queue; the intent, and not a started
		// activity, is what gets checked.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The shown dialog whose title or message holds the text. */
	private static AlertDialog dialog(String text) {
		// Only AlertDialogs that are still showing count, and the first match in the order they
		// were shown wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				// Title and message are joined with a newline, so the text can match either of
				// them.
				if ((s.getTitle() + "\n" + s.getMessage()).contains(text))
					return (AlertDialog) d;
			}
		}
		return null;
	}

	private static AlertDialog waitDialog(String text) throws Exception {
		Harness.waitFor(() -> dialog(text) != null);
		// The dialog is looked up again after the wait because waitFor only reports that the
		// condition held.
		return dialog(text);
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Without this idle step, the button's handler would not have run when the next assertion
		// checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(String text) throws Exception {
		// The text must equal the latest toast exactly; an earlier toast with the same text does
		// not count.
		Harness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Fills the fields (id, text pairs) and presses the button. */
	private static void submit(Activity a, int button, Object... fields) {
		// Fields come as id, text pairs, so (loginname, "demo", loginpwd, "") fills two fields.
		// Fields that are not named keep their earlier text.
		for (int i = 0; i < fields.length; i += 2)
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		a.findViewById(button).performClick();
	}

	private static String text(AbsListView list, int pos, int id) {
		// Using a fresh view (null convertView) means the row does not need to be on screen.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Checking the target class before building means a wrong intent fails here, not in the
		// new screen.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String login(main m, String key) {
		// Reads the "login" preferences that main writes; a missing key reads as "".
		return m.getSharedPreferences("login", 0).getString(key, "");
	}

	@Test
	public void gridHomeOpensChannelsTabsAndMore() throws Exception {
		main m = start(null);
		GridView grid = m.findViewById(R.id.gridview), bar = m.findViewById(R.id.BottomBar);
		// The grid home shows 12 channels, and the last one (index 11) is Discover.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("Discover", text(grid, 11, R.id.ItemText));
		assertEquals(View.VISIBLE, m.findViewById(R.id.footerList).getVisibility());
		assertEquals(5, bar.getAdapter().getCount());
		// The badge on the first bottom-bar entry shows 2.
		assertEquals("2", text(bar, 0, R.id.itemWarnNum));
		assertEquals(m.getString(R.string.morechannels), text(bar, 4, R.id.ItemText));
		// The last bottom-bar entry opens a web page instead of the popup that GridListTest gets
		// from the same position.
		bar.performItemClick(null, 4, 4);
		Intent more = shadowOf(m).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("http://api.vendor.example/html/more.html", more.getStringExtra("SourceID"));
		grid.performItemClick(null, 0, 0);
		assertEquals(CListActivity.class.getName(), started(m));

		// Discover is expected to start the tab group that is built below.
		grid.performItemClick(null, 11, 11);
		// Robolectric's host cannot run the SDK-sandbox check with which SDK 35 launches an embedded activity.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// The tab group is built from the intent that main recorded, once the sandbox flag is off.
		ContentActivityGroup tabs = Robolectric.buildActivity(ContentActivityGroup.class, shadowOf(m).getNextStartedActivity()).setup().get();
		GridView top = tabs.findViewById(R.id.TopBar);
		assertEquals(4, top.getAdapter().getCount());
		assertEquals("Goods", text(top, 1, R.id.tabtext));
		// This is the view of the first tab, kept so the test can see it being replaced.
		View first = tabs.container.getChildAt(0);
		assertNotNull(first);
		// The Goods tab is clicked through a freshly built tab view; the group must replace its
		// single child instead of adding a second one.
		top.getAdapter().getView(1, null, top).performClick();
		assertEquals(1, tabs.container.getChildCount());
		assertNotSame(first, tabs.container.getChildAt(0));
		// The tab at index 1 is expected to run under the local id "subActivity1".
		Activity goods = tabs.getLocalActivityManager().getActivity("subActivity1");
		// The looper is idled so the sub-screen's posted start-up work runs before its intent is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The innerGroup extra marks a CListActivity that runs inside the tab group.
		assertTrue(goods instanceof CListActivity && goods.getIntent().getBooleanExtra("innerGroup", false));
	}

	@Test
	public void homeModesFromTheConfiguration() throws Exception {
		main m = start("list");
		// In list mode the 12 channels go to a ListView, and the grid is hidden.
		assertEquals(12, ((ListView) m.findViewById(R.id.catalist)).getAdapter().getCount());
		assertEquals(View.GONE, m.findViewById(R.id.gridview).getVisibility());

		m = start("module");
		assertEquals(View.VISIBLE, m.findViewById(R.id.moduleBaseView).getVisibility());
		int modules = ((ViewGroup) m.findViewById(R.id.modulepageView)).getChildCount();
		assertTrue(modules > 0);
		// RELOAD goes to the same main instance; the splash comes back at once and the module page
		// is then rebuilt with the same number of modules.
		home.newIntent(new Intent(m, main.class).putExtra("RELOAD", true));
		assertEquals(View.VISIBLE, m.findViewById(R.id.splash).getVisibility());
		Harness.waitFor(() -> home.get().findViewById(R.id.splash).getVisibility() == View.GONE);
		assertEquals(modules, ((ViewGroup) m.findViewById(R.id.modulepageView)).getChildCount());

		m = start("orghtml");
		WebView web = m.findViewById(R.id.contentwebview);
		ShadowWebView sw = shadowOf(web);
		assertTrue(sw.getLastLoadDataWithBaseURL().data.contains("Welcome"));
		// ShadowWebView records loads but never finishes a page, so the test calls onPageFinished
		// itself; only then do the splash and web view change visibility.
		sw.getWebViewClient().onPageFinished(web, "about:blank");
		assertEquals(View.GONE, m.findViewById(R.id.splash).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// An action: URL is passed to shouldOverrideUrlLoading, which is expected to start the tab
		// group instead of loading the URL.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "action:12");
		assertEquals(ContentActivityGroup.class.getName(), started(m));

		m = start("html");
		// The html and phonegap modes hand the home to another screen, and each of those screens
		// is built here from main's intent.
		HtmlModeActivity html = open(HtmlModeActivity.class, shadowOf(m).getNextStartedActivity());
		assertEquals("http://api.vendor.example/html/index.html", shadowOf((WebView) html.findViewById(R.id.contentwebview)).getLastLoadedUrl());

		m = start("phonegap");
		PhoneGap gap = open(PhoneGap.class, shadowOf(m).getNextStartedActivity());
		assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) gap.findViewById(R.id.phonegapview)).getLastLoadedUrl());
	}

	@Test
	public void firstRunLoginManageAccountAndRegister() throws Exception {
		main m = start(null);
		// The positive button of the first-run dialog asks for a login, using request code 1.
		press(waitDialog(m.getString(R.string.FirstStr)), AlertDialog.BUTTON_POSITIVE);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(1, req.requestCode);
		LoginActivity la = open(LoginActivity.class, req.intent);
		submit(la, R.id.loginconfirm, R.id.loginname, "demo", R.id.loginpwd, "");
		// An empty password is rejected at once with a local toast, so this check needs no wait.
		assertEquals(la.getString(R.string.inputempty), ShadowToast.getTextOfLatestToast());
		// Only the password changes; the name field still holds "demo".
		submit(la, R.id.loginconfirm, R.id.loginpwd, "demo12");
		// The server rejects the wrong password, and the login screen stays open.
		toast("Wrong user name or password");
		assertFalse(la.isFinishing());
		submit(la, R.id.loginconfirm, R.id.loginpwd, "demo123");
		Harness.waitFor(la::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
		// Robolectric does not pass a result from one built screen to another, so the test gives
		// main the result itself.
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, null);

		menu(m, 7);
		// The account dialog's text joins the label and the user name with a full-width colon.
		AlertDialog about = dialog(m.getString(R.string.currentaccount) + "：demo");
		press(about, AlertDialog.BUTTON_POSITIVE);
		req = shadowOf(m).getNextStartedActivityForResult();
		ManageAccountActivity manage = open(ManageAccountActivity.class, req.intent);
		manage.findViewById(R.id.logout).performClick();
		// Logging out finishes the account screen with result code 1, which main must handle by
		// clearing the stored and static login strings.
		assertEquals(1, shadowOf(manage).getResultCode());
		shadowOf(m).receiveResult(req.intent, 1, null);
		assertEquals("", login(m, "loginstr"));
		assertEquals("", URLParam.LoginStr);

		// With nobody logged in, menu item 2 opens registration. In the auto-registration test the
		// same item opens the subscription list.
		menu(m, 2);
		req = shadowOf(m).getNextStartedActivityForResult();
		RegActivity reg = open(RegActivity.class, req.intent);
		submit(reg, R.id.regconfirm, R.id.regname, "alice", R.id.regpwd, "secret");
		toast("The user name alice is taken");
		// A name that changes on every run keeps later runs on the same server from hitting
		// "taken".
		String name = "reg" + System.nanoTime();
		submit(reg, R.id.regconfirm, R.id.regname, name);
		Harness.waitFor(reg::isFinishing);
		// The registration result is passed on unchanged, whatever code the screen set.
		shadowOf(m).receiveResult(req.intent, shadowOf(reg).getResultCode(), null);
		menu(m, 7);
		press(dialog(m.getString(R.string.currentaccount) + "：" + name), AlertDialog.BUTTON_POSITIVE);
		// The controller is kept so the account screen can be paused and resumed around the
		// rename.
		ActivityController<ManageAccountActivity> mc = Robolectric.buildActivity(ManageAccountActivity.class,
				shadowOf(m).getNextStartedActivityForResult().intent).setup();
		manage = mc.get();
		manage.findViewById(R.id.changepwd).performClick();
		ChangePasswordActivity cp = open(ChangePasswordActivity.class, shadowOf(manage).getNextStartedActivity());
		submit(cp, R.id.mpwdconfirm, R.id.oldpwd, "wrong", R.id.newpwd, "newsecret");
		toast("The old password is wrong");
		assertFalse(cp.isFinishing());
		submit(cp, R.id.mpwdconfirm, R.id.oldpwd, "secret");
		Harness.waitFor(cp::isFinishing);
		toast("Password changed");
		// After a password change, the stored password reads as "".
		assertEquals("", login(m, "password"));
		// Logging in directly against the server shows that the old password has stopped working
		// and the new one works.
		assertFalse(User.login(m, name, "secret").Status.Status);
		assertTrue(User.login(m, name, "newsecret").Status.Status);

		manage.findViewById(R.id.changename).performClick();
		// Pausing the account screen while the rename screen is on top lets resume show whether it
		// rereads the account.
		mc.pause();
		ChangeUsernameActivity cn = open(ChangeUsernameActivity.class, shadowOf(manage).getNextStartedActivity());
		submit(cn, R.id.mnameconfirm, R.id.cpwd, "newsecret", R.id.newname, "alice");
		toast("The user name alice is taken");
		assertFalse(cn.isFinishing());
		// The login string is saved so the test can show that a rename issues a new one.
		String old = URLParam.LoginStr;
		submit(cn, R.id.mnameconfirm, R.id.newname, name + "b");
		Harness.waitFor(cn::isFinishing);
		mc.resume();
		// The account line is only correct if the resumed screen reads the new name again.
		assertEquals(m.getString(R.string.currentaccount) + "：" + name + "b", ((TextView) manage.findViewById(R.id.currentaccount)).getText().toString());
		assertEquals(name + "b", login(m, "username"));
		assertNotEquals(old, URLParam.LoginStr);
		// The new login string must be both in URLParam and in the stored preferences.
		assertEquals(URLParam.LoginStr, login(m, "loginstr"));
		assertTrue(User.login(m, name + "b", "newsecret").Status.Status);
		assertFalse(User.login(m, name, "newsecret").Status.Status);
	}

	@Test
	public void autoRegistrationSubscriptionsAndReloadRebuildTheHome() throws Exception {
		main m = start(null);
		// Declining login on first run registers an account automatically, and a dialog then shows
		// the generated name and password.
		press(waitDialog(m.getString(R.string.FirstStr)), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog reg = waitDialog(m.getString(R.string.messagestring5));
		String user = login(m, "username");
		// Both values shown in the dialog must match what was stored in the login preferences.
		assertTrue(shadowOf(reg).getMessage().toString().contains(
				"：" + user + "\n" + m.getString(R.string.password) + "：" + login(m, "password") + "\n"));

		GridView grid = m.findViewById(R.id.gridview);
		String[] done = { "Unsubscribed", "Subscribed" };
		// Round 0 unsubscribes from row 1, and the result brings the grid down to 11 channels with
		// Photos second. Round 1 subscribes again, and a RELOAD intent brings it back to 12 with
		// Shop second.
		for (int i = 0; i < 2; i++) {
			menu(m, 2);
			IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
			// When an account exists, menu item 2 opens the subscription list with request code 2.
			assertEquals(2, req.requestCode);
			CListActivity subs = open(CListActivity.class, req.intent);
			ListView rows = subs.findViewById(R.id.catalist);
			// The test waits for at least 12 rows, so row 1 exists before its button is clicked.
			Harness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 12);
			rows.getAdapter().getView(1, null, rows).findViewById(R.id.actionbtn).performClick();
			toast(done[i]);
			if (i == 0)
				shadowOf(m).receiveResult(req.intent, shadowOf(subs).getResultCode(), null);
			else
				home.newIntent(new Intent(m, main.class).putExtra("RELOAD", true)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			// The splash must already be visible right after the result or intent arrives, before
			// the rebuilt home replaces it.
			assertEquals(View.VISIBLE, m.findViewById(R.id.splash).getVisibility());
			Harness.waitFor(() -> m.findViewById(R.id.splash).getVisibility() == View.GONE);
			assertEquals(11 + i, grid.getAdapter().getCount());
			assertEquals(i == 0 ? "Photos" : "Shop", text(grid, 1, R.id.ItemText));
		}
	}

	@Test
	public void optionsMenuDailyNoticeAndExit() throws Exception {
		// launch is used here instead of start, so the menu is used while the home is still
		// loading.
		main m = launch(null);
		menu(m, 1);
		// Menu item 1 starts nothing while logged out; a notice dialog is shown instead.
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		AlertDialog notice = waitDialog("Version 2.2 is out");
		Harness.waitFor(() -> m.findViewById(R.id.splash).getVisibility() == View.GONE);
		press(notice, AlertDialog.BUTTON_POSITIVE);
		// The notice's positive button opens its page as a data URI, and the id of the notice is
		// stored as NotifyLastID.
		assertEquals("http://api.vendor.example/html/download.html", shadowOf(m).getNextStartedActivity().getDataString());
		assertEquals("2", login(m, "NotifyLastID"));

		// Logged out, menu item 3 logs in, and the wait lasts until the static flag is set; after
		// that, items 1 and 3 open screens.
		menu(m, 3);
		Harness.waitFor(() -> main.loggedin);
		menu(m, 1);
		assertEquals(CListActivity.class.getName(), started(m));
		menu(m, 3);
		assertEquals(CaptureActivity.class.getName(), started(m));
		menu(m, 4);
		LocalSettingsActivity settings = open(LocalSettingsActivity.class, shadowOf(m).getNextStartedActivity());
		ListView prefs = settings.getListView();
		// Clicking the first preference row turns bgnotification off; the default true in the
		// check means the key must have been written as false.
		prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
		assertFalse(m.getSharedPreferences("cn.ralrotra.client1063511_preferences", 0).getBoolean("bgnotification", true));
		menu(m, 5);
		waitDialog(m.getString(R.string.newversion) + "：2.2");
		menu(m, 6);
		// The share menu starts a chooser, and the message intent travels in its EXTRA_INTENT.
		Intent share = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/s10635.aspx"));
		menu(m, 7);
		assertNotNull(dialog(m.getString(R.string.currentaccount) + "：" + login(m, "username")));
		menu(m, 8);
		waitDialog("Feedback");

		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back asks for confirmation, and the negative button keeps main running.
		press(waitDialog(m.getString(R.string.warnstring5)), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(m.isFinishing());
	}
}

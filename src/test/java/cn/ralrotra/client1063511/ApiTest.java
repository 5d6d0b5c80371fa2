/*
 * Runs the API calls in-process under Robolectric against servers that Harness starts before each
 * test, and checks the parsed models. Some tests change server behaviour through a system property
 * and clear it in finally, so later tests meet a normal server. Login state lives in the static
 * URLParam.LoginStr, which setUp empties so that no test inherits another's session.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.RejectedExecutionException;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.User;
import cn.ralrotra.client1063511.api.Utility;

/** The API layer (User, Utility, Content over WebIF) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Harness.startServers();
		URLParam.LoginStr = "";
	}

	@Test
	public void accounts() throws Exception {
		// A name made unique with nanoTime keeps registration from colliding with accounts left by
		// earlier runs.
		String u = "api" + System.nanoTime(), u2 = u + "x";
		assertTrue(User.register(c, u, "pw1", "", "").Status.Status);
		// Registering the same name again is refused, whatever the password.
		assertFalse(User.register(c, u, "pw9", "", "").Status.Status);
		Model.LoginStatusInfo in = User.login(c, u, "pw1");
		assertTrue(in.Status.Status);
		assertFalse(User.login(c, u, "pw2").Status.Status);
		// Sets the session that the edit calls below run under.
		URLParam.LoginStr = in.LoginStr;
		assertFalse(User.UserPswEdit(c, "bad", "pw2").Status.Status);
		assertTrue(User.UserPswEdit(c, "pw1", "pw2").Status.Status);
		assertFalse(User.login(c, u, "pw1").Status.Status);
		assertFalse(User.UserNameEdit(c, "pw2", "demo").Status.Status);
		Model.LoginStatusInfo renamed = User.UserNameEdit(c, "pw2", u2);
		assertTrue(renamed.Status.Status);
		assertFalse(User.login(c, u, "pw2").Status.Status);
		// After the rename, the new name logs in and returns the same login string that the rename
		// returned.
		assertEquals(renamed.LoginStr, User.login(c, u2, "pw2").LoginStr);
	}

	@Test
	public void content() throws Exception {
		Model.ZIDList home = Content.ZIDList(c, 0, 480, false);
		assertTrue(home.Status.Status);
		assertEquals("News", home.ZIDInfos.get(0).ZName);
		assertEquals("Feedback", home.MenuActionItems.get(3).ActionName);
		Model.ListInfo p2 = Content.List(c, news(), 2, 480, true);
		assertEquals(2, p2.CurrentPageInfo.CurrentPage);
		// Page 2 holds the last 2 of 7 items, so pages are 5 long; the final assert of the cache
		// test relies on that.
		assertEquals(7, p2.CurrentPageInfo.TotalCounts);
		assertEquals("New phone prices fall again", p2.CItems.get(0).Title);
		assertEquals(2, p2.CItems.size());
		Model.ActionItem about = Content.ZIDActionItems(c, 8, false, false).ActionItems.get(0);
		Model.HtmlPageInfo a = Content.Show(c, about.ZID, about.ActionID, about.SourceID, about.ActionParam, 1, 0, "", "", 480, about, false);
		assertEquals("About us", a.Title);
		assertTrue(a.OrgHTML.contains("a small shop"));
		// An unknown ActionParam yields a false status, not an exception.
		Model.HtmlPageInfo gone = Content.Show(c, 8, 201, "", "nosuch", 1, 0, "", "", 480, about, false);
		assertFalse(gone.Status.Status);
		assertEquals(1, Utility.Notify(c, "0").NotifyItems.size());
	}

	@Test
	public void cachedListServedWithoutServerAndRefreshedOnDemand() throws Exception {
		Model.ActionItem ai = news();
		assertTrue(ai.CacheTime > 0);
		// Fetched while the server is up, so page 1 is cached for the calls below.
		Model.ListInfo first = Content.List(c, ai, 1, 480, false);
		// While this property is set, calls that reach the server fail, as the asserts below show.
		System.setProperty("apistub.down", "1");
		try {
			assertEquals(first.CItems.get(0).Title, Content.List(c, ai, 1, 480, false).CItems.get(0).Title);
			try {
				Content.List(c, ai, 1, 480, true);
				fail("a refresh must ask the server");
			} catch (Exception expected) {
			}
			try {
				Content.List(c, ai, 2, 480, false);
				fail("another page is not cached");
			} catch (Exception expected) {
			}
		} finally {
			System.clearProperty("apistub.down");
		}
		// With the property cleared, a refresh reaches the server again and gets a full page of 5.
		assertEquals(5, Content.List(c, ai, 1, 480, true).CItems.size());
	}

	@Test
	public void formsAndProductPagesSerialize() throws Exception {
		Model.ActionItem feedback = new Model.ActionItem();
		feedback.ActionID = 700;
		// copy makes a round trip through Java serialization, so these asserts fail if a model or
		// any model nested in it cannot be serialized.
		assertEquals("Our goods", ((Model.ApiFormShowList) copy(Content.ActionShow(c, feedback))).ApiFormShows.get(0).SItems.get(1).SelectText);
		assertEquals("r", ((Model.ApiSelectLists) copy(new Model.ApiSelectLists(new JSONObject("{Items:[{Text:'Red',Value:'r'}]}")))).ApiSelectItems.get(0).SelectValue);
		Model.HtmlPageInfo bag = Content.Show(c, 11, 202, "", "g1", 1, 0, "", "", 480, feedback, false);
		assertEquals("Leather bag", ((Model.HtmlPageInfo) copy(bag)).cObject.taobaoItem.goodsInfo.Title);
	}

	@Test
	public void imageQueuedByAFullPoolLoadsAfterTheNextDownload() throws Exception {
		final boolean[] full = {true};
		// The first task handed to the executor is rejected, as a full pool would reject it; every
		// later task runs on a new thread.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			if (full[0]) {
				full[0] = false;
				throw new RejectedExecutionException();
			}
			new Thread(r).start();
		});
		Bitmap wait = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		ImageDownloaderTask images = new ImageDownloaderTask(c);
		ImageView queued = new ImageView(c), next = new ImageView(c);
		// The first request meets the rejection and has to wait, while the second one runs; the
		// test passes only if the waiting one is loaded afterwards as well.
		images.download(c, "http://pic.vendor.example/img/g2.png", queued, wait, 0, 0, null, 2);
		images.download(c, "http://pic.vendor.example/img/g3.png", next, wait, 0, 0, null, 2);
		Harness.waitFor(() -> shown(next) != wait && shown(queued) != wait);
		// The queued view now shows the fetched bitmap, 240 px wide, not the 1 px placeholder.
		assertEquals(240, shown(queued).getWidth());
	}

	private static Bitmap shown(ImageView v) {
		// Throws ClassCastException if the view holds anything but a BitmapDrawable.
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static Object copy(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	private Model.ActionItem news() throws Exception {
		Model.ActionItem ai = Content.ZIDActionItems(c, 1, true, true).ActionItems.get(0);
		ai.ActionParam = ""; // the stories themselves, not the channel's categories
		return ai;
	}
}

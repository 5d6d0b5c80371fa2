/*
 * Tests ModulePageActivity and the module layouts it builds. page() makes an intent naming a
 * DynaID; load() builds the activity and waits until it has either added module views, shown its
 * WebView, or shown a new AlertDialog. all() and collect() walk the view tree under
 * modulepageView, and text() finds a shown TextView by its text. carousels() finds the threads
 * that step a carousel by their stack frames in ModulePageLayout's inner classes. System
 * properties switch the loads into a refused or module-home mode and are cleared in finally.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.component.FrameImageView;
import cn.ralrotra.client1063511.component.MyGallery;
import cn.ralrotra.client1063511.component.PointPageView;
import cn.ralrotra.client1063511.component.WaterWallLayout;
import cn.ralrotra.client1063511.modulepage.ModulePageActivity;
import cn.ralrotra.client1063511.modulepage.ModulePageLayout;

@RunWith(RobolectricTestRunner.class)
public class ModulePageTest {
	@BeforeClass
	public static void servers() {
		// Runs once before all the tests in this class.
		Harness.startServers();
	}

	/** Job 1: the Magazine channel opens its module page; the bottom bar; the result codes of its children. */
	@Test
	public void channelOpensModulePage() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cn.ralrotra.client1063511", "cn.ralrotra.client1063511.main");
		ActivityController<main> mc = Robolectric.buildActivity(main.class, launch).setup();
		main m = mc.get();
		Harness.waitFor(() -> m.findViewById(R.id.splash).getVisibility() != View.VISIBLE);
		GridView channels = (GridView) m.findViewById(R.id.gridview);
		int at = 0;
		// The channels are searched by label, so the test does not depend on where Magazine sits
		// in the grid.
		while (!"Magazine".equals(((Map<?, ?>) channels.getAdapter().getItem(at)).get("ItemText")))
			at++;
		channels.performItemClick(null, at, at);
		Intent in = shadowOf(m).getNextStartedActivity();
		assertEquals(ModulePageActivity.class.getName(), in.getComponent().getClassName());

		ModulePageActivity a = load(in);
		assertEquals(View.GONE, a.findViewById(R.id.contentwebview).getVisibility());
		assertNotNull(text(a, "Channels"));
		GridView bar = (GridView) a.findViewById(R.id.BottomBar);
		// The bar has five cells; cells 1 to 4 carry an ItemText label.
		assertEquals(5, bar.getAdapter().getCount());
		for (int i = 1; i < 5; i++)
			assertTrue(((Map<?, ?>) bar.getAdapter().getItem(i)).containsKey("ItemText"));
		// Cell 3 does not close the page.
		bar.performItemClick(null, 3, 3);
		assertFalse(a.isFinishing());

		// a tap on a label opens its action for result; the child's result 2 reloads the page
		((View) text(a, "Stores").getParent()).performClick();
		// The child is started from the page, so the page receives its result code below.
		Intent child = shadowOf(a).getNextStartedActivity();
		assertEquals(CListMapActivity.class.getName(), child.getComponent().getClassName());
		// Result 2 reloads the page: the modules are removed at once and then built again.
		shadowOf(a).receiveResult(child, 2, null);
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.modulepageView)).getChildCount());
		Harness.waitFor(() -> text(a, "Channels") != null);
		for (int code : new int[] { 7, 8 }) {
			// Results 7 and 8 both bring main to the top with CLEAR_TOP and SINGLE_TOP; only 8
			// asks it to reload.
			shadowOf(a).receiveResult(child, code, null);
			Intent home = shadowOf(a).getNextStartedActivity();
			assertEquals(main.class.getName(), home.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
			assertEquals(code == 8, home.getBooleanExtra("RELOAD", false));
			Object shown = channels.getAdapter();
			mc.newIntent(home); // main is reused; RELOAD loads its home again
			// A new adapter object shows that main rebuilt its home.
			if (code == 8)
				Harness.waitFor(() -> channels.getAdapter() != shown);
		}
		shadowOf(a).receiveResult(child, 6, null);
		assertTrue(a.isFinishing());
		// Result 6 closes the page and passes result code 2 up to its own caller.
		assertEquals(2, shadowOf(a).getResultCode());
		// A fresh page, because the first one has finished; bar cell 0 closes it.
		ModulePageActivity b = load(in);
		((GridView) b.findViewById(R.id.BottomBar)).performItemClick(null, 0, 0);
		assertTrue(b.isFinishing());
	}

	/** Job 1: a failed fetch offers retry and close; the page's OrgHtml goes to the WebView. */
	@Test
	public void retryAfterFailureThenHtml() throws Exception {
		// DynaPage requests are refused, so the first load fails with a busy message.
		System.setProperty("apistub.refuse", "DynaPage");
		ModulePageActivity a;
		try {
			a = load(page(3));
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("The server is busy, please try again", shadowOf(d).getMessage().toString());
			// The property is cleared before the positive button, so the retry succeeds; the
			// finally block still clears it if an assertion fails first.
			System.clearProperty("apistub.refuse");
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} finally {
			System.clearProperty("apistub.refuse");
		}
		// Page 3 carries OrgHtml: it is loaded into the WebView, which is shown, and the module
		// view is hidden.
		Harness.waitFor(() -> a.findViewById(R.id.contentwebview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.moduleBaseView).getVisibility());
		assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.contentwebview)).getLastLoadDataWithBaseURL().data.contains("Spring magazine"));

		ModulePageActivity b = load(page(99));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Page 99 does not exist; the dialog shows the server's message, and the negative button
		// closes the page.
		assertEquals("No page 99", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.waitFor(b::isFinishing);
	}

	/** Job 2: each module kind of the stand-in's pages, and taps on their items. */
	@Test
	public void moduleKindsAndTaps() throws Exception {
		// Page 2 holds many module kinds at once: image titles, a jigsaw, a water wall, galleries,
		// a channel list and a post wall.
		ModulePageActivity a = load(page(2));
		assertTrue(all(a, FrameImageView.class).size() >= 4); // image title and the jigsaw's three slots
		assertEquals(4, ((ViewGroup) all(a, WaterWallLayout.class).get(0)).getChildCount());
		assertEquals(3, all(a, MyGallery.class).size());
		assertEquals(null, text(a, "Hats")); // HideTextType in the gallery
		assertEquals(null, text(a, "News")); // and in the channel list
		assertNotNull(text(a, "Stores"));
		assertNotNull(text(a, "Travel bag")); // weibo wall rows of three kinds
		assertNotNull(text(a, "Shop notice"));
		Harness.waitFor(() -> text(a, "Sale ends Sunday") != null);
		assertEquals(0xff, Color.alpha(text(a, "@Alice:Got mine!").getCurrentTextColor())); // a repost's text is seen

		((ViewGroup) all(a, android.widget.ListView.class).get(0)).getChildAt(1).performClick();
		// The first ListView's child 1 opens ContentActivityGroup with the MItem titled
		// "Discover".
		Intent group = shadowOf(a).getNextStartedActivity();
		assertEquals(ContentActivityGroup.class.getName(), group.getComponent().getClassName());
		assertEquals("Discover", ((Model.MItem) group.getSerializableExtra("mitem")).Title);
		MyGallery manual = all(a, MyGallery.class).get(0);
		// Item 1 of the first gallery opens the action whose ActionParam is "n2".
		manual.performItemClick(manual.getChildAt(1), 1, 1);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals("n2", ((Model.ActionItem) show.getSerializableExtra("ActionItem")).ActionParam);

		// the home page: its dot carousel steps on by itself, its search box opens the list with the keyword
		ModulePageActivity h = load(page(1));
		MyGallery dots = all(h, MyGallery.class).get(0);
		assertEquals(View.VISIBLE, all(h, PointPageView.class).get(0).getVisibility());
		// The dot carousel reaches item 1 without any touch.
		Harness.waitFor(() -> dots.getSelectedItemPosition() == 1);
		((TextView) h.findViewById(R.id.modulesearch_text)).setText("bags");
		h.findViewById(R.id.modulesearch_btn).performClick();
		Intent list = shadowOf(h).getNextStartedActivity();
		assertEquals(CListActivity.class.getName(), list.getComponent().getClassName());
		// The typed keyword is passed on as the ActionParam "kw=bags".
		assertEquals("kw=bags", ((Model.ActionItem) list.getSerializableExtra("ActionItem")).ActionParam);
	}

	/** Job 2: a carousel's stepping thread ends once a reload has built the page anew, and when the page closes. */
	@Test
	public void carouselThreadsEndWithTheirPage() throws Exception {
		// DynaID 1 has a dot carousel and DynaID 2 an auto one.
		for (int dyna : new int[] { 1, 2 }) { // a dot carousel; an auto one
			// Carousel threads left from earlier loads are recorded so that they are not counted.
			Set<Thread> before = carousels(new HashSet<Thread>());
			ModulePageActivity a = load(page(dyna));
			Set<Thread> first = carousels(before);
			// Exactly one new stepping thread per page.
			assertEquals(1, first.size());
			MyGallery g = all(a, MyGallery.class).get(0);
			g.performItemClick(null, 1, 1);
			// Tapping a gallery item and returning result 2 reloads the page.
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 2, null);
			// The first thread must end, and exactly one new thread must replace it.
			Harness.waitFor(() -> !first.iterator().next().isAlive() && carousels(before).size() == 1);
			a.finish();
			// Finishing the page ends its last thread.
			Harness.waitFor(() -> carousels(before).isEmpty());
		}
	}

	/** Job 2: main's module-page home is built by the same layout, and its items open their actions. */
	@Test
	public void moduleHome() throws Exception {
		// This property makes main's home a module page; it is cleared in finally so other tests
		// get the grid home.
		System.setProperty("apistub.home", "module");
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("cn.ralrotra.client1063511", "cn.ralrotra.client1063511.main");
			main m = Robolectric.buildActivity(main.class, launch).setup().get();
			ViewGroup home = (ViewGroup) m.findViewById(R.id.modulepageView);
			Harness.waitFor(() -> home.getChildCount() > 0 && home.isShown());
			List<TextView> texts = new ArrayList<TextView>();
			collect(home, TextView.class, texts);
			TextView web = null;
			for (TextView t : texts)
				if (t.getText().toString().equals("Visit our web site"))
					web = t;
			web.performClick();
			assertEquals(WebActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		} finally {
			System.clearProperty("apistub.home");
		}
	}

	private static Intent page(int dyna) {
		// DynaID selects the page to fetch; ActionParam is sent empty.
		return new Intent().setClassName("cn.ralrotra.client1063511", ModulePageActivity.class.getName())
				.putExtra("DynaID", dyna).putExtra("ActionParam", "");
	}

	private static ModulePageActivity load(Intent in) throws InterruptedException {
		// The latest dialog from before is remembered, so that only a dialog shown by this load
		// ends the wait.
		Dialog before = ShadowDialog.getLatestDialog();
		ModulePageActivity a = Robolectric.buildActivity(ModulePageActivity.class, in).setup().get();
		Harness.waitFor(() -> ((ViewGroup) a.findViewById(R.id.modulepageView)).getChildCount() > 0
				|| a.findViewById(R.id.contentwebview).getVisibility() == View.VISIBLE
				|| ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return a;
	}

	/** The live threads that step a module page's carousel, other than those given. */
	private static Set<Thread> carousels(Set<Thread> others) {
		Set<Thread> r = new HashSet<Thread>();
		// Every live thread's stack is scanned; a frame in any inner class of ModulePageLayout
		// (its name is followed by "$") marks that thread.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith(ModulePageLayout.class.getName() + "$") && !others.contains(t.getKey()))
					r.add(t.getKey());
		return r;
	}

	private static TextView text(ModulePageActivity a, String s) {
		for (TextView t : all(a, TextView.class))
			if (t.isShown() && t.getText().toString().equals(s))
				return t;
		return null;
	}

	private static <T extends View> List<T> all(ModulePageActivity a, Class<T> c) {
		List<T> r = new ArrayList<T>();
		// Searches only under modulepageView, so views elsewhere in the activity are not included.
		collect(a.findViewById(R.id.modulepageView), c, r);
		return r;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View v, Class<T> c, List<T> r) {
		// Depth-first and pre-order, and v itself is included when it matches.
		if (c.isInstance(v))
			r.add((T) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), c, r);
	}
}

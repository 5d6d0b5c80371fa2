/*
 * Drives the list screens through Robolectric as a user would. Each test opens a screen, either by
 * tapping a home channel of main or by routing a hand-built Model.ActionItem through
 * ActionHandle.GetIntent, and builds the started activity. Loads finish asynchronously, so the
 * tests poll with Harness.waitFor, usually until the ListView's adapter class changes. Rows are
 * built by calling the adapter's getView directly; passing an earlier row back as convertView
 * checks recycling. Some tests set the system property apistub.refuse so the list request is
 * refused, and clear it in finally so later loads are not affected.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Model;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The list screens as a user reaches them from the home's channels. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	/**
	 * Channel 0 opens CListActivity. It first lists categories, then swaps the same ListView over
	 * to the tapped category's items, pages and refreshes them, and acts on one item.
	 */
	@Test
	public void plainListPagesDrillsRefreshesAndActs() throws Exception {
		CListActivity a = open(home(), 0, CListActivity.class);
		ListView lv = a.listView;
		GridView bar = a.gridview;
		// The adapter class shows which level is on screen: LItemAdapter for the categories,
		// CItemAdapter for one category's items.
		Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.LItemAdapter);
		assertEquals("News", a.getTitle().toString());
		assertEquals(3, lv.getCount());
		View tech = row(lv, 1);
		assertEquals(View.VISIBLE, tech.findViewById(R.id.actionbtn).getVisibility());
		assertEquals("Subscribe", text(tech, R.id.actionbtn));
		ImageView icon = tech.findViewById(R.id.listicon);
		// The class is compared exactly, so the wait ends only once the icon's drawable is a
		// BitmapDrawable; width() then reads the loaded bitmap's 48 pixels.
		Harness.waitFor(() -> icon.getDrawable().getClass() == BitmapDrawable.class);
		assertEquals(48, width(icon));
		tech.performClick();
		Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.CItemAdapter);
		assertEquals("Technology", a.getTitle().toString());
		assertEquals(2, lv.getCount());
		// Bar cell 1 is the back cell. It is visible only while a category's items are shown and
		// is gone again at the top level.
		View back = bar.getChildAt(1);
		assertEquals(View.VISIBLE, back.getVisibility());
		bar.performItemClick(back, 1, 1);
		Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.LItemAdapter);
		assertEquals(View.GONE, back.getVisibility());
		row(lv, 0).performClick();
		Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.CItemAdapter);
		// Six rows: five items, plus the "see more" row at index 5.
		assertEquals(6, lv.getCount());
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.actionbtn).getVisibility());
		assertEquals(a.getString(R.string.seemore), text(row(lv, 5), R.id.title));
		// Selecting the last row brings the see-more row into view, which loads the next page, so
		// the count grows from 6 to 7.
		lv.setSelection(5);
		Harness.waitFor(() -> lv.getCount() == 7);
		// Refresh reloads only the first page, so the count goes back to 6.
		menu(bar, a.getString(R.string.refresh));
		Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.CItemAdapter && lv.getCount() == 6);
		row(lv, 5).performClick();
		Harness.waitFor(() -> lv.getCount() == 7);
		View first = row(lv, 0);
		// Row 0's view is reused for position 2, and the list icon must then be hidden instead of
		// keeping row 0's.
		assertEquals(View.GONE, lv.getAdapter().getView(2, first, lv).findViewById(R.id.listicon).getVisibility());
		row(lv, 0).performClick();
		// started() takes the next intent off the queue, so each call returns the intent after the
		// previous one.
		Intent read = started(a);
		assertEquals(ContentShowActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("a1", ((Model.ActionItem) read.getSerializableExtra("ActionItem")).ActionParam);
		row(lv, 0).findViewById(R.id.actionbtn).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The action button's chooser has four items; item 1 starts an activity whose SourceID is
		// the item's picture address.
		assertEquals(4, shadowOf(chooser).getItems().length);
		shadowOf(chooser).clickOnItem(1);
		assertEquals("http://pic.vendor.example/img/p1.png", started(a).getStringExtra("SourceID"));
		menu(bar, a.getString(R.string.share));
		// The share menu's intent holds the real share intent in EXTRA_INTENT, and its text begins
		// with the title "News".
		Harness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("News http://app.appmaker.example/s/"));
		menu(bar, a.getString(R.string.backhome));
		Intent home = started(a);
		assertEquals(main.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("GOHOME", false));
		// Bar cell 0 closes the screen.
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		assertTrue(a.isFinishing());
	}

	/**
	 * Channel 1 opens CListFullActivity, whose one adapter mixes several row kinds: goods, posts
	 * with a picture, reposts, topics and stores.
	 */
	@Test
	public void fullListRichRowsAndPictures() throws Exception {
		CListFullActivity a = open(home(), 1, CListFullActivity.class);
		ListView lv = a.listView;
		Harness.waitFor(() -> lv.getAdapter() instanceof CListFullActivity.CItemAdapter);
		assertEquals(7, lv.getCount());
		View shop = row(lv, 0);
		assertEquals("Leather bag", text(shop, R.id.title));
		// The small image opens ImageViewerActivity, while a post's Picture opens
		// ImageViewDialogActivity (see assertPicture).
		shop.findViewById(R.id.imgsmall).performClick();
		Intent big = started(a);
		assertEquals(ImageViewerActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("http://pic.vendor.example/img/g1.png", big.getStringExtra("SourceID"));
		View weibo = row(lv, 2);
		assertEquals("New colours arrived today!", text(weibo, R.id.Content));
		weibo.findViewById(R.id.Picture).performClick();
		assertPicture(started(a), "g3");
		// Row 2's view is recycled for row 3, a repost: its own Picture must be hidden and the
		// repost name drawn fully opaque.
		View repost = lv.getAdapter().getView(3, weibo, lv);
		assertEquals(View.GONE, repost.findViewById(R.id.Picture).getVisibility());
		assertEquals(0xff, Color.alpha(((TextView) repost.findViewById(R.id.reTweetName)).getCurrentTextColor())); // a repost's text is seen
		// The repost is measured at an exact width of 480 px with unbounded height, so a picture
		// that is shown gets a real height; zero would mean it collapsed.
		repost.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(repost.findViewById(R.id.reTweetPicture).getMeasuredHeight() > 0);
		repost.findViewById(R.id.reTweetPicture).performClick();
		assertPicture(started(a), "g2");
		assertEquals("Which bag for travel?", text(row(lv, 4), R.id.title));
		assertEquals("Store at Central Square", text(row(lv, 6), R.id.title));
		assertEquals(View.VISIBLE, row(lv, 5).findViewById(R.id.actionbtn).getVisibility());
		// A tap on the goods row itself, not on its image, opens DetailPageActivity.
		shop.performClick();
		assertEquals(DetailPageActivity.class.getName(), started(a).getComponent().getClassName());
	}

	/**
	 * A goods list, reached with UIControl 5, shows the promotion price with its currency suffix,
	 * loads the tip and Source icons, and recycles its rows.
	 */
	@Test
	public void goodsRowsRecycleAndShowPicturesByName() throws Exception {
		Harness.startServers();
		Model.ActionItem goods = new Model.ActionItem();
		goods.ZID = 12;
		goods.ActionID = 102;
		goods.ActionType = Model.ActionType.CONTENTLIST;
		goods.UIControl = 5;
		CListActivity a = show(CListActivity.class, ActionHandle.GetIntent(RuntimeEnvironment.getApplication(), goods, ""));
		ListView lv = a.listView;
		Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.CItemAdapter);
		View shop = row(lv, 0);
		assertEquals("279.00" + a.getString(R.string.yuan), text(shop, R.id.PromotionPrice));
		ImageView tip = shop.findViewById(R.id.tip), source = shop.findViewById(R.id.Source);
		// The tip and Source icons load to bitmaps that are 32 and 48 pixels wide; width() stays 0
		// until each has loaded.
		Harness.waitFor(() -> width(tip) == 32 && width(source) == 48);
		assertEquals("Shop news", text(lv.getAdapter().getView(2, shop, lv), R.id.title));
	}

	/**
	 * For each of the two list screens, a refused first load and then a refused refresh each show
	 * a dialog offering retry and close.
	 */
	@Test
	public void refusedListOffersRetryAndClose() throws Exception {
		Class<?>[] screens = { CListActivity.class, CListFullActivity.class };
		main m = home();
		for (int ch = 0; ch < 2; ch++) {
			// The property is set before open so that the first list load is refused. The finally
			// block clears it even when the wait fails.
			System.setProperty("apistub.refuse", "List");
			Activity a;
			try {
				a = (Activity) open(m, ch, screens[ch]);
				// The dialog title is the prompt, a colon, then the server's message.
				String prompt = a.getString(R.string.prompt) + ":";
				Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
						&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith(prompt));
			} finally {
				System.clearProperty("apistub.refuse");
			}
			// Both screens use the list id R.id.catalist, so the view is found by id.
			ListView lv = a.findViewById(R.id.catalist);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.prompt) + ":The server is busy, please try again", shadowOf(d).getTitle().toString());
			CharSequence[] items = shadowOf(d).getItems();
			assertEquals(a.getString(R.string.retry) + "," + a.getString(R.string.close), items[0] + "," + items[1]);
			// The list's one loading row repeats the server message.
			assertEquals("The server is busy, please try again", text(row(lv, 0), R.id.loadingtext));
			// Item 0 retries. The property is already cleared, so this load succeeds; either
			// screen's loaded adapter is accepted.
			shadowOf(d).clickOnItem(0);
			Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.LItemAdapter || lv.getAdapter() instanceof CListFullActivity.CItemAdapter);
			// a refused refresh, closed, leaves the next refresh free to load
			ShadowAlertDialog.reset();
			// Only the refresh is refused this time, because the property is set again after the
			// first screen has loaded.
			System.setProperty("apistub.refuse", "List");
			try {
				menu(a.findViewById(R.id.BottomBar), a.getString(R.string.refresh));
				Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			} finally {
				System.clearProperty("apistub.refuse");
			}
			// Item 1 closes the dialog without loading.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			menu(a.findViewById(R.id.BottomBar), a.getString(R.string.refresh));
			Harness.waitFor(() -> lv.getAdapter() instanceof CListActivity.LItemAdapter || lv.getAdapter() instanceof CListFullActivity.CItemAdapter);
			// Resetting matters for the next pass: its wait accepts any latest dialog whose title
			// starts with the prompt, and this one would match.
			ShadowAlertDialog.reset();
		}
	}

	/**
	 * A paged category list ("topics") on each screen; UIControl 0 routes to CListActivity and 2
	 * to CListFullActivity, matching screens[ui].
	 */
	@Test
	public void pagedCategoriesKeepTheirButtons() throws Exception {
		Harness.startServers();
		Class<?>[] screens = { CListActivity.class, CListFullActivity.class };
		for (int ui = 0; ui < 2; ui++) {
			Model.ActionItem topics = new Model.ActionItem();
			topics.ZID = 1;
			topics.ActionID = 101;
			topics.ActionType = Model.ActionType.CONTENTLIST;
			topics.UIControl = ui * 2;
			topics.ActionParam = "topics";
			Activity a = (Activity) show(screens[ui], ActionHandle.GetIntent(RuntimeEnvironment.getApplication(), topics, ""));
			ListView lv = a.findViewById(R.id.catalist);
			Harness.waitFor(() -> lv.getCount() == 3);
			// the "see more" row, tapped, is recycled for the first row of the next page
			View more = row(lv, 2);
			more.performClick();
			// After the next page loads, position 2 holds the category named "Sports" instead of
			// the see-more row.
			Harness.waitFor(() -> ((Model.LItem) lv.getAdapter().getItem(2)).CataName.equals("Sports"));
			View sports = lv.getAdapter().getView(2, more, lv);
			// The view recycled from the see-more row must show the action area and its Subscribe
			// button again.
			assertEquals(View.VISIBLE, sports.findViewById(R.id.actionitems).getVisibility());
			assertEquals(View.VISIBLE, sports.findViewById(R.id.actionbtn).getVisibility());
			assertEquals("Subscribe", text(sports, R.id.actionbtn));
		}
	}

	/**
	 * Launches main as the launcher would and returns it once the splash has been hidden, that is,
	 * once its home can be tapped.
	 */
	private static main home() throws Exception {
		Harness.startServers();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), main.class);
		main m = Robolectric.buildActivity(main.class, launch).setup().get();
		Harness.waitFor(() -> m.findViewById(R.id.splash).getVisibility() != View.VISIBLE);
		return m;
	}

	/** Taps the home's channel and shows the screen its action opens. */
	private static <T> T open(main m, int channel, Class<T> cls) throws Exception {
		// A null view is passed, so main acts on the position alone.
		m.gridview.performItemClick(null, channel, channel);
		Intent i = shadowOf(m).getNextStartedActivity();
		// The class is checked before the screen is built, so a wrong route fails here with a
		// clear message.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return show(cls, i);
	}

	private static <T> T show(Class<T> cls, Intent i) {
		// setup() runs create through resume and makes the view visible; asSubclass throws if cls
		// is not an Activity.
		return cls.cast(Robolectric.buildActivity(cls.asSubclass(Activity.class), i).setup().get());
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static View row(ListView lv, int i) {
		// A null convertView makes the adapter inflate a new row, detached from the list.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int width(ImageView v) {
		// Returns 0 until the drawable is a BitmapDrawable, so waits on this value pass only after
		// the image has loaded.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static void assertPicture(Intent i, String name) {
		assertEquals(ImageViewDialogActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://pic.vendor.example/img/" + name + ".png", i.getStringExtra("SourceID"));
	}

	/** Opens the bar's "more" menu and taps the item with this title. */
	private static void menu(GridView bar, String title) {
		// Bar cell 4 opens the popup menu.
		bar.performItemClick(bar.getChildAt(4), 4, 4);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's content holds the item rows in its first child, and each item row's child 1
		// is its title TextView.
		ViewGroup items = (ViewGroup) ((ViewGroup) p.getContentView()).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) items.getChildAt(i);
			if (((TextView) item.getChildAt(1)).getText().toString().equals(title)) {
				item.performClick();
				return;
			}
		}
		// No item had this title.
		throw new AssertionError("no menu item " + title);
	}
}

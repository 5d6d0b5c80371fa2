/*
 * These tests open three list screens the way their home channel would, page through them, refresh
 * them and open an item from each. open finds the channel's first ActionItem in Content.ZIDList,
 * turns it into an intent with ActionHandle.GetIntent, checks which class it targets and builds
 * that screen. ids and until read the adapter's item IDs and wait for an exact sequence. select
 * forces layout passes so that scrolling can trigger the next page. refresh goes through the
 * bottom bar's popup, and started takes the next launched screen from the queue.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.component.MyGridImageTextItem;

/** The grid, gallery and image-and-text grid lists, each opened as its home channel opens it. */
@RunWith(RobolectricTestRunner.class)
public class GridListTest {
	/** The screen that ActionHandle opens for the home channel ZID. */
	static <T extends Activity> T open(Class<T> cls, int zid) throws Exception {
		// The servers must be running before ZIDList asks for the channel list.
		Harness.startServers();
		// If no channel has the ZID, ai stays null; if several match, the last match wins, because
		// the loop keeps overwriting ai.
		Model.ActionItem ai = null;
		for (Model.ZIDInfo z : Content.ZIDList(RuntimeEnvironment.getApplication(), 0, 320, true).ZIDInfos)
			if (z.ZID == zid)
				ai = z.ActionItems.get(0);
		Intent in = ActionHandle.GetIntent(RuntimeEnvironment.getApplication(), ai, "");
		// Checking the target class before building means a wrong channel mapping fails here, not
		// later with an unexpected screen.
		assertEquals(cls.getName(), in.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its first list request
		// is already on its way when this returns.
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	/**
	 * Joins the CItem IDs in adapter order with single spaces, so items ph1 and ph2 give "ph1
	 * ph2". With no adapter yet the result is "", and every item must be a Model.CItem or the cast
	 * fails.
	 */
	static String ids(AdapterView<?> v) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++)
			s.append(((Model.CItem) v.getAdapter().getItem(i)).ID).append(' ');
		return s.toString().trim();
	}

	/**
	 * Polls for an exact match of the ID string; a shorter or longer page does not count.
	 */
	static void until(AdapterView<?> v, String want) throws Exception {
		try {
			// On a timeout waitFor throws AssertionError; catching it lets assertEquals report the
			// expected and actual IDs instead of a bare "timed out".
			Harness.waitFor(() -> ids(v).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, ids(v));
		}
	}

	/** Scrolls or selects to a position and lets the list lay out and load. */
	static void select(AdapterView<?> v, int pos) throws Exception {
		// Setting the selection only moves the position; the grid builds rows for it on the next
		// layout.
		v.setSelection(pos);
		// Three rounds give work posted by one layout, such as a page load that finishes, the
		// chance to add items and lay out again.
		for (int i = 0; i < 3; i++) {
			// The list is re-measured at its current size with EXACTLY specs, so only the content
			// changes and the bounds stay the same.
			v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			// With a condition that is always true, waitFor idles the main looper once and returns
			// without sleeping.
			Harness.waitFor(() -> true);
		}
	}

	/** "Refresh" from the bottom bar's more menu. */
	static void refresh(Activity a) {
		GridView bar = a.findViewById(R.id.BottomBar);
		// Position 4 is the "more" entry, and clicking it opens a popup window instead of starting
		// a screen.
		bar.performItemClick(bar.getChildAt(4), 4, 4);
		// The popup's text view is matched by the localized refresh string; its parent row is the
		// view that takes the click.
		View row = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), a.getString(R.string.refresh));
		((View) row.getParent()).performClick();
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals the given text,
	 * or null when no descendant matches.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static Intent started(Activity a) {
		// Each call removes the launch it returns from the shadow's queue, so a test that checks
		// two launches gets them in start order.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void photoGridPagesOnScrollRefreshesAndOpensAPicture() throws Exception {
		// Channel 3 opens the photo grid, whose first page holds 15 pictures.
		CListGridActivity a = open(CListGridActivity.class, 3);
		GridView g = a.findViewById(R.id.gridcatalist);
		String page1 = "ph1 ph2 ph3 ph4 ph5 ph6 ph7 ph8 ph9 ph10 ph11 ph12 ph13 ph14 ph15";
		until(g, page1);
		assertEquals("Photos", a.getTitle().toString());
		// Selecting the last cell of page one (index 14) is what requests the next page, which
		// adds ph16.
		select(g, 14);
		until(g, page1 + " ph16");
		refresh(a);
		// After a refresh the grid shows only the first page again, so the earlier ph16 is gone.
		until(g, page1);
		g.getChildAt(0).performClick();
		Intent in = started(a);
		assertEquals(ImageViewerActivity.class.getName(), in.getComponent().getClassName());
		// The picture's image address reaches the viewer in the SourceID extra.
		assertEquals("http://pic.vendor.example/img/p1.png", in.getStringExtra("SourceID"));
	}

	@Test
	public void galleryPagesOnTheLastPictureRefreshesAndOpensAnArticle() throws Exception {
		CListGalleryActivity a = open(CListGalleryActivity.class, 4);
		AdapterView<?> g = a.findViewById(R.id.galleryimg);
		// The gallery starts with two entries, so index 1 is already the last picture.
		until(g, "a1 n2");
		select(g, 1);
		// Paging from the last picture adds n4 and n7 to the entries already shown.
		until(g, "a1 n2 n4 n7");
		refresh(a);
		until(g, "a1 n2");
		// The click goes through performItemClick at position 1, and the expected ActionParam
		// below confirms that this is item n2.
		g.performItemClick(g.getSelectedView(), 1, 1);
		Intent in = started(a);
		assertEquals(ContentShowActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("n2", ((Model.ActionItem) in.getSerializableExtra("ActionItem")).ActionParam);
	}

	@Test
	public void showcaseMixesShopAndPlainCellsPagesAndOpensEach() throws Exception {
		CListGridImgTxtActivity a = open(CListGridImgTxtActivity.class, 5);
		GridView g = a.findViewById(R.id.gridcdatalist);
		// Three plain cells (g1 to g3) come first, followed by shop items s2 to s6.
		String page1 = "g1 g2 g3 s2 s3 s4 s5 s6";
		until(g, page1);
		// Child 2 is g3 in the page order, the cell that is expected to show the "Tea set" title
		// and price.
		View tea = g.getChildAt(2);
		assertEquals("Tea set", ((TextView) tea.findViewById(R.id.title)).getText().toString());
		// The price is followed directly by the localized currency string, with no space between
		// them.
		assertEquals("159.00" + a.getString(R.string.yuan), ((TextView) tea.findViewById(R.id.PromotionPrice)).getText().toString());
		// the shop cell shows its item's Picture (it has no ImgUrl) at the column width 140; placeholders are smaller
		ImageView pic = tea.findViewById(R.id.listicon);
		Harness.waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 140);
		select(g, 7);
		// Selecting the last cell (index 7, s6) loads the next page, which holds s7.
		until(g, page1 + " s7");
		select(g, 0); // back up: the views of plain cells go to shop items and back
		refresh(a);
		until(g, page1);
		g.getChildAt(0).performClick();
		// The first cell is a plain cell and opens a detail page.
		assertEquals(DetailPageActivity.class.getName(), started(a).getComponent().getClassName());
		((MyGridImageTextItem) g.getChildAt(3)).mImage.performClick();
		assertEquals("s2", ((Model.ActionItem) started(a).getSerializableExtra("ActionItem")).ActionParam);
	}

	@Test
	public void eachScreenShowsARefusalAndLoadsOnRetry() throws Exception {
		// Each row gives the screen class, its channel ZID and the id of its list view.
		Object[][] screens = { { CListGridActivity.class, 3, R.id.gridcatalist }, { CListGalleryActivity.class, 4, R.id.galleryimg },
				{ CListGridImgTxtActivity.class, 5, R.id.gridcdatalist } };
		for (Object[] s : screens) {
			// The dialogs from the previous screen are cleared, so getLatestDialog cannot return
			// an old dialog.
			ShadowDialog.reset();
			// The refusal is switched on before open, so the screen's first list request sees it.
			System.setProperty("apistub.refuse", "List");
			Activity a;
			try {
				a = open((Class<? extends Activity>) s[0], (Integer) s[1]);
				// A progress dialog can be the latest one while loading is still going on, so the
				// wait lasts until a different kind of dialog is shown.
				Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			} finally {
				// The property is cleared in finally, so the retry below gets through and an error
				// in the wait cannot leave the property set for later screens.
				System.clearProperty("apistub.refuse");
			}
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(a.getString(R.string.prompt) + ":The server is busy, please try again", shadowOf(d).getTitle().toString());
			// The refusal dialog lists Retry first and Close second, so item 0 below is Retry.
			assertArrayEquals(new CharSequence[] { a.getString(R.string.retry), a.getString(R.string.close) }, shadowOf(d).getItems());
			shadowOf(d).clickOnItem(0);
			AdapterView<?> list = a.findViewById((Integer) s[2]);
			Harness.waitFor(() -> list.getCount() > 0);
		}
	}
}

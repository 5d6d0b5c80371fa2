/*
 * Tests the map list screen and the shake screen. channel() launches main, taps one of its home
 * channels and returns the started intent; variant() rewrites that intent's ActionItem so it
 * reaches another list in another mode. The map test taps markers at their screen positions and
 * feeds a location fix through the shadow LocationManager. The shake tests add an accelerometer to
 * the shadow SensorManager before the screen starts; shake() then sends two readings to its
 * listeners. sounds() reads the activity's private sound pool by reflection and counts how many
 * times the shake sound has played.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import cn.ralrotra.client1063511.api.Model;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapShakeTest {
	/** The intent main starts when its home channel at this grid position is tapped. */
	static Intent channel(int pos) throws Exception {
		// The servers must be running before main fetches its home.
		Harness.startServers();
		main m = Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Harness.waitFor(() -> m.findViewById(R.id.splash).getVisibility() != View.VISIBLE);
		GridView g = (GridView) m.findViewById(R.id.gridview);
		// The channels arrive asynchronously, so the wait lasts until the grid has a child at this
		// position.
		Harness.waitFor(() -> g.getChildCount() > pos);
		g.performItemClick(g.getChildAt(pos), pos, pos);
		// main starts channels for a result, so the intent is taken from the for-result queue, and
		// any other started intents are cleared.
		Intent in = shadowOf(m).getNextStartedActivityForResult().intent;
		shadowOf(m).clearNextStartedActivities();
		return in;
	}

	/** The channel's action sent to another list (ActionParam) in another shake mode, routed by ActionHandle. */
	static Intent variant(Intent in, int uiControl, String param) {
		// UIControl picks the shake mode; the tests below use 11, 12, 18 and 19.
		Model.ActionItem ai = (Model.ActionItem) in.getSerializableExtra("ActionItem");
		ai.UIControl = uiControl;
		ai.ActionParam = param;
		return ActionHandle.GetIntent(RuntimeEnvironment.getApplication(), ai, "");
	}

	/** Taps the map just above the point: on the body of a marker standing there. */
	static void tap(MapView v, GeoPoint p) {
		Point pt = v.toPixels(p);
		pt.y -= 8;
		// A down and an up at the same point make one tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, pt.x, pt.y, 0));
	}

	@Test
	public void mapShowsMarkersAndOpensTheTappedItem() throws Exception {
		// Channel 5 opens the map list.
		Intent in = channel(5);
		assertEquals(CListMapActivity.class.getName(), in.getComponent().getClassName());
		CListMapActivity a = Robolectric.buildActivity(CListMapActivity.class, in).setup().get();
		// overitem stays null until the list has loaded and its markers are placed.
		Harness.waitFor(() -> a.overitem != null);
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		// the first place (Online store) has no coordinates: three markers, centred on the first located one
		assertEquals(3, a.overitem.size());
		// The map centres on the first marker, so that marker's point maps to the middle of the
		// view.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.toPixels(a.overitem.mGeoList.get(0).getPoint()));
		String[] titles = {"Store at Central Square", "Store at the Riverside Park", "Airport store"};
		for (int i = 0; i < 3; i++) {
			GeoPoint p = a.overitem.mGeoList.get(i).getPoint();
			// The first tap on a marker shows the popup with its title. The second opens the item:
			// the first two open MapCardActivity, the airport store opens WebActivity.
			tap(map, p);
			assertEquals(View.VISIBLE, a.mPopView.getVisibility());
			assertEquals(titles[i], ((TextView) a.mPopView.findViewById(R.id.title)).getText().toString());
			tap(map, p);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (i < 2)
				assertEquals(titles[i], text(Robolectric.buildActivity(MapCardActivity.class, next).setup().get(), R.id.cardtitle));
			else
				assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		}
		// A tap away from every marker hides the popup.
		tap(map, new GeoPoint(0, 0));
		assertEquals(View.GONE, a.mPopView.getVisibility());
		// my location: on, a fix moves the map there, off
		View button = a.findViewById(R.id.locationButton);
		button.performClick();
		assertTrue(a.mLocationOverlay.isMyLocationEnabled());
		assertEquals(R.drawable.map_icon_location_on, shadowOf(button.getBackground()).getCreatedFromResId());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.95);
		fix.setLongitude(116.3);
		shadowOf((LocationManager) a.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the listener.
		shadowOf(Looper.getMainLooper()).idle();
		// GeoPoint takes microdegrees, so 39.95 and 116.3 become 39950000 and 116300000. The fix
		// must now sit at the centre of the map.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.toPixels(new GeoPoint(39950000, 116300000)));
		button.performClick();
		assertFalse(a.mLocationOverlay.isMyLocationEnabled());
		assertEquals(R.drawable.map_icon_location_off, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void mapWithAFailedListKeepsRunning() throws Exception {
		Harness.startServers();
		Model.ActionItem ai = new Model.ActionItem();
		ai.ActionType = Model.ActionType.CONTENTLIST;
		ai.UIControl = 10;
		ai.ActionID = 106;
		// The list "nowhere" fails to load; listInfo.Status is set once the load ends either way.
		ai.ActionParam = "nowhere";
		CListMapActivity a = Robolectric.buildActivity(CListMapActivity.class, ActionHandle.GetIntent(RuntimeEnvironment.getApplication(), ai, "")).setup().get();
		Harness.waitFor(() -> a.listInfo.Status != null);
		// The sleep and idle let any work posted after the failure run before the location button
		// is tapped; the map must still be without markers and still open.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.locationButton).performClick();
		assertNull(a.overitem);
		assertFalse(a.isFinishing());
	}

	static CShakeActivity shakeScreen(Intent in) {
		ActivityController<CShakeActivity> c = Robolectric.buildActivity(CShakeActivity.class, in).create();
		// The sensor is added after create() and before start and resume, so it exists when those
		// later lifecycle steps run.
		shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return c.start().resume().visible().get();
	}

	/** Shakes the phone: a calm reading, then a sharp change 100 ms later. */
	static void shake(Activity a) {
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Idling 1.1 s first lets time pass after any earlier shake before the new readings
		// arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] {0, 0, 9.8f}).setTimestamp(1).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Against the calm reading (0, 0, 9.8) the axes change by 20, 20 and 19.8 within 100 ms.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] {20, 20, -10}).setTimestamp(2).build());
	}

	static int sounds(CShakeActivity a) {
		// mSoundManager and its mSoundPool are private fields, so they are read by reflection;
		// only playbacks of R.raw.shake are counted.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mSoundManager"), "mSoundPool");
		return shadowOf(pool).getResourcePlaybacks(R.raw.shake).size();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shakeShowsGoodsAndOpensIt() throws Exception {
		Intent in = channel(6);
		CShakeActivity a = shakeScreen(in);
		shake(a);
		// Each shake plays the sound once.
		assertEquals(1, sounds(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.goodsinfo).getVisibility());
		Harness.waitFor(() -> text(a, R.id.goodsname).length() > 0 && a.findViewById(R.id.light).getVisibility() == View.VISIBLE);
		String[] names = {"Leather bag", "Desk lamp", "Tea set"};
		a.findViewById(R.id.shanke_button).performClick();
		Model.ActionItem opened = (Model.ActionItem) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("ActionItem");
		// ActionParam is a letter and then a number, as in "g2": substring(1) gives 2, which picks
		// names[1], "Desk lamp", the name that must be on screen.
		assertEquals(text(a, R.id.goodsname), names[Integer.parseInt(opened.ActionParam.substring(1)) - 1]);
		// the bottom button shakes too
		((TextView) a.findViewById(R.id.goodsname)).setText("");
		GridView bar = (GridView) a.findViewById(R.id.BottomBar);
		// Bar cell 4 shakes without any sensor reading, so the sound count goes to 2.
		bar.performItemClick(bar.getChildAt(4), 4, 4);
		assertEquals(2, sounds(a));
		Harness.waitFor(() -> text(a, R.id.goodsname).length() > 0);
	}

	@Test
	public void shakeShowsEachKind() throws Exception {
		Intent in = channel(6);
		// Mode 12 with list "weibo" shows a post; tapping it opens ImageViewerActivity.
		CShakeActivity w = shakeScreen(variant(in, 12, "weibo"));
		shake(w);
		Harness.waitFor(() -> text(w, R.id.shake_weibo_name).equals("BagShop:"));
		assertEquals("New colours arrived today!", text(w, R.id.shake_weibo_text));
		w.findViewById(R.id.weiboinfo).performClick();
		assertEquals(ImageViewerActivity.class.getName(), shadowOf(w).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Mode 18 with list "people" shows a person's name, location and gender icon.
		CShakeActivity p = shakeScreen(variant(in, 18, "people"));
		shake(p);
		Harness.waitFor(() -> text(p, R.id.shake_person_name).equals("Alice"));
		assertEquals("Beijing", text(p, R.id.shake_person_location));
		assertEquals(R.drawable.weibo_user_female, shadowOf(((android.widget.ImageView) p.findViewById(R.id.shake_person_gender)).getDrawable()).getCreatedFromResId());
		// The queue is cleared so that the null check below sees only what the tap started.
		shadowOf(p).clearNextStartedActivities();
		p.findViewById(R.id.personinfo).performClick(); // this person comes without actions
		assertNull(shadowOf(p).getNextStartedActivity());
		// Mode 19 with list "album" shows a picture; tapping it opens that picture's SourceID.
		CShakeActivity al = shakeScreen(variant(in, 19, "album"));
		shake(al);
		assertEquals(View.VISIBLE, al.findViewById(R.id.albuminfo).getVisibility());
		Harness.waitFor(() -> al.findViewById(R.id.light).getVisibility() == View.VISIBLE);
		al.findViewById(R.id.albuminfo).performClick();
		assertEquals("http://pic.vendor.example/img/p6.jpg", shadowOf(al).getNextStartedActivityForResult().intent.getStringExtra("SourceID"));
	}

	/** How many "nothing found" dialogs have been shown. */
	static long sorries(Activity a) {
		String msg = a.getString(R.string.messagestring8);
		// String.valueOf turns a null message into "null", so a dialog without a message never
		// counts.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && msg.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
	}

	@Test
	public void shakeAgainAfterAFailedFetch() throws Exception {
		// Mode 11 with list "nothing" finds nothing. After the first sorry dialog the light is
		// still shown, and a second shake must bring a second dialog.
		CShakeActivity a = shakeScreen(variant(channel(6), 11, "nothing"));
		shake(a);
		Harness.waitFor(() -> sorries(a) == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.light).getVisibility());
		shake(a);
		Harness.waitFor(() -> sorries(a) == 2);
	}
}

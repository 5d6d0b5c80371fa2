/*
 * Exercises the app's new-content notifications under Robolectric against the servers that Harness
 * starts. It covers three sources: a polling service scheduled through AlarmManager, a socket push
 * service started after login and on boot, and the switches of the local settings screen. Every
 * test reads its results from shadows of the notification manager, the alarm manager and the
 * application. The application's queues of started activities and services are drained by next, so
 * an intent read there is consumed. The open helper then follows a notification from its alert
 * screen through main to the screen of its item.
 */
package cn.ralrotra.client1063511;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Process;
import android.widget.Button;
import android.widget.TextView;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import apistub.PushServer;
import cn.ralrotra.client1063511.api.User;
import cn.ralrotra.push.TuisongService;

/** New-content notifications: the HTTP check, the socket push, boot and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The "<package>_preferences" file is where Android keeps the default shared preferences, so
	 * these are the values the settings screens write.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("cn.ralrotra.client1063511_preferences", 0);

	@Before
	public void setUp() {
		Harness.startServers();
		// Runs before each test, after the servers are up, so that the 0 to 24 hour range spans
		// the whole day and no result depends on the clock when the test runs.
		prefs.edit().putString("starttime", "0").putString("endtime", "24").commit();
	}

	@Test
	public void httpCheckNotifiesAndOpensTheChannel() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Background data must be allowed here, or the check would have nothing to run against.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		ServiceController<CheckNewService> check = Robolectric.buildService(CheckNewService.class).create();
		// With no "interval" preference stored, the repeating alarm uses 7200000 ms, which is two
		// hours.
		assertEquals(7200000, shadowOf(am).getNextScheduledAlarm().interval);
		check.destroy();
		// Destroying the service must cancel its alarm, leaving none scheduled.
		assertNull(shadowOf(am).getNextScheduledAlarm());
		prefs.edit().putString("interval", "300000").commit();
		Robolectric.buildService(CheckNewService.class).create();
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// A stored interval of "300000" is read as 300000 ms, so the new alarm repeats every five
		// minutes.
		assertEquals(300000, alarm.interval);
		// Firing the alarm's PendingIntent runs one check, which posts under notification id 1.
		alarm.operation.send();
		Harness.waitFor(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		// The check stores the newest message id it has seen, so the next check only asks for
		// later ones.
		assertEquals("1002", prefs.getString("lastID", ""));
		open(n, "New pictures in Discover", ContentActivityGroup.class);
	}

	@Test
	public void socketPushAfterLoginNotifiesAndOpensTheItem() throws Exception {
		// The nanoTime suffix keeps the name unused, because the server keeps registered users for
		// as long as it runs and rejects a taken name.
		String u = "push" + System.nanoTime();
		User.register(app, u, "pw", "", "");
		app.getSharedPreferences("login", 0).edit().putString("username", u).putString("password", "pw").commit();
		main m = Robolectric.buildActivity(main.class).setup().get();
		// main asks for a login in an AlertDialog; the test taps its positive button once the
		// dialog is shown.
		Harness.waitFor(() -> loginButton() != null);
		loginButton().performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(shadowOf(app)::getNextStartedActivity, LoginActivity.class)).setup().get();
		login.findViewById(R.id.loginconfirm).performClick();
		Harness.waitFor(login::isFinishing);
		// Request code 1 with RESULT_OK stands for the finished login and makes main send the push
		// token.
		m.onActivityResult(1, Activity.RESULT_OK, null);
		Harness.waitFor(() -> prefs.getBoolean("haveSend", false));
		assertEquals(main.TSID, prefs.getString("TSID", ""));
		// The service intent is kept so that the push service can later be built from exactly what
		// main started.
		Intent service = next(shadowOf(app)::getNextStartedService, TuisongService.class);
		// A second login result must start the push service again, even though the token was
		// already sent.
		m.onActivityResult(1, Activity.RESULT_OK, null);
		next(shadowOf(app)::getNextStartedService, TuisongService.class);

		String tsid = main.TSID;
		long id = System.currentTimeMillis();
		// Queued before the service exists, so this message can only arrive once the new service
		// connects.
		PushServer.queue(tsid, 0, 1063511, id, "Held while away", 2, 12);
		ServiceController<TuisongService> push = Robolectric.buildService(TuisongService.class, service).create();
		Harness.waitFor(() -> "Held while away".equals(text()));
		PushServer.queue(tsid, 0, 1063511, id + 1, "Deal of the day", 1, 5001);
		Harness.waitFor(() -> "Deal of the day".equals(text()));
		Harness.waitFor(() -> PushServer.pending(tsid).isEmpty());
		// Both messages share the R.string.app_name notification id, so the second one replaces
		// the first and its defaults are the ones read here.
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		open(n, "Deal of the day", DetailPageActivity.class);

		push.destroy();
		// The push service is destroyed and then waited out for a second before the next message
		// is queued.
		Thread.sleep(1000);
		PushServer.queue(tsid, 0, 1063511, id + 2, "After a restart", 2, 12);
		// Built again from the same intent, the service must still receive what was queued while
		// it was down.
		push = Robolectric.buildService(TuisongService.class, service).create();
		Harness.waitFor(() -> "After a restart".equals(text()));
		push.destroy();
	}

	@Test
	public void bootAndSettingsSwitchesTakeEffect() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app.sendBroadcast(boot);
		// With no loginstr stored, the boot receiver ends the process and starts no service.
		Harness.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(app).getNextStartedService());
		app.getSharedPreferences("login", 0).edit().putString("loginstr", "6465").commit();
		// The first kill is cleared so that the wait after the next boot sees a new kill and not
		// this one.
		ShadowProcess.clearKilledProcesses();
		app.sendBroadcast(boot);
		Harness.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(TuisongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		LocalSettingsActivity ls = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
		// Item 0 turns bgnotification off and stops the running push service.
		ls.getListView().performItemClick(null, 0, 0);
		assertFalse(prefs.getBoolean("bgnotification", true));
		assertEquals(TuisongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		app.sendBroadcast(boot);
		Harness.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(app).getNextStartedService());
		// A push broadcast is not shown while bgnotification is off.
		pushed("Not shown");
		assertNull(shadowOf(nm).getNotification(R.string.app_name));

		// Item 1 is tapped first, then item 0 turns notifications back on and starts the service;
		// the notification shown afterwards has only DEFAULT_SOUND in its defaults.
		ls.getListView().performItemClick(null, 1, 1);
		ls.getListView().performItemClick(null, 0, 0);
		assertEquals(TuisongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		pushed("Shown");
		assertEquals("Shown", text());
		assertEquals(Notification.DEFAULT_SOUND, shadowOf(nm).getNotification(R.string.app_name).defaults);
	}

	private void pushed(String content) {
		app.sendBroadcast(new Intent("android.cn.zhui.push1063511").putExtra("NewLastID", 7L).putExtra("NewContent", content));
		// Idling the main looper delivers the broadcast to its receiver before the caller asserts.
		shadowOf(app.getMainLooper()).idle();
	}

	private String text() {
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		// Gives null when nothing is posted under the R.string.app_name id.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Waits for an intent for cls in a queue of started activities or services. */
	private Intent next(Supplier<Intent> queue, Class<?> cls) throws Exception {
		// Intents for other classes are taken off the queue and dropped while searching; the loop
		// stops at the first match, so later intents stay queued. The one-slot array lets the
		// lambda store its result.
		Intent[] found = new Intent[1];
		Harness.waitFor(() -> {
			for (Intent i = queue.get(); i != null && found[0] == null; i = queue.get())
				if (cls.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private Button loginButton() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only an AlertDialog has a positive button; any other shown dialog is skipped.
			Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) : null;
			if (b != null && b.getText().toString().equals(app.getString(R.string.login)))
				return b;
		}
		return null;
	}

	/** Taps the notification: AlarmAlert shows its text, "view" hands it to main, which opens the item in cls. */
	private void open(Notification n, String content, Class<?> cls) throws Exception {
		// The PendingIntent of the notification is opened by building AlarmAlert from the intent
		// it saved, since Robolectric does not start it.
		AlarmAlert alert = Robolectric.buildActivity(AlarmAlert.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(content, ((TextView) alert.findViewById(R.id.alertcontent)).getText().toString());
		alert.findViewById(R.id.alertview).performClick();
		Robolectric.buildActivity(main.class, next(shadowOf(app)::getNextStartedActivity, main.class)).setup();
		next(shadowOf(app)::getNextStartedActivity, cls);
	}
}

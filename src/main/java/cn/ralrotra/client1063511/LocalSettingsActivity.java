/*
 * Builds the notification settings screen in code: a background-notification switch, a vibration
 * switch, a check-interval list shown only when the PushType resource is "http", and start and end
 * hour lists. Stored values are read from and written by name to the
 * "cn.ralrotra.client1063511_preferences" file. The change listeners update summaries, and
 * depending on PushType they start or stop CheckNewService or TuisongService. onCreate must fill
 * entries before createPreferenceHierarchy runs.
 */
package cn.ralrotra.client1063511;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import cn.ralrotra.push.TuisongService;

public class LocalSettingsActivity extends PreferenceActivity {
	/**
	 * Labels for the interval list, matched to entrieValues by index; empty until onCreate fills
	 * it.
	 */
	String[] entries = {};
	/**
	 * Intervals in milliseconds: 5 minutes, 30 minutes, 1 hour, 2 hours; for example 300000 = 5 ×
	 * 60 × 1000.
	 */
	final String[] entrieValues = { "300000", "1800000", "3600000", "7200000" };
	/**
	 * Start hours run 0 to 12 and end hours 13 to 24, so any start choice is earlier than any end
	 * choice.
	 */
	final String[] starttime = {"0","1","2","3","4","5","6","7","8","9","10","11","12"};
	final String[] endtime = {"13","14","15","16","17","18","19","20","21","22","23","24"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	MyApplication.mApp.addActivity(this);

		// Must come before createPreferenceHierarchy, whose interval list and its listener both
		// read this array.
		entries = new String[] { getString(R.string.every) + "5" + getString(R.string.minutes),
		        getString(R.string.every) + "30" + getString(R.string.minutes), getString(R.string.every) + "1" + getString(R.string.hour),
		        getString(R.string.every) + "2" + getString(R.string.hour) };
		setPreferenceScreen(createPreferenceHierarchy());
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// This later call replaces the transparent background set two lines above.
		getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));
	}

	private PreferenceScreen createPreferenceHierarchy() {

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// Each change listener below writes to this same file by name.
		SharedPreferences prefs = getSharedPreferences("cn.ralrotra.client1063511_preferences", MODE_PRIVATE);
		boolean vibrate = prefs.getBoolean("vibrate", false);
		String lastID = prefs.getString("lastID", "0");
		// Default 7200000 ms (2 hours) equals the last entry value.
		String interval = prefs.getString("interval", "7200000");
		String startl = prefs.getString("starttime", "7");
		String endl = prefs.getString("endtime", "20");
		
		// The BackgroundNotification resource sets the default: "1" means on.
		Boolean defNotify =	getString(R.string.BackgroundNotification).equals("1");
		//后台提示
		final CheckBoxPreference ckBgNotify= new CheckBoxPreference(this);
		ckBgNotify.setTitle(R.string.messagestring4);
		ckBgNotify.setKey("bgnotification");
		ckBgNotify.setDefaultValue(defNotify);
		// Summary and checked state come from the stored value, with defNotify as fallback.
		boolean bgnotification = getPreferenceManager().getSharedPreferences().getBoolean("bgnotification", defNotify);
		ckBgNotify.setSummary(bgnotification ? getString(R.string.turnon): getString(R.string.turnoff));
		ckBgNotify.setChecked(bgnotification);
		

		// 震动
		final CheckBoxPreference ckVibrate = new CheckBoxPreference(this);
		ckVibrate.setTitle(R.string.noticevibration);
		ckVibrate.setKey("vibrate");
		ckVibrate.setDefaultValue(true);
		// Vibration defaults to on when nothing is stored.
		boolean vibrateValue = getPreferenceManager().getSharedPreferences().getBoolean("vibrate", true);
		ckVibrate.setSummary(vibrateValue ? getString(R.string.turnon): getString(R.string.turnoff));
		ckVibrate.setChecked(vibrateValue);

		// 检查新消息间隔
	    final	ListPreference checkNewPref = new ListPreference(this);
		// The interval list is configured, and later added, only for http push.
		if (getString(R.string.PushType).equals("http")) {
			 checkNewPref.setTitle(R.string.checknewcontent);
			 checkNewPref.setKey("checknewcontent");
			 checkNewPref.setEntries(entries);
			 checkNewPref.setEntryValues(entrieValues);
			 checkNewPref.setValue(interval);
			 // getEntry returns the label whose value equals interval; it is null when the stored
			 // value matches none of the values.
			 checkNewPref.setSummary(checkNewPref.getEntry());
			 checkNewPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { // 设置事件
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Finds the label for the new value by checking indices 0 to 2; with no
						// match the loop ends at 3, the last label. For example "1800000" gives
						// index 1, the 30-minute label.
						int index = 0;
						for (index = 0; index < 3; index++) {
							if (entrieValues[index].equals(newValue)) {
								break;
							}
						}
						checkNewPref.setSummary(entries[index]);
						SharedPreferences.Editor editor = getSharedPreferences("cn.ralrotra.client1063511_preferences", MODE_PRIVATE).edit();
						editor.putString("interval", (String) newValue);
						editor.commit();			
						// The service is stopped and started again only after commit, so the new
						// interval is already stored when it starts.
						if (getString(R.string.PushType).equals("http")) {
							stopService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
							startService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
						}
						return true;
					}
				});
		}		
		
		// 提示开始检查时间
		final ListPreference startTimeList = new ListPreference(this);
		startTimeList.setTitle(R.string.checkstarttime);
		startTimeList.setKey("starttime");
		startTimeList.setEntries(starttime);
		startTimeList.setEntryValues(starttime);
		startTimeList.setValue(startl);
		// The summary is the hour followed by the oclock string, for example "7" plus that label.
		startTimeList.setSummary(startl + getString(R.string.oclock));
		startTimeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { // 设置事件
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				 startTimeList.setSummary((String)newValue + getString(R.string.oclock));
				 SharedPreferences.Editor editor = getSharedPreferences("cn.ralrotra.client1063511_preferences", MODE_PRIVATE).edit();
				 editor.putString("starttime", (String) newValue);
				 // commit writes synchronously before the listener returns true and the preference
				 // saves its own value.
				 editor.commit();
				 return true;
			}
		});

		
		// 提示终止检查时间
		final ListPreference endTimeList = new ListPreference(this);
		endTimeList.setTitle(R.string.checkendtime);
		endTimeList.setKey("endtime");
		endTimeList.setEntries(endtime);
		endTimeList.setEntryValues(endtime);
		endTimeList.setValue(endl);
		endTimeList.setSummary(endl+ getString(R.string.oclock));
		endTimeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { // 设置事件
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				 endTimeList.setSummary((String)newValue+getString(R.string.oclock));
				 SharedPreferences.Editor editor = getSharedPreferences("cn.ralrotra.client1063511_preferences", MODE_PRIVATE).edit();
				 editor.putString("endtime", (String) newValue);
				 editor.commit();
				 return true;
			}
		});
		
		ckBgNotify.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { // 设置事件
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				 SharedPreferences.Editor editor = getSharedPreferences("cn.ralrotra.client1063511_preferences", MODE_PRIVATE).edit();
				 // CheckBoxPreference delivers a Boolean; "http" starts CheckNewService and
				 // "socket" starts TuisongService, and any other PushType starts nothing but still
				 // stores the flag.
				 if ((Boolean) newValue == true) {
					 // 启动后台服务
						if(getString(R.string.PushType).equals("http"))
							startService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
						if(getString(R.string.PushType).equals("socket"))
							startService(new Intent(LocalSettingsActivity.this, TuisongService.class));
						ckBgNotify.setSummary(getString(R.string.turnon));
						editor.putBoolean("bgnotification", true);
						editor.commit();
				 } else {
					// 停止后台服务
						if(getString(R.string.PushType).equals("http"))
							stopService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
						if(getString(R.string.PushType).equals("socket"))
							stopService(new Intent(LocalSettingsActivity.this, TuisongService.class));
					 // Turning off stops the same service chosen by PushType and stores false.
					 ckBgNotify.setSummary(getString(R.string.turnoff));
					 editor.putBoolean("bgnotification", false);
					 editor.commit();
				 }
				 return true;
			}
		});
		
		ckVibrate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { // 设置事件
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The summary follows the new checked state.
			ckVibrate.setSummary(((Boolean) newValue) ? getString(R.string.turnon) : getString(R.string.turnoff));
			SharedPreferences.Editor editor = getSharedPreferences("cn.ralrotra.client1063511_preferences", MODE_PRIVATE).edit();
			editor.putBoolean("vibrate", (Boolean) newValue);
			return true;
		}
		});
		
		// Addition order is display order; the interval list appears third only for http.
		root.addPreference(ckBgNotify);
		root.addPreference(ckVibrate);
		if (getString(R.string.PushType).equals("http"))
			root.addPreference(checkNewPref);
		root.addPreference(startTimeList);
		root.addPreference(endTimeList);

		return root;
	}
}

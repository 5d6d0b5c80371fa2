package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

/**
 * 新消息提醒: opened from the notifications of CheckAlarmReceiver and BootReceiver with the extras
 * SCID, SoftID, NewLastID, NewContent, ZhuiType and ZhuiID. It shows NewContent; "ensure" hands
 * the same extras to main (with RELOAD, as the other home-and-reload callers do), whose loader
 * opens the pushed item; "close" only closes.
 */
public class AlarmAlert extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only MobileProbe needs onCreate. Both analytics sessions are started in onResume.
		if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		// Registered so that MyApplication.exit() closes this screen too.
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.alarmalert);
		setTitle(getString(R.string.new_)+getString(R.string.app_name)+getString(R.string.message));
		((TextView)findViewById(R.id.alertcontent)).setText(getIntent().getStringExtra("NewContent"));
		((Button)findViewById(R.id.alertview)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(AlarmAlert.this, main.class);
				// The notification extras go on unchanged, because main needs them to open the
				// pushed item.
				intent.putExtras(getIntent().getExtras());
				intent.putExtra("RELOAD", true);
				// CLEAR_TOP with SINGLE_TOP brings back the running main and finishes the screens
				// above it. main then gets this intent in onNewIntent instead of being created
				// anew.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		((Button)findViewById(R.id.alertclose)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStartSession(this);
		else if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStopSession(this);
		else if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onPause(this);
	}
}

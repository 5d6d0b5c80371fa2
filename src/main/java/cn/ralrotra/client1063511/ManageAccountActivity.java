package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

/**
 * 帐号管理: started by main's About dialog for REQUEST_LOGIN. Shows the current user, opens the
 * password and user name screens, and logs out. Logging out clears the login string as
 * main.logout() does and returns result 1 (RESULT_FIRST_USER), which main reads as logged out.
 */
public class ManageAccountActivity extends Activity{
	private TextView currentaccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.manageaccount);
		// The text is filled in onResume, not here.
		currentaccount = (TextView)this.findViewById(R.id.currentaccount);
		((Button)this.findViewById(R.id.changepwd)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Started without a result. Any change shows when onResume reads the preferences
				// again.
				startActivity(new Intent(ManageAccountActivity.this, ChangePasswordActivity.class));
			}
		});
		((Button)this.findViewById(R.id.changename)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(ManageAccountActivity.this, ChangeUsernameActivity.class));
			}
		});
		((Button)this.findViewById(R.id.logout)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Only the login string is cleared. The name and password stay, so LoginActivity
				// still fills them in.
				URLParam.LoginStr = "";
				SharedPreferences.Editor PE = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
				PE.putString("loginstr", "");
				PE.commit();
				// RESULT_FIRST_USER is 1, which main reads as logged out, as opposed to RESULT_OK
				// for a new login.
				setResult(RESULT_FIRST_USER);
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every return, so a name changed in ChangeUsernameActivity shows at once.
		currentaccount.setText(getString(R.string.currentaccount)+"："+getSharedPreferences("login", Context.MODE_PRIVATE).getString("username", ""));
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

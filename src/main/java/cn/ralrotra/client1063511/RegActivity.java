/*
 * Reads four fields, requires only name and password, then runs User.register on a new thread and
 * hands its result to LoginActivity.keepLogin. That toasts the server's ReturnCode and, on
 * success, stores the login and finishes this screen. An exception from the register call is
 * toasted on the main thread through handler, and the screen stays open for another try.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.User;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

/**
 * 用户注册: started by main for request 1. A registered user is logged in at once: the login
 * string, name and password go to the "login" preferences and RESULT_OK goes back to main.
 * Phone and e-mail are optional.
 */
public class RegActivity extends Activity{
	/**
	 * Created on the main thread with the activity, so toasts posted from the register thread show
	 * on the main thread.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.reg);
		final EditText regname = (EditText)this.findViewById(R.id.regname);
		final EditText regpwd = (EditText)this.findViewById(R.id.regpwd);
		final EditText regphone = (EditText)this.findViewById(R.id.regphone);
		final EditText regemail = (EditText)this.findViewById(R.id.regemail);
		Button regconfirm = (Button)this.findViewById(R.id.regconfirm);
		regconfirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final String name = regname.getText().toString();
				final String pwd = regpwd.getText().toString();
				final String phone = regphone.getText().toString();
				final String email = regemail.getText().toString();
				// Phone and e-mail are not checked and go to the server as typed, empty or not.
				if(name.equals("")||pwd.equals("")){
					Toast.makeText(RegActivity.this, R.string.inputempty, Toast.LENGTH_LONG).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							// The name and password typed here are the ones stored, so
							// LoginActivity fills them in next time.
							LoginActivity.keepLogin(RegActivity.this, handler, User.register(RegActivity.this, name, pwd, phone, email), name, pwd);
						} catch (final Exception e) {
							handler.post(new Runnable(){
								public void run(){
									Toast.makeText(RegActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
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

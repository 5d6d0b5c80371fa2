/*
 * Reads a name and password, refuses to go on if either is empty, then runs User.login on a new
 * thread and passes its result to keepLogin. keepLogin posts the server's ReturnCode as a toast
 * through the activity's Handler and, on success, sets URLParam.LoginStr, writes three keys to the
 * "login" preferences and finishes the screen. keepLogin is static so RegActivity can reuse it
 * with the result of a registration.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.User;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

/**
 * 用户登录: started by main for REQUEST_LOGIN (1). On success the login string, name and password
 * are kept in the "login" preferences and RESULT_OK goes back to main.
 */
public class LoginActivity extends Activity{
	/**
	 * Created with the activity on the main thread, so Runnables posted from the login thread run
	 * on the main thread.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.login);
		final EditText loginname = (EditText)this.findViewById(R.id.loginname);
		final EditText loginpwd = (EditText)this.findViewById(R.id.loginpwd);
		// The last name and password are filled in; ChangePasswordActivity blanks the password.
		SharedPreferences shares = getSharedPreferences("login", Context.MODE_PRIVATE);
		loginname.setText(shares.getString("username", ""));
		loginpwd.setText(shares.getString("password", ""));
		Button loginconfirm = (Button)this.findViewById(R.id.loginconfirm);
		loginconfirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final String name = loginname.getText().toString();
				final String pwd = loginpwd.getText().toString();
				// Both fields are checked before any thread starts, so an empty entry never costs
				// a request.
				if(name.equals("")||pwd.equals("")){
					Toast.makeText(LoginActivity.this, R.string.inputempty, Toast.LENGTH_LONG).show();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							keepLogin(LoginActivity.this, handler, User.login(LoginActivity.this, name, pwd), name, pwd);
						} catch (final Exception e) {
							handler.post(new Runnable(){
								public void run(){
									Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
		});
	}
	/**
	 * Shows the server's answer; a login that succeeded is kept in the "login" preferences and
	 * RESULT_OK goes back to main. Called on the worker thread.
	 */
	static void keepLogin(final Activity a, Handler handler, Model.LoginStatusInfo result, String name, String pwd) {
		// Taken out before posting so the Runnable needs only the string, not the whole result.
		final String ReturnCode = result.Status.ReturnCode;
		handler.post(new Runnable(){
			public void run(){
				Toast.makeText(a, ReturnCode, Toast.LENGTH_LONG).show();
			}
		});
		// When Status is false nothing is stored and the screen stays; the toast above is the only
		// feedback.
		if(result.Status.Status){
			// The in-memory LoginStr is set along with the stored one, just as
			// ManageAccountActivity clears both on logout.
			URLParam.LoginStr = result.LoginStr;
			SharedPreferences.Editor PE = a.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
			PE.putString("loginstr", result.LoginStr);
			PE.putString("username", name);
			PE.putString("password", pwd);
			// commit writes synchronously, which is done here on the worker thread rather than the
			// main thread.
			PE.commit();
			// The result is set before finish so it goes back to the caller with the finish.
			a.setResult(RESULT_OK);
			a.finish();
		}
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

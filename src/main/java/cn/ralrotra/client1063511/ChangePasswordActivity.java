/*
 * Changes the user's password: the confirm button reads the old and new password fields and sends
 * them through User.UserPswEdit on a background thread. The server's ReturnCode is shown as a
 * toast after every completed request, and on success the saved password is blanked and the screen
 * closes. Exceptions are shown as a toast with their message, and analytics sessions follow
 * onResume and onPause.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.User;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends Activity{
	/**
	 * Created on the main thread; the worker thread posts its toasts through it so they are shown
	 * on the UI thread.
	 */
	private Handler mhHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.cpwd);
		final EditText oldpwd = ((EditText)this.findViewById(R.id.oldpwd));
		final EditText newpwd = ((EditText)this.findViewById(R.id.newpwd));
		Button butconfirm = (Button)this.findViewById(R.id.mpwdconfirm);
		butconfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A new thread starts for every tap, so repeated taps send repeated requests.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String olds = oldpwd.getText().toString();
							String news = newpwd.getText().toString();
							Model.APIStatus result = User.UserPswEdit(ChangePasswordActivity.this, olds, news);
							// ReturnCode is copied into a final local so the posted runnable can
							// use it, and it is shown whether or not the change succeeded.
							final String ReturnCode = result.Status.ReturnCode;
							mhHandler.post(new Runnable(){
								public void run(){
									Toast.makeText(ChangePasswordActivity.this, ReturnCode, Toast.LENGTH_LONG).show();
								}
							});	
							if(result.Status.Status){
								// On success the saved password in the "login" preferences is
								// blanked, so the old one cannot be used to log in automatically.
								SharedPreferences settings = ChangePasswordActivity.this.getSharedPreferences("login", MODE_PRIVATE);
								SharedPreferences.Editor PE=settings.edit(); //获取编辑器
								PE.putString("password", "");//清空保存的密码
								PE.commit();//提交修改
								ChangePasswordActivity.this.finish();
							}
						} catch (final Exception e) {
							mhHandler.post(new Runnable(){
								public void run(){
									Toast.makeText(ChangePasswordActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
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
		// AnalyticsType "1" uses NdAnalytics sessions and "2" uses MobileProbe; onPause mirrors
		// this choice.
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

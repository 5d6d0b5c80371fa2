/*
 * Lets the user change their user name by entering the current password and a new name. The
 * confirm button sends both through User.UserNameEdit on a worker thread. The server's return code
 * is shown as a toast on the main thread through the handler. On success, the new login string
 * goes into URLParam.LoginStr and into the "login" preferences, together with the new name, and
 * then the screen closes. Analytics hooks chosen by the AnalyticsType string resource bracket the
 * activity's lifecycle.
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

public class ChangeUsernameActivity  extends Activity{
	/**
	 * Created on the main thread with the activity, so runnables the worker thread posts here run
	 * on the UI thread, which has the looper a Toast needs.
	 */
	private Handler handler = new android.os.Handler();
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // AnalyticsType "2" selects MobileProbe, which also needs this create hook; type "1"
	        // uses only the resume and pause hooks below.
	        if(this.getString(R.string.AnalyticsType).equals("2"))
		   	    	MobileProbe.onCreate(this);
	        MyApplication.mApp.addActivity(this);
	        setContentView(R.layout.cname);
	        final EditText cpwd=(EditText)this.findViewById(R.id.cpwd);
	        final EditText newname=(EditText)this.findViewById(R.id.newname);
			Button mnameconfirm=(Button)this.findViewById(R.id.mnameconfirm);
			mnameconfirm.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
						// The network call runs off the UI thread, and the two text fields are
						// read inside it when the thread starts.
						new Thread(new Runnable() {
				    		public void run() {
				    			try
								{
				    				String cpwdstring=cpwd.getText().toString();
				    				String newnamestring=newname.getText().toString();
				    				Model.LoginStatusInfo userloginstatus=User.UserNameEdit(ChangeUsernameActivity.this, cpwdstring, newnamestring);
				    				String status=userloginstatus.Status.ReturnCode;
				    				handler.post(new Runnable() {
										public void run() {
											Toast.makeText(ChangeUsernameActivity.this, status, Toast.LENGTH_LONG).show();
										}
									});
				    				// Only a successful status replaces the saved login; the
				    				// stored "loginstr" is what ContentActivityGroup loads into
				    				// URLParam.LoginStr when that is empty.
				    				if(userloginstatus.Status.Status)
				    				{
				    					URLParam.LoginStr=userloginstatus.LoginStr;
				    					SharedPreferences loginPrefs=getSharedPreferences("login", Context.MODE_PRIVATE);
			        	        		SharedPreferences.Editor myValues = loginPrefs.edit(); 
			        	        		myValues.putString("loginstr", userloginstatus.LoginStr);
			        	        		myValues.putString("username", newnamestring);	    	    
			        	        		myValues.commit();
			        	        		finish();
				    				}			    				
								}
								catch(Exception e)
								{
									// Any exception thrown in this block is shown by its message
									// as a toast, and the saved login is left unchanged.
									handler.post(new Runnable() {
										public void run() {
											Toast.makeText(ChangeUsernameActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

		 if(this.getString(R.string.AnalyticsType).equals("1"))
		   	    NdAnalytics.onStartSession(this);
		 else if(this.getString(R.string.AnalyticsType).equals("2"))
		   	    MobileProbe.onResume(this);

		 
		}
	 
	 @Override
		protected void onPause() {
		 super.onPause();

		 if(this.getString(R.string.AnalyticsType).equals("1"))
		   	    NdAnalytics.onStopSession(this);
		 else if(this.getString(R.string.AnalyticsType).equals("2"))
		   	    MobileProbe.onPause(this);

		}
}

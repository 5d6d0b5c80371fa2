/*
 * Schedules the repeating alarm that drives CheckAlarmReceiver. On create, if background
 * notification is on, it sets a wakeup alarm that fires at once and then every interval
 * milliseconds, with this app's AppID as an extra. On destroy it cancels that alarm. Binding
 * returns a LocalBinder through which callers in the same process reach the service.
 */
package cn.ralrotra.client1063511;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import cn.ralrotra.client1063511.api.LogPrint;

public class CheckNewService extends Service {	
	/**
	 * Both stay null when notifications were off at create, which onDestroy checks before
	 * cancelling.
	 */
	AlarmManager am=null;
	PendingIntent pii=null;
	
	 /**
	  * Default 2 hours = 7,200,000 ms, as the settings screen shows; kept static, so a value read
	  * from preferences stays for later creates in the same process.
	  */
	 static long interval=2*60*60*1000;//2小时
	 public class LocalBinder extends Binder {
		 CheckNewService getService() {  
         return CheckNewService.this;  
	     }  
	 }   
	  private final IBinder mBinder = new LocalBinder(); 
	  @Override
	  public IBinder onBind(Intent intent) { 
		  LogPrint.d("CheckNewService", "service onBind");
		  return mBinder;  
	  }
	    
	    @Override
	    public void onCreate() {
	    	LogPrint.d("CheckNewService", "service create");
	    	 SharedPreferences prefs=getSharedPreferences("cn.ralrotra.client1063511_preferences", Context.MODE_PRIVATE);		
			 boolean shownotify=prefs.getBoolean("bgnotification", this.getString(R.string.BackgroundNotification).equals("1"));
			if(shownotify)
			{
	    		LogPrint.d("CheckNewService", "startING");
	    	    // The interval preference is a string of milliseconds; when it is absent, the
	    	    // current static value is kept.
	    	    interval=Long.parseLong(prefs.getString("interval",String.valueOf(interval)));
	    	    LogPrint.d("CheckNewService", "interval:"+interval);
	        	//循环执行CheckAlarmReceiver.class 
	        	Intent intr = new Intent(this,CheckAlarmReceiver.class);
	        	// CheckAlarmReceiver drops any broadcast whose AppID is missing or different.
	        	intr.putExtra("AppID", "cn.ralrotra.client1063511");
	    	   am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    	   // The same request code and target are used each time, so a later create updates
	    	   // this one PendingIntent, and setRepeating with it replaces the earlier alarm
	    	   // instead of adding a second.
	    	   pii = PendingIntent.getBroadcast(this, 0, intr, PendingIntent.FLAG_UPDATE_CURRENT); 
	     	   am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),interval, pii);// 每个一定的时间运行一次服务 	        	   
			}
			else
				LogPrint.d("CheckNewService", "service:bgnotification false");
	   }    

      @Override
      public void onDestroy(){
        	LogPrint.d("CheckNewService", "onDestroy");
        	if(am!=null && pii!=null)
        		am.cancel(pii);
        	super.onDestroy();
        }
}

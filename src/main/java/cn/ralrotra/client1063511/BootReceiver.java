/*
 * Handles two kinds of broadcast: a push action whose name ends in the SoftID resource, and any
 * other action, treated as startup. For the push action it reads quiet hours and the
 * background-notification switch from preferences and, inside the allowed hours, copies the extras
 * into a Model.Tuisong and posts a notification that opens AlarmAlert. For other actions it starts
 * the push service that the PushType resource names, but only when background notifications are on
 * and a login string is saved; otherwise it kills its own process.
 */
package cn.ralrotra.client1063511;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * Created on the first push broadcast and reused; createNotifcation relies on it already being
	 * set.
	 */
	public NotificationManager nm;
	@Override
	public void onReceive(Context context, Intent intent) {
		LogPrint.d("TuisongService", "in BootReceivce");
		
		LogPrint.d("TuisongService", "android.cn.zhui.push"+context.getString(R.string.SoftID));
		if (intent.getAction().equals("android.cn.zhui.push"+context.getString(R.string.SoftID))) 
		{
			if(nm==null){
        		nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	}
			//读取配置文件
        	SharedPreferences pref = context.getSharedPreferences("cn.ralrotra.client1063511_preferences",Context.MODE_PRIVATE);
    		// Hours are stored as strings and parsed here, defaulting to 7 and 20.
    		int start = Integer.parseInt(pref.getString("starttime", "7"));
    		int end = Integer.parseInt(pref.getString("endtime", "20"));
    		boolean vibrate = pref.getBoolean("vibrate", true);
    		
			SimpleDateFormat formatter = new SimpleDateFormat("HH");
			Date curDate =  new Date(System.currentTimeMillis());
			// The window is inclusive at both ends, so the defaults allow hours 07 through 20,
			// i.e. until 20:59; it does not wrap past midnight, so a start later than the end lets
			// no hour through.
			int time = Integer.parseInt(formatter.format(curDate));
			//检查时间是否是停止通知的时间
			if( time >= start && time <=end){
				// Without a saved choice, the default is true only when the BackgroundNotification
				// resource equals "1".
				boolean bgNotification = pref.getBoolean("bgnotification", context.getString(R.string.BackgroundNotification).equals("1"));
				
				if (bgNotification) 
				{										
					// These keys match the ones createNotifcation writes, so AlarmAlert gets the
					// same fields the push carried.
					Bundle bundle = intent.getExtras();
					Model.Tuisong tuisong = new Model.Tuisong();
					tuisong.SCID = bundle.getInt("SCID");
					tuisong.SoftID = bundle.getInt("SoftID");
					tuisong.NewLastID = bundle.getLong("NewLastID");
					tuisong.NewContent = bundle.getString("NewContent");
					tuisong.ZhuiType = bundle.getInt("ZhuiType");
					tuisong.ZhuiID = bundle.getInt("ZhuiID");
					
					createNotifcation(context, tuisong, true,vibrate);
					
				 } 				
			}
		}						
		else{
			// Any action other than the push one is handled as a startup trigger.
			LogPrint.d("CheckNewService", "program start");
			
			//开机启动该程序
			SharedPreferences pref = context.getSharedPreferences("cn.ralrotra.client1063511_preferences",Context.MODE_PRIVATE);
			SharedPreferences loginPrefs = context.getSharedPreferences("login",Context.MODE_PRIVATE);
			boolean bgNotification = pref.getBoolean("bgnotification", context.getString(R.string.BackgroundNotification).equals("1"));
			if(bgNotification){
				String loginstr = loginPrefs.getString("loginstr", "");
				if(!loginstr.equals("")){
					
					LogPrint.d("CheckNewService", "user has login");
					// The saved login string is stored in URLParam before a service is started.
					URLParam.LoginStr = loginstr;
					
					// "http" and "socket" are checked separately; any other PushType starts no
					// service.
					if(context.getString(R.string.PushType).equals("http")){
						// A service is started only if the running-service check reports it as not
						// running, so repeated broadcasts do not start it again.
						if(!main.isServiceRunning(context, "cn.ralrotra.client1063511.CheckNewService")){
						   	Intent it = new Intent(context, CheckNewService.class);    		
					    	context.startService(it);
						}
					}					
					if(context.getString(R.string.PushType).equals("socket")){
						if(!main.isServiceRunning(context, "cn.ralrotra.push.TuisongService")){
						   	Intent it = new Intent(context, cn.ralrotra.push.TuisongService.class);  		
					    	context.startService(it);
						}
					}
				}
				else
				{
					LogPrint.d("CheckNewService", "user has no login");
					// With no saved login there is nothing to poll for, so the process ends
					// itself.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
			else{
				LogPrint.d("CheckNewService", "bgnotification is false");
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
		}
	}
	/**
	 * Only called from onReceive, with isClearable true, so the ongoing-event branch is not
	 * reached there.
	 */
	private void createNotifcation(Context context,Model.Tuisong tuisong,boolean isClearable,boolean vibrate){
		Notification myNotification =new Notification(R.drawable.icon, context.getString(R.string.messagestring2), System.currentTimeMillis());//后两项设置标题闪现,时间
		
		
		
    	if(!isClearable)
    		myNotification.flags=Notification.FLAG_ONGOING_EVENT;		
    	// Vibration is only requested for clearable notifications; DEFAULT_ALL adds vibration and
    	// lights to the sound, otherwise only the default sound plays.
    	if(isClearable && vibrate){
    		myNotification.defaults=Notification.DEFAULT_ALL;
    	}else{
    		myNotification.defaults=Notification.DEFAULT_SOUND;
    	}
		
		// ORed in so an ongoing flag set above is kept alongside auto-cancel.
		myNotification.flags  |= Notification.FLAG_AUTO_CANCEL;
		
    	Intent intent=new Intent(context,AlarmAlert.class);	
    	
    	Bundle bundle =new Bundle();
    	bundle.putInt("SCID",tuisong.SCID);    	
    	bundle.putInt("SoftID",tuisong.SoftID);    	
    	bundle.putLong("NewLastID",tuisong.NewLastID);    	
    	bundle.putString("NewContent",tuisong.NewContent);
    	bundle.putInt("ZhuiType", tuisong.ZhuiType);
		bundle.putInt("ZhuiID", tuisong.ZhuiID);    	     
    	intent.putExtras(bundle);
    	
    	// NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TOP reuses an
    	// open AlarmAlert instead of stacking another.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	// A fixed request code with FLAG_UPDATE_CURRENT makes later pushes replace the extras of
    	// the same PendingIntent.
    	PendingIntent pi=PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	
    	myNotification.setLatestEventInfo(context, context.getString(R.string.app_name), tuisong.NewContent,pi);
    	
    	
    	// The fixed id means each new push replaces the previous notification instead of adding
    	// another.
    	nm.notify(R.string.app_name, myNotification);
		
	}

}

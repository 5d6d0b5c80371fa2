/*
 * Handles each repeating alarm broadcast for background checks. It asks the server for content
 * newer than the saved lastID only when background notification is enabled, the broadcast carries
 * this app's AppID, the network is usable and the current hour is inside the user's window. The
 * check runs on a new thread. A returned NewLastID that is non-empty and non-zero is written back
 * so the next check starts from it, and a positive NewCount raises a notification that opens
 * AlarmAlert with the result's fields as extras. _context is set on each receive before
 * CheckIsNetworkConnect reads it.
 */
package cn.ralrotra.client1063511;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckAlarmReceiver extends BroadcastReceiver {
	/**
	 * Static, so it adds up the new counts of every notified check for as long as the process
	 * lives; nothing here resets it.
	 */
	public static int ShowCount = 0;
	Context _context;
	NotificationManager mNotificationManager;	
	/**
	 * Every notification uses this one ID, so a newer one replaces the previous one still shown.
	 */
	static final int NOTIFY_ID = 1;

	@Override
	public void onReceive(final Context context, Intent intent) {
		_context = context;
		LogPrint.d("CheckNewService", "CheckAlarmReceiver:onReceive");
		 mNotificationManager  = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		 SharedPreferences prefs=context.getSharedPreferences("cn.ralrotra.client1063511_preferences", Context.MODE_PRIVATE);		
		 // The user's switch wins; if it was never set, the BackgroundNotification string resource
		 // decides, with "1" meaning on.
		 boolean shownotify=prefs.getBoolean("bgnotification", context.getString(R.string.BackgroundNotification).equals("1"));
		if(shownotify)
		{
		
			try {
					// A broadcast with no extras throws here and is dropped by the catch; the ID
					// check then drops broadcasts naming another package.
					String appid= intent.getExtras().getString("AppID");
					if(appid==null)
					{
						LogPrint.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:null");
						return;
					}
					if(appid!=null&&!appid.equals("cn.ralrotra.client1063511"))
					{
						LogPrint.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:"+appid);
						return;
					}
		        } catch (Exception e) {
		        	return;
		        }
			// Stored as strings by the settings screen's lists, which hold only hour numbers.
			int starttime=Integer.parseInt(prefs.getString("starttime", "7"));
			int endtime=Integer.parseInt(prefs.getString("endtime", "20"));
			LogPrint.d("CheckNewService", "starttime:"+starttime+",endtime"+endtime);
			// HH gives the hour on the 24-hour clock, 0 to 23.
			DateFormat formatter = new SimpleDateFormat("HH");
	        String stime = formatter.format(new Date());
	        int nowhour=Integer.parseInt(stime);
	        if(!CheckIsNetworkConnect())
	        {
	        	LogPrint.d("CheckNewService", "Network not connect");
	        	return;
	        }
	        // Both ends are inclusive hours: with the defaults 7 and 20, checks run from 07:00
	        // through 20:59 and are skipped at 06:xx or 21:xx.
	        if(nowhour<starttime || nowhour>endtime)
	        {
	        	LogPrint.d("CheckNewService", "Time error");
	        	return;
	        }
			Thread mThread = new Thread() {
				 public void run() {							
					    try {
						    LogPrint.d("CheckNewService", "Checking new content...");
						    SharedPreferences prefs=context.getSharedPreferences("cn.ralrotra.client1063511_preferences", Context.MODE_PRIVATE);		
						    // Vibration defaults to on, and lastID defaults to "0" when nothing
						    // has been stored yet.
						    boolean vibrate=prefs.getBoolean("vibrate", true);
	    				    String lastid = prefs.getString("lastID", "0");				    						    
							Model.NewCheck ncheck=Content.NewCheck(context,lastid);
							Model.Tuisong tuisong=new Model.Tuisong();
							tuisong.NewContent=ncheck.NewContent;
							// Long.parseLong throws on an empty or non-numeric NewLastID, which
							// ends this check in the catch before anything is saved or shown.
							tuisong.NewLastID=Long.parseLong(ncheck.NewLastID);
							tuisong.NewContent=ncheck.NewContent;
							tuisong.ZhuiType=ncheck.ZhuiType;
							tuisong.ZhuiID=ncheck.ZhuiID;
							LogPrint.d("CheckNewService", "OK,LastID:"+ncheck.NewLastID+",newCount:"+ncheck.NewCount);
				    	    if(ncheck.Status.Status)
					    	    {
	    	    	    		// A zero or empty NewLastID keeps the old lastID, so the next
	    	    	    		// check asks from the same point.
	    	    	    		if(!ncheck.NewLastID.equals("0") && !ncheck.NewLastID.equals(""))
	    	    	    		{
				    	    	    lastid = ncheck.NewLastID;			    	    	    
				    	    	    SharedPreferences.Editor myValues = prefs.edit(); 
				    	    	    myValues.putString("lastID", lastid);	
				    	    	    myValues.commit();
	    	    	    		}
					    	    int newcount=ncheck.NewCount;
		    	    	    	LogPrint.d("CheckNewService", "OK,LastID:"+lastid+",newCount:"+newcount);
					    	    // No new items means no notification, though a new lastID may
					    	    // already have been saved.
					    	    if(newcount==0) 
					    	    {
					    	        return;
					    	    }
					    	    ShowCount+=newcount;
	
					    	    String tickerText = context.getString(R.string.app_name); //ALERT MESSAGE NOTIFICATION TEXT		
			        	        long when = System.currentTimeMillis();
			        	        String contentTitle = context.getString(R.string.new_)+context.getString(R.string.app_name)+context.getString(R.string.message);		        	      
			        	        String contentText = ncheck.NewContent;
			        	        // Tapping the notification opens AlarmAlert, which receives the
			        	        // Tuisong fields below as extras.
			        	        Intent notificationIntent = new Intent(context, AlarmAlert.class);	   
			        	      //开始把参数安置包裹在intent 
			        	        Bundle transmitData = new Bundle();
			        			transmitData.putInt("SCID", tuisong.SCID);
			        			transmitData.putInt("SoftID", tuisong.SoftID);
			        			transmitData.putLong("NewLastID", tuisong.NewLastID);
			        			transmitData.putString("NewContent", tuisong.NewContent);
			        			transmitData.putInt("ZhuiType", tuisong.ZhuiType);
			        			transmitData.putInt("ZhuiID", tuisong.ZhuiID);
			        			notificationIntent.putExtras(transmitData);             
			        	        // FLAG_UPDATE_CURRENT puts the Bundle built above into any existing
			        	        // PendingIntent for AlarmAlert.
			        	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);	        	 
			        	        Notification notification = new Notification(R.drawable.icon32x32,tickerText,when);
			        	        // Sound is always added, vibration only when the vibrate
			        	        // preference is on, and FLAG_AUTO_CANCEL clears the notification
			        	        // once tapped.
			        	        notification.defaults |= Notification.DEFAULT_SOUND;
			        	        if (vibrate) 
			        	            notification.defaults |= Notification.DEFAULT_VIBRATE;
			        	        notification.flags |=  Notification.FLAG_AUTO_CANCEL; 	        	        
			        	        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			        	        LogPrint.d("CheckNewService", "Ready notify:"+newcount);
			        	        mNotificationManager.notify(NOTIFY_ID, notification);	   

					    	    }	
				    	}catch(Exception e){
				    		// A failed check is only logged; the repeating alarm brings the next
				    		// attempt.
				    		LogPrint.d("CheckNewService", "error2:"+e.getMessage());
				    	}
					 }
				};
				mThread.start();
				
			}
	}
	
    /**
     * True only when background data is allowed and the active network is either connected Wi-Fi,
     * or connected mobile with a subtype above 0 that is not roaming; no active network or any
     * other type gives false.
     */
    public boolean CheckIsNetworkConnect() { 
		ConnectivityManager conn = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);    
        TelephonyManager mTm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);    
        NetworkInfo currentNetwork = conn.getActiveNetworkInfo();
        boolean connect=false;
        if(currentNetwork!=null &&conn.getBackgroundDataSetting()){
        	int netType = currentNetwork.getType();    
			int netSubtype = currentNetwork.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {    
		        connect=currentNetwork.isConnected();
		    }else if(netType == ConnectivityManager.TYPE_MOBILE && netSubtype>0 && !mTm.isNetworkRoaming()) {        
		        connect=currentNetwork.isConnected();
		        
		    }
        		
        }
		return connect;
	}

}

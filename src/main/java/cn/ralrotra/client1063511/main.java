/*
 * The app's launcher screen. It loads the channel list (zidlist) and shows it as a grid or list of
 * icons, as a module page, or as HTML in a WebView, with a bottom action bar below. onCreate may
 * first request a location fix. It derives the push token TSID from the Wi-Fi MAC and telephony
 * device ID, sets up the WebView, and then starts the loadContent runnable on a worker thread.
 * That runnable settles the login state, starts the push service, checks a daily notice and
 * downloads the list and its icons, then posts the rendering back through loadHandler. The
 * isLoading flag and the static loaded and loggedin flags keep the location callbacks, lifecycle
 * methods, menus and result handlers working on the same loading and login state.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.Model.ActionItem;
import cn.ralrotra.client1063511.api.Model.Tuisong;
import cn.ralrotra.client1063511.api.Model.ZIDInfo;
import cn.ralrotra.client1063511.api.Model.ZIDList;
import cn.ralrotra.client1063511.api.SPUtil;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.User;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.api.WebIF;
import cn.ralrotra.client1063511.modulepage.ModulePageLayout;
import cn.ralrotra.push.TuisongService;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.google.zxing.client.android.CaptureActivity;
import com.nd.analytics.NdAnalytics;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class main extends Activity {
	
	public static final String PUSH_SERVICE_SOCKET = "cn.ralrotra.push.TuisongService";
	public static final String PUSH_SERVICE_HTTP = "cn.ralrotra.client1063511.CheckNewService";
	/**
	 * Device token set in onCreate to the MD5 hex of the MAC followed by the device ID.
	 * StartService compares it with the stored copy to decide whether the token must be sent
	 * again.
	 */
	public static String TSID;
	/**
	 * Static, so it outlives this activity instance. loadContent, AutoReg and onActivityResult set
	 * it, logout clears it, and onPrepareOptionsMenu reads it to choose which menu to build.
	 */
	public static boolean loggedin = false;
    /**
     * Stays null until loadContent returns from Content.ZIDList. The location listener treats null
     * as "content not loaded yet" and starts a load.
     */
    Model.ZIDList zidlist;
    ListView listview;
    GridView gridview;
    private ScrollView scrollView;
	WebView webView;
	SharedPreferences settingSharedPreference;
    GridView bottomgrid;
    private ModulePageLayout modulePageLayout;
    /**
     * Request codes that onActivityResult switches on: 1 for login, registration and account
     * management, 2 for the channel management list.
     */
    static final int REQUEST_LOGIN = 1;
    static final int REQUEST_ZIDMANAGE = 2;
    /**
     * One map per ZIDInfo with the keys ItemImage, ItemText and ItemComment. It is filled on the
     * loader thread and then bound to the grid or the list through a SimpleAdapter on the main
     * thread.
     */
    ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Bottom-bar entries built by addActionItems, one per MenuActionItem, plus an optional
     * trailing "more" entry. ItemClickListener uses the position equal to MenuActionItems.size()
     * to recognise that entry.
     */
    ArrayList<HashMap<String, Object>> actionItems = new ArrayList<HashMap<String, Object>>();
    /**
     * Saved by onPrepareOptionsMenu so that setLoggedMenu and setUnLoggedMenu can rebuild group 0
     * later. While it is null, both of those methods do nothing.
     */
    private Menu mMenu;
    /**
     * Static. Set once content is on screen and reset before a reload. onPrepareOptionsMenu fills
     * the menu only while it is true.
     */
    private static boolean loaded = false;
    /**
     * Created with the activity on the main thread, so worker threads post dialogs and toasts
     * through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Static wrapper over the app preference file. It holds the haveSend and TSID flags that
     * StartService reads and writes from its own thread.
     */
    static SPUtil mSPUtil;
    /**
     * Location mode read from R.string.lbs: 0 means none, 1 the network provider, 2 GPS. It drops
     * to 0 when the chosen provider is off or the request throws, so start-up does not wait for a
     * fix.
     */
    private int lbs;
    private LocationManager locationManager;
    private Location currentLocation;
    
   
    /**
     * Each fix is stored and written to URLParam.LatLon as "lat,lon", for example "31.2,121.5".
     * While zidlist is still null, the first fix starts the initial load when no load is already
     * running.
     */
    private LocationListener locationListener = new LocationListener()
    {
		@Override
        public void onLocationChanged(Location location) {
			currentLocation = location;
			URLParam.LatLon = currentLocation.getLatitude()+","+currentLocation.getLongitude();
            if(zidlist==null)
    		{
    			LogPrint.println("locationManager.removeUpdates");
    			// Network updates stop after the first fix. GPS updates keep arriving and keep
    			// refreshing LatLon.
    			if("network".equals(location.getProvider()))
    			{
    				locationManager.removeUpdates(this);
    			}
            	// The check stops a second load thread from starting when several fixes arrive,
            	// every 3 s or 5 s, before the first load has finished.
            	if(!isLoading){
            		LogPrint.println("loadContent 3");
            		isLoading = true;
            		new Thread(loadContent).start();
            	}
    		}
        }
		
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
                // Status changes are only logged, as out of service, temporarily unavailable or
                // available.
                switch (status)
                {
                case LocationProvider.OUT_OF_SERVICE:
                         LogPrint.i("GPS", "当前GPS状态为服务区外状态");
                         break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        LogPrint.i("GPS", "当前GPS状态为暂停服务状态");
                        break;
                case LocationProvider.AVAILABLE:
                        LogPrint.i("GPS", "当前GPS状态为可见状态");
                        break;
                }
        }
        @Override
        public void onProviderEnabled(String provider){     	
        }
        @Override
        public void onProviderDisabled(String provider){
        	// If the provider is turned off before any content has loaded, the load starts without
        	// a fix, because no fix can arrive to start it.
        	if(zidlist==null&&!isLoading){
        		isLoading = true;
        		new Thread(loadContent).start();
        	}
        }
        
    };
    
	/**
	 * Sets up location, the token, preferences, views and WebView handlers in that order, then
	 * decides whether to start loadContent or to rebuild the screen from the fields already held.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		
        super.onCreate(savedInstanceState);
        LogPrint.d("ZhuiDebug", "StartUpMonitor:Ready");
        
        // AnalyticsType "2" selects the MobileProbe hooks used here and in onResume, onPause and
        // onDestroy. The value "1" selects the NdAnalytics sessions in onResume and onPause.
        if(getString(R.string.AnalyticsType).equals("2"))
        	MobileProbe.onCreate(this);
        MyApplication.mApp.addActivity(this);
        if(!getString(R.string.lbs).equals(""))
        {
        	lbs = Integer.parseInt(getString(R.string.lbs));
        	LogPrint.println("lbs = "+lbs);
        	if(lbs>0)
        	{
        		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        		// Case 1 asks the network provider for updates every 3000 ms or 1 m, case 2 asks
        		// GPS every 5000 ms. Any other positive value registers no listener but leaves lbs
        		// above 0, so the load at the end of onCreate waits for a fix.
        		switch(lbs)
        		{
        			case 1:
        				if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        					try{locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,3000,1,locationListener);}
        					catch(Exception ex){ex.printStackTrace();lbs=0;}
        				else
        					lbs=0;
        				break;
        			case 2:
        				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        					try{locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,5000,1,locationListener);}
        					catch(Exception ex){ex.printStackTrace();lbs=0;}
        				else
        					lbs=0;
        				break;
        		}
        	}
        }
        
        setContentView(R.layout.main);
        LogPrint.d("ZhuiDebug", "StartUpMonitor:setContentViewEnd");
        // RELOAD comes from the launching intent. It forces loadContent even when content has
        // loaded before.
        boolean reload = false;
        if(getIntent().getExtras()!=null){
        	reload = getIntent().getExtras().getBoolean("RELOAD", false);
        	LogPrint.d("ZhuiDebug","Main:RELOAD:"+reload+":"+"GOHOME:"+getIntent().getExtras().getBoolean("GOHOME", false));
        }
        final String mac = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        DisplayMetrics displayMetrics = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		float density =  displayMetrics.density;
		int densityDpi =  displayMetrics.densityDpi;
        
        LogPrint.println("ScreenWidht = "+this.getWindowManager().getDefaultDisplay().getWidth());
        LogPrint.println("ScreenHeight = "+this.getWindowManager().getDefaultDisplay().getHeight());
        LogPrint.println("Widht = "+width);
        LogPrint.println("height = "+height);
        LogPrint.println("density = "+density);
        LogPrint.println("densityDpi = "+densityDpi);
        LogPrint.println("MAC = "+mac);       
        TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        LogPrint.println("tm.getDeviceId() = " + tm.getDeviceId());
        // The token input is the MAC string followed directly by the device ID string, so a MAC
        // "m" and an ID "d" hash as "md".
        String macDeviceId = mac;
        macDeviceId += tm.getDeviceId();
        LogPrint.println("temp+=tm.getDeviceId() = " + macDeviceId+tm.getDeviceId());
        TSID = Func.EncodeMD5Hex(macDeviceId);
        LogPrint.println("TSID = " + TSID);
        // This preference file also holds the bgnotification switch that loadContent and
        // onActivityResult read.
        settingSharedPreference = getBaseContext().getSharedPreferences("cn.ralrotra.client1063511_preferences", Context.MODE_PRIVATE);
        mSPUtil = new SPUtil(settingSharedPreference);
		SharedPreferences shares = getBaseContext().getSharedPreferences("cn.ralrotra.client1063511_preferences", Context.MODE_PRIVATE);
		SPUtil mSPUtil = new SPUtil(shares);
		listview = (ListView) this.findViewById(R.id.catalist);
		gridview = (GridView) this.findViewById(R.id.gridview);
		webView = (WebView) this.findViewById(R.id.contentwebview);
		scrollView = (ScrollView) this.findViewById(R.id.moduleBaseView);
		modulePageLayout = (ModulePageLayout) this.findViewById(R.id.modulepageView);
		
		webView.setBackgroundColor(getResources().getColor(R.color.contentbg));
		// Pages come from the cache when a cached copy exists and from the network otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setInitialScale(100);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		// Network images stay blocked while the page loads. onPageFinished unblocks them, so the
		// text appears first.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Focus is requested so that form fields in the loaded HTML can take keyboard input.
		webView.requestFocusFromTouch();
		webView.requestFocus(View.FOCUS_DOWN);
		
		//HTML5 Database 
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		// Touch监听  
		webView.setOnTouchListener(new View.OnTouchListener(){  
	         // Returning false leaves the touch to the WebView. The listener only makes sure the
	         // view has focus on a press or a release.
	         @Override  
	         public boolean onTouch(View v, MotionEvent event) {  
		         switch (event.getAction()) {  
		             case MotionEvent.ACTION_DOWN:  
		             case MotionEvent.ACTION_UP:  
		                 if (!v.hasFocus()) {  
		                     v.requestFocus();  
		                 }  
		             break;  
		         }  
		         return false;  
         }  
		});  
		// Alert等对话框  
		webView.setWebChromeClient(new WebChromeClient() {  
			 @Override  
			 public boolean onJsAlert(WebView view, String url, String message,  
			 final JsResult result) {  
			 AlertDialog.Builder builder = new AlertDialog.Builder(main.this) 
			 .setTitle(R.string.prompt).setMessage(message).setPositiveButton(R.string.ensure,  
			 new DialogInterface.OnClickListener() {  
				 public void onClick(DialogInterface dialog, int which) {  
					 result.confirm();  
				 }  
			 });  
			 builder.setCancelable(false);  
			 builder.create();  
			 builder.show();  
			 return true;   
			}  
		}); 
		
		//监听文件下载
		webView.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
		        //启动浏览器下载该文件
		    	new AlertDialog.Builder(main.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt).setMessage(R.string.warnstring3)
	    		.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);   
				        intent.setData(Uri.parse(url));   
				        startActivity(intent); 
					}
				}
	    		).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
					}
	    		}).show();
		    }
		});
		
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogPrint.d("ZhuiDebug", "onPageStarted:"+url);
			}
				
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load of that page.
				handler.cancel();  
			}
			// A page in the WebView is the last step of HTML mode. This handler unblocks images,
			// replaces the splash and logo with the footer and the category area, clears
			// isLoading, syncs cookies and reports the URL through Func.SendNetCallBack.
			public void onPageFinished(WebView view, String url) {
				LogPrint.d("ZhuiDebug", "onPageFinished");
				super.onPageFinished(view, url);
				view.getSettings().setBlockNetworkImage(false);
				view.getSettings().setLoadsImagesAutomatically(true);
				view.setVisibility(View.VISIBLE);
				findViewById(R.id.splash).setVisibility(View.GONE);
				findViewById(R.id.logoview).setVisibility(View.GONE);
				findViewById(R.id.footerList).setVisibility(View.VISIBLE);
				findViewById(R.id.catall).setVisibility(View.VISIBLE);
				loaded = true;
				isLoading = false;
				CookieSyncManager.getInstance().sync();
				new Func.SendNetCallBack(main.this,url,0).execute();
			}
			
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView  view, String  url)  {
	            LogPrint.d("ZhuiDebug", "shouldOverrideUrlLoading:"+url); 
	            WebActionHandle.WebActionInfo actionInfo = WebActionHandle.WebLinkAction(main.this,url);
	            if(actionInfo.webActionType==WebActionHandle.WebActionType.ACTION)
	            {
	            	// Out-of-range indexes are ignored. With three menu items, PlusParam "2" opens
	            	// the third item, and "3" opens nothing.
	            	if(zidlist.MenuActionItems.size()>Integer.parseInt(actionInfo.PlusParam))
		            {
		            	ActionItem actionItem = zidlist.MenuActionItems.get(Integer.parseInt(actionInfo.PlusParam));
		            	ActionHandle.GetOpenIntent(main.this, actionItem);
		            }
	            }
	            else if(actionInfo.webActionType==WebActionHandle.WebActionType.ACTIONGROUP){
	            	int ZID = Integer.parseInt(actionInfo.PlusParam);
	            	boolean FoundZID = false;
	            	// The loop does not stop at a match. A group with more than one action opens
	            	// ContentActivityGroup, a single action opens directly, and an empty group
	            	// does nothing.
	            	for(int i=0;i<zidlist.ZIDInfos.size();i++)
	            	{
	            		if(zidlist.ZIDInfos.get(i).ZID==ZID)
	            		{
	            			FoundZID = true;
	            			if(zidlist.ZIDInfos.get(i).ActionItems.size()>1)                				
	            			{
	            				Intent intent = new Intent(main.this, ContentActivityGroup.class);
	            				intent.putExtra("zidinfo", zidlist.ZIDInfos.get(i));
	            				startActivity(intent);
	            			}
	            			else if(zidlist.ZIDInfos.get(i).ActionItems.size()==1)
	            				ActionHandle.GetOpenIntent(main.this, zidlist.ZIDInfos.get(i).ActionItems.get(0));
	            		}
	            	}
	            	// A ZID missing from the local list, such as 15, goes through WebLinkAction
	            	// again as "actionitems:15". The result of that call is not used.
	            	if(!FoundZID){
	            		WebActionHandle.WebLinkAction(main.this,"actionitems:"+ZID);
	            	}
	            }
	            else if(actionInfo.IsOrgURL)
	            {
	            	super.shouldOverrideUrlLoading(view, url);
	            	return false;
	            }
	            return true;  
	        }  
		}); 
		
		DisplayMetrics displayMetrics1 = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);
		// Grid column width depends on the screen width. A width under 320 gives 50, exactly 320
		// gives 70, up to 480 gives (width - 40) / 4 (480 gives 110), and anything wider gives
		// 120. The fallback of 280 applies only when the width is exactly 40.
		int ContentContainerWidth = displayMetrics1.widthPixels - 40;
		if(ContentContainerWidth==0){
			ContentContainerWidth = 280;
		}
		LogPrint.d("ZhuiDebug", "displayMetrics.widthPixels:"+displayMetrics1.widthPixels);
		if(displayMetrics1.widthPixels<320){
			gridview.setColumnWidth(50);
		}else if(displayMetrics1.widthPixels<=320){
			gridview.setColumnWidth(70);
		}else if(displayMetrics1.widthPixels<=480){
			gridview.setColumnWidth(ContentContainerWidth/4);
		}else{
			gridview.setColumnWidth(120);
		}
		bottomgrid = (GridView) this.findViewById(R.id.BottomBar);
		LogPrint.d("ZhuiDebug", "StartUpMonitor:EndConfig");
		// The quickicon flag is set after the first check whether or not a shortcut was added, so
		// the launcher is queried only once per install.
		if(!mSPUtil.getBoolean("quickicon"))
		{
			if(!isShortcutInstalled())
				addShortcut();
			mSPUtil.setBoolean("quickicon", true);
		}
		// A first launch or a reload goes through loadContent. The else branch rebinds adapters
		// from the fields this instance already holds.
		if(reload||(!loaded)||zidlist==null)// 第一次进入或者重新加载 
		{
			// With a location mode and no fix yet, nothing starts here. The location listener
			// starts the load when the first fix arrives.
			if(reload){
				if(lbs == 0||(lbs>0&&currentLocation!=null))
				{
					LogPrint.println("loadContent Start 1");
					isLoading = true;
					new Thread(loadContent).start();
				}
			}else
			{
				if(lbs == 0||(lbs>0&&currentLocation!=null))
				{
					loaded = false;
					
					if(savedInstanceState == null || zidlist==null || zidlist.ZIDInfos.size()==0){
						LogPrint.println("loadContent Start 2");
						isLoading = true;
						new Thread(loadContent).start();
					}
				}
			}
		}
		else// 从别的地方恢复
		{
			// Restores the bottom bar with the same width rules as loadContent: up to 320 gives
			// 60, up to 480 gives (width - 40) / 4, and wider gives 120.
			bottomgrid.setNumColumns(actionItems.size());
			int columnWidth = this.getWindowManager().getDefaultDisplay().getWidth() / actionItems.size();
			if(displayMetrics1.widthPixels<=320){
				columnWidth = 60;
			}else if(displayMetrics1.widthPixels<=480){
				columnWidth = ContentContainerWidth/4;
			}else{
				columnWidth = 120;
			}
			bottomgrid.setColumnWidth(columnWidth);			
			SimpleAdapter saImageItems = new SimpleAdapter(this, actionItems,
					R.layout.bottom_griditem_img,
					new String[] {"ItemImage", "ItemText", "ItemUnread"},
					new int[] {R.id.ItemImage, R.id.ItemText, R.id.itemWarnNum});
			bottomgrid.setAdapter(saImageItems);
			bottomgrid.setOnItemClickListener(new ItemClickListener());
			
			
			Boolean NeedFindViewSplash = false;
			// Restored HTML is reloaded into the WebView, and the splash stays up until
			// onPageFinished. Otherwise the grid or list is rebound, or the module page is added
			// on the next main-loop pass.
			if(!zidlist.OrgHTML.equals(""))
			{
				NeedFindViewSplash = true;
		    	((TextView)findViewById(R.id.launchtxt)).setText(R.string.loadingstring4);
		    	webView.loadDataWithBaseURL(URLParam.APIURL(main.this, ""), zidlist.OrgHTML, "text/html", "utf-8","");
		    	
			}// 在OnFinish中，写当前窗口可见
			else if(zidlist.modulepage == null){
				if(zidlist.UIControl==0)//ZIDUI_Grid
				{
					SimpleAdapter saImageItems1 = new SimpleAdapter(this, lstImageItem,
						R.layout.griditem,
						new String[] {"ItemImage", "ItemText"},
						new int[] {R.id.ItemImage, R.id.ItemText});
					listview.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
					gridview.setAdapter(saImageItems1);
		 			gridview.setOnItemClickListener(new ItemClickListener());
				}
				else// ZIDUI_List
				{
					SimpleAdapter saImageItems1 = new SimpleAdapter(this, lstImageItem,
							R.layout.mainlistitem,
							new String[] {"ItemImage", "ItemText", "ItemComment"},
							new int[] {R.id.listicon, R.id.title, R.id.summary});
					gridview.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					listview.setAdapter(saImageItems1);
		 			listview.setOnItemClickListener(new ItemClickListener());
				}
			}else{
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(zidlist.modulepage.BGColor != 0)
							scrollView.setBackgroundColor(zidlist.modulepage.BGColor);
						if(!(zidlist.modulepage.BGIMG==null||zidlist.modulepage.BGIMG.equals("")))
						{
							new Func.setViewBackgroundDrawable(main.this, scrollView, zidlist.modulepage.BGIMG).execute();
						}
						LogPrint.println("addModulePage          1");
						if(modulePageLayout.addModules(zidlist.modulepage)){
							scrollView.setVisibility(View.VISIBLE);
							findViewById(R.id.splash).setVisibility(View.GONE);
							findViewById(R.id.logoview).setVisibility(View.GONE);
							findViewById(R.id.footerList).setVisibility(View.VISIBLE);
							findViewById(R.id.catall).setVisibility(View.VISIBLE);
							loaded = true;
							isLoading = false;
						}
								
					}
				});
			}
			if(!NeedFindViewSplash){// 这里如果Load页面的话，就不显示背景
				findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.mainbg);
				findViewById(R.id.splash).setVisibility(View.GONE);
				findViewById(R.id.footerList).setVisibility(View.VISIBLE);
				findViewById(R.id.catall).setVisibility(View.VISIBLE);
			}
		}
	}
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Before content has loaded, the menu stays empty but true is still returned. After that,
    	// group 0 is rebuilt on every opening to match loggedin.
    	if(loaded){
			super.onPrepareOptionsMenu(menu);
			mMenu = menu;
			if(loggedin)
				setLoggedMenu();
			else
				setUnLoggedMenu();
    	}
        return true;
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent matters because loadContent reads the push extras from getIntent(). A RELOAD
		// extra brings back the splash and starts a fresh load.
		setIntent(intent);
		if(intent.getBooleanExtra("RELOAD", false)){
			loaded = false;
			findViewById(R.id.splash).setVisibility(View.VISIBLE);
			findViewById(R.id.footerList).setVisibility(View.GONE);
			findViewById(R.id.catall).setVisibility(View.GONE);
			isLoading = true;
			new Thread(loadContent).start();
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
	
    private int getSystemVersion()
    {
    	return Build.VERSION.SDK_INT; 
    }
    /**
     * Looks for a launcher favourite whose title equals app_name. The provider authority is chosen
     * by SDK level, launcher2 from Froyo on. Any matching row means installed, and a null cursor
     * means not installed. The cursor is closed on both paths.
     */
    public boolean isShortcutInstalled() {
        ContentResolver cr = getContentResolver();
        final String AUTHORITY;  
        if(getSystemVersion()>=Build.VERSION_CODES.FROYO)
        	AUTHORITY = "com.android.launcher2.settings";
        else
        	AUTHORITY = "com.android.launcher.settings";
        Cursor c = cr.query(Uri.parse("content://"+AUTHORITY+"/favorites?notify=true"),
          new String[] {"title", "iconResource" }, "title=?",
          new String[] {getString(R.string.app_name)}, null);
        if (c != null && c.getCount() > 0)
        {
          c.close();
          LogPrint.println("已创建");
          return true;
        } 
        if (c != null)
          c.close();
        return false;
      }
    private void addShortcut()
    {
        // Asks the launcher by broadcast for a shortcut with the app name and icon. The shortcut
        // relaunches this activity with the MAIN action, and duplicate=false asks the launcher not
        // to add a second one.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        boolean repeatShortcut =false;// 是否允许重复创建
        shortcut.putExtra("duplicate", repeatShortcut); 
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Parcelable Icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Icon);

        Intent IntentM = new Intent(this, this.getClass()).setAction("android.intent.action.MAIN");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, IntentM);
        sendBroadcast(shortcut);
    } 

    /**
     * Clears group 0 and adds the logged-in items with ids 1 to 8. Items 1 and 2 depend on HideNew
     * and HideDZ, and items 5 and 7 depend on resource values. Nothing happens until
     * onPrepareOptionsMenu has supplied mMenu.
     */
    public void setLoggedMenu(){
    	if(mMenu!=null)
    	{
    		mMenu.removeGroup(0);
    		if(!zidlist.HideNew)
    		{
	    		mMenu.add(0, 1, 0, getString(R.string.dznewlistname)).setIcon(
	                    android.R.drawable.ic_menu_more).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
	                        @Override    
	                        public boolean onMenuItemClick(MenuItem item) {
	                        	// An ActionItem with ZID 0 and ActionID 0 opens CListActivity as
	                        	// the new-items list.
	                        	Intent intent = new Intent(main.this,CListActivity.class);
	                        	ActionItem actionItem = new ActionItem();
	                        	actionItem.ZID = 0;
	                        	actionItem.ActionID = 0;
	                			intent.putExtra("ActionItem",actionItem);
	                			startActivity(intent);
	                        	return true;
	                        }
	                	});
    		}
    		if(!zidlist.HideDZ)
    		{
            mMenu.add(0, 2, 0, getString(R.string.dzmanagename)).setIcon(
                    android.R.drawable.ic_menu_manage).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
                        @Override    
                        public boolean onMenuItemClick(MenuItem item) { 
                        	// ActionID 400 opens channel management for a result. RESULT_OK
                        	// arrives as REQUEST_ZIDMANAGE, and onActivityResult reloads the
                        	// content.
                        	Intent intent = new Intent(main.this,CListActivity.class);
                        	ActionItem actionItem = new ActionItem();
                        	actionItem.ZID = 0;
                        	actionItem.ActionID = 400;
                			intent.putExtra("ActionItem",actionItem);
                			startActivityForResult(intent, REQUEST_ZIDMANAGE);
                            return false;    
                        }
                	});
    		}
            mMenu.add(0, 3, 0, getString(R.string.scanning)).setIcon(
                    android.R.drawable.ic_menu_camera).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
                        @Override    
                        public boolean onMenuItemClick(MenuItem item) {
                        	Intent intent = new Intent(main.this,CaptureActivity.class);
                			startActivity(intent);
                        	return true;
                        }
                	});
            mMenu.add(0, 4, 0, getString(R.string.noticesetting)).setIcon(
                    android.R.drawable.ic_menu_agenda).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
                        @Override    
                        public boolean onMenuItemClick(MenuItem item) {
                        	Intent intent = new Intent(main.this,LocalSettingsActivity.class);
                			startActivity(intent);
                            return false;    
                        }
                	});
            if(getString(R.string.AutoUpdate).equals("1"))
            {
	            mMenu.add(0, 5, 0, getString(R.string.updatesoftware)).setIcon(
	                    android.R.drawable.ic_menu_manage).setOnMenuItemClickListener(new OnMenuItemClickListener() {
	                        @Override    
	                        public boolean onMenuItemClick(MenuItem item) {
	            	        	// Utility.Update runs on its own thread. Its result comes back
	            	        	// through mHandler as a dialog showing the current version, the
	            	        	// new version and the update note, with a button that opens
	            	        	// DownURL. A refusal status shows ReturnCode as a toast, and an
	            	        	// exception shows its message.
	            	        	Runnable updateTask = new Runnable()
	            	        	{
	            					public void run()
	            					{
	            						try
	    	        					{
	            							final Model.UpdateInfo updateinfo = Utility.Update(main.this);
	            							if(updateinfo.Status.Status){
	            								final String msg = getString(R.string.currentversion)+"："+getString(R.string.softversionshow)+"\n"+
	            										getString(R.string.newversion)+"："+updateinfo.VersionName+"\n"+
	            										getString(R.string.updateinfo)+"："+updateinfo.Comment;
	            								final String DownURL = updateinfo.DownURL;
	            								mHandler.post(new Runnable()
	            								{
	            									@Override
	            									public void run()
	            									{
	            										String ensureText = getString(R.string.ensureupdate);
	            										String notText = getString(R.string.notupdate);
	            							        	new AlertDialog.Builder(main.this).setIcon(R.drawable.icon32x32)
	            							        	.setTitle(R.string.updatesoftware).setMessage(msg)
	            								   		.setPositiveButton(ensureText, new DialogInterface.OnClickListener() {
	            											@Override
	            											public void onClick(DialogInterface dialog, int which) {
	            												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DownURL));
	            								                startActivity(intent);
	            											}
	            					                    	}
	            							        	).setNegativeButton(notText,new DialogInterface.OnClickListener() {
	            											@Override
	            											public void onClick(DialogInterface dialog, int which) {
	            											}
	            										}).show();
	            									}
	            								});
	            								
	            							}
	            							else
	            							{
	            								mHandler.post(new Runnable()
	            								{
	            									@Override
	            									public void run()
	            									{
														Toast.makeText(main.this,
														updateinfo.Status.ReturnCode,
														Toast.LENGTH_LONG).show();
	            									}
	            								});
	            							}
	            						}
	            						catch(Exception ex)
	            						{
	            							mHandler.post(new Runnable()
	            							{
	            								@Override
	            								public void run()
	            								{
	            									Toast.makeText(main.this, ex.getMessage(),
	            									Toast.LENGTH_LONG).show();
	            								}
	            							});
	            						}
	            					}
	            				};
	            				Thread thread = new Thread(updateTask);
	            				thread.start();
	                            return true;    
	                        }
	                	});
            }
            mMenu.add(0, 6, 0, getString(R.string.sharesoftware)).setIcon(
                    android.R.drawable.ic_menu_share).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
                        @Override    
                        public boolean onMenuItemClick(MenuItem item) {
                        	// The share link is built from the SCID resource and passed with the
                        	// app name to ActionHandle.GetShareSoftDialog.
                        	String shareUrl = "http://app.appmaker.example/m/s"+getString(R.string.SCID)+".aspx";
                        	String appName = getString(R.string.app_name);
                        	ActionHandle.GetShareSoftDialog(main.this, appName, shareUrl);
                        	return true;
                        }
                	});
            // The about item is left out when SCID equals this one fixed value.
            if(!getString(R.string.SCID).equals("73837"))
            {
	            mMenu.add(0, 7, 0, getString(R.string.about)).setIcon(
	                    android.R.drawable.ic_menu_info_details).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
	                        @Override    
	                        public boolean onMenuItemClick(MenuItem item) {
	                        	String username = getSharedPreferences("login", Context.MODE_PRIVATE).getString("username", "");
								AlertDialog.Builder builder = new AlertDialog.Builder(main.this).setIcon(R.drawable.icon32x32).setTitle(R.string.about)
								.setMessage(getString(R.string.currentaccount)+"："+username+"\n"+
								getString(R.string.currentversion)+"："+getString(R.string.softversionshow)+"\n"+
								getString(R.string.publishedtime)+"："+getString(R.string.softupdatetime)+"\n"+
								getString(R.string.websiteaddress)+"："+getString(R.string.WebSite)+"\n"+
								getString(R.string.developby)+"："+getString(R.string.DevelopName)+"\n"+
								getString(R.string.copyrightby)+"："+getString(R.string.CopyRight))
								.setNegativeButton(R.string.ensure,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).setPositiveButton(R.string.accountmanagement,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(main.this,ManageAccountActivity.class);
										startActivityForResult(intent, REQUEST_LOGIN);
									}
								});
								builder.show();
	                            return true;    
	                        }
	                	});
            }
            mMenu.add(0, 8, 0, getString(R.string.tellus)).setIcon(
                    android.R.drawable.ic_menu_info_details).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
                        @Override    
                        public boolean onMenuItemClick(MenuItem item) {
                        	// Builds a synthetic ACTIONSHOW item, ActionID 700 with SourceID "3"
                        	// and a back button, and opens it through ActionHandle in the same way
                        	// as server-supplied items.
                        	ActionItem actionItem = new ActionItem();
                			actionItem.ActionID = 700;
                			actionItem.ActionName = getString(R.string.option);
                			actionItem.ZID = 0;
                			actionItem.ActionType = Model.ActionType.ACTIONSHOW;
                			actionItem.SourceID = "3";
                			actionItem.UIBack = true;
                			ActionHandle.GetOpenIntent(main.this,actionItem);
                        	return true;
                        }
                	});
    	}
    }
    void setUnLoggedMenu()
    {
		// Logged-out menu with three items. Login and registration both return under
		// REQUEST_LOGIN, and auto-registration runs AutoReg on this activity.
		if(mMenu!=null)
		{
			mMenu.removeGroup(0);
	        mMenu.add(0, 1, 0, getString(R.string.login)).setIcon(
	                android.R.drawable.ic_menu_upload).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
	                    @Override    
	                    public boolean onMenuItemClick(MenuItem item) {
	            	        Intent intent = new Intent();
	            	        intent.setClass(main.this, LoginActivity.class);
	            	        startActivityForResult(intent, REQUEST_LOGIN);
	                    	return true;
	                    }
	            	});
	        mMenu.add(0, 2, 0, getString(R.string.reg)).setIcon(
	                android.R.drawable.ic_menu_edit).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
	                    @Override    
	                    public boolean onMenuItemClick(MenuItem item) {
	            	        Intent intent = new Intent();
	            	        intent.setClass(main.this, RegActivity.class);
	            	        startActivityForResult(intent, REQUEST_LOGIN);
	                    	return true;
	                    }
	            	});
	        mMenu.add(0, 3, 0, getString(R.string.autoreg)).setIcon(
	                android.R.drawable.ic_menu_agenda).setOnMenuItemClickListener(new OnMenuItemClickListener() {    
	                    @Override    
	                    public boolean onMenuItemClick(MenuItem item) {
							new AutoReg(main.this).execute();
	                    	return true;
	                    }
	            	});
		}
    }
    /**
     * Registers an account through User.UserAutoReg off the main thread. An exception leaves
     * success false, and onPostExecute then does nothing. On success it stores the credentials,
     * switches to the logged-in menu and starts the push service. The context must be a main
     * instance because of the casts.
     */
    public static class AutoReg extends AsyncTask<Object, Object, Object> {
    	private Context context;
		Model.AutoRegStatusInfo userinfo;
		String ReturnCode;
		public AutoReg(Context c) {
			context = c;
		}
		private boolean success = false;
		@Override
		protected Object doInBackground(Object... params) {
			try {
				userinfo = User.UserAutoReg(context);
				success = userinfo.Status.Status;
				ReturnCode = userinfo.Status.ReturnCode;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return success;
		}
		@Override
		protected void onPostExecute(Object result) {
			if(success){
				URLParam.LoginStr = userinfo.LoginStr;
				String password = userinfo.PassWord;
				// An empty AutoReg resource means the user asked for registration, so the
				// generated username and password are shown once. When auto-registration runs
				// silently at start-up, no dialog appears.
				if(context.getString(R.string.AutoReg).equals(""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon32x32).setTitle(ReturnCode)
					.setMessage(context.getString(R.string.autoreg)+"：\n\n"+
					context.getString(R.string.username)+"："+userinfo.UserName+"\n"+context.getString(R.string.password)+"："+password+"\n\n"+context.getString(R.string.messagestring5));
					builder.show();
				}
				// The credentials go to the "login" preferences that loadContent reads on the next
				// start to skip registration.
				SharedPreferences shares = context.getSharedPreferences("login", Context.MODE_PRIVATE);
				SharedPreferences.Editor shareEditor = shares.edit();
				shareEditor.putString("loginstr", userinfo.LoginStr);
				shareEditor.putString("username", userinfo.UserName);
				shareEditor.putString("password", password);
				shareEditor.commit();
				loggedin = true;
				LogPrint.println("reg success");
				((main)context).setLoggedMenu();
				((main)context).StartService(context);
			}
			super.onPostExecute(result);
		}
    	
    }
    /**
     * Only loginstr is cleared. The stored username and password stay, and the about dialog still
     * reads the username.
     */
    public void logout()
    {
    	loggedin = false;
    	URLParam.LoginStr = "";
    	setUnLoggedMenu();
    	SharedPreferences shares = getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor shareEditor = shares.edit();
		shareEditor.putString("loginstr", "");
		shareEditor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	
        // REQUEST_LOGIN with RESULT_OK marks the user logged in and starts push when the
        // bgnotification preference allows it. That preference defaults to whether
        // BackgroundNotification is "1". RESULT_FIRST_USER switches back to the logged-out menu.
        // REQUEST_ZIDMANAGE with RESULT_OK shows the splash and reloads.
        switch (requestCode)
        {
	        case REQUEST_LOGIN:
	            {
	                if (resultCode == RESULT_OK)
	                {
	                	loggedin = true;
	                	setLoggedMenu();					
						SharedPreferences settingSharedPreference = getSharedPreferences("cn.ralrotra.client1063511_preferences", Context.MODE_PRIVATE);
						Boolean bgNotification = getString(R.string.BackgroundNotification).equals("1");
						if(loggedin&&settingSharedPreference.getBoolean("bgnotification", bgNotification))
						{
							LogPrint.println("start service------login");
							StartService(this);
						}
	                }else if(resultCode == RESULT_FIRST_USER){
	                	loggedin = false;
						setUnLoggedMenu();
						SharedPreferences settingSharedPreference = getSharedPreferences("cn.ralrotra.client1063511_preferences", Context.MODE_PRIVATE);
						Boolean bgNotification = getString(R.string.BackgroundNotification).equals("1");
						if(loggedin&&settingSharedPreference.getBoolean("bgnotification", bgNotification))
						{
							LogPrint.println("start service------first user");
							StartService(this);
						}
	                }
	            }
	        break;
	        case REQUEST_ZIDMANAGE:
	        {
	        	if (resultCode == RESULT_OK){
	        		loaded = false;
	        		findViewById(R.id.splash).setVisibility(View.VISIBLE);
	        		findViewById(R.id.footerList).setVisibility(View.GONE);
	        		findViewById(R.id.catall).setVisibility(View.GONE);
	        		LogPrint.println("loadContent Start 6");
					isLoading = true;
	        		new Thread(loadContent).start();  
	        	}
	        }
        	break;
        }
    }
   
    /**
     * Scans at most 20 running services for an exact class-name match. An empty list returns false
     * at once.
     */
    public static boolean isServiceRunning(Context mContext,String className) { 
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList 
                 = activityManager.getRunningServices(20); 
        if (!(serviceList.size()>0))
        { return false; }
        for (int i=0; i<serviceList.size(); i++)
        { 
            if (serviceList.get(i).service.getClassName().equals(className)==true)
            { isRunning = true;
            break; } }
        return isRunning;
    }
    /**
     * Set to true just before each load thread starts. It is cleared when a load fails, after the
     * render step, when a module page is added and in onPageFinished. The location callbacks read
     * it to avoid parallel loads.
     */
    private boolean isLoading = false;
    /**
     * Runs on a worker thread and must post every UI change. The order is login state, push
     * service, daily notice, list download, push-extra handling, web-mode redirect, icon maps, and
     * finally one posted render. A failure at any step posts a dialog offering retry or close.
     */
    private Runnable loadContent = new Runnable() {
		@Override
		public void run() {
			
			try {
				{
						LogPrint.d("ZhuiDebug", "StartUpMonitor:ReadyLoadContent_First");
						// The splash text goes through loadHandler because views may only be
						// changed on the main thread.
						loadHandler.post(new Runnable() {
							
							@Override
							public void run() {
								((TextView)findViewById(R.id.launchtxt)).setText(R.string.loadingstring1);									
							}
						});
						SharedPreferences shares = getSharedPreferences("login", Context.MODE_PRIVATE);
						String loginStr = shares.getString("loginstr", "");
						URLParam.LoginStr = loginStr;
						// There are four login cases. A stored loginstr while logged out marks the
						// user logged in and starts the push side. No loginstr with an empty
						// AutoReg resource asks the user to log in, register or auto-register. No
						// loginstr with a non-empty AutoReg resource auto-registers silently. A
						// stored loginstr while already logged in only starts the push side.
						if(!loginStr.equals("")&&!loggedin)
						{
							LogPrint.println("has reg");
							loggedin=true;
							URLParam.LoginStr = loginStr;
							StartService(main.this);
						}
						else if(loginStr.equals("")&&getString(R.string.AutoReg).equals("")){
						LogPrint.println("no reg,no reg");
						loadHandler.post(new Runnable() {
								
								@Override
								public void run() {
									new AlertDialog.Builder(main.this)
									.setIcon(R.drawable.icon32x32).setTitle(R.string.prompt)
									.setMessage(getString(R.string.FirstStr))
									.setPositiveButton(R.string.login,new DialogInterface.OnClickListener() {// 按钮的点击事件       
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
            	        	        	    intent.setClass(main.this, LoginActivity.class);
						            	    startActivityForResult(intent, REQUEST_LOGIN);
										}
                   		    	}).setNeutralButton(R.string.unautoreg,new DialogInterface.OnClickListener() {// 按钮的点击事件       
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
            	        	        	    intent.setClass(main.this, RegActivity.class);
						            	    startActivityForResult(intent, REQUEST_LOGIN);
										}
                   		    	}).setNegativeButton(R.string.autoreg,new DialogInterface.OnClickListener() {// 按钮的点击事件       
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new AutoReg(main.this).execute();
										}
                   		    	}).show();
								}
							});
						
						}else if(loginStr.equals("")&&!getString(R.string.AutoReg).equals("")){
							LogPrint.println("no reg,auto reg");
							// AutoReg is executed from a runnable posted to loadHandler, so the
							// AsyncTask is started on the main thread and not on this worker
							// thread.
							loadHandler.post(new Runnable() {
								@Override
								public void run() {
									LogPrint.d("ZhuiDebug", "StartUpMonitor:AutoReg_Start");
									new AutoReg(main.this).execute();
									LogPrint.d("ZhuiDebug", "StartUpMonitor:AutoReg_End");
								}
							});
						}else{
							LogPrint.println("has login");
							URLParam.LoginStr = loginStr;
							StartService(main.this);
						}
						Boolean BackgroundNotification;
						BackgroundNotification = settingSharedPreference.getBoolean("bgnotification", getString(R.string.BackgroundNotification).equals("1"));
						LogPrint.println("loggedin = "+loggedin);
						// Starts the push service for PushType "http" or "socket" when the user is
						// logged in and background notification is on. A service already listed as
						// running is skipped.
						if(loggedin&&BackgroundNotification){
							LogPrint.println("start service------run");
							if(getString(R.string.PushType).equals("http")&&!isServiceRunning(main.this,PUSH_SERVICE_HTTP))
								startService(new Intent(main.this, CheckNewService.class));
							if(getString(R.string.PushType).equals("socket")&&!isServiceRunning(main.this,PUSH_SERVICE_SOCKET))
								startService(new Intent(main.this, TuisongService.class));
						}
						LogPrint.d("ZhuiDebug", "StartUpMonitor:Notify_Start");
						// The notice check runs at most once per day. When the stored
						// NotifyLastCheckDate already equals today's "yyyy-MM-dd" string,
						// Utility.Notify is not called at all.
						String currdate = new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date());
						if (!shares.getString("NotifyLastCheckDate", "").equals(
								currdate)) {
							String lastNotifyId = shares.getString(
									"NotifyLastID", "");
							Model.NotifyInfo Notifys = Utility.Notify(main.this,
									lastNotifyId);
							// Only the first notice item is shown. NotifyLastID is saved only when
							// the positive button is pressed, so a notice dismissed with the
							// negative button can come back on a later day.
							if (Notifys.NotifyItems.size() > 0) {
								int i = 0;
								final String msg = Notifys.NotifyItems
										.get(i).NotifyTxt;
								final String DownURL = Notifys.NotifyItems
										.get(i).DownURL;
								final String LastID = String.valueOf(Notifys.NotifyItems
										.get(i).NotifyID);
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										String ensureText = getString(R.string.update);
										String notText = getString(R.string.later);
										// With no DownURL the notice offers nothing to download,
										// so the buttons read "do not remind" and "remind later"
										// instead of "update" and "later".
										if (DownURL.equals("")) {
											ensureText = getString(R.string.notremind);
											notText = getString(R.string.laterremind);
										}
										AlertDialog.Builder builder = new AlertDialog.Builder(
												main.this)
												.setIcon(R.drawable.icon32x32)
												.setTitle(R.string.notice)
												.setMessage(msg)
												.setPositiveButton(
														ensureText,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																SharedPreferences shares = getSharedPreferences("login", Context.MODE_PRIVATE);
																SharedPreferences.Editor shareEditor = shares.edit();
																shareEditor.putString("NotifyLastID", LastID);
																shareEditor.putString("NotifyLastCheckDate", currdate);
																shareEditor.commit();
																if (!DownURL
																		.equals("")) {
																	Intent intent = new Intent(
																			Intent.ACTION_VIEW,
																			Uri.parse(DownURL));
																	startActivity(intent);
																}
															}
														}).setNegativeButton(notText,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

															}
														});
										builder.show();
									}
								});
							}

						}
						// Today's date is stored whatever the user chooses, which is what limits
						// the check to once a day.
						SharedPreferences shares2 = getSharedPreferences("login", Context.MODE_PRIVATE);
						SharedPreferences.Editor shareEditor2 = shares2.edit();
						shareEditor2.putString(
								"NotifyLastCheckDate", currdate);
						shareEditor2.commit();
						try{
							LogPrint.d("ZhuiDebug", "StartUpMonitor:ReadyLoadContent_ZIDListStart");
							// Exceptions from here to the web-mode switch are caught just below.
							// They clear isLoading and offer retry or closing the activity.
							zidlist = Content.ZIDList(main.this, 0,
								Func.GetScreenWidth(main.this), false);
							// Push extras from the launching intent. Bundle.getInt returns 0 for a
							// missing key, so extras without push data give ZhuiType 0 and open
							// nothing.
							Bundle extras = getIntent().getExtras();
							if(extras!=null)
							{
								Tuisong tuisong = new Tuisong();
								tuisong.SCID = extras.getInt("SCID");
								tuisong.SoftID = extras.getInt("SoftID");
								tuisong.NewLastID = extras.getLong("NewLastID");
								tuisong.NewContent = extras.getString("NewContent");
								tuisong.ZhuiType = extras.getInt("ZhuiType");
								tuisong.ZhuiID = extras.getInt("ZhuiID");
								LogPrint.d("TuisongService", "tuisong = "+tuisong);
								if(tuisong!=null){
									LogPrint.d("TuisongService", "getTuisongMSG");
									// ZhuiType 1 resolves a single action item from ZhuiID.
									// ZhuiType 2 loads a channel's items, opens a group activity
									// with a new ZIDInfo holding those items and the name when
									// there is more than one, and opens a single item directly.
									if(tuisong.ZhuiType==1){
										final ActionItem ai = Content.PushID2ActionItem(main.this, true, tuisong.ZhuiID).ActionItem;
										if(ai!=null){
											loadHandler.post(new Runnable() {
												@Override
												public void run() {
													ActionHandle.GetOpenIntent(main.this,ai);
												}
											});
										}
									}
									else if(tuisong.ZhuiType==2){
										final ZIDInfo ais = Content.ZIDActionItems(main.this, tuisong.ZhuiID, true, false);
										if(ais!=null && ais.ActionItems!=null){
											if(ais.ActionItems.size()>0){
												loadHandler.post(new Runnable() {
													@Override
													public void run() {
														if(ais.ActionItems.size() > 1)
														{
															Intent intent = new Intent(main.this, ContentActivityGroup.class);
															ZIDInfo zidinfo = new ZIDInfo();
															zidinfo.ActionItems=ais.ActionItems;
															zidinfo.ZName=ais.ZName;
															intent.putExtra("zidinfo",zidinfo);
															startActivity(intent);
														}
														else if(ais.ActionItems.size() == 1){
															ActionHandle.GetOpenIntent(main.this,ais.ActionItems.get(0));
														}
													}
												});
											}
										}
									}
								}
							}
							// WebMode 1 hands over to HtmlModeActivity, and 2 to PhoneGap with the
							// page under the asset www folder. Both return at once, skipping the
							// render step here and leaving isLoading set.
							if(zidlist.webMode!=null){
								switch(zidlist.webMode.WebMode)
					        	{
					        		case 1:
					        		{
					        			Intent intent = new Intent(main.this, HtmlModeActivity.class);
						        		intent.putExtra("WebModeInfo", zidlist.webMode);
						        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        		startActivity(intent);
						        		return;
					        		}
					        		case 2:
					        		{
					        			Intent intent = new Intent(main.this, PhoneGap.class);
						        		intent.putExtra("WebModeInfo", zidlist.webMode);
					        			intent.putExtra("url", "file:///android_asset/www/"+zidlist.webMode.URI);
						        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        		startActivity(intent);
						        		return;
					        		}
					        	}
								
							}
							LogPrint.d("ZhuiDebug", "StartUpMonitor:ReadyLoadContent_ZIDListEnd");
						}catch(Exception ex)
				    	{
							isLoading = false;
				    		 ex.printStackTrace();
				    		loadHandler.post(new Runnable() {
				    			@Override
				    			public void run() {
				    				new AlertDialog.Builder(main.this)
				    				.setIcon(R.drawable.icon32x32).setTitle(R.string.prompt)
				    				.setMessage(ex.getMessage())
				    				.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {// 按钮的点击事件       
				    				@Override
				    				public void onClick(DialogInterface dialog, int which) {
				    					LogPrint.println("loadContent Start 4");
										isLoading = true;
				    					new Thread(loadContent).start();
				    				}
				    				}).setNegativeButton(R.string.closeapp,new DialogInterface.OnClickListener() {// 按钮的点击事件
				    					@Override
				    					public void onClick(DialogInterface dialog, int which) {
				    						finish();
				    					}
				    				}).show();
				    			}
				    			});
				    		return;
				    	}
						
						// The channel list goes into the static URLParam.ZIDInfos. addActionItems
						// also runs on this thread because it may download bar icons.
						URLParam.ZIDInfos = zidlist.ZIDInfos;
						addActionItems(zidlist);
						int DZMCount = zidlist.ZIDInfos.size();
						
						// Icon maps are built only for grid or list mode. HTML and module-page
						// modes do not use lstImageItem.
						if(zidlist.OrgHTML.equals("")&&zidlist.modulepage == null)
						{
							lstImageItem.clear();
							
							DisplayMetrics displayMetrics = new DisplayMetrics();
							main.this.getWindowManager().getDefaultDisplay()
							.getMetrics(displayMetrics);
						
							LogPrint.d("ZhuiDebug", "displaymetrics.density:"+displayMetrics.density);
							for (int i = 0; i < DZMCount; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								lstImageItem.add(map);
								final String title = zidlist.ZIDInfos.get(i).ZName;
								final String comment = zidlist.ZIDInfos.get(i).ZComment;
								
								// A bundled drawable named icon<ZID>_64x64 wins. Otherwise the
								// "{0}" in ZIMG is replaced by a size for the density: 0.75 gives
								// 48x48, 1 gives 64x64, 1.5 gives 96x96, 2 gives 128x128, and any
								// other density gives 64x64.
								int nIcon = Func.getDrawableID(main.this,
										"icon" + zidlist.ZIDInfos.get(i).ZID+"_64x64");
								if(nIcon==0)
								{
									String icon = zidlist.ZIDInfos.get(i).ZIMG;
									if(displayMetrics.density == 0.75){
										icon = icon.replace("{0}", "48x48");
									}else if(displayMetrics.density == 1){
										icon = icon.replace("{0}", "64x64");
									}else if(displayMetrics.density == 1.5){
										icon = icon.replace("{0}", "96x96");
									}else if(displayMetrics.density == 2){
										icon = icon.replace("{0}", "128x128");
									}else{
										icon = icon.replace("{0}", "64x64");
									}
								
									// The cache file name joins ImgVer with the MD5 of the final
									// URL. A new image version or another density therefore misses
									// the cache and downloads again.
									String filename = "ZHUI_ICONCACHE_"+zidlist.ZIDInfos.get(i).ImgVer+"_"+Func.EncodeMD5Hex(icon)+".png";
									if(getFileStreamPath(filename).exists())
									{
										LogPrint.d("ZhuiDebug",
												"StartUpMonitor:Icon_1_" + i);
										map.put("ItemImage", BitmapFactory.decodeFile(getFileStreamPath(filename).getAbsolutePath()));
										map.put("ItemText", title);
										map.put("ItemComment", comment);
										LogPrint.d("ZhuiDebug",
												"StartUpMonitor:Icon_2_" + i);
									}
									else
									{									
										loadHandler.post(new Runnable() {
											
											@Override
											public void run() {
												((TextView)findViewById(R.id.launchtxt)).setText(getString(R.string.loadicon)+"\""+title+"\"...");
											}
										});
										Bitmap bitmap;
										// A failed download or write is thrown to the outer catch,
										// which offers a retry. A retry runs the whole load again,
										// but icons already cached are read from disk.
										bitmap = WebIF.ImageShow(main.this, icon);
										map.put("ItemImage",bitmap);
										map.put("ItemText", title);
										map.put("ItemComment", comment);
										FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
										bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
										fos.close();
									}
								}else
								{
									map.put("ItemImage", BitmapFactory.decodeResource(main.this.getResources(), nIcon));
									map.put("ItemText", title);
									map.put("ItemComment", comment);
								}
							}
						}
						LogPrint.d("ZhuiDebug", "StartUpMonitor:Notify_End");
						LogPrint.d("ZhuiDebug", "StartUpMonitor:ContentLoad_Start");
						// All view work for this load happens in this one posted runnable. Grid or
						// list mode binds lstImageItem, using the grid when UIControl is 0. HTML
						// mode loads OrgHTML against the API base URL, and the splash clears in
						// onPageFinished. Module mode rebuilds the module page.
						loadHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Boolean NeedFindViewSplash = false;
								if(zidlist.OrgHTML.equals("")&&zidlist.modulepage == null)
								{
									if(zidlist.UIControl==0)//ZIDUI_Grid
									{
										SimpleAdapter saImageItems = new SimpleAdapter(main.this, lstImageItem,
											R.layout.griditem,
											new String[] {"ItemImage", "ItemText"},
											new int[] {R.id.ItemImage, R.id.ItemText});
										listview.setVisibility(View.GONE);
										gridview.setVisibility(View.VISIBLE);
										gridview.setAdapter(saImageItems);
							 			gridview.setOnItemClickListener(new ItemClickListener());
									}
									else// ZIDUI_List
									{
										SimpleAdapter saImageItems = new SimpleAdapter(main.this, lstImageItem,
												R.layout.mainlistitem,
												new String[] {"ItemImage", "ItemText", "ItemComment"},
												new int[] {R.id.listicon, R.id.title, R.id.summary});
										gridview.setVisibility(View.GONE);
										listview.setVisibility(View.VISIBLE);
										listview.setAdapter(saImageItems);
							 			listview.setOnItemClickListener(new ItemClickListener());
									}
								}
								else
								{
									((TextView)findViewById(R.id.launchtxt)).setText(R.string.loadingstring4);
									if(!zidlist.OrgHTML.equals(""))
									{
										NeedFindViewSplash = true;
								    	webView.loadDataWithBaseURL(URLParam.APIURL(main.this, ""), zidlist.OrgHTML, "text/html", "utf-8",
												"");
									}// 在OnFinish中，写当前窗口可见
									else
									{	
										{	
											if(zidlist.modulepage.BGColor != 0)
												scrollView.setBackgroundColor(zidlist.modulepage.BGColor);
											if(!(zidlist.modulepage.BGIMG==null||zidlist.modulepage.BGIMG.equals("")))
											{
												new Func.setViewBackgroundDrawable(main.this, scrollView, zidlist.modulepage.BGIMG).execute();
											}
											LogPrint.println("addModulePage           2");
											// Old module views are removed first, so a reload does
											// not stack a second page on the first.
											modulePageLayout.removeAllViews();
											if(modulePageLayout.addModules(zidlist.modulepage)){
												scrollView.setVisibility(View.VISIBLE);
												findViewById(R.id.splash).setVisibility(View.GONE);
												findViewById(R.id.logoview).setVisibility(View.GONE);
												findViewById(R.id.footerList).setVisibility(View.VISIBLE);
												findViewById(R.id.catall).setVisibility(View.VISIBLE);
												loaded = true;
												isLoading = false;
												
											}
											NeedFindViewSplash = true;
										}
									}
								}

								// The bar gets one column per entry. The width starting from
								// screen width divided by the count is then replaced by the fixed
								// rules: up to 320 gives 60, up to 480 gives (width - 40) / 4 (480
								// gives 110), and wider gives 120. With no entries the bar is
								// hidden.
								if (actionItems.size() > 0) {
									bottomgrid.setNumColumns(actionItems
											.size());
									int columnWidth = main.this.getWindowManager()
											.getDefaultDisplay().getWidth()
											/ actionItems.size();
									DisplayMetrics displayMetrics = new DisplayMetrics();
									main.this.getWindowManager().getDefaultDisplay()
											.getMetrics(displayMetrics);
									int ContentContainerWidth = displayMetrics.widthPixels - 40;
									
									if(displayMetrics.widthPixels<=320){
										columnWidth = 60;
									}else if(displayMetrics.widthPixels<=480){
										columnWidth = ContentContainerWidth/4;
									}else{
										columnWidth = 120;
									}
									bottomgrid.setColumnWidth(columnWidth);			
									SimpleAdapter saBottomItems = new SimpleAdapter(main.this, actionItems,
											R.layout.bottom_griditem_img,
											new String[] {"ItemImage", "ItemText", "ItemUnread"},
											new int[] {R.id.ItemImage, R.id.ItemText, R.id.itemWarnNum});
									bottomgrid.setAdapter(saBottomItems);
									bottomgrid
											.setOnItemClickListener(new ItemClickListener());
								} else {
									bottomgrid.setVisibility(View.GONE);
								}

								// Only grid and list mode hide the splash here. HTML mode leaves
								// it for onPageFinished, and module mode has already hidden it
								// when addModules succeeded.
								if(!NeedFindViewSplash){
									findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.mainbg);
									findViewById(R.id.splash).setVisibility(View.GONE);
									findViewById(R.id.footerList).setVisibility(View.VISIBLE);
									findViewById(R.id.catall).setVisibility(View.VISIBLE);
								}
								// These flags are set here even in HTML mode, before the page has
								// finished, so the options menu becomes available at once.
								loaded = true;
								isLoading = false;		
							}
						});
				}
			} catch (Exception e) {
				e.printStackTrace();
				isLoading = false;
				loadHandler.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				new AlertDialog.Builder(main.this)
	    				.setIcon(R.drawable.icon32x32).setTitle(R.string.prompt)
	    				.setMessage(e.getMessage())
	    				.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {// 按钮的点击事件       
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					LogPrint.println("loadContent Start 5");
							isLoading = true;
	    					new Thread(loadContent).start();
	    				}
	    				}).setNegativeButton(R.string.closeapp,new DialogInterface.OnClickListener() {// 按钮的点击事件
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						finish();
	    					}
	    				}).show();
	    			}
				});
				return;
			}
			LogPrint.d("ZhuiDebug", "StartUpMonitor:ContentLoad_End");
		}
	};	
    /**
     * Second handler bound to the main thread. loadContent and addActionItems use it for their UI
     * posts.
     */
    private Handler loadHandler = new Handler();
	/**
	 * Shared by the bottom bar and the channel grid or list. On the bar, the position equal to
	 * MenuActionItems.size() is the "more" entry and opens MoreURL as inner HTML. On the channel
	 * views, a position out of range is ignored. A channel with several actions opens
	 * ContentActivityGroup and a channel with exactly one opens it directly.
	 */
	class ItemClickListener implements OnItemClickListener{  
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
				if(parent == bottomgrid)
				{
					if(position == zidlist.MenuActionItems.size()){
		            	ActionItem actionItem = new ActionItem();						
						actionItem.ZID = 0;
						actionItem.ActionType = Model.ActionType.INNERHTML;
						actionItem.UIBack = true;
						actionItem.SourceID = zidlist.MoreURL;
						ActionHandle.GetOpenIntent(main.this,actionItem);
					}else{
						ActionHandle.GetOpenIntent(main.this,zidlist.MenuActionItems.get(position));
					}
				}else{
					if(zidlist.ZIDInfos.size()>position){
						if(zidlist.ZIDInfos.get(position).ActionItems.size()>1)                				
						{
							Intent intent = new Intent(main.this, ContentActivityGroup.class);
							intent.putExtra("zidinfo", zidlist.ZIDInfos.get(position));
							startActivity(intent);
						}
						else if(zidlist.ZIDInfos.get(position).ActionItems.size()==1)
							ActionHandle.GetOpenIntent(main.this, zidlist.ZIDInfos.get(position).ActionItems.get(0));
					}
				}
			}  
	} 
	
	/**
	 * Runs on its own thread because Content.SendToken uses the network. If an exception is
	 * thrown, haveSend and TSID are reset, so the next call sends the token again.
	 */
	public void StartService(final Context mContext)
	{
		new Thread(new Runnable()
		{
    		@Override
			public void run() {
    			try
    			{
    				LogPrint.println("mSPUtil.getBoolean(haveSend) = "+mSPUtil.getBoolean("haveSend"));
					LogPrint.println("mSPUtil.getString(TSID) = "+mSPUtil.getString("TSID"));
					LogPrint.println("TSID = "+TSID);
					// This check covers only the socket token block that follows. The token is
					// sent when it has never been sent or TSID has changed since. The
					// service-start lines below run on every call, whatever the check decides.
					if(!mSPUtil.getBoolean("haveSend")||
						!mSPUtil.getString("TSID").equals(TSID))		
						if(mContext.getString(R.string.PushType).equals("socket")){
							LogPrint.println("sendToken");
						Content.SendToken(mContext, TSID);
						mSPUtil.setString("TSID", TSID);
						mSPUtil.setBoolean("haveSend", true);
						}
						if(mContext.getString(R.string.PushType).equals("http")&&!isServiceRunning(mContext,PUSH_SERVICE_HTTP))
							mContext.startService(new Intent(mContext, CheckNewService.class));
						if(mContext.getString(R.string.PushType).equals("socket")&&!isServiceRunning(mContext,PUSH_SERVICE_SOCKET))
							mContext.startService(new Intent(mContext, TuisongService.class));
    			}catch(Exception ex){
    				ex.printStackTrace();
    				mSPUtil.setString("TSID", "");
    				mSPUtil.setBoolean("haveSend", false);
    			}
			}			
		}).start();
	}
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back first walks the WebView history. With no history left it asks for confirmation.
        // Confirming exits through MyApplication and then System.exit, and cancelling leaves
        // everything as it is.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            if (webView.canGoBack()) { 
                webView.goBack(); 
                return true; 
            } else {
            	AlertDialog.Builder builder = new AlertDialog.Builder(main.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt).setMessage(R.string.warnstring5)
					.setPositiveButton(R.string.ensure,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							setResult(RESULT_OK);
							MyApplication.mApp.exit();
							System.exit(0);
						}
					}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							setResult(RESULT_CANCELED);
						}
					});
				builder.show();
				return false;
        	}        	
    	}
        return super.onKeyDown(keyCode, event);         
    } 
    /**
     * Builds actionItems from MenuActionItems. "32x32" in each icon URL is swapped for a size by
     * density: 0.75 gives 48x48, 1 gives 64x64, 1.5 gives 96x96, 2 gives 128x128, and any other
     * density gives 64x64. The icon comes from the cache or is downloaded and saved as PNG.
     * Exceptions are caught per item, so a failed item stays as an empty or partial map.
     */
    void addActionItems(ZIDList zidlist)
	{
    	int actionItemSize = zidlist.MenuActionItems.size();
		actionItems.clear();
		for(int i=0;i<actionItemSize;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				actionItems.add(map);
				String title = zidlist.MenuActionItems.get(i).ActionName;
				String comment = zidlist.MenuActionItems.get(i).Description;
				String Unread = ""+zidlist.MenuActionItems.get(i).UnReadCount;
				
				DisplayMetrics displayMetrics = new DisplayMetrics();
				main.this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
				
				String icon = zidlist.MenuActionItems.get(i).IMG;
				
				if(displayMetrics.density == 0.75){
					icon = icon.replace("32x32", "48x48");
				}else if(displayMetrics.density == 1){
					icon = icon.replace("32x32", "64x64");
				}else if(displayMetrics.density == 1.5){
					icon = icon.replace("32x32", "96x96");
				}else if(displayMetrics.density == 2){
					icon = icon.replace("32x32", "128x128");
				}else{
					icon = icon.replace("32x32", "64x64");
				}
				
				// Unlike the channel icons, this cache name has no image version. Only the MD5 of
				// the final URL separates the files.
				String filename = "ZHUI_ICONCACHE_"+Func.EncodeMD5Hex(icon)+".png";
				if(getFileStreamPath(filename).exists())
				{
					try{
						map.put("ItemImage", BitmapFactory
						.decodeFile(getFileStreamPath(filename).getAbsolutePath()));
						map.put("ItemText", title);
						map.put("ItemComment",comment);
						map.put("ItemUnread",Unread);
						
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
					try
					{
						Bitmap bitmap;
						bitmap = WebIF.ImageShow(this, icon);
						map.put("ItemImage",bitmap);
						map.put("ItemText", title);
						map.put("ItemComment",comment);
						map.put("ItemUnread",Unread);
						FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.close();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			// The "more" entry is added only when it is not hidden and at least one menu item
			// exists. With no items the footer is hidden, posted to the main thread because this
			// method runs on the loader thread.
			if(!zidlist.HideMore&&zidlist.MenuActionItems.size()>0){
				HashMap<String, Object> map = new HashMap<String, Object>();
				actionItems.add(map);
				map.put("ItemImage", ((BitmapDrawable) getResources()
				.getDrawable(R.drawable.main_icon_more)).getBitmap());
				map.put("ItemText", getString(R.string.morechannels));
				map.put("ItemComment", "");
			}else if(zidlist.MenuActionItems.size()==0){
				loadHandler.post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.footerList).setVisibility(View.GONE);
					}
				});
			}
	}
    @Override
	protected void onDestroy() {
	    // Only when this activity is the root of its task are the MobileProbe exit hook called and
	    // the whole process killed.
	    super.onDestroy();
	    if(isTaskRoot()){ 
	    	MobileProbe.onExit(this);
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    }
	}
}

/*
 * Shows a web page inside the app with a bottom bar of five cells for back, forward, refresh, an
 * empty slot and a menu. The page URL comes from the launching intent's "SourceID" extra and is
 * loaded once at the end of onCreate, with network images blocked until the first page finishes. A
 * WebViewClient sets the window title and records visited URLs in historyback, and it routes link
 * clicks through WebActionHandle. Pages can also drive the activity through a JavaScript object
 * named "zhuievent" whose numeric codes close the screen, reload it or return to main. Analytics
 * sessions start in onResume and stop in onPause.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class WebActivity extends Activity{
	/**
	 * Only ZID, ActionID, SourceID, ActionParam, innerGroup and innerBasicTitle are filled from
	 * the intent; the rest start at these defaults.
	 */
	String NavID = "";
	String Refresh = "";
	String SourceID = "";
	int ZID = 0;
	int ActionID = 0 ;
	String ActionParam = "";
	String OrgTitle = "";
	/**
	 * Created on the UI thread, so the Runnables posted to it run there.
	 */
	Handler mHandler = new Handler();
	
	int CurrentPage = 1;
	boolean loading = false;
	
	AlertDialog dialog;
	
	//根据传入参数类型，是否是页面组，如果是页面组，页面组内部的页面跳转，在用户应用头标题部分不修改
	boolean innerGroup = false;
	//对于页面组的情况，修改标题时，在innerBasicTitle基础标题后加"-标题"
	String innerBasicTitle = "";
	
	private ImageView goback;
	private ImageView menu;

	/**
	 * Receives each URL the WebView reports as visited, except jump pages under the API URL.
	 */
	Stack<BrowserHistoryItem> historyback = new Stack<BrowserHistoryItem>();
	Stack<BrowserHistoryItem> historyforward = new Stack<BrowserHistoryItem>();
	String url;
	WebView webView;
	String webUrl;
	
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	
	private LinearLayout footerList;
	
	QuickAction quickAction;

	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	GridView gridview;

	StringBuilder webcontent = new StringBuilder();
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(getString(R.string.AnalyticsType).equals("2")){//量子
        	//注册Activity到Application
        	MyApplication.mApp.addActivity(this);
        }
        
        MyApplication.mApp.addActivity(this); 
        NavID = "";
        
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
      
        setContentView(R.layout.htmlshow);
        setTitle(R.string.loadcontent);
        //----------------------------------------------
        ZID = this.getIntent().getExtras().getInt("ZID");
        ActionID = this.getIntent().getExtras().getInt("ActionID");
        SourceID = this.getIntent().getExtras().getString("SourceID");
        ActionParam= this.getIntent().getExtras().getString("ActionParam");
        innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
        innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");
        // Normalised so the equals("") checks in onPageFinished never meet a null.
        if(innerBasicTitle==null) innerBasicTitle = "";
	  		  		  	   		  	  		  		
    	// SourceID is the address loaded by webView.loadUrl at the end of onCreate.
    	url = SourceID;

        this.getResources().getDisplayMetrics();
 		
        //------------------------------------------------------------------------------------------
        goback = (ImageView)findViewById(R.id.goback);
        menu = (ImageView)findViewById(R.id.menu);
        goback.setVisibility(View.GONE);
		menu.setVisibility(View.GONE);
		
		footerList = (LinearLayout)findViewById(R.id.footerList);
		footerList.setVisibility(View.VISIBLE);
		
		quickAction = new QuickAction(this);
		
		gridview = (GridView)findViewById(R.id.BottomBar);
		// Five columns so the five entries below fill a single row.
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);

		// Clearing keeps the list at exactly five entries, which the click positions and the
		// hide-slot check rely on.
		btnImageItem.clear();
		
		// The order of these maps fixes the cell positions: 0 back, 1 forward, 2 refresh, 3 empty
		// slot, 4 more.
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
		map.put("ItemText", "");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
		map2.put("ItemText", "");
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_refresh)).getBitmap());
		map3.put("ItemText", "");
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		btnImageItem.add(map4);
		// The null image leaves cell 3 blank; the hierarchy listener then hides it.
		map4.put("ItemImage", null);
		map4.put("ItemText", "");
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		btnImageItem.add(map5);
		map5.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
		map5.put("ItemText", "");
		
		// SimpleAdapter binds each map's "ItemImage" and "ItemText" values to the views with ids
		// ItemImage and ItemText in bottom_griditem_img.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				btnImageItem, 
				R.layout.bottom_griditem_img, 
				new String[] {"ItemImage","ItemText"}, 
				new int[] {R.id.ItemImage,R.id.ItemText});
		gridview.setAdapter(saImageItems);

		
		gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
				// 隐藏第四个空位按钮
				if(gridview.getChildCount()==5)
				{
					gridview.getChildAt(3).setVisibility(View.GONE);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}
			
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Back walks the WebView's own history first and closes the activity only when
				// there is nothing left to go back to.
				if(position == 0){
					if(webView.canGoBack()){
						webView.goBack();
					}else{
						finish();
					}
					return;
				}
				
				if(position == 1){
					webView.goForward();
					return;
				}
				
				if(position == 2){
					webView.reload();
					return;
				}
				
				// The hidden placeholder cell deliberately does nothing.
				if(position == 3){
					return;
				}
				
				if(position == 4){
					
					// The menu pops up anchored to the tapped grid cell.
					quickAction.show(view);					

					return;
				}
				
			}
			
		});
		
		// The tag strings set on these items are what the click listener below compares against,
		// so they must stay in step.
		QuickActionItem refreshItem  = new QuickActionItem();
		refreshItem.setTitle(getString(R.string.refresh));
		refreshItem.setTag("refresh");
		refreshItem.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
		quickAction.addActionItem(refreshItem);
		
		QuickActionItem OpenInBroswer = new QuickActionItem();
		OpenInBroswer.setTitle(getString(R.string.openbrowser));
		OpenInBroswer.setTag("openbrowser");
		OpenInBroswer.setIcon(getResources().getDrawable(R.drawable.button_icon_view));
		quickAction.addActionItem(OpenInBroswer);

		
		QuickActionItem homeItem  = new QuickActionItem();
		homeItem.setTitle(getString(R.string.backhome));
		homeItem.setTag("backhome");
		homeItem.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
		quickAction.addActionItem(homeItem);
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			

			@Override
			public void onItemClick(int pos) {
					// The tag is read from the item at the clicked position, so the menu order
					// does not matter.
					String tag = quickAction.getActionItem(pos).getTag();
					
					if(tag.equals("backhome"))
					{
						//反向返回到MAIN
						Intent intent = new Intent(WebActivity.this, main.class);
						// CLEAR_TOP plus SINGLE_TOP returns to an existing main instance and
						// finishes the activities above it, instead of stacking a new main.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
						startActivity(intent);
					}
			    	else if(tag.equals("openbrowser"))
			    	{
			    	     Intent intent = new Intent(Intent.ACTION_VIEW);
			    	     // Hands the current page URL to whatever app handles ACTION_VIEW, usually
			    	     // the system browser.
			    	     intent.setData(Uri.parse(webView.getUrl()));
			    	     startActivity(intent);
			    	}
			    	else if(tag.equals("refresh"))
			    	{
						webView.reload();
			    	}
			}
		});	
		
    	webView=(WebView) findViewById(R.id.contentwebview);    	    	
  	  	  	  	
        //-----
    	webView.getSettings().setJavaScriptEnabled(true);
    	// Form data and passwords are not stored by the WebView.
    	webView.getSettings().setSaveFormData(false);
    	webView.getSettings().setSavePassword(false);
    	
    	webView.getSettings().setSupportZoom(false);
    	webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	webView.requestFocus(View.FOCUS_DOWN);
    	webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true); 
		
				
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
				                    AlertDialog.Builder b = new AlertDialog.Builder(WebActivity.this).setTitle(R.string.prompt)  
				                                                                 .setMessage(message)  
				                                                                 .setPositiveButton(R.string.ensure,new DialogInterface.OnClickListener() {  
				                                          
								            public void onClick(DialogInterface dialog, int which) {
								                   result.confirm();  
								            }								
				                                                                 }); 
				                    b.setCancelable(false);  
				                    b.create();  
				                    b.show();
				                  
				                    return true;  
			  }
			
		});	
		
		webView.setOnTouchListener(new View.OnTouchListener() {  
			
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	  // ACTION_DOWN has no break and falls through to the ACTION_UP check; returning
            	  // false lets the WebView still handle the touch itself.
            	  switch (event.getAction()) {  
                  case MotionEvent.ACTION_DOWN:  //在触摸屏幕时向网页设置焦点  
                      if (!v.hasFocus()) {  
                             v.requestFocus();  
                        }  
                  case MotionEvent.ACTION_UP:  
                      if (!v.hasFocus()) {  
                              v.requestFocus();  
                      }                    
                       break;  
                  }               
           		  return false; 
            }
        });
				
		webView.setDownloadListener(new DownloadListener(){

			@Override
			public void onDownloadStart(final String url, String agent,
					String contentDisposition, String mimetype, long size) {
				// Downloads are never fetched in place: after confirmation the URL goes to an
				// ACTION_VIEW intent, and Cancel just dismisses.
				new AlertDialog.Builder(WebActivity.this) 
					.setIcon(R.drawable.icon32x32) 
					.setTitle(R.string.prompt) 
					.setMessage(R.string.warnstring3) 
					.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int i){
						Intent intent = new Intent(Intent.ACTION_VIEW);
    	    			intent.setData(Uri.parse(url));
    	    			startActivity(intent);
	}
	} ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
	public void onClick(DialogInterface dialog, int i) {
	} 
	} ).show(); 
				
			}
			
		});		
        //----- 
		
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Page scripts call zhuievent.webevent(n); codes 0, 3, 5 and any unlisted value do
		// nothing.
		webView.addJavascriptInterface(new Object(){

			public void webevent(int value)
			{
				switch(value)
				{
				case 0:
					break;
				case 1:
					WebActivity.this.finish();
					break;
				case 2:
					// Bridge calls arrive off the UI thread, so the reload is posted to mHandler
					// rather than run directly.
					mHandler.post(new Runnable() {
						public void run() {
							webView.reload();
						}
					});
					break;
				case 3:
					break;
				case 5:
					break;
				case 6:
					// Result code 2 tells the caller this screen was closed by the page.
					setResult(2);
					finish();
					break;
				case 7://主页
					Intent intent = new Intent(WebActivity.this, main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					break;
				case 8:
					//反向返回到MAIN,并且Reload
					Intent intent8 = new Intent(WebActivity.this, main.class);
					intent8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent8.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					// The RELOAD extra asks main to refresh when it is brought back to front.
					intent8.putExtra("RELOAD", true);
					startActivity(intent8);
					break;
				}
			}
		}, "zhuievent");
		
		webView.setWebChromeClient(new MyWebChromeClient());
		
		webView.setWebViewClient(new WebViewClient(){	
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					final String description, String failingUrl) {
				// The toast is posted through mHandler so it is shown from the UI thread, as
				// "wrong-text: description".
				mHandler.post(new Runnable() {
				

				@Override
				public void run() {
					Toast.makeText(WebActivity.this, getString(R.string.wrong) +": " + description, Toast.LENGTH_LONG).show();
				}
				
			});
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Pages with certificate errors are not loaded; the request is cancelled.
				handler.cancel() ;
			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				// 跳转页面不记入历史
				if(url.indexOf("Jump.aspx?")>-1 && url.startsWith(URLParam.APIURL(view.getContext(),"")))
				{
																
				}else
				{
					historyback.push(new BrowserHistoryItem(url, false, true));
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Undoes the image blocking set before the first load, so images arrive after the
				// page text.
				view.getSettings().setBlockNetworkImage(false);			
				
				//--------------------
				WebActivity.this.findViewById(R.id.listHeader).setVisibility(View.GONE);
				//---------------------------
				String title = view.getTitle() != null ? view.getTitle() : getString(R.string.app_name);
				if(innerGroup)
				{				
				// Inside a page group the host activity's title is set; if getParent() is null or
				// fails, the catch sets this activity's own title instead. Example:
				// innerBasicTitle "News" and page title "Today" give "News-Today".
				try{	
				if(!innerBasicTitle.equals(""))
					WebActivity.this.getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + title));
				else
					WebActivity.this.getParent().setTitle(Html.fromHtml(title));		
				}catch(Exception e)
				{
					if(!innerBasicTitle.equals(""))
						WebActivity.this.setTitle(Html.fromHtml(innerBasicTitle + "-" + title));
					else
						WebActivity.this.setTitle(Html.fromHtml(title));		
				}
				}else
				{
					// Outside a group the page title is used alone, parsed as HTML so entities
					// display correctly.
					if (view.getTitle() != null)
					{
						WebActivity.this.setTitle(Html.fromHtml(view.getTitle()));
					}
					else
					{
						WebActivity.this.setTitle(R.string.app_name);
					}
				}
				// Kept so onResume can rebuild the parent title when the user returns.
				OrgTitle = view.getTitle();
				// Flushes cookies set by the page to persistent storage.
				CookieSyncManager.getInstance().sync();

				new Func.SendNetCallBack(WebActivity.this,url,0).execute();
				super.onPageFinished(view, url);
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// WebActionHandle.WebLinkAction classifies the URL; an ordinary URL returns false
				// so the WebView loads it in place.
				WebActionHandle.WebActionInfo action_info = WebActionHandle.WebLinkAction(WebActivity.this, url);
				if(action_info.IsOrgURL)
				{
					super.shouldOverrideUrlLoading(view, url);
					return false;
				}
				if(action_info.webActionType ==WebActionHandle.WebActionType.ACTIONGROUP)
				{
					//----获得动作参数，调用动作
					String PlusParam = action_info.PlusParam;
					// PlusParam must be an integer string, or parseInt throws; the value is
					// re-dispatched as an "actionitems:N" link.
					WebActionHandle.WebLinkAction(WebActivity.this, "actionitems:"+Integer.parseInt(PlusParam));
					return true;
				}
				

				// Any other action type is left to what WebLinkAction already did, and the WebView
				// does not load the URL.
				return true;
			}
			
		});
		
		//---------------------先不加载图片，页面载入完成后再加载
		webView.getSettings().setBlockNetworkImage(true);
		
		
		// Starts the load of the initial URL.
		webView.loadUrl(url);
		
		
		LogPrint.d("CheckNewService",url);
	//------------------------------------------------------------------------------------------
	
     
   }
    
    /**
     * Alert dialogs from pages show a single Close button and cannot be dismissed by the back key,
     * so result.confirm() always runs before the script continues.
     */
    public class MyWebChromeClient extends WebChromeClient  
	{
	    @Override  
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
        {                    
	     AlertDialog.Builder b = new AlertDialog.Builder(WebActivity.this).setTitle(R.string.prompt)  
	                                                       .setMessage(message)  
	                                                       .setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {  
	                                
			            public void onClick(DialogInterface dialog, int which) {
			            	result.confirm();
			            }								
	                                                       }); 
	     b.setCancelable(false);  
	     b.create();  
	     b.show();
	                 
	     return true;  
        }
	    		
	}
   
   
   @Override
	protected void onPause() {
		super.onPause();
		// AnalyticsType "1" and "2" select one of two analytics libraries; any other value records
		// nothing.
		if(getString(R.string.AnalyticsType).equals("1")){
	    	NdAnalytics.onStopSession(this);
	    }
	    else if(getString(R.string.AnalyticsType).equals("2")){
	    	MobileProbe.onPause(this);
	    }
	}
	  
	@Override  
	public void onConfigurationChanged(Configuration newConfig) { 
	   super.onConfigurationChanged(newConfig); 
	   
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
		       
	   }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
		       
	   } 
	}	

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			if(getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStartSession(this);
			  }
			  else if(getString(R.string.AnalyticsType).equals("2")){ //如果量子库
				  MobileProbe.onResume(this);
			  }
			  
			  //--------------------
				this.getParent().setTitle(Html.fromHtml(getString(R.string.app_name)+"-"+OrgTitle));			
			}catch(Exception e)
			{
				
			}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Back steps through WebView history while there is any; only then does the default
		// handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event); 
		}

		return flag;
	}
    
}

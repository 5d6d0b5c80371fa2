/*
 * Shows one paged list of content items as a grid of image cells, loaded on a background thread
 * and extended page by page as the user scrolls to the end. onCreate reads the ActionItem and
 * flags from the launching intent, builds a five-slot bottom bar and starts the first load. The
 * loadContent runnable calls Content.List for CurrentPage, then posts to the UI thread to merge
 * the result into citems or litems, choose or refresh CItemAdapter or LItemAdapter, set titles and
 * rebuild the QuickAction menu. Shared fields such as CurrentPage, loading, _ClearLB and ai steer
 * each load, so callers set them before starting the runnable. Tapping an LItem cell, the back
 * slot, the refresh action and result code 2 from a child all reset to page 1 and reload.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Model.ActionItem;
import cn.ralrotra.client1063511.api.Model.CItem;
import cn.ralrotra.client1063511.api.Model.LItem;
import cn.ralrotra.client1063511.api.Model.ListInfo;
import cn.ralrotra.client1063511.api.Model.StatusInfo;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.component.MyGridImageTextItem;
import cn.ralrotra.client1063511.component.MyGridImageView;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * State in this activity is read and written both on the UI thread and inside the worker threads
 * that run loadContent. What the next load fetches depends on CurrentPage, _ClearLB and ai holding
 * the right values before the thread starts.
 */
@SuppressWarnings("unchecked")
public class CListGridImgTxtActivity extends Activity {
    Context context;
    ProgressDialog progressDialog;
    GridView listgridView;
    TextView titleText;
    LinearLayout moreLayout;
    TextView moreTextview;
    /**
     * Request descriptor taken from the launching intent. Drill-down taps and the back slot
     * overwrite its ActionParam, so the next loadContent call fetches a different list with the
     * same descriptor.
     */
    ActionItem ai;
    /**
     * Five-slot bottom bar. Slot 0 closes the screen, 1 goes back one level, 2 opens the first
     * page action, 3 does nothing and 4 shows the QuickAction menu or goes home.
     */
    GridView gridview;
    /**
     * Popup menu that each successful load rebuilds: the page's own action items come first, then
     * refresh, share and backhome.
     */
    QuickAction quickAction;
	/**
	 * Result of the latest Content.List call, replaced as a whole by each load. The bar's back
	 * slot later reads its BackParam and HasBack.
	 */
	ListInfo listInfo = new ListInfo();
	/**
	 * True while a load thread is running. The scroll listener and ReloadAll do not start another
	 * load while it is set.
	 */
	boolean loading = false;
	/**
	 * One-based page counter. After each successful load it and TotalPage are overwritten from
	 * listInfo.CurrentPageInfo.
	 */
	int CurrentPage = 1;
	int TotalPage = 1;
	/**
	 * Items gathered across pages. An adapter's mData refers to this same list, so adding to it
	 * and calling notifyDataSetChanged shows the new page.
	 */
	private ArrayList<CItem> citems = new ArrayList<CItem>();
	private ArrayList<LItem> litems = new ArrayList<LItem>();
	/**
	 * Decides whether bar slot 1, back one level, is shown after a load. Drilling into an LItem
	 * sets it; it is cleared when the back target reports no further back step.
	 */
	private boolean _HasBack = false;
	/**
	 * When true, the next successful load empties citems and litems before adding, so the page
	 * replaces the list instead of extending it.
	 */
	private boolean _ClearLB = false;
	/**
	 * Set when the screen is hosted in a parent activity. Titles then go to getParent(), prefixed
	 * with innerBasicTitle when that is non-empty.
	 */
	boolean innerGroup = false;
	String innerBasicTitle ="";
	/**
	 * Last listInfo.Title. onResume reapplies it and the share action passes it on.
	 */
	String OrgTitle ="";
	/**
	 * From the intent; when true the footer list is hidden.
	 */
	boolean innerMode = false;
	/**
	 * Grayscale copy of the app icon, passed as the placeholder to every image download.
	 */
	private Bitmap graybmp;
	private ImageDownloaderTask imageDownload;
	/**
	 * Cell width in pixels. onCreate recomputes it as half of the screen width less 40, so 140
	 * only holds until then.
	 */
	int LimitWidth = 140;
	/**
	 * The page's actions from the last load. Bar slot 2 and QuickAction positions below its size
	 * map onto its entries.
	 */
	ArrayList<ActionItem> WActionItems = new ArrayList<ActionItem>();
	/**
	 * Data rows for the bottom bar's SimpleAdapter, one map per slot in slot order.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Passed to Content.List on the next load and cleared right after. Only ReloadAll sets it.
	 */
	boolean forceRefresh = false;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AnalyticsType resource picks the analytics library: "2" routes lifecycle calls to
        // MobileProbe, and "1" routes to NdAnalytics in onResume and onPause.
        String analyticsType = getString(R.string.AnalyticsType);
        if(analyticsType.equals("2")){
			MobileProbe.onCreate(this);
		}
        // Registers this screen in MyApplication.mApp's activity list.
        MyApplication.mApp.addActivity(this);
		try
		{
			// If URLParam.ZIDInfos is still null, it is filled from Content.ZIDList with the
			// screen width, and LoginStr is restored from the "login" preferences. Any exception
			// is swallowed so the screen still opens.
			if(URLParam.ZIDInfos == null)
			{
				URLParam.ZIDInfos = Content.ZIDList(this, 0, Func.GetScreenWidth(this), false).ZIDInfos;
				SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
				URLParam.LoginStr = prefs.getString("loginstr", "");
			}
		}
		catch(Exception e){}
        // requestFeature has to run before setContentView; Android throws if a window feature is
        // requested after content is set.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.uigridtxt);
		imageDownload = new ImageDownloaderTask(this);
		// Resets CheckAlarmReceiver.ShowCount to zero whenever this screen opens.
		CheckAlarmReceiver.ShowCount = 0;
		Drawable icon = this.getResources().getDrawable(R.drawable.icon); 
		graybmp = Func.toGrayscale(Func.drawableToBitmap(icon));
        listgridView = (GridView) findViewById(R.id.gridcdatalist);
        titleText = (TextView) findViewById(R.id.catatitle);
        moreTextview = (TextView) findViewById(R.id.MoreTextView);
        moreLayout = (LinearLayout) findViewById(R.id.MoreLayout);
        Intent intent = getIntent();
	     ai = (ActionItem) intent.getSerializableExtra("ActionItem");
	     // getExtras() must be non-null here, so launchers have to pass extras. getBoolean yields
	     // false for a missing key, so innerMode and innerGroup default to off.
	     innerMode = intent.getExtras().getBoolean("innerMode");
	     if(innerMode){ 
	    		findViewById(R.id.footerList).setVisibility(View.GONE);	    		
	     }   
	     innerGroup = intent.getExtras().getBoolean("innerGroup");
	     innerBasicTitle = intent.getExtras().getString("innerBasicTitle");
	     if (innerBasicTitle == null)
	    	 innerBasicTitle = "";
	     DisplayMetrics metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics); 
         // Two cells per row: a 480-pixel-wide screen gives (480 - 40) / 2 = 220. A zero
         // difference falls back to 280, which gives 140.
         int tempwidth = metrics.widthPixels - 40;
         if(tempwidth == 0)
        	 tempwidth = 280;
         LimitWidth = tempwidth/2;
         gridview = (GridView) findViewById(R.id.BottomBar);
         quickAction = new QuickAction(this);
         gridview.setNumColumns(5); 
         gridview.setColumnWidth(40); 
		 
         // Adds five maps in slot order: back, browser-back, page action, browser-forward and
         // more. Each map is added before it is filled, which works because the list holds the map
         // reference. Empty texts keep the labels blank.
         btnImageItem.clear();
         HashMap<String, Object> map;
         map = new HashMap<String, Object>();
         btnImageItem.add(map);
		 map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		 map.put("ItemText", "");  
		 map = new HashMap<String, Object>();
         btnImageItem.add(map);
		 map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
		 map.put("ItemText", "");  
		 map = new HashMap<String, Object>();	
		 btnImageItem.add(map);
		 map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
		 map.put("ItemText","");
	     map = new HashMap<String, Object>();
         btnImageItem.add(map);
		 map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
		 map.put("ItemText", "");
         map = new HashMap<String, Object>();
         btnImageItem.add(map);
		 map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
		 map.put("ItemText", "");
         // Binds each map's ItemImage bitmap and ItemText to the matching views of
         // bottom_griditem_img.
         SimpleAdapter sa = new SimpleAdapter(this,
                 btnImageItem, R.layout.bottom_griditem_img, new String[] { "ItemImage", "ItemText"},
                 new int[] { R.id.ItemImage, R.id.ItemText });
         gridview.setAdapter(sa);
         // Once all five slot views exist, slots 1 to 4 are hidden and only close remains.
         // loadContent later shows slots 2 and 4, and slot 1 when _HasBack is set, through
         // getChildAt.
         gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener(){
        	    @Override
				public void onChildViewAdded(View parent, View child) {
					if(gridview.getChildCount()==5)
					{
		    			gridview.getChildAt(1).setVisibility(View.GONE);
		    			gridview.getChildAt(2).setVisibility(View.GONE);
		    			gridview.getChildAt(3).setVisibility(View.GONE);
		    			gridview.getChildAt(4).setVisibility(View.GONE);
					}
				}
				@Override
				public void onChildViewRemoved(View parent, View child) {
				}
        	}); 		 		 
         listgridView.setOnScrollListener(new OnScrollListener() {
 			@Override
 			public void onScrollStateChanged(AbsListView view, int scrollState) {
 			}
             // First-visible index of the last end-of-list event, so one scroll position triggers
             // at most one page request.
             private int priorFirst = -1;
 			@Override
 			public void onScroll(AbsListView view,
 					int firstVisibleItem, int visibleItemCount,
 					int totalItemCount) {
 	            // Fires only when the list is longer than the screen and its last item is visible.
 	            // With 10 items and 6 visible starting at 4, 4 + 6 = 10 triggers.
 	            if (visibleItemCount < totalItemCount &&
 	                    (firstVisibleItem + visibleItemCount == totalItemCount)) {
 	                if(firstVisibleItem == priorFirst){
 	                    // already handled this scroll position
 	                    return;
 	                }
 	                priorFirst = firstVisibleItem;
 	                // Requests the next page. _ClearLB is set false to append, the footer is shown
 	                // and CurrentPage is advanced before the thread starts so loadContent fetches
 	                // it. loading is set here so a second event cannot start another load.
 	                if(CurrentPage < TotalPage && !loading)
 	                {
 	    	   	         _ClearLB = false;
 	    	   	         moreLayout.setVisibility(View.VISIBLE);
 	                     moreTextview.setVisibility(View.VISIBLE);
 	    	   	         CurrentPage = CurrentPage + 1;
 	    	   	         loading = true;
 	    	   	         new Thread(loadContent).start();
 	                }
 	            }
 			}
 	     });
         gridview.setOnItemClickListener(new OnItemClickListener() 
     	 { 
    		@Override  
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
         	{         
        			// Position is the bar slot index laid out in onCreate.
        			if(position == 0)
        			{
   	   	             finish(); 
        			}
        			else if(position == 1)
        			{
   	   	             // Back slot: reloads page 1 with listInfo.BackParam, replacing the list. If
   	   	             // the current list reports no further back step, the slot hides itself at
   	   	             // once. This path does not check loading; it clears it and starts a new load
   	   	             // anyway.
   	   	             _ClearLB = true;
   	   	             CurrentPage = 1;
   	  	    	     ai.ActionParam = listInfo.BackParam;
   	  	    	     if(!listInfo.HasBack)
   	  	    	     {
   	  	    	    	 _HasBack = false;
   	  	    	    	 view.setVisibility(View.GONE);
   	  	    	     }
   	    				loading = false;
   	 			   		 progressDialog=new ProgressDialog(CListGridImgTxtActivity.this);
   	 					 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   	 					 progressDialog.setMessage(getString(R.string.loadingstring1));
   	 					 progressDialog.setCancelable(true);
   	 					 progressDialog.setCanceledOnTouchOutside(true);
   	 					 progressDialog.show(); 
   	 					 new Thread(loadContent).start();		
        			}
        			else if(position == 2)
        			{
              		   // Slot 2 opens the first page action through ActionHandle; with no actions
              		   // it does nothing.
              		   if(WActionItems.size()>0)
    				   {
              	    		   ActionItem wai = WActionItems.get(0);
   							   ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, wai);    	                   
    				   }
        			}
        			else if(position == 3) 
        			{

        			}
        			else if(position == 4) 
        			{
        	        	 // When the menu holds more than one item it pops up under the slot;
        	        	 // otherwise the slot acts as home.
        	        	 if(quickAction.ItemCount > 1)
           	             {
           	            	quickAction.show(view);
           	             }
           	             else{
                 	    	// CLEAR_TOP with SINGLE_TOP brings an existing main activity to the
                 	    	// front and finishes the screens above it, instead of stacking a new
                 	    	// one.
                 	    	Intent intent = new Intent(CListGridImgTxtActivity.this,main.class);
                 	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 	    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 	    	startActivity(intent);
           	             }
        			}
         	}
         	}); 
         quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {  
    		public void onItemClick(int pos) {
    			// Page actions were added to the menu first, so positions below
    			// WActionItems.size() are those actions. Later positions are the fixed items, told
    			// apart by their tag.
    			if(WActionItems.size()>pos)
			      {
        			ActionItem wai = WActionItems.get(pos);
					ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, wai); 
        	      }
        		else
        	      {  
  					String tag = quickAction.getActionItem(pos).getTag(); 	
  					 if(tag.equals("backhome")){
	           	    	 	Intent intent = new Intent(CListGridImgTxtActivity.this,main.class);
	                	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                	    startActivity(intent);
	        	         }else if(tag.equals("option")){
	    		        	  openOptionsMenu();
	        	         }else if(tag.equals("share")){
	        	        	 ActionHandle.GetShareDialog(CListGridImgTxtActivity.this, OrgTitle, ai);
	        	         }else if(tag.equals("refresh")){
	        	        	 ReloadAll(CListGridImgTxtActivity.this);
	        	         } 			     
  				  }
    		}  
    	});
			// First load, started behind a cancelable spinner. Cancelling only hides the dialog;
			// the thread keeps running.
			progressDialog=new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.loadingstring1));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
	        new Thread(loadContent).start();
    }
    private Runnable loadContent = new Runnable() {
        @Override
        public void run() {	
  	   	    // Set again on the worker thread, since not every caller sets it before starting.
  	   	    loading = true;
	    try {		
	    	 // Fetches page CurrentPage for ai. forceRefresh is consumed once, so only the load
	    	 // started by ReloadAll passes true.
	    	 listInfo = Content.List(CListGridImgTxtActivity.this,ai, CurrentPage, 0, forceRefresh);
	    	 forceRefresh = false;
		      // The spinner is dismissed whether or not the status is OK.
		      progressDialog.dismiss();
		      // Server reported failure: loading is cleared and a choice dialog is built on the
		      // main thread through updateHandler.
		      if(!listInfo.Status.Status)
			    {
	            	 loading = false;
	            	 final StatusInfo status = listInfo.Status;
	         	     final String returnCode = listInfo.Status.ReturnCode;
	            	 updateHandler.post(new Runnable() {
			    						@Override
			    						public void run() {
			    							GetActionDialog(CListGridImgTxtActivity.this, status);
			    		   	                ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
			    		   	                Map<String, String> item = new HashMap<String, String>();
			    		   	                item.put("text", returnCode);
			    		   	                data.add(item);	    		   		
				    						}
				    	});  
			    }
		      else
		      {
	                 // Resets the window title to the app name before the list title is applied
	                 // below.
	                 updateHandler.post(new Runnable() {
  						@Override
  						public void run() {	
							setTitle(getString(R.string.app_name));
      					}
	                 });
  					 // Page counters come from the server response and are set on the worker
  					 // thread, before the UI update below runs.
  					 TotalPage = listInfo.CurrentPageInfo.TotalPages;
  					 CurrentPage = listInfo.CurrentPageInfo.CurrentPage;	                                         
  					 // Every change to the lists, adapters and views happens inside this post, on
  					 // the UI thread.
  					 gridview.post(new Runnable() {
  						@Override
  						public void run() {		  	                
  			  				// When _ClearLB is set the lists are emptied; otherwise a trailing
  			  				// MoreCItem or MoreLItem placeholder is removed before the new items
  			  				// are added.
  			  				if(_ClearLB)
  						  	{
  			  					citems.clear(); 
  			  					litems.clear();
  						  	}
  		   	                else
  		   	                {
									int LBCount = citems.size();
			   	                	if(LBCount>0)
			   	                	{
			    	                	CItem ci = null;
			    	                	ci = citems.get(citems.size()-1);
			    	                	if(ci instanceof MoreCItem)
			    	                	{
			    	                		citems.remove(citems.size()-1);
			    	                	}		    		   	                						
			   	                	}
			   	                	LBCount = litems.size();
			   	                	if(LBCount>0)
			   	                	{
			    	                	LItem li = null;
			    	                	li = litems.get(litems.size()-1);
			    	                	if(li instanceof MoreLItem)
			    	                	{
			    	                		litems.remove(litems.size()-1);
			    	                	}		    		   	                						
			   	                	}		   		   	                		
  		   	                }
  							// CItems take priority: when the page has any, its LItems are ignored.
  							// For pages after the first, the current adapter is reused and
  							// refreshed, and a failed cast is swallowed. Page 1 always gets a new
  							// adapter bound to the shared list.
  							if(listInfo.CItems.size() > 0)
  		   	                {
  								for(CItem li : listInfo.CItems)
  								{
  									citems.add(li);
  								}
  								if(CurrentPage > 1)
  								{
  						   			  try{
  									       CItemAdapter ca = (CItemAdapter) listgridView.getAdapter();
  									       ca.mData = citems;
  									       ca.notifyDataSetChanged();
  						   			  }
  						   			  catch(Exception e){}  					
  								}
  								else
  									listgridView.setAdapter(new CItemAdapter(CListGridImgTxtActivity.this));										
  		   	                }
  							else if(listInfo.LItems.size() > 0)
	   	                    {
  								for(LItem li : listInfo.LItems)
  								{
  									litems.add(li);
  								}
  								if(CurrentPage > 1)
  								{
  						   			  try{
  									       LItemAdapter la = (LItemAdapter) listgridView.getAdapter();
  									       la.mData = litems;
  									       la.notifyDataSetChanged();
  						   			  }
  						   			  catch(Exception e){}  					
  								}
  								else
  									listgridView.setAdapter(new LItemAdapter(CListGridImgTxtActivity.this));  									 
	   	                    }
  		   	                 // getChildAt(1) assumes the bar's five slot views already exist when
  		   	                 // this runs.
  		   	                 if(!_HasBack)
  		   	                 {
  			    	    	    	gridview.getChildAt(1).setVisibility(View.GONE);
  			    	    	 }
  			    	    	 else
  			    	    	 {
  			    	    		gridview.getChildAt(1).setVisibility(View.VISIBLE);
  			    	    	 }
  								OrgTitle = listInfo.Title;
  		   	                  // Hosted screens set the parent's title, for example innerBasicTitle
  		   	                  // "A" and title "B" give "A-B". If that throws, the title goes to
  		   	                  // titleText instead. Standalone screens use the window title.
  		   	                  if(innerGroup)
  			    	    	  {
  			    	    		  try{
                        			if(!innerBasicTitle.equals(""))
                        			  getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + listInfo.Title));
                        			else
                        			  getParent().setTitle(Html.fromHtml(listInfo.Title));
           			    	    	titleText.setVisibility(View.GONE);
          			    		  }
          			    		  catch(Exception e){
          			    			  if(!innerBasicTitle.equals(""))
              			    	    	  titleText.setText(Html.fromHtml(innerBasicTitle + "-" + listInfo.Title));
              			    	    	else
              			    	    	  titleText.setText(Html.fromHtml(listInfo.Title));
          			    	    	titleText.setVisibility(View.VISIBLE);
          			    		  }
  			    	    	  }
          			    	  else
              			      {
          			    		 setTitle(Html.fromHtml(listInfo.Title));
          			    	     titleText.setVisibility(View.GONE);
          			    	  }
  		   	                   // The header layer and the comment text are shown only when Comment
  		   	                   // is non-empty; Comment has to be non-null.
  		   	                   if(listInfo.Comment.equals(""))
  			    	    	   {
  			    	    		   findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
  			    	    	   }
  			    	    	   else
  			    	    	   {
  			    	    		   findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE); 
  			    	    	   }
  			    	    	   if(listInfo.Comment.equals(""))
  			    	    	   {
  			    	    		   findViewById(R.id.catacomment).setVisibility(View.GONE);
  			    	    	   }
  			    	    	   else
  			    	    	   {
  			    	    		   findViewById(R.id.catacomment).setVisibility(View.VISIBLE);  
  			    	    		   TextView sumTextView = ((TextView)findViewById(R.id.catacomment));
  			    	    		   sumTextView.setText(Html.fromHtml(listInfo.Comment));
  			    	    	   }
  			  					// WActionItems and the menu are rebuilt together so that menu
  			  					// positions keep matching list indexes.
  			  					quickAction.clearActionItem();
  			  					WActionItems = listInfo.ActionItems;		    	    	
  			    				if(listInfo.ActionItems != null && listInfo.ActionItems.size()>0)
  			    				{
                                     // Each action's icon comes from ActionICON by zone, action ID
                                     // and name. The first action is also drawn into bar slot 2,
                                     // and when its IMG is non-empty the remote image is
                                     // downloaded over the local icon.
                                     for(int i = 0; i < listInfo.ActionItems.size(); i++)
      			    	              {
      			    	                 //setup the action item
      			    	           	     Drawable icon = CListGridImgTxtActivity.this.getResources().getDrawable(ActionICON.GetICONRes(CListGridImgTxtActivity.this,listInfo.ActionItems.get(i).ZID,listInfo.ActionItems.get(i).ActionID,listInfo.ActionItems.get(i).ActionName));
      			    	           	     QuickActionItem actionItem = new QuickActionItem();
      			    		    		 actionItem.setTitle(listInfo.ActionItems.get(i).ActionName);
      			    		    		 actionItem.setIcon(icon);
      			    		    		 actionItem.setIconURL(listInfo.ActionItems.get(i).IMG);
      			    	                 //add action item into QuickAction
      			    		    		 quickAction.addActionItem(actionItem);
      			    		    		 if(i==0)
      			    		    		 {
      			    		    			((ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage)).setImageDrawable(icon);
      		   	    					    gridview.getChildAt(2).setVisibility(View.VISIBLE);
      		   	    					    if(!"".equals(listInfo.ActionItems.get(i).IMG))
         			    		    			  imageDownload.download(CListGridImgTxtActivity.this, listInfo.ActionItems.get(i).IMG, (ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage), graybmp, 0, 0, null, 0);
      			    		    		 }
      			    		    	  }
  			    				 }
  			    				 else
  			    				 {
  			    					 gridview.getChildAt(2).setVisibility(View.GONE);
  			    				 }
  			    	    	    // The three fixed items are added after the page actions, so their
  			    	    	    // positions start at WActionItems.size(), which is the split the
  			    	    	    // menu listener relies on.
  			    	    	    QuickActionItem reloadItem = new QuickActionItem();
  				               	reloadItem.setTitle(getString(R.string.refresh));
  				               	reloadItem.setTag("refresh");
  				               	reloadItem.setIcon(CListGridImgTxtActivity.this.getResources().getDrawable(R.drawable.button_icon_refresh));
  				               	quickAction.addActionItem(reloadItem);	 
  				               	
  			    	    	    QuickActionItem shareItem = new QuickActionItem();
  				               	shareItem.setTitle(getString(R.string.share));
  				               	shareItem.setTag("share");
  				               	shareItem.setIcon(CListGridImgTxtActivity.this.getResources().getDrawable(R.drawable.button_icon_fenxiang));
  				               	quickAction.addActionItem(shareItem);
  			    	    	    
  				               	QuickActionItem homeItem = new QuickActionItem();
  				               	homeItem.setTitle(getString(R.string.backhome));
  				               	homeItem.setTag("backhome");
  				               	homeItem.setIcon(CListGridImgTxtActivity.this.getResources().getDrawable(R.drawable.button_icon_home));
  				               	quickAction.addActionItem(homeItem);  	    	    	    
  			    	    	    
  			    				// With a single menu item, slot 4 shows the home icon to match its
  			    				// home behaviour in the click handler; otherwise it shows the more
  			    				// icon.
  			    				if(quickAction.ItemCount==1)
  			    				{
  		    						((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(CListGridImgTxtActivity.this.getResources().getDrawable(R.drawable.button_icon_home));
  			    				}
  			    				else
  			    				{
  		    						((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(CListGridImgTxtActivity.this.getResources().getDrawable(R.drawable.button_icon_more));
  			    				}
  				    	    	gridview.getChildAt(4).setVisibility(View.VISIBLE);	
  			    				
  			               	// Hides the footer shown by the scroll listener once the new page is
  			               	// in place.
  			               	if(moreLayout.getVisibility() == View.VISIBLE)
  						  	{
  			    			  moreLayout.setVisibility(View.GONE);
  			                  moreTextview.setVisibility(View.GONE);
  						  	}
  						}  
  				     });                  				      
						// Cleared on the worker right after posting, so a new load can be allowed
						// before the posted UI update has run.
						loading = false; 
		      }
	    }catch (final Exception e) {
	    		progressDialog.dismiss();
	    		loading = false;
	    		updateHandler.post(new Runnable() {
					@Override
					public void run() {
						try
						{
							new AlertDialog.Builder(CListGridImgTxtActivity.this).setIcon(
									R.drawable.icon32x32).setTitle(R.string.prompt)
									.setMessage(e.getMessage()).setPositiveButton(R.string.retry,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											new Thread(loadContent).start();
										}
									}).setNegativeButton(R.string.close, 
											new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												finish();
											}
										}).show();
						   }							
						catch(Exception e){}
					}
	    		});
	    }
       }
   };
 
   /**
    * Created in a field initializer, which runs on the main thread when Android constructs the
    * activity, so Runnables posted to it run on that thread. Messages get only the default
    * handling.
    */
   Handler updateHandler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
       }
   };    
   /**
    * Menu entries are the status's actions, then Retry unless NoRetry is set, then Close. With two
    * actions and retry allowed the array is [a0, a1, Retry, Close]: index 2 restarts loadContent
    * and index 3 only dismisses. Every choice hides the footer first.
    */
   public void GetActionDialog(final Context context, final StatusInfo status){
	   int actionCount = status.ActionItems.size() + 1;
	    if(!status.NoRetry)
	    {
	        actionCount = actionCount + 1;
	    }
	    final String[] actions = new String[actionCount];
       for (int i = 0; i < status.ActionItems.size(); i++) {
           actions[i] = status.ActionItems.get(i).ActionName;
       }
       if(!status.NoRetry)
       {
           actions[actions.length - 2] = getString(R.string.retry);
       } 
       actions[actions.length - 1] = getString(R.string.close);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	 		builder.setTitle(getString(R.string.prompt) + ":" + status.ReturnCode);
		 	builder.setIcon(R.drawable.icon32x32);
		 	builder.setItems(actions, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		              moreLayout.setVisibility(View.GONE);
		              moreTextview.setVisibility(View.GONE);
		              if(which<status.ActionItems.size()) {
		            	  ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, status.ActionItems.get(which));
		              } else if (which == status.ActionItems.size() && !status.NoRetry) {
		            	    new Thread(loadContent).start();	
		              } else if (which == (actions.length - 1)) {
		              } else {
		              }
		          }
	   });
     	// A failure to create or show the dialog is ignored.
     	try{builder.create().show();}catch(Exception e){}
   }
	/**
	 * Ends the analytics session or pauses the probe, matching the call made in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        String analyticsType = getString(R.string.AnalyticsType);
        if(analyticsType.equals("1")){
			NdAnalytics.onStopSession(this);
        }else if(analyticsType.equals("2")){
			MobileProbe.onPause(this);
		}
	}
	/**
	 * Starts the analytics session, then reapplies the parent's title from OrgTitle each time a
	 * hosted screen returns to the foreground. If the parent title cannot be set, nothing else
	 * happens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        String analyticsType = getString(R.string.AnalyticsType);
        if(analyticsType.equals("1")){
			NdAnalytics.onStartSession(this);
        }else if(analyticsType.equals("2")){
			MobileProbe.onResume(this);
		}
        if(innerGroup)
  	    {
 		  try{
 			if(!innerBasicTitle.equals(""))
 			  getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + OrgTitle));
 			else
 			  getParent().setTitle(Html.fromHtml(OrgTitle));
 			}
 		  catch(Exception e)
 		  {
 			
 		  }
  	    }
	}   
    /**
     * Full reload: skipped while a load is running. Otherwise it forces a fresh fetch of page 1
     * that replaces the list. context must be this activity, since it is cast. The return value is
     * always false.
     */
    private boolean ReloadAll(final Context context)
    { 
	   if(!((CListGridImgTxtActivity)context).loading)
	   {
		   forceRefresh = true;
		   CurrentPage = 1;
		   ((CListGridImgTxtActivity)context)._ClearLB = true;
			progressDialog=new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.loadingstring1));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show(); 
	        new Thread(((CListGridImgTxtActivity)context).loadContent).start();
	   }
	   return false;
    }    
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	 super.onActivityResult(requestCode, resultCode, data);
       switch(requestCode) {
     	// Result codes from a child started with ActionHandle.REQUEST_CODE: 1 closes this screen, 2
     	// reloads it, 6 passes result 2 up and closes, 7 goes home, 8 goes home and asks main to
     	// reload.
     	case ActionHandle.REQUEST_CODE:
     		switch(resultCode)
               {
            	  case 1:
            		  finish();
            		  break;
            	  case 2:
            		  ReloadAll(this);
            		  break;
            	  case 6:
                	  setResult(2);
                	  finish();
                	  break;  
            	  case 7:
                    	Intent intent = new Intent(CListGridImgTxtActivity.this,main.class);
                    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    	startActivity(intent);
                	  break;
            	  case 8:
                    	Intent intentu = new Intent(CListGridImgTxtActivity.this,main.class);
                    	intentu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    	intentu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    	// Same as result 7, but adds a RELOAD extra set to true to the intent sent
                    	// to main.
                    	intentu.putExtra("RELOAD", true);
                    	startActivity(intentu);                	  
                	  break;
               }	
          break;	
       }
       
   }

        /**
         * Image-only cells for LItem pages. mData refers to the activity's litems at construction,
         * so items added to litems later appear after notifyDataSetChanged.
         */
        class LItemAdapter extends BaseAdapter {
			@Override
            public int getCount() {
                return mData.size();
            }
 
            @Override
            public Object getItem(int position) {
                return mData.get(position);
            }
 
            @Override
            public long getItemId(int position) {
                return position;
            }
            private Context context;
            LItemAdapter(Context context) {    
                this.context = context;
            }
		    private ArrayList<LItem> mData = litems; 
			@Override
            public View getView(int position, View convertView, ViewGroup parent) { 
				MyGridImageView imageview_1;
                if (convertView == null){
                    final LItem item = mData.get(position);
                    if(item == null)
            			return null;
                	imageview_1 = new MyGridImageView(context,true);
                	imageview_1.setLayoutParams(new GridView.LayoutParams(LimitWidth , LimitWidth + 30));
                	imageview_1.setAdjustViewBounds(false);
                	imageview_1.setScaleType(ImageView.ScaleType.CENTER);
                }
                else
                {
                	imageview_1 = (MyGridImageView) convertView;
                }   
                final LItem item = mData.get(position);
                imageDownload.download(context,Utility.GetImageShowURL(context,item.ImgUrl, LimitWidth), imageview_1, graybmp, 0, 0, null, 0);    
	            imageview_1.setClickable(true);
	            // Tapping a cell drills in: page 1 with the item's ActionParam, back slot enabled
	            // and list replaced, loaded behind a new spinner.
	            imageview_1.setOnClickListener(new ImageView.OnClickListener() { 
	                    public void onClick(View v) {
	                    	   CurrentPage = 1;
	                    	   ai.ActionParam = item.ActionParam;
	                    	   _HasBack = true;
	                    	   _ClearLB = true;
	   			    		   progressDialog=new ProgressDialog(v.getContext());
	   			    		   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	   			    		   progressDialog.setMessage(getString(R.string.loadingstring1));
	   			    		   progressDialog.setCancelable(true);
	   			    		   progressDialog.setCanceledOnTouchOutside(true);
	   			    		   progressDialog.show();
	   			    		   new Thread(loadContent).start();	                    	   
	                    }
	            });
	            return imageview_1; 
            }
 
        }
    /**
     * Cached views of a default image-and-text cell, stored as the cell's tag.
     */
    private class ViewHolder {
		ImageView pic;
		TextView text;
		TextView comment;
	}
	/**
	 * Cached views of a CType 1 cell built from listitemgrid_shop, stored as the cell's tag.
	 */
	private class TaobaoHolder {
		ImageView listicon;
		ImageView tab;
		TextView title;
		TextView PromotionPrice;
		TextView Status;
		TextView OriginalPrice;
	}
	/**
	 * Assigned by the CItemAdapter constructor, so it is null until the first CItemAdapter exists.
	 */
	private LayoutInflater mInflater;
		/**
		 * Two cell kinds share this adapter: items whose cObject has CType 1 use the shop layout
		 * with TaobaoHolder, and all others use MyGridImageTextItem with ViewHolder. mData refers
		 * to the activity's citems.
		 */
		class CItemAdapter extends BaseAdapter {
			 CItemAdapter( Context context ) {
				this.context = context;
			    mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		     }
				        private Context context;
				        private ArrayList<CItem> mData = citems; 
						@Override
						public int getCount() {
							return mData.size();
						}
						@Override
						public Object getItem(int position) {
							return mData.get(position);
						}
						@Override
						public long getItemId(int position) {
							return position;
						}
						@Override
						public int getViewTypeCount() {
							return 2;
						}
						@Override
						public int getItemViewType(int position) {
							CItem item = mData.get(position);
							// CType 1 gives view type 1; a null cObject or any other CType gives
							// 0. The grid then recycles only cells of the same kind, which keeps
							// each tag's holder class matching its layout.
							return item.cObject != null && item.cObject.CType == 1 ? 1 : 0;
						}
						int zid;
			            @Override
			            public View getView(int position, View convertView, ViewGroup parent) { 
							// Default cells are 30 pixels narrower than LimitWidth, and images are
							// requested at 90 percent of that. With LimitWidth 220 that is 190,
							// and (int)(190 * 0.9) = 171.
							int ImgWidth = LimitWidth - 30;
		                    final CItem item = mData.get(position);
		                    if(item == null)
		            			return null;
		                    boolean ShowDefaultLay = true;
		                    if(item.cObject!=null)
		                    {
		                    	switch(item.cObject.CType)
		   					    {
		   					    	case 0:
		   					    		break;
		   					    	case 1:
		   					    		ShowDefaultLay = false;
		   					    		TaobaoHolder holderli = null;
		   		                        // Views with no tag are inflated fresh; getItemViewType
		   		                        // keeps cells of the other kind away.
		   		                        if (convertView==null || convertView.getTag()==null) {
		   		                        	holderli= new TaobaoHolder();
		   		            		    	convertView = mInflater.inflate(R.layout.listitemgrid_shop, null);
		   		            		    	holderli.listicon = (ImageView) convertView.findViewById(R.id.listicon);
		   		            		    	holderli.title = (TextView) convertView.findViewById(R.id.title);
		   		            		    	holderli.tab = (ImageView) convertView.findViewById(R.id.tab);
		   		            		    	holderli.Status = (TextView) convertView.findViewById(R.id.Status);
		   		            		    	holderli.PromotionPrice = (TextView) convertView.findViewById(R.id.PromotionPrice);
		   		            		    	holderli.OriginalPrice = (TextView) convertView.findViewById(R.id.OriginalPrice);
		   		            		    	
		   		            		    	// The shop picture is a LimitWidth square, and the tab
		   		            		    	// strip spans the same width.
		   		            		    	holderli.listicon.getLayoutParams().width = LimitWidth;
		   		            		    	holderli.listicon.getLayoutParams().height = LimitWidth;
		   		            		    	
		   		            		    	holderli.tab.getLayoutParams().width = LimitWidth;
		   		            		    	
		   		            		    	convertView.setTag(holderli);
		   		                        }
		   		                        else
		   		                        {
		   		                        	holderli = (TaobaoHolder) convertView.getTag();                        	
		   		                        }
		                            	
		            		        	// Each text field must be non-null. Empty fields hide
		            		        	// their view, so a recycled cell does not show values from
		            		        	// an earlier item.
		            		        	if(!item.cObject.taobao.Picture.equals(""))
		            		        	{
		            		        		holderli.listicon.setVisibility(View.VISIBLE);
		            		        		imageDownload.download(context, Utility.GetImageShowURL(context,item.cObject.taobao.Picture, LimitWidth, LimitWidth), holderli.listicon, graybmp, 0, 0, null, 0);
		            		        	} else
		            		        	{
		            		        		holderli.listicon.setVisibility(View.GONE);
		            		        	}         
		            		        	if(!item.cObject.taobao.Name.equals(""))
		            		        	{
		            		        		holderli.title.setVisibility(View.VISIBLE);
		            		        		holderli.title.setText(Html.fromHtml(item.cObject.taobao.Name));
		            		        	} else
		            		        	{
		            		        		holderli.title.setVisibility(View.GONE);
		            		        	}            
		            		           	// A non-zero PromotionType picks the drawable "tab_" plus
		            		           	// the number. When Func.getDrawableID returns 0 for that
		            		           	// name, the tab is downloaded by that name as png instead.
		            		           	// Type 0 uses tab_1.
		            		           	if(item.cObject.taobao.PromotionType != 0)
		            		           	{
		            		           		int drawid = Func.getDrawableID(context, "tab_" + item.cObject.taobao.PromotionType);
		            		           		if(drawid == 0)
		            		           			imageDownload.download(context, "tab_" + item.cObject.taobao.PromotionType, holderli.tab, graybmp, LimitWidth, LimitWidth, "png", 1);
		            		           		else
		            		           			holderli.tab.setBackgroundResource(drawid);
		            		           	} else
		        		            	{
		            		        		holderli.tab.setBackgroundResource(R.drawable.tab_1);
	    		            		    }
		            		           	if(!item.cObject.taobao.PromotionPrice.equals(""))
		            		        	{
		            		        		holderli.PromotionPrice.setVisibility(View.VISIBLE);
		            		        		holderli.PromotionPrice.setText(item.cObject.taobao.PromotionPrice + getString(R.string.yuan));
		            		        	} else
		            		        	{
		            		        		holderli.PromotionPrice.setVisibility(View.GONE);
		            		        	} 
		            		           	// Status text takes precedence over the original price.
		            		           	// The original price is shown struck through only when it
		            		           	// is non-empty and not "0".
		            		           	if(!item.cObject.taobao.Status.equals(""))
		            		        	{
		            		        		holderli.Status.setVisibility(View.VISIBLE);
		            		        		holderli.OriginalPrice.setVisibility(View.GONE);
		            		        		holderli.Status.setText(item.cObject.taobao.Status);
		            		        	} 
		            		           	else if(!item.cObject.taobao.OriginalPrice.equals("") && !item.cObject.taobao.OriginalPrice.equals("0"))
		            		           	{
		            		           		holderli.Status.setVisibility(View.GONE);
		            		           		holderli.OriginalPrice.setVisibility(View.VISIBLE);
		            		           		holderli.OriginalPrice.setText(item.cObject.taobao.OriginalPrice);
		            		           		holderli.OriginalPrice.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
		            		           	}
		                    	        // Pressing shows listcolor_press; any action other than a
		                    	        // move clears it. Returning false lets the click still
		                    	        // fire.
		                    	        convertView.setOnTouchListener(new View.OnTouchListener() {
		                    			     @Override
		                    			     public boolean onTouch(View v, MotionEvent event) {
		
		                    		            // A press shows listcolor_press; apart from a move, any
		                    		            // other action clears the pressed colour. Returning
		                    		            // false lets the click still fire.
		                    		            if(event.getAction() == MotionEvent.ACTION_DOWN) {
		                    		                
		                    		            	v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
		                    		            } else if(event.getAction() != MotionEvent.ACTION_MOVE) {
		                    		            	v.setBackgroundColor(Color.TRANSPARENT);
		                    		            }
		                    					return false;
		                    				  }			
		                    	        });
		                    	        // Resets the background so a recycled cell does not keep
		                    	        // the pressed colour.
		                    	        convertView.setBackgroundColor(Color.TRANSPARENT);
		                    	        // Tapping opens the first ActionItem marked DefaultAction,
		                    	        // or the first ActionItem when none is marked.
		                    	        convertView.setOnClickListener(new View.OnClickListener() {
		            							@Override
		            							public void onClick(View v) {
		               			                	if(item.ActionItems!=null && item.ActionItems.size()>0 )
		               			                	{
		               			                		 ActionItem lai = item.ActionItems.get(0);
		               			                		 for(int i=0;i<item.ActionItems.size();i++)
		               			                		 {
		               			                		   if(item.ActionItems.get(i).DefaultAction)
		               			                		   {
		               			                			  lai = item.ActionItems.get(i);
		           			  	                        	  break;
		               			                		   }
		               			                		 }
		               			                		 if(lai!=null)
		               			                		   ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, lai);
		               			                	}
		            							}
		               			        });		                    	        
		   					    		break;
		   					    	case 2: 
		   					    		break;
		   					     }
		                        }
		                    	// Default layout, used for items with no cObject or with CType 0
		                    	// or 2.
		                    	if (ShowDefaultLay) {
									ViewHolder holder = null;
									 // A non-null convertView here is always a default cell, since
									 // view types keep shop cells apart, so its tag is a
									 // ViewHolder.
									 if (convertView==null) {
					                        	holder = new ViewHolder();
								        	   	convertView = new MyGridImageTextItem(context, ImgWidth,true);
								        	   	holder.pic = ((MyGridImageTextItem)convertView).mImage;
								        	   	holder.text = ((MyGridImageTextItem)convertView).mText;
								        	   	holder.comment = ((MyGridImageTextItem)convertView).mComment;
					                        	 convertView.setTag(holder);														
				                  	}
				                  	else
				                  	{
					                        holder = (ViewHolder) convertView.getTag();
				                  	}
						        	 // Cells are LimitWidth wide and as tall as their content.
						        	 convertView.setLayoutParams(new GridView.LayoutParams(LimitWidth, LayoutParams.WRAP_CONTENT));
	   			            		holder.pic.setAdjustViewBounds(false);
	   			            		holder.pic.setScaleType(ImageView.ScaleType.CENTER);
	   			                    convertView.setClickable(true);
	   			                    holder.text.setText(Html.fromHtml(item.Title)); 
	   			                    holder.comment.setText(Html.fromHtml(item.Summary)); 
							        imageDownload.download(context,Utility.GetImageShowURL(context, item.ImgUrl, (int)(ImgWidth*0.9)), holder.pic, graybmp, 0, 0, null, 0);    
							        // Only the picture opens the item's action; it picks the
							        // DefaultAction item first, otherwise the first one.
							        holder.pic.setOnClickListener(new ImageView.OnClickListener() {
							                  public void onClick(View v) {		            	
						                		  if(item.ActionItems!=null && item.ActionItems.size()>0 )
		               			                  {
	              			                		 ActionItem lai = item.ActionItems.get(0);
	              			                		 for(int i=0;i<item.ActionItems.size();i++)
	              			                		 {
	              			                		   if(item.ActionItems.get(i).DefaultAction)
	              			                		   {
	              			                			  lai = item.ActionItems.get(i);
	          			  	                              break;
	              			                		   }
	              			                		 }
	              			                		 if(lai!=null)
	              			                		   ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, lai);						                			  
		               			                  }
							                  }
							        });
								}
		            			return convertView;					
			            }
		 
		   }
	/**
	 * Placeholder list item carrying only a label. loadContent removes one from the end of litems
	 * before adding a new page.
	 */
	static class MoreLItem extends LItem {
		private static final long serialVersionUID = 6743961097064079874L;
			MoreLItem(String val)
			{
				this.CataName = val;
			}
	}	
	/**
	 * Placeholder grid item carrying only a title. loadContent removes one from the end of citems
	 * before adding a new page.
	 */
	static class MoreCItem extends CItem {
		private static final long serialVersionUID = 4928038244174773571L;
			MoreCItem(String val)
			{
				this.Title = val;
			}
	}	
}

/*
 * Shows a list from the server as a horizontal gallery of large images, with a five-cell bottom
 * bar and a pop-up action menu. onCreate wires up the gallery, the bar and the menu, then starts
 * loadContent on a worker thread. loadContent asks Content.List for one page using ai, CurrentPage
 * and forceRefresh, and posts UI work that merges the page into citems or litems, picks an
 * adapter, sets titles and rebuilds the bar and menu. Shared fields decide what the next load
 * requests and whether earlier pages are kept: loading, CurrentPage, TotalPage, _ClearLB, _HasBack
 * and ai.ActionParam. Tapping an LItem image drills into a sublist by swapping ai.ActionParam, and
 * bar cell 1 goes back up through listInfo.BackParam.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.component.CListGallery;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CListGalleryActivity  extends Activity {

	
	/**
	 * Action whose ActionParam every load sends to Content.List; drill-down and the bar's back
	 * cell overwrite that parameter in place, so later loads and shares follow the current
	 * sublist.
	 */
	Model.ActionItem ai;
	Context context;
    /**
     * Latest server response, replaced wholesale by each load; the selection listener and the
     * bar's back cell read it between loads.
     */
    Model.ListInfo listInfo = new Model.ListInfo();
    
    /**
     * Set at the start of loadContent and cleared on failure or once the UI update is posted; the
     * page-ahead listener and ReloadAll skip starting another load while it is true.
     */
    boolean	loading = false;
    /**
     * 1-based page requested next; after a successful load both this and TotalPage are overwritten
     * with the server's page info.
     */
    int CurrentPage = 1;
    int TotalPage = 1;
    /**
     * Last title from the server, kept for onResume's parent title and for the share dialog.
     */
    String OrgTitle = "";
    
    /**
     * Pages accumulate here and the adapters read these same lists, so clearing or appending shows
     * up after notifyDataSetChanged or a new adapter.
     */
    private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
    private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();

    /**
     * True after drilling into a sublist; each load shows bar cell 1 only when this is set.
     */
    private boolean _HasBack = false;
    /**
     * When true the next load replaces citems and litems; when false it appends to them.
     */
    private boolean _ClearLB = false;

    private int displaywidth;
    private int displayheight;
    private int newdisplaywidth;
      
    private CListGallery galleryImg;
    ImageView leftarrow;
    ImageView rightarrow;
    
    TextView titleText;
    
    /**
     * Grayscale copy of the app icon, passed to every image download.
     */
    private Bitmap graybmp;
    ProgressDialog progressDialog = null;
    
    
    boolean innerGroup = false; //标识为ActivityGroup模式
    String innerBasicTitle = "";
    
    boolean innerMode = false;  //标识为内置页面，上一级服务器选择列表
    
    
    /**
     * One downloader shared by both adapters and the bar's action icon.
     */
    private ImageDownloaderTask imageDownload;

    
    /**
     * Pop-up menu rebuilt on every load; its positions line up with WActionItems first, then the
     * fixed refresh, share and home items.
     */
    QuickAction quickAction; 

   
    /**
     * Points to the server's action list of the latest load; a menu position below its size opens
     * the action at that index.
     */
    ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();  
    GridView gridview;
    /**
     * Five entries whose order fixes the bar positions used by the click handler: 0 back, 1 list
     * back, 2 first server action, 3 forward, 4 more.
     */
    ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
    
    
    
    /**
     * Passed to Content.List once and reset right after, so only the load started by ReloadAll
     * forces a refresh.
     */
    boolean forceRefresh = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The AnalyticsType string picks which analytics SDK receives lifecycle calls; "2" selects
    	// the one started here.
    	if(getString(R.string.AnalyticsType).equals("2"))MobileProbe.onCreate(this);  

    	
    	MyApplication.mApp.addActivity(this);
    	
    	
    	// If the shared ZID list is missing, for example in a fresh process, it is reloaded along
    	// with the saved login string; any exception is ignored and the screen goes on.
    	try{
	    	if(URLParam.ZIDInfos == null){
	    		URLParam.ZIDInfos = Content.ZIDList(this,0,Func.GetScreenWidth(this),false).ZIDInfos;
	    		URLParam.LoginStr = this.getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginstr","");
	    	}
    	}catch(Exception e){
    	}
    		
		
		
    	// The window feature has to be requested before setContentView.
    	getWindow().requestFeature(Window.FEATURE_PROGRESS); 
    	setContentView(R.layout.uigallery);
    	
    	imageDownload = new ImageDownloaderTask(this);
    	//新消息条数置0 
		CheckAlarmReceiver.ShowCount = 0;
		
    	
    	Display mDisplay = getWindowManager().getDefaultDisplay();       	
    	
    	// Icon drawable is converted to a bitmap and then to grayscale for use as the loading
    	// placeholder.
    	graybmp = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon)));
    	 
	    displaywidth = mDisplay.getWidth();
		// Image height is 60% of the screen height after taking off 120 px; on an 800 px tall
		// screen that is (800-120)*0.6 = 408.
		displayheight = (int)((mDisplay.getHeight()-120)*0.6);
		// Shop images are squares at 85% of the screen width; a 480 px wide screen gives 408.
		newdisplaywidth = (int) (mDisplay.getWidth()*0.85);
    	 
    	
    	
    	galleryImg = (CListGallery) findViewById(R.id.galleryimg);	     	 
    	
    	
    	leftarrow = (ImageView) findViewById(R.id.leftarrow);
    	rightarrow = (ImageView) findViewById(R.id.rightarrow);
    	
    	// Opens the item's action flagged DefaultAction, or its first action if none is flagged;
    	// the size checks keep taps beyond citems inert, and LItem images handle taps through
    	// their own listeners.
    	galleryImg.setOnItemClickListener(new OnItemClickListener() { 
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {  
    			if(citems.size()>0 && citems.size()> position){
    				Model.CItem citem = citems.get(position);
    				if(citem.ActionItems != null && citem.ActionItems.size()>0){
    					Model.ActionItem action = citem.ActionItems.get(0);
    					for(int k=0;k<citem.ActionItems.size();k++){
    						if(	citem.ActionItems.get(k).DefaultAction){
    							action = citem.ActionItems.get(k);
    							break;
    						}
    					}
    					if(action != null){
	    					ActionHandle.GetOpenIntent(CListGalleryActivity.this,action);
    					}
    				}
    			}
    		} 
    	});   	 
    	
    	
    	galleryImg.setOnItemSelectedListener(new OnItemSelectedListener() { 
    		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {  
    			// Starts the next page when the user reaches the last loaded item, found as page
    			// size times CurrentPage minus one; with 10 items per page on page 2, position 19
    			// loads page 3 if TotalPage is at least 3. The latest page's CItems count is used
    			// as the size of every page, and _ClearLB is reset so the page appends.
    			if((listInfo.CItems.size()*CurrentPage)-1 == position && CurrentPage< TotalPage){
    				if(!loading){
    					_ClearLB = false;
    					CurrentPage++;
        				new Thread(loadContent).start();
    				}
    			}

    		} 
    		 
    		public void onNothingSelected(AdapterView<?> parent) { 
    			 
    		}  
    	});
    	
    	//Title
    	titleText = ((TextView) this.findViewById(R.id.catatitle));
    	
    	// Reads the launch extras: the action to load, whether the footer is hidden, and the
    	// parent-title mode with its optional prefix.
    	ai = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");	
    	
    	innerMode = this.getIntent().getExtras().getBoolean("innerMode");
    	
    	if(innerMode){    		 
    		findViewById(R.id.footerList).setVisibility(View.GONE);
    	}
    	
    	innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
    	innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");
    	if(innerBasicTitle == null)innerBasicTitle = "";

    	gridview = (GridView)findViewById(R.id.BottomBar);

        quickAction = new QuickAction(this); 

    	// Five columns give one cell per btnImageItem entry.
    	gridview.setNumColumns(5);//numColumns
    	gridview.setColumnWidth(40);//ColumnWidth

    	btnImageItem.clear();
    	
    	HashMap<String, Object> map = new HashMap<String, Object>();        
    	btnImageItem.add(map); 
    	map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
    	map.put("ItemText", "");
    	
    	
    	HashMap<String, Object> map1 = new HashMap<String, Object>();        
    	btnImageItem.add(map1);    	
    	map1.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
    	map1.put("ItemText", "");
    	
    	HashMap<String, Object> map2 = new HashMap<String, Object>();        
    	btnImageItem.add(map2);    	
    	map2.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
    	map2.put("ItemText", "");
    	
    	
    	HashMap<String, Object> map3 = new HashMap<String, Object>();        
    	btnImageItem.add(map3);    	
    	map3.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
    	map3.put("ItemText", "");
    	
    	
    	HashMap<String, Object> map4 = new HashMap<String, Object>();        
    	btnImageItem.add(map4);    	
    	map4.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
    	map4.put("ItemText", "");

    	SimpleAdapter adapter = new SimpleAdapter(this, 
    		btnImageItem,
    		R.layout.bottom_griditem_img,    
    		new String[] {"ItemImage","ItemText"},    
    		new int[] {R.id.ItemImage,R.id.ItemText});
    	
    	gridview.setAdapter(adapter);
    	// Once all five cells are attached, cells 1 to 4 are hidden so only back shows;
    	// loadContent's UI update then makes cells 1, 2 and 4 visible as the loaded list allows.
    	gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener(){  
    	    public void onChildViewAdded(View parent, View child){  
    	    	 
    	         if(gridview.getChildCount() == 5){  
    	        	 gridview.getChildAt(1).setVisibility(View.GONE);  
    	        	 gridview.getChildAt(2).setVisibility(View.GONE);
  	        		 gridview.getChildAt(3).setVisibility(View.GONE);
    	        	 gridview.getChildAt(4).setVisibility(View.GONE);
    	         }  
    	    }  
    	    public void onChildViewRemoved(View parent, View child){ 
    	    	
    	    }    
    	});  

    	// Position 0 closes the screen, 1 goes up one list level, 2 opens the first server action,
    	// 3 does nothing and 4 opens the menu or goes home.
    	gridview.setOnItemClickListener(new OnItemClickListener() { 
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {  
    			if (position == 0) {                    	 
    				finish(); 
    			}else if(position == 1){
	   				//重新拉取 
	   				 _ClearLB = true;
	   				 CurrentPage = 1;
	    			 // Going up reloads page 1 of the parent list with cleared items; if the
	    			 // current list says there is no further level, the cell hides itself.
	    			 ai.ActionParam = listInfo.BackParam;
	    			 
	    			 if(!listInfo.HasBack){
	    				 _HasBack = false;
	    				 view.setVisibility(View.GONE);
	    			 } 
	    			 loading = false; 
	    			 progressDialog = new ProgressDialog(CListGalleryActivity.this);    					 
	    			 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	    					 
	    			 progressDialog.setMessage(getString(R.string.loadingstring1)); 
	    			 progressDialog.setCancelable(true); 
	    			 progressDialog.setCanceledOnTouchOutside(true);
	    			 progressDialog.show();
	   				 new Thread(loadContent).start();

    			}else if(position == 2){
   					if(WActionItems.size()>0){
   						Model.ActionItem action = WActionItems.get(0);
   						ActionHandle.GetOpenIntent(CListGalleryActivity.this,action);
   					}
    			}else if(position == 3){
    			}else if(position == 4){
			
   
	   				// With more than one menu item the pop-up is anchored to the tapped cell;
	   				// otherwise the tap goes straight to main.
	   				if(quickAction.ItemCount>1){      		
		   				quickAction.show(view);
	   				}else{
	                    Intent intent = new Intent();
	                    intent.setClass(CListGalleryActivity.this, main.class);
	                    // CLEAR_TOP plus SINGLE_TOP brings an existing main activity to the front
	                    // and closes the activities above it, instead of starting a new instance.
	                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    				
	                    startActivity(intent);
	   				}
    			}
    		} 
    	});
    	
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            
            @Override
            public void onItemClick(int pos) { 
    			// Positions inside WActionItems open server actions; later positions are matched
    			// by the tags of the fixed items added during each load.
    			if(WActionItems.size()>pos){
   					Model.ActionItem action = WActionItems.get(pos);
   					ActionHandle.GetOpenIntent(CListGalleryActivity.this,action);
    			}else{
    				String tag = quickAction.getActionItem(pos).getTag();
    				if(tag.equals("backhome")){
	                    Intent intent = new Intent();
	                    intent.setClass(CListGalleryActivity.this, main.class);
	                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    				
	                    startActivity(intent);	
	    			}else if(tag.equals("option")){
	    				openOptionsMenu();
	    			}else if(tag.equals("share")){
	    				ActionHandle.GetShareDialog(CListGalleryActivity.this,OrgTitle,ai);
	    				
	    			}else if(tag.equals("refresh")){
	    				ReloadAll(CListGalleryActivity.this);
	    				
	    			}

    			}
            }
        });    	
    	
    	
    	// First load of page 1 behind a spinner; cancelling the dialog only hides it, and the
    	// worker thread keeps going.
    	progressDialog = new ProgressDialog(this);    					 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	    					 
		progressDialog.setMessage(getString(R.string.loadingstring1)); 
		progressDialog.setCancelable(true); 
		progressDialog.setCanceledOnTouchOutside(true);
		
		progressDialog.show();
		new Thread(loadContent).start();
    	
    }
        
    
   
	private Runnable loadContent = new Runnable() { 

		public void run() {   
			// Runs on a worker thread; Content.List does the fetch here, and every view change is
			// posted to the UI thread.
			loading = true;
			try {   
				listInfo = Content.List(CListGalleryActivity.this,ai,CurrentPage,0,forceRefresh);
				forceRefresh = false;
				progressDialog.dismiss();   
				
			    // A failed status shows a dialog with the server's suggested actions plus retry
			    // and close; the items on screen stay as they were.
			    if(!listInfo.Status.Status) 
					{  
						loading = false;
						final Model.StatusInfo status = listInfo.Status;
						final String returnCode = listInfo.Status.ReturnCode;
						updateHandler.post(new Runnable() { 
	    					public void run() { 
								GetActionDialog(CListGalleryActivity.this,status);
								ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();      
								HashMap<String, String> map0 = new HashMap<String, String>();        
								mylist.add(map0); 
								map0.put("text", returnCode); 
	    					}
	    				}); 
					} 
			    else
					{
			    		//更新界面数据 
						
						//加载页面数据-----------------------------------------------------------------------                   
	    				updateHandler.post(new Runnable() { 
	    					public void run() {    

	    						setTitle(getString(R.string.app_name));
	    					}
	    				});
	    				
	    				// Server page numbers replace the local counters, so the page-ahead check
	    				// uses the page the server actually returned.
	    				TotalPage = listInfo.CurrentPageInfo.TotalPages;
	    				CurrentPage = listInfo.CurrentPageInfo.CurrentPage;  
	    				
	    				
	    				// Merging runs on the UI thread, so citems and litems only change there
	    				// while the adapters read them.
	    				gridview.post(new Runnable() { 
	    					public void run() {   
	    						// A clearing load empties both lists; an appending load first
	    						// drops a trailing MoreCItem or MoreLItem entry if one is there.
	    						if(_ClearLB){
	    							citems.clear();
	    							litems.clear();
	    						}else{
	    							if(citems.size()>0 && citems.get(citems.size()-1) instanceof MoreCItem){
	    								citems.remove(citems.size()-1);
	    							}
	    							if(litems.size()>0 && litems.get(litems.size()-1) instanceof MoreLItem){
	    								litems.remove(litems.size()-1);
	    							}
	    						}
		    					// CItems take precedence; LItems are used only when the page has
		    					// no CItems, and a page with neither leaves the gallery as it was.
		    					if(listInfo.CItems.size()>0){
		    						for(int i=0;i<listInfo.CItems.size();i++){
		    							citems.add(listInfo.CItems.get(i));
		    						}
		    						
		    						if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
		    						}
		    						// Later pages reuse the current adapter; if the gallery holds
		    						// the other adapter type the cast throws, the exception is
		    						// swallowed and the new items are not shown.
		    						if(CurrentPage>1){
				    					try{
				    						CItemAdapter adapter = (CItemAdapter)galleryImg.getAdapter();
				    						adapter.mData = citems;
				    						adapter.notifyDataSetChanged();        
				    					}catch(Exception e){
				    						//无法强制转换类型
				    					}
		    						}else{
		    							// Page 1 gets a fresh adapter, which resets the gallery to
		    							// the new list.
		    							galleryImg.setAdapter(new CItemAdapter(CListGalleryActivity.this));
		    						}
		    					}else if(listInfo.LItems.size()>0){
		    						for(int i=0;i<listInfo.LItems.size();i++){
		    							litems.add(listInfo.LItems.get(i));
		    						}
		    						
		    						if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
		    						}
		    						
		    						if(CurrentPage>1){
				    					try{
				    						LItemAdapter adapter = (LItemAdapter)galleryImg.getAdapter();
				    						adapter.mData = litems;
				    						adapter.notifyDataSetChanged();        
				    					}catch(Exception e){
				    						//无法强制转换类型
				    					}
		    						}else{
		    							galleryImg.setAdapter(new LItemAdapter(CListGalleryActivity.this));
		    						}
		    						
		    					}
		    					
		    					// Cell 1 shows only after drill-down, so the top-level list offers
		    					// no list-back button.
		    					if(!_HasBack ){
		    						gridview.getChildAt(1).setVisibility(View.GONE);	
		    					}else{
		    						gridview.getChildAt(1).setVisibility(View.VISIBLE);	
		    					}

    							OrgTitle = listInfo.Title;
    							
    				            // In group mode the title goes to the parent activity, with
    				            // innerBasicTitle joined in front by a hyphen when set; if that
    				            // fails, the in-layout title view shows it instead.
    				            if(innerGroup){ 
	    				        		try{
	    				            		if(!innerBasicTitle.equals("")) 	    				            		
	    				            			getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
	    				            		else
	    				            			getParent().setTitle(Html.fromHtml(listInfo.Title));
	    									titleText.setVisibility(View.GONE);
	    								}catch (Exception e) {
	    									if(!innerBasicTitle.equals(""))
	    										titleText.setText(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
	    									else
	    										titleText.setText(Html.fromHtml(listInfo.Title));
	    									
	    									titleText.setVisibility(View.VISIBLE); 
	    				            	}
    				            		
	    				            }else{
	    				            	setTitle(Html.fromHtml(listInfo.Title));   
	    				            	titleText.setVisibility(View.GONE);
		    				        }

		    					
		    					// The comment layer and comment text are both hidden when the
		    					// server comment is empty and shown as HTML otherwise.
		    					if(listInfo.Comment.equals("")){
		    						findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
		    					}else{
		    						findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
		    					}
		    					
		    					if(listInfo.Comment.equals("")){
		    						findViewById(R.id.catacomment).setVisibility(View.GONE);
		    					}
    							else{
	    							 
	    							findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
	    							 ((TextView)findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
    							}
    						
    							// The menu is rebuilt from scratch: server actions in order, then
    							// refresh, share and home, which keeps menu positions aligned with
    							// WActionItems.
    							quickAction.clearActionItem();

            			    	WActionItems = listInfo.ActionItems;  
            			    		if( listInfo.ActionItems != null && listInfo.ActionItems.size()>0){   
			            			    for(int i=0;i<listInfo.ActionItems.size();i++){  
			            			    	Drawable icon = getResources().getDrawable(ActionICON.GetICONRes(CListGalleryActivity.this,listInfo.ActionItems.get(i).ZID,listInfo.ActionItems.get(i).ActionID,listInfo.ActionItems.get(i).ActionName));
			     							QuickActionItem acitem = new QuickActionItem();
			     							acitem.setTitle(listInfo.ActionItems.get(i).ActionName);
			     							acitem.setIcon(icon);
			     							acitem.setIconURL(listInfo.ActionItems.get(i).IMG);
			     	            			quickAction.addActionItem(acitem);  
			     	            			
			     	            			// The first server action also fills bar cell 2, first
			     	            			// with its local icon and then with the remote IMG
			     	            			// when that is not empty.
			     	            			if(i == 0){
			     				        	    ImageView actionImage = (ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage);
			     				        	    actionImage.setImageDrawable(icon);
			     	            				gridview.getChildAt(2).setVisibility(View.VISIBLE);	
			     	            				if(!"".equals(listInfo.ActionItems.get(i).IMG)){
			    		 							
			     									imageDownload.download(CListGalleryActivity.this,listInfo.ActionItems.get(i).IMG, actionImage,graybmp, 0, 0,null,0);  
			     								} 
			     	            			} 
			            			    } 
		            			    }else{
		            			    	 // With no server actions cell 2 is hidden, which leaves
		            			    	 // the bar's middle button unused.
		            			    	 gridview.getChildAt(2).setVisibility(View.GONE);	
		            			    }

		    						QuickActionItem acitem = new QuickActionItem();
		    						acitem.setTitle(getString(R.string.refresh));
		    						acitem.setTag("refresh"); 
		    						acitem.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
		    						quickAction.addActionItem(acitem); 
		    						
		    						QuickActionItem acitem1 = new QuickActionItem();
		    						acitem1.setTitle(getString(R.string.share));
		    						acitem1.setTag("share"); 
		    						acitem1.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
		    						quickAction.addActionItem(acitem1); 
		    						

		    						QuickActionItem acitem2 = new QuickActionItem();
		    						acitem2.setTitle(getString(R.string.backhome));
		    						acitem2.setTag("backhome");
		    		                acitem2.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
		    						quickAction.addActionItem(acitem2);

		    						// When the menu holds a single item, cell 4 shows the home
		    						// icon, since a tap then goes home directly.
		    						if(quickAction.ItemCount == 1){
		    							ImageView moreImage = (ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage);
		    							moreImage.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
		    						}else{
		    							ImageView moreImage = (ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage);
		    							moreImage.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
		    						}
		    						
		    						gridview.getChildAt(4).setVisibility(View.VISIBLE);	
		    					}
	    				});  
	    				
						// Cleared once the UI work is posted, possibly before it has run on the UI
						// thread.
						loading = false;
					}  
				
			} catch (Exception e) {   
				 // Any exception shows a dialog with its message; retry runs the same request
				 // again with the current page and flags, and close finishes the screen.
				 progressDialog.dismiss(); 
				 loading = false;
					updateHandler.post(new Runnable() { 
						public void run() {
							try {
								 
								new AlertDialog.Builder(CListGalleryActivity.this)
								.setIcon(R.drawable.icon32x32)
								.setTitle(R.string.prompt)
								.setMessage(e.getMessage())
								.setPositiveButton(R.string.retry,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface di,
													int i) {
												new Thread(loadContent).start();
											}
										})
								.setNegativeButton(R.string.close,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface di,
													int i) {

												finish(); 
											}
										}).show(); 
							} catch (Exception ee) {
							}
						}
					});
			}
			
		} 
	}; 
	
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run there;
     * it is only used for post.
     */
    Handler updateHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
	
	/**
	 * Entry type that appending loads drop from the end of citems; it only carries a title.
	 */
	static class MoreCItem extends Model.CItem{
		private static final long serialVersionUID = 8604898584680726441L;
		MoreCItem(String title){
			Title = title;
		}
	}
	
	/**
	 * LItem counterpart of MoreCItem, carrying only a category name.
	 */
	static class MoreLItem extends Model.LItem{
		private static final long serialVersionUID = -892905031929311426L;
		MoreLItem(String CataName){
			this.CataName = CataName;
		}
	}

	/**
	 * Draws citems for the gallery: items whose cObject has CType 1 get the shop layout, and all
	 * other items get the photo layout with title and summary.
	 */
	class CItemAdapter extends BaseAdapter {
	        
	    private class ViewHolder {
	      ImageView pic;
	      TextView text;
	      TextView comment;
	    } 
	 
	    /**
	     * Starts as the same list object as citems, and appending loads reassign it to citems
	     * before notifyDataSetChanged.
	     */
	    private ArrayList<Model.CItem>  mData = citems;
	    private LayoutInflater mInflater;  
	    private Context context;   
	    CItemAdapter(Context mcontext) {  
	    	context = mcontext;
	    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    } 
	               
	    
	    private class TaobaoHolder {
	      ImageView galleryimg;
	      TextView title;
	      TextView PromotionPrice;
	      TextView
	      OriginalPrice;
	      TextView DealNumber;
	      ImageView Source; 
	      RelativeLayout dealnumLayout;
	    }
	    
	    /**
	     * ListView Item设置
	     */
	    
	    
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	      
	      // Set when the shop layout has been filled, so the photo branch below is skipped.
	      boolean nativeview = false;
	      
	      Model.CItem citem = mData.get(position);
	      View newview = convertView;
	      TaobaoHolder holder;
		  ViewHolder holder0;
		  
		  
	      if(citem.cObject !=null && citem.cObject.CType != 0){
		      switch(citem.cObject.CType){
		      case 1:
		    	  nativeview = true;
			    	// A recycled view with a tag reuses its holder; otherwise the shop layout is
			    	// inflated and its views are looked up once.
			    	if (convertView != null && convertView.getTag() != null){
			    		holder = (TaobaoHolder) convertView.getTag();
			     	}else{		
			      		holder = new TaobaoHolder(); 
			      		newview = mInflater.inflate(R.layout.listitemgallery_shop, null);
			      		holder.galleryimg=(ImageView)newview.findViewById(R.id.galleryimg);
			      		holder.title=(TextView)newview.findViewById(R.id.title);
			      		holder.PromotionPrice=(TextView)newview.findViewById(R.id.PromotionPrice);
			      		holder.OriginalPrice=(TextView)newview.findViewById(R.id.OriginalPrice);
			      		holder.DealNumber=(TextView)newview.findViewById(R.id.DealNumber);
			      		holder.Source=(ImageView)newview.findViewById(R.id.Source);
			      		// Shop images keep at least a newdisplaywidth square, matching the size
			      		// requested from GetImageShowURL.
			      		holder.galleryimg.setMinimumHeight(newdisplaywidth);	      	      
			      		holder.galleryimg.setMinimumWidth(newdisplaywidth);	
			      		holder.dealnumLayout=(RelativeLayout)newview.findViewById(R.id.dealnumLayout); 
			      		newview.setTag(holder); 
			     	} 
		    		// An empty picture hides the image view rather than downloading.
		    		if(!citem.cObject.taobao.Picture.equals("")){
		    			holder.galleryimg.setVisibility(View.VISIBLE);  
	  		    		imageDownload.download(context,Utility.GetImageShowURL(context,citem.cObject.taobao.Picture,newdisplaywidth,newdisplaywidth),holder.galleryimg,graybmp, 0, 0,null,0);
		    		} else{
		    			holder.galleryimg.setVisibility(View.GONE);
		    		}
		    		
	    			// The arrow images reflect the rendered position, compared against the size of
	    			// all the items shown.
	    			if(position == 0){
		      			leftarrow.setImageResource(R.drawable.arrow_unpress_l);
	    				rightarrow.setImageResource(R.drawable.arrow_press_r);
	    			}else if(position == mData.size()-1){
		      			leftarrow.setImageResource(R.drawable.arrow_press_l);
	    				rightarrow.setImageResource(R.drawable.arrow_unpress_r);
		      		}else{
		      			leftarrow.setImageResource(R.drawable.arrow_press_l);
	    				rightarrow.setImageResource(R.drawable.arrow_press_r);
		      		} 
		    		

		    		if(!citem.cObject.taobao.Name.equals("")){
		    			holder.title.setVisibility(View.VISIBLE);
		    			holder.title.setText(Html.fromHtml(citem.cObject.taobao.Name));
		    		}else{
		    			holder.title.setVisibility(View.GONE);
		    		}
	    			
		    		if(!citem.cObject.taobao.PromotionPrice.equals("")){
		    			holder.PromotionPrice.setVisibility(View.VISIBLE);
		    			holder.PromotionPrice.setText(citem.cObject.taobao.PromotionPrice);
		    		}else{
		    			holder.PromotionPrice.setVisibility(View.GONE);
		    		}
		    		
		    		// The original price shows only when it is neither "0" nor empty, struck
		    		// through and wrapped in the localized label and currency strings.
		    		if(!citem.cObject.taobao.OriginalPrice.equals("0") && !citem.cObject.taobao.OriginalPrice.equals("")){ 
		    			holder.OriginalPrice.setVisibility(View.VISIBLE); 
		    			holder.OriginalPrice.setText(getString(R.string.original) + "："+ citem.cObject.taobao.OriginalPrice + getString(R.string.yuan));
		    			holder.OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);		 
		    		}else{
		    			holder.OriginalPrice.setVisibility(View.GONE);
		    		}	 
		    		
		    		// A deal count of 0 hides the whole deal-number layout, not just its text.
		    		if(citem.cObject.taobao.DealNumber != 0){
		    			holder.dealnumLayout.setVisibility(View.VISIBLE);
		    			holder.DealNumber.setText(citem.cObject.taobao.DealNumber+"" );	
		    		}else{
		    			holder.dealnumLayout.setVisibility(View.GONE);
		    		}	 
		    		
		    		if(!citem.cObject.taobao.Source.equals("")){
		    			holder.Source.setVisibility(View.VISIBLE);
		    			
		    			
    					// A Source that names a drawable resource is shown directly; otherwise it
    					// is downloaded as a png sized to the view's current width and height.
    					int imgres = Func.getDrawableID(context,citem.cObject.taobao.Source);
    					if(imgres == 0){
    						imageDownload.download(CListGalleryActivity.this,citem.cObject.taobao.Source, holder.Source,graybmp,holder.Source.getWidth(),holder.Source.getHeight(),"png",1) ;					
    					}else {    //图片资源
    						holder.Source.setImageResource(imgres);
    					}
		    			
		    		}else{
		    			holder.Source.setVisibility(View.GONE);
		    		} 
		    		break; 
				case 2:
		        break;
				default:
		        break;
		      }  
	      }
			
			
			// Photo layout for every item not drawn as a shop item; a null convertView means a new
			// layout and holder, otherwise the tag's holder is reused.
			if(!nativeview){
				/*
	    		 * 大图轮播列表
	    		 */
		        LogPrint.println("大图轮播列表 view new");

		          if (convertView == null) {
		        	  holder0 = new ViewHolder();
		        	  newview = mInflater.inflate(R.layout.photo_list_child, null);
		        	  holder0.pic = (ImageView)newview.findViewById(R.id.galleryimg);	    	        	  
		        	  holder0.pic.setMinimumHeight(displaywidth);	      	      
		        	  holder0.pic.setMinimumWidth(displaywidth);	    
		        	  holder0.text = (TextView)newview.findViewById(R.id.childtitle);
		        	  holder0.comment =(TextView)newview.findViewById(R.id.childcomment);
		        	  newview.setTag(holder0);
		        } else {
		        	holder0 = (ViewHolder) convertView.getTag();
		        }
		        
		        // Image URL is sized to the full display width and the derived display height.
		        imageDownload.download(context,Utility.GetImageShowURL(context,citem.ImgUrl,displaywidth,displayheight),holder0.pic,graybmp, 0, 0,null,0);
		        
		        // Empty title or summary hides its view; non-empty text is rendered as HTML.
		        if(citem.Title.equals("")){
		        	holder0.text.setVisibility(View.GONE);
		        }else{
		        	holder0.text.setVisibility(View.VISIBLE);  
		        	holder0.text.setText(Html.fromHtml(citem.Title));
		        }
	        

		      if(citem.Summary.equals("")){
		        	holder0.comment.setVisibility(View.GONE);
		        }else{
		        	holder0.comment.setVisibility(View.VISIBLE);
		        	holder0.comment.setText(Html.fromHtml(citem.Summary));
		        }		        
			}
			
	      return newview;
	    }
	    
	    
	    
	     
	 
	    
	    public int getCount() {  
	    	
	    	// Reads mData, so the count follows whatever list the adapter currently points at.
	    	return mData.size();
	    }
	    
	    /* (non-Javadoc)
	     * @see android.widget.Adapter#getItem(int)
	     */
	    public Object getItem(int position) { 
	    		
	    	return mData.get(position);
	    }
	    
	    public long getItemId(int position) {
	      // Positions double as ids, so ids change when items before them are removed.
	      return position;
	    }  
	  }
	
	/**
	 * Draws litems as plain image views sized to the display width and derived height, centered
	 * and not scaled; tapping one loads that entry's sublist.
	 */
	class LItemAdapter extends BaseAdapter {
        
	    /**
	     * Same list object as litems until an appending load reassigns it.
	     */
	    private ArrayList<Model.LItem>  mData = litems; 
	    private Context context;
	    LItemAdapter(Context mcontext) {  
	    	context = mcontext;
	    }  
	    

	    public View getView(final int position, View convertView, ViewGroup parent) { 
	    	  
            ImageView imageView;
            if (convertView == null) {
                // A null entry yields no view only when there is no recycled view to reuse.
                if(mData.get(position) == null){
                	return null;
                }
                imageView = new ImageView(context);
                imageView.setLayoutParams(new Gallery.LayoutParams(displaywidth,displayheight));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER);

            } else {
            	imageView = (ImageView)convertView;
            }

            final Model.LItem litem = mData.get(position);
	    	imageDownload.download(context,Utility.GetImageShowURL(context,litem.ImgUrl,displaywidth,displayheight),imageView,graybmp, 0, 0,null,0);	    		
	    		
	    		
	    	imageView.setClickable(true);
	    	// Drill-down: page 1 of the tapped entry's sublist, with the back cell enabled and
	    	// earlier items cleared.
	    	imageView.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			//请求新列表并显示
	    			CurrentPage = 1;
	    			ai.ActionParam = litem.ActionParam;
	    				
	    			_HasBack = true;
	    			_ClearLB = true;
	    			progressDialog = new ProgressDialog(v.getContext()); 
	    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	    					 
	    			progressDialog.setMessage(v.getContext().getString(R.string.loadingstring1)); 
	    			progressDialog.setCancelable(true); 
	    			progressDialog.setCanceledOnTouchOutside(true);
	    				
	    			progressDialog.show();
	    			new Thread(loadContent).start(); 
	    		}
	    	});    		
	    		
            return imageView;
            
	    }
	    
	    
	    
	    public int getCount() { 
	    	return mData.size();
	    }
	    
	    /* (non-Javadoc)
	     * @see android.widget.Adapter#getItem(int)
	     */
	    public Object getItem(int position) { 
	    		
	    	return mData.get(position);
	    }
	    
	    public long getItemId(int position) {
	      return position;
	    }  
	  }
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// AnalyticsType "1" and "2" pick which SDK's pause or session-stop call runs; other values
		// make no call.
		if(getString(R.string.AnalyticsType).equals("1"))NdAnalytics.onStopSession(this); //onStopSession
		else if(getString(R.string.AnalyticsType).equals("2"))MobileProbe.onPause(this);  
	} 
	
	
	/**
	 * Lists the status's actions, then retry unless NoRetry is set, then close. With two actions
	 * and retry allowed the items are [a0, a1, retry, close]; with NoRetry they are [a0, a1,
	 * close].
	 */
	public void GetActionDialog(Context context,final Model.StatusInfo status){ 
	 	  
		
	 	 int actionitemCount = status.ActionItems.size()+1;
	 	 if(!status.NoRetry)
	 		actionitemCount++;
 		final CharSequence[] items = new CharSequence[actionitemCount] ;

    	for(int k=0;k<status.ActionItems.size();k++){
    		items[k] = status.ActionItems.get(k).ActionName;
    	}
    	
 		if(!status.NoRetry)
 			items[items.length-2] = getString(R.string.retry) ;
 		
 		items[items.length-1] = getString(R.string.close); 
 		 
 		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
 		builder.setTitle(getString(R.string.prompt) + ":"+status.ReturnCode); 
 		builder.setIcon(R.drawable.icon32x32); 
 		builder.setItems(items, new DialogInterface.OnClickListener() {      
 		    public void onClick(DialogInterface dialog, int item) {      
 		    	// Indices below the action count open that action; the index just after them
 		    	// restarts the load only when retry was offered; close only dismisses.
 		    	if (item<status.ActionItems.size()) { 
 		    		ActionHandle.GetOpenIntent(CListGalleryActivity.this,status.ActionItems.get(item)); 
 		    	} else if(item == status.ActionItems.size() && !status.NoRetry){ 
 		    		new Thread(loadContent).start();
 		    	}else if(item == items.length - 1){
 		    	}
 		    }      
 		}); 
 		// Any exception while showing the dialog is swallowed, so a failed status may end with no
 		// prompt.
 		try{
 	  		builder.create().show();
		}catch(Exception e){	
  		}
 	  	
		
	}
	
	/**
	 * Forces a fresh fetch of page 1 with cleared lists, but only when no load is running; it
	 * returns false in both cases.
	 */
	private boolean ReloadAll(Context context){
	 	if(!((CListGalleryActivity) context).loading){
	 		forceRefresh = true;
	 		CurrentPage = 1;
	 		((CListGalleryActivity) context)._ClearLB = true; 
			progressDialog = new ProgressDialog(CListGalleryActivity.this);    					 
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	    					 
			progressDialog.setMessage(getString(R.string.loadingstring1)); 
			progressDialog.setCancelable(true); 
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			new Thread(((CListGalleryActivity) context).loadContent).start(); 
	 		return false;
	 	} else{
	 		return false;
	 	}	
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session start mirrors onPause's stop for the same AnalyticsType values.
		if(getString(R.string.AnalyticsType).equals("1"))NdAnalytics.onStartSession(this); //onStartSession
		else if(getString(R.string.AnalyticsType).equals("2"))MobileProbe.onResume(this);

		// In group mode the parent's title is set again from OrgTitle, so it shows this screen's
		// list title when it comes back to the front; failures are ignored.
		if(innerGroup){
			try{
				if(!innerBasicTitle.equals(""))
			 		getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+OrgTitle));
				else
					getParent().setTitle(Html.fromHtml(OrgTitle));
			}catch(Exception e){
				
			}
		}
	}	
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		
		
		switch(requestCode)
		{
		   // ActionHandle.REQUEST_CODE is the one handled. Result 1 closes this screen, 2
		   // reloads, 7 and 8 return to main, with 8 also asking main to reload, and 6 passes
		   // result 2 on to the caller.
		   case ActionHandle.REQUEST_CODE:
			   switch(resultCode)
			   {
					case 1:
	   					finish();
						return;
					case 2:
						ReloadAll(this);
						return;
					case 7:
	   					Intent intent = new Intent();
	    				intent.setClass(CListGalleryActivity.this, main.class);
	    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    				startActivity(intent);	
						return;
					case 8:
	   					Intent intent1 = new Intent();
	    				intent1.setClass(CListGalleryActivity.this, main.class);
	    				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    				intent1.putExtra("RELOAD", true);
	    				startActivity(intent1);	
						return;
					case 6:
	   					// The caller gets result 2 and this screen closes.
	   					setResult(2);
	   					finish();
						return;
			   }
		   // Other request codes and any result code not listed above leave the screen unchanged.
		   break;
		}		
		
	}

}

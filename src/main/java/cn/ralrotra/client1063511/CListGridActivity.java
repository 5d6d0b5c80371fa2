/*
 * Shows a paged grid of column items or content items for the ActionItem passed in the Intent, and
 * lets the user navigate into items, step back and run actions on the list. onCreate builds the
 * content grid, a five-button bottom bar and a QuickAction popup, then starts the loadContent
 * Runnable on a worker thread. Scrolling, the bottom buttons, item clicks, ReloadAll and the
 * status dialog all start that same Runnable again after changing the shared fields it reads:
 * CurrentPage, _ClearLB, _HasBack, forceRefresh and ai.ActionParam. loadContent fetches a page
 * with Content.List, then posts a UI runnable that appends to citems or litems, rebinds the
 * adapters, sets the title and comment, and rebuilds the action menu. Both adapters read those
 * lists directly and load thumbnails through one shared ImageDownloaderTask.
 */
package cn.ralrotra.client1063511;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.component.MyGridImageView;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickAction.OnActionItemClickListener;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 内容列表界面
 */
public class CListGridActivity extends Activity {
	//当前动作项
	Model.ActionItem ai;
	Context context;

	/**
	 * Replaced by the result of every Content.List call; the UI runnable posted by loadContent
	 * reads this field later, so it always reflects the most recent fetch rather than a snapshot.
	 */
	Model.ListInfo listInfo = new Model.ListInfo();
    
    //是否正在加载内容
    boolean loading = false;
    //当前页码
    int CurrentPage = 1;
    //总页数
    int TotalPage = 1;
    
    /**
     * Bottom bar with five children at fixed positions (0 close, 1 back, 2 first action, 3 unused,
     * 4 more); loadContent toggles them by index with getChildAt.
     */
    GridView gridview;
    /**
     * Main content grid; its adapter is swapped between CItemAdapter and LItemAdapter depending on
     * which kind of items the last page-1 load returned.
     */
    GridView listgridView;
    /**
     * In-layout title, shown only in group mode when setting the parent activity's title throws.
     */
    TextView titleText;
    //保存原标题
    String OrgTitle = "";
    //限制图片加载的宽度
    int LimitWidth = 90;
    /**
     * Grayscale copy of the app icon, passed as the placeholder bitmap to every image download in
     * the grid and the bottom bar.
     */
    private Bitmap graybmp;
	//内容栏目项图片下载函数
	private ImageDownloaderTask imageDownload;
	//栏目项集合
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	//内容项集合
	private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();
	//是否显示返回按钮
	private boolean _HasBack = false;
	//是否清除原有的列表项集合
	private boolean _ClearLB = false;
	
	//栏目组标识
	boolean innerGroup = false;
	//栏目组取标题基数，用于在嵌入式获取标题时替换使用
	String innerBasicTitle = "";
	//嵌入式标识，用以判断是否在栏目组中运行
	boolean innerMode = false;

	/** 活动中的底部操作菜单项列表 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	
	//列表按钮集合
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	
	/** 操作菜单支持窗口**/
	QuickAction quickAction;
    
    /**
     * Each path that starts loadContent creates and shows a new dialog here first; loadContent
     * dismisses whatever instance the field holds when the fetch returns.
     */
    ProgressDialog progressDialog;
    /** 是否强制刷新内容 */
    boolean forceRefresh = false;

	/**
	 * Setup order matters: the window feature is requested before setContentView, the bottom bar
	 * listeners are attached before its children exist, and the first load starts only after every
	 * view and listener is in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The string resource AnalyticsType selects the analytics library; "2" gets creation,
		// pause and resume callbacks, while "1" only gets the session calls in onResume and
		// onPause.
		if(this.getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onCreate(this);
		}
		// Registers this activity with the application object so it can be tracked alongside the
		// app's other activities.
		MyApplication.mApp.addActivity(this);
		try {
			// Zone info and the saved login string are loaded only once per process, when the
			// static ZIDInfos is still null; any exception is swallowed so the screen still opens
			// without them.
			if (URLParam.ZIDInfos == null) {
				URLParam.ZIDInfos = Content.ZIDList(CListGridActivity.this, 0, Func.GetScreenWidth(this),false).ZIDInfos;
				
				URLParam.LoginStr = this.getSharedPreferences("login", MODE_PRIVATE).getString("loginstr", "");
			}
		} catch (Exception e2) {
		}
        // Android requires window features to be requested before setContentView, otherwise the
        // call throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.setContentView(R.layout.uigrid);
        
        imageDownload = new ImageDownloaderTask(this);
        CheckAlarmReceiver.ShowCount = 0;
        
        listgridView = (GridView)this.findViewById(R.id.gridcatalist);
        titleText = (TextView)this.findViewById(R.id.catatitle);

        //获取传递的动作项
	    ai = (Model.ActionItem)this.getIntent().getSerializableExtra("ActionItem");
	    // When embedded in a group (innerMode), the footer bar is hidden entirely.
	    innerMode = this.getIntent().getExtras().getBoolean("innerMode");
	    if (innerMode)
	    	this.findViewById(R.id.footerList).setVisibility(View.GONE);
        innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
        
        // A missing innerBasicTitle is normalised to "" so the later equals("") checks never meet
        // null.
        innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");
        if(innerBasicTitle == null)
        	innerBasicTitle = "";
        
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); //获取屏幕参数矫正
	    if(displayMetrics.widthPixels-40==0 ){
	    	
	    }
	    
	    graybmp=Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon)));
	    // One third of the screen width minus 10, converted from dip to pixels; for example, a
	    // screen width of 360 passes 110 to dipToPx. The result is used both as the column width
	    // and as the square size of every grid cell.
	    LimitWidth=Func.dipToPx(this, (Func.GetScreenWidth(this)/3)-10);
	    listgridView.setColumnWidth(LimitWidth);
	    
	    //设置列表项选择事件
	    listgridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		// Remembers the last highlighted cell so its background can be reset when the
    		// selection moves or clears.
    		private int OrgColor = 0;
    		private View OrgView = null;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				try{
	    		//恢复原来元素的颜色
	    		if(OrgView !=null)
	    			OrgView.setBackgroundColor(OrgColor);
	    		
	    		// The colour saved for restoring is always the listcolor1 resource; it is not read
	    		// from the view's actual previous background.
	    		OrgColor =CListGridActivity.this.getResources().getColor(R.color.listcolor1);
	    		OrgView = view;
	    		view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
				}catch(Exception e)
				{}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if(OrgView!=null)
					OrgView.setBackgroundColor(OrgColor);
			}
    		
    	}
    	);
		
	    //设置列表的滚动事件处理
    	listgridView.setOnScrollListener(new OnScrollListener() {
    		// The firstVisibleItem value that last triggered a page load; repeated onScroll
    		// callbacks at the same bottom position are ignored. It starts at -1 so the first
    		// trigger always passes.
    		private int priorFirst=-1;
            // Fires when the grid scrolls at all (more items than visible) and the last visible
            // cell is the last item. Example: 30 items with 12 visible and the first visible at 18
            // gives 18+12=30, which triggers the load.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            	//判断当现有当前页<总页数，则使用下一页
            	//每页数量不能超过总数、当前第一个可视项加可视项数量之和为总项数、不能重复触发
            	if(visibleItemCount<totalItemCount && firstVisibleItem + visibleItemCount==totalItemCount && firstVisibleItem!=priorFirst )
            	{
            		priorFirst = firstVisibleItem;
					// loading guards against overlapping page loads; it is set here, before the
					// worker thread starts, so a second scroll event cannot pass in between.
					if (CurrentPage < TotalPage && loading == false) {
						// Keeps existing items so the next page is appended to citems or litems
						// instead of replacing them.
						_ClearLB = false;
						// Incremented before the thread starts so loadContent requests the next
						// page; loadContent then overwrites CurrentPage with the page number the
						// server reports.
						CurrentPage++;
						progressDialog = new ProgressDialog(
								CListGridActivity.this);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog
								.setMessage(getString(R.string.loadingstring1));
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(true);
						progressDialog.show();
						
						loading = true;
						new Thread(loadContent).start();
					}
				}
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

	  //底部菜单按钮加载
	 	gridview = (GridView)this.findViewById(R.id.BottomBar);
	    
		// Popup menu filled by loadContent with the list's actions plus the refresh, share and
		// home entries.
		quickAction= new QuickAction(this);
	    
	    // 设置横向宽度充满
	    gridview.setNumColumns(5);
	    // Five columns of 40 each; the click handler identifies buttons purely by these column
	    // positions.
	    gridview.setColumnWidth(40);
	    
	    
	    //生成动态数组，并且转載數據
	    btnImageItem.clear();
	    // The five maps are added in bottom-bar order, positions 0 to 4, and that order must match
	    // the position checks in the click listener and the getChildAt calls in loadContent.
	    HashMap<String, Object> mapBtn1 = new HashMap<String, Object>();
	    btnImageItem.add(mapBtn1);
	    Bitmap TempBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_back)).getBitmap();
	    mapBtn1.put("ItemImage", TempBitmap);
	    mapBtn1.put("ItemText", "");
	    HashMap<String, Object> mapBtn2 = new HashMap<String, Object>();
	    btnImageItem.add(mapBtn2);
	    TempBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap();
	    mapBtn2.put("ItemImage", TempBitmap);
	    mapBtn2.put("ItemText", "");
	 		
	 		
	    HashMap<String, Object> mapBtn3 = new HashMap<String, Object>();
	    btnImageItem.add(mapBtn3);
	    TempBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.icon32x32)).getBitmap();
	    mapBtn3.put("ItemImage", TempBitmap);
	    mapBtn3.put("ItemText", "");

	    HashMap<String, Object> map = new HashMap<String, Object>();
	    btnImageItem.add(map);
	    TempBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap();
	    map.put("ItemImage", TempBitmap);
	    map.put("ItemText", "");
	    
	    HashMap<String, Object> map4 = new HashMap<String, Object>();    
	    btnImageItem.add(map4);
	    TempBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_more)).getBitmap();
	    map4.put("ItemImage", TempBitmap);
	    map4.put("ItemText", "");
	    //生成适配器的ImageItem <====> 动态数组的元素，两者一一对应  
	    SimpleAdapter saImageItems = new SimpleAdapter(CListGridActivity.this,
	                                                btnImageItem,//数据来源   
	                                                R.layout.bottom_griditem_img,//子项布局
	                                                  
	                                                //动态数组与ImageItem对应的子项          
	                                                new String[] {"ItemImage","ItemText"},   
	                                                  
	                                                //子项布局中的ImageView与TextView的ID
	                                                new int[] {R.id.ItemImage, R.id.ItemText});
	    //添加并且显示  
	    gridview.setAdapter(saImageItems);

	    // Once all five children exist, every button except close is hidden; loadContent later
	    // reveals buttons 1, 2 and 4 as the loaded list allows.
	    gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) { }
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				//监听当子视图项添加时，如果子视图项个数为5，说明已经初始化完毕
				if(gridview.getChildCount() == 5)
				{
					//隐藏除第一个外的子视图
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
					gridview.getChildAt(4).setVisibility(View.GONE);
				}
			}
		});
		
	    //添加点击事件处理
	    gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 closes the screen.
				if(position == 0)
				{
					CListGridActivity.this.finish();
				}
				else if(position == 1)
				{
					// Position 1 goes back: it loads page 1 of listInfo.BackParam into the current
					// action and clears the existing items first.
					_ClearLB = true;
					CurrentPage = 1;
					ai.ActionParam = listInfo.BackParam;
					// When the list being left reports no further back level, the back button is
					// hidden and stays hidden until an item click sets _HasBack again.
					if(!listInfo.HasBack)
					{
						_HasBack = false;
						//改用隐藏而非删除方式
						view.setVisibility(View.GONE);
					}
					// Forces loading false so this navigation is not blocked by a load still
					// running.
					loading = false;
					progressDialog = new ProgressDialog(CListGridActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getString(R.string.loadingstring1));
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(true);
					progressDialog.show();
					new Thread(loadContent).start();
				}
				else if (position == 2) 
				{
					// Position 2 opens the first server-supplied action, the same one whose icon
					// loadContent placed on this button.
					if(WActionItems.size() >0 )
					{
						Model.ActionItem ai = WActionItems.get(0); 
						//通过默认方式打开
						ActionHandle.GetOpenIntent(CListGridActivity.this, ai);
					}
				}
				else if(position == 3)
				{
				}
				else if(position==4)
				{
					// With more than one menu entry the popup is shown; otherwise the button
					// returns to main, where CLEAR_TOP with SINGLE_TOP reuses the existing main
					// instance and closes the activities above it.
					if(quickAction.ItemCount>1)
					{
						quickAction.show(view);
					}
					else
					{
						Intent intent = new Intent(CListGridActivity.this, main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						CListGridActivity.this.startActivity(intent);
					}
				}
			}
	    });
	    
	    quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {
			
			@Override
			public void onItemClick(int pos) {
				// Menu positions below WActionItems.size() map to server actions in the order
				// loadContent added them; higher positions are the fixed entries, told apart by
				// their tags.
				if (WActionItems.size()> pos) {
					Model.ActionItem ai = WActionItems.get(pos); 
					//通过默认方式打开
					ActionHandle.GetOpenIntent(CListGridActivity.this, ai);
				}
				else
				{
					String tag = quickAction.getActionItem(pos).getTag();
					if(tag.equals("backhome"))
					{
						Intent intent = new Intent(CListGridActivity.this, main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						CListGridActivity.this.startActivity(intent);
					}
					else
					if(tag.equals("option"))
					{
						CListGridActivity.this.openOptionsMenu();
					}
					else if(tag.equals("share"))
					{
						// Shares using the last loaded title and the activity's current action
						// item.
						ActionHandle.GetShareDialog(CListGridActivity.this, OrgTitle, ai);
					}
					else if(tag.equals("refresh"))
					{
						// Refresh goes through ReloadAll, so it does nothing while a load is
						// already running.
						ReloadAll(CListGridActivity.this);
					}
					
				}
			}
		});
	    
        //显示初始提示界面:加载列表
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loadingstring1));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
		// First load: page 1 of the action passed in the Intent, with the lists empty and _ClearLB
		// false.
		new Thread(loadContent).start();
	}
	

	
	
	//获取列表数据，避免界面锁定
	private Runnable loadContent =new Runnable(){
	    // Runs on a worker thread; every view change is posted back through gridview or
	    // updateHandler.
	    public void run() {
	    	{
	    		loading = true;
	        	try
	        	{
	        		// Blocking fetch of the page numbered CurrentPage for ai; forceRefresh is
	        		// cleared right after, so only the next fetch after ReloadAll is forced.
	        		listInfo =Content.List(CListGridActivity.this, ai, CurrentPage, 0,forceRefresh);
        	        
            	    forceRefresh = false;
					progressDialog.dismiss(); 
					// A failed status leaves the grid untouched and instead shows GetActionDialog
					// with the server's actions, retry and close.
					if(listInfo.Status.Status==false)
	 	        	{
						loading = false;
						// Copied into final locals so the anonymous Runnable can capture them.
						final Model.StatusInfo Status = listInfo.Status;
						final String returnCode = listInfo.Status.ReturnCode;
						//跳出提示窗口
						updateHandler.post(new Runnable(){
			    	    	public void run() {
			    	    	GetActionDialog(CListGridActivity.this,Status);
			    	    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			    	    	HashMap<String, Object> item = new HashMap<String, Object>();
			    	    	item.put("text", returnCode);
			    	    	listItem.add(item);
			    	    	}
			    	    });
						
						return;
	 	        	}
	 	        	else
	 	        	{
	 	        		updateHandler.post(new Runnable(){
		    	    	public void run() {
		    	    		setTitle(getString(R.string.app_name));
		    	    	}
	 	        		});
	 	        		
	 	        		// Server page info drives paging: the scroll listener stops requesting
	 	        		// pages once CurrentPage reaches TotalPage.
	 	        		TotalPage = listInfo.CurrentPageInfo.TotalPages;
	 	        		CurrentPage = listInfo.CurrentPageInfo.CurrentPage;
	 	        		// Posted to the UI thread; because it runs later, it reads the listInfo
	 	        		// field at that moment.
	 	        		gridview.post(new Runnable(){
			    	    	public void run() {
			    	    		
			    	    		//进行更新ui操作；
			    	    		if(_ClearLB==true)
			    	    		{
			    	    			citems.clear();
			    	    			litems.clear();
			    	    		}
			    	    		
			    	    		// Column items take priority; content items are used only when the
			    	    		// page has no column items.
			    	    		if (listInfo.CItems.size() > 0) {
			    						for (Model.CItem item : listInfo.CItems) {
			    							citems.add(item);
			    						}
			    						// For later pages the existing adapter is pointed at the
			    						// grown list and notified; cast failures, such as when the
			    						// adapter type does not match, are ignored. Page 1 always
			    						// gets a new adapter bound to the shared list.
			    						if (CurrentPage > 1) {
			    							try {
			    								((CItemAdapter) listgridView.getAdapter()).mData = citems;
			    								((CItemAdapter) listgridView.getAdapter()).notifyDataSetChanged();
			    							} catch (Exception e) {
			    							}
			    						} else {
			    							
			    							listgridView.setAdapter(new CItemAdapter(CListGridActivity.this));
			    						}
			    					} else if (listInfo.LItems.size() > 0) {
			    						for (Model.LItem item : listInfo.LItems) {
			    							litems.add(item);
			    						}
			    						if (CurrentPage > 1) {
			    							try {
			    								((LItemAdapter) listgridView.getAdapter()).mData = litems;
			    								((LItemAdapter) listgridView.getAdapter()).notifyDataSetChanged();
			    							} catch (Exception e) {
			    							}
			    						} else {			    							
			    							listgridView.setAdapter(new LItemAdapter(CListGridActivity.this));
			    						}
			    					}
			    	    		
			    					
				    	    		{
					                    //栏目按钮加载
					                    if(!_HasBack)
					                    {
					                    	gridview.getChildAt(1).setVisibility(View.GONE);
					                    }
					                    else
					                    {
					                    	gridview.getChildAt(1).setVisibility(View.VISIBLE);
					                    }
					                    
					                    // Kept so onResume can restore the title and share can use
					                    // it.
					                    OrgTitle = listInfo.Title;
               				   
				                    // In group mode the title goes to the parent activity,
				                    // prefixed by innerBasicTitle and "-" when that is set; any
				                    // exception, such as getParent() returning null, falls back to
				                    // the in-layout title view.
				                    if(innerGroup)
				    	    		{
						    	    	try
							    		{
						    	    		if(!innerBasicTitle.equals(""))
						    	    			getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
						    	    		else
						    	    			getParent().setTitle(Html.fromHtml(listInfo.Title));
				
							    	    	titleText.setVisibility(View.GONE);
							    	    	
							    		}
							    		catch(Exception e)
							    		{
							    			if(!innerBasicTitle.equals(""))
							    				titleText.setText(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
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
					                  
					                // An empty Comment hides both the title layer and the comment
					                // text; a non-empty one shows both and renders the comment as
					                // HTML.
					                if(listInfo.Comment.equals(""))
					                	findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
					                else
					                	findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
					                	
					                if(listInfo.Comment.equals(""))
	    	    	    				findViewById(R.id.catacomment).setVisibility(View.GONE);
	    	    	    			else
	    	    	    			{
				    	    			findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
				    	    			((TextView)findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
	    	    	    			}
				    	    		

				    	    		//加载菜单
				    	    		quickAction.clearActionItem(); 
				    	    		// Replaced by the new list's actions; the popup listener and
				    	    		// bottom button 2 index into this list.
				    	    		WActionItems = listInfo.ActionItems;
	    		                    if (listInfo.ActionItems != null && listInfo.ActionItems.size() > 0) 
	    		                    {
	    		                    	// Each server action becomes a popup entry with a local
	    		                    	// default icon and a remote icon URL; the first one also
	    		                    	// becomes bottom button 2, whose default icon is replaced
	    		                    	// by the downloaded image when IMG is non-empty.
	    		                    	for (int i = 0; i < listInfo.ActionItems.size(); i++) 
	    		                    	{
	    		                    		Drawable defaultICON = CListGridActivity.this.getResources().getDrawable(ActionICON.GetICONRes(CListGridActivity.this, listInfo.ActionItems.get(i).ZID, listInfo.ActionItems.get(i).ActionID, listInfo.ActionItems.get(i).ActionName));
	    		                    		
	    		                    	    QuickActionItem actionItem = new QuickActionItem();
	    		                    	    actionItem.setTitle(listInfo.ActionItems.get(i).ActionName);
	    			                    actionItem.setIcon(defaultICON);
	    			                    actionItem.setIconURL(listInfo.ActionItems.get(i).IMG);
	    			                    
	    			                    quickAction.addActionItem(actionItem);
	    			                    
	    			                    if(i==0)//第一个动作项
	    			                    {
	    			                    	//底部Grid项目
	    			                    	ImageView TempImg=(ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage);
	    			                    	TempImg.setImageDrawable(defaultICON);
	    			                    	
	    			                    	gridview.getChildAt(2).setVisibility(View.VISIBLE);
	    			                    	
		    			                    if (!"".equals(listInfo.ActionItems.get(i).IMG)) 
			                    			{
			                    				//加载底部动作按钮
			                    				imageDownload.download(CListGridActivity.this,listInfo.ActionItems.get(i).IMG,(ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage),graybmp,0,0,null,0);
			                    			}
	    			                    }
	    		                    	}
	    		                    }
	    		                    else
	    		                    {
	    		                    	// With no server actions, button 2 is hidden so it cannot
	    		                    	// open a stale action.
	    		                    	gridview.getChildAt(2).setVisibility(View.GONE);
	    		                    }
	    		                    
	    		                    //加载其他固定快捷按钮
	    		                    QuickActionItem actionItem = new QuickActionItem();
	    		   	 				// Fixed entries follow the server actions in the order
	    		   	 				// refresh, share, home, taking positions size() to size()+2,
	    		   	 				// which is why the popup listener falls back to tags for those
	    		   	 				// positions.
	    		   	 				actionItem.setTitle(getString(R.string.refresh));
	    		                    actionItem.setTag("refresh");
	    		                    actionItem.setIcon(CListGridActivity.this.getResources().getDrawable(R.drawable.button_icon_refresh));
	    		                    quickAction.addActionItem(actionItem);
	    		                    
	    		                    actionItem = new QuickActionItem();
	    		                    actionItem.setTitle(getString(R.string.share));
	    		                    actionItem.setTag("share");
	    		                    actionItem.setIcon(CListGridActivity.this.getResources().getDrawable(R.drawable.button_icon_fenxiang));
	    		                    quickAction.addActionItem(actionItem);
	    		                    
	    		                    actionItem = new QuickActionItem();
	    		   	 				actionItem.setTitle(getString(R.string.backhome));
	    		       	 			
	    		       	 			actionItem.setTag("backhome");
	    		       	 			actionItem.setIcon(CListGridActivity.this.getResources().getDrawable(R.drawable.button_icon_home));
	    		                    
	    		                    quickAction.addActionItem(actionItem);
	    		                    
	    		                    //调整UI
	    		                    if(quickAction.ItemCount == 1)
	    		                    {
		                    			((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(CListGridActivity.this.getResources().getDrawable(R.drawable.button_icon_home));
	    		                    }
	    		                    else
	    		                    	((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(CListGridActivity.this.getResources().getDrawable(R.drawable.button_icon_more));
	    		                    // The more button is shown after every successful load; its
	    		                    // icon was chosen above from ItemCount, and one entry gives
	    		                    // the home icon to match the click handler, which then goes
	    		                    // straight to main.
	    		                    gridview.getChildAt(4).setVisibility(View.VISIBLE);
			    	    		}
				    	    	
			    	    	}
			    	    });
	 	        		
	 	        		// Cleared on the worker thread, possibly before the posted UI update has
	 	        		// run.
	 	        		loading = false;
	 				}

	        	}
	        	catch(Exception e)
	        	{
	        		// Any exception during fetch or processing shows its message with retry and
	        		// close; close finishes the screen.
	        		progressDialog.dismiss();
	        		loading = false;
	        		
	        		updateHandler.post(new Runnable(){
    	    	public void run() {
    	    		try
    	    		{
	        		new AlertDialog.Builder(CListGridActivity.this)
        			.setIcon(R.drawable.icon32x32)
    				.setTitle(R.string.prompt)
    				.setMessage(e.getMessage())
    				.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
        		    		// Retry starts loadContent again with the same page, action and flags,
        		    		// without a new progress dialog.
        		    		new Thread(loadContent).start();
    					}
    				})
    				.setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
        		    			CListGridActivity.this.finish();
    					}
    				})
    				.show();
    	    		}catch(Exception ee){}
    	    	}
        		});
	        	}
	    	}
	    }
    };
    
	// 需要使用多线程的方式来刷新界面
    //消息处理器的方式的刷新UI
    @SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler(){
		// No messages are handled; the handler is used only to post runnables to the UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
    };
	
	/**
	 * Ends the analytics session or pause for the library selected by AnalyticsType.
	 */
	@Override     
	protected void onPause()
	{
		super.onPause();
		if(this.getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStopSession(this);
		}else if(this.getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onPause(this);
		}
	}
	
	//状态提示对话框
	public void GetActionDialog(Context context,Model.StatusInfo Status)
	{
		// Builds the menu as server actions, then retry unless NoRetry, then close. Example: 2
		// actions and NoRetry false give 4 entries [a0, a1, retry, close]; with NoRetry true there
		// are 3 entries [a0, a1, close].
		final Model.StatusInfo status = Status;
		int MenuCount = Status.ActionItems.size()+1;
		if(!Status.NoRetry)
		MenuCount +=1;
		
		final CharSequence[] items = new CharSequence[MenuCount];
    	
    	for(int i=0; i<Status.ActionItems.size();i++)
    		items[i] = Status.ActionItems.get(i).ActionName;
    	
    	if(!Status.NoRetry)
    	items[items.length-2] = getString(R.string.retry);
    	items[items.length-1] = getString(R.string.close);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(getString(R.string.prompt)+":"+Status.ReturnCode);
    	builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			// Indexes below the action count open that action; the index just after them is
    			// retry only when retry was added; choosing close does nothing beyond the dialog
    			// closing on selection.
    			if(item<status.ActionItems.size())
    				ActionHandle.GetOpenIntent(CListGridActivity.this, status.ActionItems.get(item));	                
    			else if(item==status.ActionItems.size() && !status.NoRetry)//重载内容
    			{
		    		// Retry reloads with the current fields and without a progress dialog.
		    		new Thread(loadContent).start();
    			}
    			else if(item==items.length-1)
    			{
    			}
    		}
    	});
    	
    	// Failures while creating or showing the dialog are ignored.
    	try
    	{
	    	AlertDialog actionAlert = builder.create();
	    	actionAlert.show();
    	}
    	catch(Exception ex)
    	{
    		
    	}
	}
	
	/**
	 * 重新加载所有内容
	 */
	private boolean ReloadAll(Context context)
	{
		// Only starts when no load is running. It forces a fresh fetch of page 1 and clears the
		// lists, and returns false in every case.
		if(((CListGridActivity)context).loading==false)
		{
			forceRefresh = true;
				CurrentPage = 1;
				
				((CListGridActivity)context)._ClearLB = true;
				
				progressDialog = new ProgressDialog(CListGridActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.loadingstring1));
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				
				new Thread(((CListGridActivity)context).loadContent).start();
		}
		
		
		return false;
		
	}
    
	/**
	 * Grid adapter for content items; clicking an item loads that item's list inside this same
	 * activity.
	 */
	class LItemAdapter extends BaseAdapter{
		
		/**
		 * Starts as the outer litems reference, so items appended there are seen after
		 * notifyDataSetChanged.
		 */
		private ArrayList<Model.LItem> mData = litems;
		private Context context;
		
		LItemAdapter(Context context) {
			this.context = context;
		}
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MyGridImageView itemimg = null;
			
			// New cells are square LimitWidth views with centred images; recycled cells are
			// reused, and a null item with no recycled view yields null.
			if (convertView == null) {
				final Model.LItem item = mData.get(position);

				if (item == null)
					return null;
				
				itemimg = new MyGridImageView(context,true);
				itemimg.setLayoutParams(new GridView.LayoutParams(LimitWidth,LimitWidth));
				itemimg.setAdjustViewBounds(false);
				
				itemimg.setScaleType(ScaleType.CENTER);
			} else {
				itemimg = (MyGridImageView) convertView;
			}
			
    	    final Model.LItem item=mData.get(position);
    	    
    	    // Requests an image sized to LimitWidth, showing graybmp until it arrives.
    	    imageDownload.download(context,Utility.GetImageShowURL(context,item.ImgUrl,LimitWidth),itemimg,graybmp,0,0,null,0);

    	    itemimg.setClickable(true);
			// Navigates in place: the item's ActionParam replaces the current action's parameter,
			// paging restarts at 1, the back button is enabled, and the lists are cleared before
			// loading.
			itemimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
            		// 更新并执行对应按钮的动作
            		CurrentPage = 1;
            		
            		ai.ActionParam = item.ActionParam;
            		_HasBack = true;
            		_ClearLB = true;
            		progressDialog = new ProgressDialog(v.getContext());
            		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            		progressDialog.setMessage(getString(R.string.loadingstring1));
        			progressDialog.setCancelable(true);
        			progressDialog.setCanceledOnTouchOutside(true);
        			progressDialog.show();
            		
            		new Thread(loadContent).start();
				}
			});

			return itemimg;
		}
    }
	
	
	/**
	 * 栏目列表项显示类
	 */
	class CItemAdapter extends BaseAdapter{
		
		/**
		 * Starts as the outer citems reference, so items appended there are seen after
		 * notifyDataSetChanged.
		 */
		private ArrayList<Model.CItem> mData = citems;
		private Context context;
		
		CItemAdapter(Context context) {
			this.context = context;
		}

		int zid;
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MyGridImageView itemimg = null;
			final Model.CItem item = mData.get(position);
			if (convertView == null) {
				
				if (item == null)
					return null;
				
				itemimg = new MyGridImageView(context,true);
				itemimg.setLayoutParams(new GridView.LayoutParams(LimitWidth,LimitWidth));
				itemimg.setAdjustViewBounds(false);
			} else {
				itemimg = (MyGridImageView) convertView;
			}
			
    	    // Unlike the content grid, the image URL is built with both width and height set to
    	    // LimitWidth.
    	    imageDownload.download(context,Utility.GetImageShowURL(context,item.ImgUrl,LimitWidth,LimitWidth),itemimg,graybmp,0,0,null,0);

    	    itemimg.setClickable(true);
			itemimg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An item with no actions ignores clicks; otherwise the first action flagged
					// DefaultAction is opened, or the first action when none is flagged.
					if((item.ActionItems!=null && item.ActionItems.size()>0)==false)//没有默认动作
					{
						
					}
					else//查找默认动作项动作，显示加载动作
					{
	            		Model.ActionItem defaultAI = null;
	            		
	            		if(item.ActionItems != null && item.ActionItems.size() > 0)
	            		{
	            			defaultAI = item.ActionItems.get(0);
	            			for(int i=0; i < item.ActionItems.size(); i++)
	            			{
	            				if(item.ActionItems.get(i).DefaultAction)
	            				{
	            					defaultAI = item.ActionItems.get(i);
	            					break;
	            				}
	            			}
	            		}
	            		if(defaultAI == null)
	            			return;
	            		
	            		ActionHandle.GetOpenIntent(CListGridActivity.this, defaultAI);
					}
				}
			});
			
			return itemimg;
		}
		
	}


	/**
	 * Starts the analytics session, then in group mode restores the parent title from the last
	 * loaded title, because switching tabs can change it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(this.getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStartSession(this);
		}else if(this.getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onResume(this);
		}
		
		if(innerGroup)
    	{
			
	    	try
	    	{
	    		// 切换标签后恢复原有标题
	    		if(!innerBasicTitle.equals(""))
	    			getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+OrgTitle));
	    		else
	    			getParent().setTitle(Html.fromHtml(OrgTitle));
	    	}
	    	catch(Exception e)
	    	{
	    	}
	
    	}
	}
	

	/**
	 * Only results for ActionHandle.REQUEST_CODE are handled; other request codes and unlisted
	 * result codes are ignored. Reloading this list goes through ReloadAll, so it is skipped while
	 * a load is running, and reloading main passes the RELOAD extra to the existing main instance.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from activities started with ActionHandle.REQUEST_CODE: 8 reloads main, 2 reloads this
		// list, 6 closes with result 2, 1 closes, 7 returns to main.
		switch (requestCode) {
		
		case ActionHandle.REQUEST_CODE: 
			switch (resultCode) {
			// 刷新主界面
			case 8: 
				{
					Intent reflushIntent = new Intent(CListGridActivity.this, main.class);
					reflushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					reflushIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					reflushIntent.putExtra("RELOAD", true);
					CListGridActivity.this.startActivity(reflushIntent);
				}
				
				break; 

			// 刷新本界面
			case 2:
				ReloadAll(CListGridActivity.this);
				
				break;
				
			// 关闭本页面并返回结果
			case 6:
				this.setResult(2);
				this.finish();
				break;
				
			// 关闭本页面
			case 1:
				this.finish();
				break;
				
			// 启动主页面
			case 7:
				{
					Intent startIntent = new Intent(CListGridActivity.this, main.class);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					CListGridActivity.this.startActivity(startIntent);
				}
				break;
				
			// 默认情况
			default:
				break;
			}

			break;
			
		}

		
	}
      
  }

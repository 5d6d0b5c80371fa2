/*
 * Shows a top toolbar of action items and embeds the activity for the selected item below it.
 * Items come from the "zidinfo" extra when present, otherwise from the "mitem" extra, so one of
 * them is required. onCreate sizes the grid, picks the first item marked DefaultAction, or item 0,
 * and calls SwitchActivity. The adapter's click listeners call SwitchActivity too. DefaultIndex is
 * shared state: SwitchActivity sets it and the adapter highlights the tab at that index.
 */
package cn.ralrotra.client1063511;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;

public class ContentActivityGroup extends ActivityGroup {
    
	/**
	 * Holds the decor view of the one embedded child activity at a time.
	 */
	public LinearLayout container;	

	TextView title;
	private ImageDownloaderTask imageDownload;
	private GridView gvTopBar;
	private ImageTextAdapter topImgAdapter;
	int CurrentTabIndex=0;
	int ZID=0;
	int itemwidth=60;
	int DefaultIndex=0;

	Model.ZIDInfo item;
	Model.MItem mitem;

	@Override	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	    
        if(this.getString(R.string.AnalyticsType).equals("2"))
	    MobileProbe.onCreate(this);
        MyApplication.mApp.addActivity(this);
        //读取登录信息
     	if(URLParam.LoginStr.equals(""))
     	{
    	    // Reads the login string from the "login" preferences only when the process holds none
    	    // yet, so a value already in memory wins.
    	    URLParam.LoginStr=this.getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginstr", "");
     	}
     	
     	item=(Model.ZIDInfo) getIntent().getSerializableExtra("zidinfo");
     	mitem=(Model.MItem) getIntent().getSerializableExtra("mitem");
     	
	    setContentView(R.layout.contenttab);
	    //图片下载器
	    imageDownload=new ImageDownloaderTask(this);
	    gvTopBar=(GridView)findViewById(R.id.TopBar);
	    // One grid column per action item, with item taking priority over mitem here and in every
	    // branch below.
	    if(item!=null)
	    	gvTopBar.setNumColumns(item.ActionItems.size());
	    else
	    	gvTopBar.setNumColumns(mitem.ActionItems.size());
	    gvTopBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
	    if(item!=null)
	    	itemwidth=this.getWindowManager().getDefaultDisplay().getWidth()/item.ActionItems.size();
	    else
	    	itemwidth=this.getWindowManager().getDefaultDisplay().getWidth()/mitem.ActionItems.size();
	    DisplayMetrics dm = this.getResources().getDisplayMetrics();
	    int screenwidth=dm.widthPixels-40;
	    // Final column width depends on the screen width in pixels: up to 320 gives 60, up to 480
	    // gives the width less 40 divided by 4 (480 gives 110), and wider screens give 120; the
	    // floor of 60 then applies.
	    if(dm.widthPixels<=320)
	    	itemwidth=60;
	    else if(dm.widthPixels<=480)
	    	itemwidth=screenwidth/4;
	    else
	    	itemwidth=120;
	    if(itemwidth<60)
	    	itemwidth=60;
	    gvTopBar.setColumnWidth(itemwidth);

	    container=(LinearLayout)this.findViewById(R.id.Container);
	    DefaultIndex=0;
		// DefaultIndex stays 0 when no item has DefaultAction set.
		if(item!=null)
		{
		    for(int i=0;i<item.ActionItems.size();i++)
		    {
		    	if(item.ActionItems.get(i).DefaultAction)
		    	{
		    		DefaultIndex=i;
		    		break;
		    	}
		    }
		    topImgAdapter=new ImageTextAdapter(this, item.ActionItems,  itemwidth, 55,0);
		  
		}else
		{
			for(int i=0;i<mitem.ActionItems.size();i++)
		    {
		    	if(mitem.ActionItems.get(i).DefaultAction)
		    	{
		    		DefaultIndex=i;
		    		break;
		    	}
		    }
			topImgAdapter=new ImageTextAdapter(this, mitem.ActionItems,  itemwidth, 55,0);
		}
		
		gvTopBar.setAdapter(topImgAdapter); 
	    // Opens the default tab, which also sets the first highlight.
	    SwitchActivity(DefaultIndex);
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

	//工具条切换
	void SwitchActivity(int index)	{			 	   
		Intent intent=null;
		if(item!=null)
			intent=ActionHandle.GetIntent(this,item.ActionItems.get(index),"");
		else
			intent=ActionHandle.GetIntent(this,mitem.ActionItems.get(index),"");

		// Intents carrying exactly ActionHandle.OUTER_FLAGS are launched as normal activities,
		// leaving DefaultIndex and the embedded view as they were.
		if (intent.getFlags()==ActionHandle.OUTER_FLAGS)//跳转出本程序的activity直接启动，不嵌入容器
		{
			startActivity(intent);	
		}
    	else
    	{
			DefaultIndex=index;
	   	    container.removeAllViews();
	        // The child gets innerGroup true and, as innerBasicTitle, the ZName or the MItem
	        // Title.
	        intent.putExtra("innerGroup",true);	
	        if(item!=null)
	        	intent.putExtra("innerBasicTitle", item.ZName);
	        else
	        	intent.putExtra("innerBasicTitle", mitem.Title);	        
            // Each tab index has its own id in the local activity manager, and the returned
            // window's decor view is added to fill the container.
            Window window = getLocalActivityManager().startActivity("subActivity" + index, intent);
        	container.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        	 // Redraws the tabs so the highlight moves to the new DefaultIndex.
        	 topImgAdapter.notifyDataSetChanged(); 
    	}
  }
	

	//工具条图片适配器
	class ImageTextAdapter extends BaseAdapter {	 
	    private Context mContext;
	    private LayoutInflater mInflater;
	    ArrayList<Model.ActionItem> ActionItems;
	 
	    public ImageTextAdapter(Context context, ArrayList<Model.ActionItem> nactionitems, int ww, int hh, int selindex) {
	    	mContext = context;
	    	ActionItems=nactionitems;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public int getCount() {
	    	return ActionItems.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	    	// Items are identified by position only.
	    	return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	    	return position;
	    }
	
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder;
			// Holder caches the two child views so recycled rows skip findViewById.
			if(convertView==null)
			{
				holder = new Holder();
				convertView=mInflater.inflate(R.layout.tabitem, null);
				holder.tabicon= (ImageView) convertView.findViewById(R.id.tabicon);
				holder.tabtext= (TextView) convertView.findViewById(R.id.tabtext);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			int drawable=0;
			// The icon resource is named toolbar_ plus the action's ActionID; 0 means no such
			// drawable exists, and toolbar_0 is used instead.
			if(ContentActivityGroup.this.item!=null)
					drawable=Func.getDrawableID(mContext, "toolbar_"+ContentActivityGroup.this.item.ActionItems.get(position).ActionID);			
			else
				drawable=Func.getDrawableID(mContext, "toolbar_"+ContentActivityGroup.this.mitem.ActionItems.get(position).ActionID);
					
			if(drawable==0)
				drawable=R.drawable.toolbar_0;
			holder.tabicon.setImageResource(drawable);
			
			// A non-empty IMG URL is downloaded into the same ImageView over the local icon.
			if(!ActionItems.get(position).IMG.equals(""))
				imageDownload.download(mContext, ActionItems.get(position).IMG,holder.tabicon, R.drawable.icon, 0, 0,null,0);
			holder.tabtext.setText(ActionItems.get(position).ActionName);
			// Only the tab at DefaultIndex gets the pressed colour; recycled views are reset to
			// the unpressed one.
			if(DefaultIndex==position)
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.navitempressColor));
			else
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.navitemunpressColor));
            convertView.setClickable(true);
            // A new listener is set on each bind, so a recycled view switches to its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {		
    			public void onClick(View v) {
    		       SwitchActivity(position);
    			}
    		});
            
			return convertView;
		}

		private class Holder
		{
			ImageView tabicon;
			TextView tabtext;
		}
	}
	
}

/*
 * Runs a shake-to-get screen: a ShakeListener, or the fifth bottom-bar button, plays a sound and
 * starts a background fetch through Content.List for the ActionItem passed in the intent, and the
 * first item returned is shown on the UI thread. UIControl, copied from that ActionItem, picks one
 * of four panels (11 goods, 12 post, 18 person, 19 album), the requested image width and which
 * table image is shown. The first shake swaps the idle layout and its animation for the result
 * layout, and later shakes only fetch again. The loading flag is set by the worker thread and
 * cleared by updateView or WrongDialog, so physical shakes are ignored while a fetch is pending.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.ShakeListener;
import cn.ralrotra.client1063511.api.SoundManager;
import cn.ralrotra.client1063511.api.Utility;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CShakeActivity extends Activity {
	/**
	 * ActionItem read from the intent extra; it supplies UIControl and is the request sent to
	 * Content.List on every fetch.
	 */
	private Model.ActionItem ai;
	private ImageDownloaderTask imageDownload;
	/**
	 * Created on the main thread, so the runnables that the worker thread posts (updateView,
	 * WrongDialog) run on the UI thread.
	 */
	private Handler handler = new Handler();
	private boolean loading = false;
	/**
	 * Square size in pixels used for the main image URL; it is set in UIinit from UIControl and
	 * stays 0 for 18 or any other value, because that switch has no case for them.
	 */
	private int imagewidth;
	/**
	 * Gray copies of the two app icons, passed to each image download in updateView: the large one
	 * for goods and album pictures, the 32x32 one for avatars and post pictures.
	 */
	private Bitmap graybmp;
	private Bitmap graybmp32;
	
	private ShakeListener  mShakeListener;   // 摇一摇监听
	private SoundManager   mSoundManager;    // 声音管理器   
	private RelativeLayout shakelayout1;
	private RelativeLayout shakelayout2;
	private RelativeLayout goodsinfo;
	private RelativeLayout personinfo;
	private RelativeLayout weiboinfo;
	private RelativeLayout albuminfo;
	private ImageView shaketable1;
	private ImageView shake_weibo_table1;
	private ImageView light;
	private ImageView slogan;
	private ImageView shake_anim;
	private ImageView goodspic;
	private TextView goodsname;
	private TextView goodsprice;
	private ImageView shanke_button;
	private AnimationDrawable animation_cg;
	private GridView gridview;
	private Animation animation_change;
	/**
	 * Last fetch response and its first item; both are written by the worker thread in
	 * getGoodsInfo and read by updateView and the click listeners it installs.
	 */
	private Model.ListInfo listinfo;
	private Model.CItem item;
	
	private ImageView shake_person_avatar;
	private TextView shake_person_name;
	private ImageView shake_person_gender;
	private TextView shake_person_location;
	private TextView shake_person_description;
	
	private ImageView shake_weibo_avatar;
	private TextView shake_weibo_name;
	private TextView shake_weibo_text;
	private ImageView shake_weibo_pic;
	
	private ImageView shake_album_pic;
	
	/**
	 * Display mode copied from ai; changeview and updateView handle 11, 12, 18 and 19, and any
	 * other value shows no panel and fills in no data.
	 */
	private int UIControl;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Analytics setup is keyed by the AnalyticsType string resource: "2" calls MobileProbe here,
      // while onResume and onPause also handle "1" with NdAnalytics.
      if(getString(R.string.AnalyticsType).equals("2"))
      MobileProbe.onCreate(this);
      MyApplication.mApp.addActivity(this);
      setContentView(R.layout.shake);      
      imageDownload = new ImageDownloaderTask(this); 
      ai = (Model.ActionItem) this.getIntent().getSerializableExtra("ActionItem");  
      // Without an ActionItem the screen closes before UIinit, so the views, sound and shake
      // listener are never set up; the null check in onDestroy covers this case.
      if(ai==null){
    	  this.finish();
    	  return;
      }
      UIControl = ai.UIControl;
      UIinit();
    }


    /**
     * 初始化
     */
    private void UIinit(){
    	graybmp = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon)));
    	graybmp32 = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon32x32)));
    	shakelayout1 = (RelativeLayout)findViewById(R.id.shakelayout1);
    	shakelayout2 = (RelativeLayout)findViewById(R.id.shakelayout2);
    	shaketable1 = (ImageView)findViewById(R.id.shaketable1);
    	shake_weibo_table1 = (ImageView)findViewById(R.id.shake_weibo_table1);
    	// Mode 11 shows the goods table image, and every other mode shows the other table image.
    	if(UIControl==11){
    		shaketable1.setVisibility(View.VISIBLE);
    		shake_weibo_table1.setVisibility(View.GONE);
    	}else{
    		shaketable1.setVisibility(View.GONE);
    		shake_weibo_table1.setVisibility(View.VISIBLE);
    	}
    	goodsinfo = (RelativeLayout)findViewById(R.id.goodsinfo);
    	personinfo = (RelativeLayout)findViewById(R.id.personinfo);
    	weiboinfo = (RelativeLayout)findViewById(R.id.weiboinfo);
    	albuminfo = (RelativeLayout)findViewById(R.id.albuminfo);
    	light = (ImageView)findViewById(R.id.light);
    	slogan = (ImageView)findViewById(R.id.slogan);
    	shake_anim = (ImageView)findViewById(R.id.shake_anim);
    	// The shake_anim background must be an AnimationDrawable; it starts at the end of setup
    	// and is stopped by the first changeview.
    	animation_cg = (AnimationDrawable) shake_anim.getBackground();
    	goodspic = (ImageView)findViewById(R.id.goodspic);
    	goodsname = (TextView)findViewById(R.id.goodsname);
    	goodsprice = (TextView)findViewById(R.id.goodsprice);
    	shanke_button = (ImageView)findViewById(R.id.shanke_button);
   		gridview = (GridView) findViewById(R.id.BottomBar);   		
   		animation_change = AnimationUtils.loadAnimation(this, R.anim.shake_move);  
   		
   		shake_person_avatar = (ImageView)findViewById(R.id.shake_person_avatar);
   		shake_person_name = (TextView)findViewById(R.id.shake_person_name);
   		shake_person_gender = (ImageView)findViewById(R.id.shake_person_gender);
   		shake_person_location = (TextView)findViewById(R.id.shake_person_location);
   		shake_person_description = (TextView)findViewById(R.id.shake_person_description);
   		shake_weibo_avatar = (ImageView)findViewById(R.id.shake_weibo_avatar);
   		shake_weibo_name = (TextView)findViewById(R.id.shake_weibo_name);
   		shake_weibo_text = (TextView)findViewById(R.id.shake_weibo_text);
   		shake_weibo_pic = (ImageView)findViewById(R.id.shake_weibo_pic);
   		shake_album_pic = (ImageView)findViewById(R.id.shake_album_pic);
   		// Widths are given in dp and converted to pixels for this display; in mode 12 the post
   		// picture uses 64dp, while its avatar uses a separate 32dp size in updateView.
   		switch (UIControl){
   		case 11:
   			imagewidth = Func.dip2px(this, 160.0F);
   			break;
   		case 12:
   			imagewidth = Func.dip2px(this, 64.0F);
   			break;
   		case 19:
   			imagewidth = Func.dip2px(this, 190.0F);
   			break;
   		}
   		
   		
    	// 初始化声音和摇一摇监听
        mSoundManager = new SoundManager();
        mSoundManager.initSounds(this);  
        // Registers the shake sound under id 1, the id that both shake paths pass to playSound.
        mSoundManager.addSound(1, R.raw.shake); 
        mShakeListener = new ShakeListener(this);     
        // Shake receives device shakes; the listener itself is started in onResume and stopped in
        // onStop and onDestroy.
        mShakeListener.setOnShakeListener(new Shake());     
        
   		animation_cg.start();
   		// Five columns let the five entries below fill one row; only the first (back) and the last
   		// (shake) carry images.
   		gridview.setNumColumns(5);
   		gridview.setColumnWidth(40);
		// 生成动态数组，加入数据
		btnImageItem.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		btnImageItem.add(map1);
		map1.put("ItemImage", null);
		map1.put("ItemText", "");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage", null);
		map2.put("ItemText", "");
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage", null);
		map3.put("ItemText", "");
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		btnImageItem.add(map4);
		map4.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.shake_icon)).getBitmap());
		map4.put("ItemText", "");
		//导航网格
		SimpleAdapter adapter = new SimpleAdapter(this, btnImageItem, R.layout.bottom_griditem_img, new String[] {"ItemImage","ItemText"}, new int[] {R.id.ItemImage,R.id.ItemText});
		gridview.setAdapter(adapter);
   		
		// 隐藏中间三个空位
		gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){  
            @Override  
            public void onChildViewAdded(View parent, View child) {  
                 // Children are added one at a time, and the three empty middle cells are hidden
                 // only when the fifth one arrives, leaving back at position 0 and shake at
                 // position 4; hidden cells keep their indexes, so the click handler still sees 0
                 // and 4.
                 if(gridview.getChildCount()==5){  
               	 	 gridview.getChildAt(1).setVisibility(View.GONE);  
                	 gridview.getChildAt(2).setVisibility(View.GONE);  
            		 gridview.getChildAt(3).setVisibility(View.GONE);  
                 }  
            }  
            @Override  
            public void onChildViewRemoved(View parent, View child) {  
            }  
		});

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 closes the screen. Position 4 does the same as a physical shake,
				// except that it does not check loading.
				if(position==0){
					//返回
					CShakeActivity.this.finish();
				}
		        if (position == 4) {
		        	if(shakelayout2.getVisibility()==View.GONE){
		        		changeview();
		        	}else{
		        		if(UIControl==11)
		        			goodsinfo.startAnimation(animation_change);
		        		getGoodsInfo();
		        	}
		        	// The light is hidden while a result is pending and shown again by updateView
		        	// or WrongDialog.
		        	light.setVisibility(View.INVISIBLE);
			        mSoundManager.playSound(1);  
		        }				
			}		
        });
        
    }   

    ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

    @Override
	protected void onStop() {
		super.onStop();
		// Stops shake detection while the screen is not visible; onResume starts it again.
		mShakeListener.stop();//停止检测  
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStopSession(this);
		else if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStartSession(this);
		else if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onResume(this);
		mShakeListener.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate finishes without calling UIinit when the ActionItem is missing, so the listener
		// can be null here.
		if(mShakeListener!=null)
			mShakeListener.stop();//停止检测  
	}

	public void changeview(){
		// Acts only while the result layout is hidden, which means on the first shake: it reveals
		// that layout, shows the panel for UIControl, hides the idle layout, stops the shake
		// animation and starts the first fetch.
		if(shakelayout2.getVisibility()==View.GONE){
			shakelayout2.setVisibility(View.VISIBLE);
			switch(UIControl){
			case 11:
				goodsinfo.setVisibility(RelativeLayout.VISIBLE);
				weiboinfo.setVisibility(RelativeLayout.GONE);
				personinfo.setVisibility(RelativeLayout.GONE);
				albuminfo.setVisibility(RelativeLayout.GONE);
				break;		
			case 12:
				goodsinfo.setVisibility(RelativeLayout.GONE);
				weiboinfo.setVisibility(RelativeLayout.VISIBLE);
				personinfo.setVisibility(RelativeLayout.GONE);
				albuminfo.setVisibility(RelativeLayout.GONE);
				break;						
			case 18:
				goodsinfo.setVisibility(RelativeLayout.GONE);
				weiboinfo.setVisibility(RelativeLayout.GONE);
				personinfo.setVisibility(RelativeLayout.VISIBLE);
				albuminfo.setVisibility(RelativeLayout.GONE);
				break;
			case 19:
				goodsinfo.setVisibility(RelativeLayout.GONE);
				weiboinfo.setVisibility(RelativeLayout.GONE);
				personinfo.setVisibility(RelativeLayout.GONE);
				albuminfo.setVisibility(RelativeLayout.VISIBLE);
				break;				
			}
			slogan.setVisibility(RelativeLayout.VISIBLE);
			shakelayout1.setVisibility(RelativeLayout.GONE);

			animation_cg.stop();
			getGoodsInfo();
		}		
	}
	
	/**
	 * 接收数据
	 */
	public void getGoodsInfo(){
		// Each call starts a new thread for the network request, and results go back to the UI
		// thread through handler; any exception from the fetch or from reading the first item ends
		// in WrongDialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					// While loading is true, physical shakes are ignored. It is cleared when
					// a result is shown (updateView) or the fetch fails (WrongDialog).
					loading = true;
					listinfo = Content.List(CShakeActivity.this, ai, 0, imagewidth, false);
					// Only the first item of a successful response is shown; a failed status shows
					// the error dialog instead.
					if( listinfo.Status.Status){
						item=listinfo.CItems.get(0);
						handler.post(updateView);
					}else{
						WrongDialog();
					}
                } catch (Exception e) {
                	e.printStackTrace();
                	WrongDialog();
                }
			}
		}).start();
	}
	
	/*
	 * 显示摇到的结果
	 * */
	private Runnable updateView = new Runnable(){
	    public void run(){
	    	// If item is null, nothing changes and loading stays set.
	    	if(item!=null){
	    		switch(UIControl){
		    		case 11:
		    			imageDownload.download(CShakeActivity.this, Utility.GetImageShowURL(CShakeActivity.this,item.cObject.taobao.Picture,imagewidth,imagewidth),  goodspic,graybmp,0,0,null,0);
		    			goodsname.setText(item.cObject.taobao.Name);
		    			goodsprice.setText(item.cObject.taobao.PromotionPrice);
		    			// The listener is replaced on each result and opens the first ActionItem
		    			// of the current item; with null or empty ActionItems a tap does nothing.
		    			shanke_button.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View v)  {
		    					if(item.ActionItems != null && item.ActionItems.size()>0)
		    					ActionHandle.GetOpenIntent(CShakeActivity.this, item.ActionItems.get(0));
		    				}
		    			});
		    			break;		    		
		    		case 12:    			
		    			// The avatar is requested as a 32dp square, separate from imagewidth.
		    			int avatarsize = Func.dip2px(CShakeActivity.this, 32.0F);
		    			imageDownload.download(CShakeActivity.this, Utility.GetImageShowURL(CShakeActivity.this,item.cObject.weibo.Avatar,avatarsize,avatarsize),  shake_weibo_avatar,graybmp32,0,0,null,0);
		    			shake_weibo_name.setText(item.cObject.weibo.Name+":");
		    			shake_weibo_text.setText(item.cObject.weibo.Content);
		    			// An empty picture string hides the picture view, so the image from an
		    			// earlier result does not stay on screen.
		    			if(!item.cObject.weibo.Picture.equals("")){
		    				shake_weibo_pic.setVisibility(View.VISIBLE);
		    				imageDownload.download(CShakeActivity.this, Utility.GetImageShowURL(CShakeActivity.this,item.cObject.weibo.Picture,imagewidth,imagewidth),  shake_weibo_pic,graybmp32,0,0,null,0);
		    			}else{
		    				shake_weibo_pic.setVisibility(View.GONE);
		    			}
		    			weiboinfo.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View v)
		    				{
		    					if(item.ActionItems != null && item.ActionItems.size()>0)
		    					ActionHandle.GetOpenIntent(CShakeActivity.this, item.ActionItems.get(0));
		    				}
		    			});
		    			break;
		    		case 18:
		    			imageDownload.download(CShakeActivity.this, Utility.GetImageShowURL(CShakeActivity.this,item.cObject.weibousers.Profile_Image_Big,imagewidth,imagewidth),  shake_person_avatar,graybmp32,0,0,null,0);
		    			shake_person_name.setText(item.cObject.weibousers.Nick);	    			
		    			// Gender true shows the male icon, and false shows the female icon.
		    			if(item.cObject.weibousers.Gender)
		    				shake_person_gender.setImageResource(R.drawable.weibo_user_male);
		    			else
		    				shake_person_gender.setImageResource(R.drawable.weibo_user_female);
		    			shake_person_location.setText(item.cObject.weibousers.Location);
		    			shake_person_description.setText(item.cObject.weibousers.Description);
		    			personinfo.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View v)
		    				{
		    					if(item.ActionItems != null && item.ActionItems.size()>0)
		    					ActionHandle.GetOpenIntent(CShakeActivity.this, item.ActionItems.get(0));
		    				}
		    			});
		    			break;
		    		case 19:
		    			// Album mode shows only a picture, taken from the item's weibo Picture
		    			// field at the 190dp width.
		    			imageDownload.download(CShakeActivity.this, Utility.GetImageShowURL(CShakeActivity.this,item.cObject.weibo.Picture,imagewidth,imagewidth),  shake_album_pic,graybmp,0,0,null,0);
		    			albuminfo.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View v)
		    				{
		    					if(item.ActionItems != null && item.ActionItems.size()>0)
		    					ActionHandle.GetOpenIntent(CShakeActivity.this, item.ActionItems.get(0));
		    				}
		    			});
		    			break;
	    		}
	    		// Runs for every mode, including unhandled ones, so the light reappears and
	    		// physical shakes are accepted again.
	    		light.setVisibility(View.VISIBLE);
	    		loading = false;
	    	}
	    }
	};
	
	/**
	 * Can be called from the worker thread, so all of its work is posted to handler; it clears
	 * loading and restores the light before showing the dialog, whose close button only dismisses
	 * it, and any exception from building or showing the dialog is caught and printed.
	 */
	public void WrongDialog(){
		handler.post(new Runnable(){
		    public void run(){
		    	loading = false;
		    	light.setVisibility(View.VISIBLE);
		    	try {
		    		new AlertDialog.Builder(CShakeActivity.this)
					.setIcon(R.drawable.icon32x32)
					.setTitle(R.string.prompt)
					.setMessage(R.string.messagestring8)
					.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();
		    	}catch(Exception e1){
		    		e1.printStackTrace();
		    	}	
		    }
		});
	}

    class Shake implements ShakeListener.OnShakeListener {   
    	public void onShake() { 
    		// Shakes are ignored while a fetch is pending; otherwise the first shake calls
    		// changeview and later ones fetch again, with the slide animation on the goods panel
    		// only in mode 11.
    		if(loading)return;
			if(shakelayout2.getVisibility()==View.GONE){
        		changeview();
        	}else{
        		if(UIControl==11)
        			goodsinfo.startAnimation(animation_change);
        		getGoodsInfo();  
        	}
        	light.setVisibility(View.INVISIBLE);
	        mSoundManager.playSound(1);  
        } 
	}    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);   
		// Only ActionHandle.REQUEST_CODE is handled. Result 1 closes this screen, 6 passes result 2 to
		// the caller and closes, 7 returns to main, and 8 returns to main with RELOAD set.
		switch (requestCode) {  
		case ActionHandle.REQUEST_CODE:
			switch (resultCode) {  				
				case 1://CLOSE
					this.finish();
					break;
				case 6:
					this.setResult(2);
					this.finish();
					break;
				case 7:
					// CLEAR_TOP together with SINGLE_TOP returns to an existing main instance and
					// removes the activities above it, instead of stacking a new one.
					Intent intent2 = new Intent(this,main.class);
	                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                startActivity(intent2);
					break;
				case 8:
					Intent intent3 = new Intent(this,main.class);
	                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                intent3.putExtra("RELOAD", true);
					startActivity(intent3);
					break;
				default:
					break;
			}//end switch
			break;
		}//end switch
	}    
}

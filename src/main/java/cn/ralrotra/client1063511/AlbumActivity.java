/*
 * Shows a swipeable gallery of pictures whose URLs arrive in the "piclist" string-array extra,
 * with a "position/total" counter and a bottom bar that holds only a back button. onCreate finds
 * the views and builds a grayscale copy of the app icon, then init posts the bar, gallery and
 * listener setup to the main handler. The gallery adapter asks one shared downloader for each
 * picture at a 320 dp size and passes the grayscale icon along with every request. onPause and
 * onResume end and start an analytics session, picked by the AnalyticsType string resource.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Utility;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends Activity{
	/**
	 * Picture URLs from the intent, one per gallery page; an empty string gives a page with no
	 * download.
	 */
	private String[] picturelist;
	private Handler mHandler = new Handler();
    private Gallery bigpic; 
    private GridView gridview;
    private TextView numtext;
    /**
     * Built once in onCreate and handed to every download call the adapter makes.
     */
    private Bitmap graybmp;
    /**
     * Backing list for the bottom bar; init fills it with a single map keyed ItemImage and
     * ItemText.
     */
    private ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();//图片按钮
    private bigGalleryAdapter bigadapter;
    /**
     * One downloader shared by all gallery pages, created before init so the adapter can reach it.
     */
    private ImageDownloaderTask imageDownload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.album);		
		imageDownload = new ImageDownloaderTask(AlbumActivity.this);
		graybmp = Func.toGrayscale(Func.drawableToBitmap(this.getResources().getDrawable(R.drawable.icon)));
		
		picturelist = getIntent().getStringArrayExtra("piclist");
		gridview = (GridView) findViewById(R.id.BottomBar);
	
		bigpic = (Gallery) findViewById(R.id.bigpic);
		numtext = (TextView) findViewById(R.id.number); 
		// Must run after the views are found, because the posted runnable dereferences gridview,
		// bigpic and numtext.
		init();
		
	}
	
	@Override
	  protected void onPause(){
		super.onPause();
		// Type "1" ends one analytics session and type "2" pauses the other probe; any other value
		// does nothing, and onResume mirrors the same choice.
		if(getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStopSession(this);
		}
		else if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onPause(this);
		}

	}
	  
	  @Override
	  protected void onResume(){
		  super.onResume();
		  if(getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStartSession(this);
			}
			else if(getString(R.string.AnalyticsType).equals("2")){
				MobileProbe.onResume(this);
			}
		  
		  
	  }

	
	public void init() {
		// Posted to the handler rather than run inline, so the setup runs on the main thread after
		// onCreate has returned.
		mHandler.post(new Runnable() {
			 public void run() {
				 // The counter starts on the first picture, e.g. three URLs show "1/3".
				 numtext.setText("1" +"/" + picturelist.length); 
				 //底部一排的图标
				 gridview.setNumColumns(5);
				 gridview.setColumnWidth(40);
				 // Cleared first so a second call to init does not add a second back button.
				 btnImageItem.clear();					
				 HashMap<String, Object> selmap = new HashMap<String, Object>();
				 btnImageItem.add(selmap);
				 selmap.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
				 selmap.put("ItemText", "");
				 // Binds ItemImage to the R.id.ItemImage view and ItemText to the R.id.ItemText
				 // view of each bottom_griditem_img cell.
				 SimpleAdapter sendBtnAdap = new SimpleAdapter(AlbumActivity.this, btnImageItem,
			           R.layout.bottom_griditem_img, 
			               new String[] {"ItemImage","ItemText"},   
			               new int[] {R.id.ItemImage,R.id.ItemText});					               
				 gridview.setAdapter(sendBtnAdap);
				 gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

					@Override
					public void onChildViewAdded(View parent, View child) {
						// only the back button stays visible
						if(gridview.getChildCount() == 5){
							// Hides cells 1 to 4 only once the grid holds exactly five children;
							// cell 0 stays visible.
							gridview.getChildAt(1).setVisibility(View.GONE);	
							gridview.getChildAt(2).setVisibility(View.GONE);
							gridview.getChildAt(3).setVisibility(View.GONE);
							gridview.getChildAt(4).setVisibility(View.GONE);
						}
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
						
					}});
				 gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the back button, so finish returns to the caller; taps
						// elsewhere are ignored.
						if(position == 0){
							finish();
						}
					}
					 
				 });
				 //大尺寸的图片
				 bigadapter = new bigGalleryAdapter(AlbumActivity.this,picturelist);
				 bigpic.setAdapter(bigadapter);
				 bigpic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position is zero-based and the sum is taken before the string
						// concatenation, e.g. position 2 of 5 gives "3/5".
						numtext.setText(position+1 +"/" + picturelist.length); 
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					 
				 });
			 }
		 }
		 );
	}

    /**
     * Supplies one gallery page per URL, reusing recycled item views when they carry a cached
     * ImageView tag.
     */
    public class bigGalleryAdapter extends BaseAdapter{
    	private String[] picturelist;
        private LayoutInflater mInflater;
        private Context context;
    	/**
    	 * Holds the ImageView bound most recently; getView overwrites it on every call before
    	 * starting a download.
    	 */
    	private ImageView image;
		
    	public bigGalleryAdapter(Context c,String[] file) {
            context = c;  
            picturelist = file;
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            
        } 
    	 
        @Override
		public int getCount() {
			return picturelist.length;
		}

		@Override
		public Object getItem(int position) {
			return picturelist;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String url = picturelist[position];
			// Empty URLs get a fresh item with no tag, so such a view is never taken for reuse at
			// the tag check below.
			if(url.equals("")){
				return mInflater.inflate(R.layout.albumitem_b, null);
			}
			else{
				View v;
				// A recycled view is reused only if it has the ImageView tag; otherwise a new one
				// is inflated and tagged.
				if(convertView != null && convertView.getTag() != null){
					v = convertView;		
					image = (ImageView) v.getTag();
				}
				else{
					v = mInflater.inflate(R.layout.albumitem_b, null);
					image = (ImageView) v.findViewById(R.id.albumpic_b);
					v.setTag(image);
				}
				
				// Converts 320 dp to pixels and passes the result as both size arguments when
				// building the picture URL.
				int w = Func.dip2px(context, 320);	
				imageDownload.download(context, Utility.GetImageShowURL(context, url, w, w),image,graybmp,0,0,null,0);
				return v; 
			}
			
		}
    }
}

/*
 * Shows list entries that have coordinates as markers on a map. onCreate checks the ActionItem
 * extra, starts the map manager kept by the application and fetches page 1 of the list on a
 * background thread. When the fetch succeeds, a task posted to the main thread builds the marker
 * overlay, centers the map on the first marker, adds a hidden popup and a my-location overlay, and
 * wires the location button as an on/off toggle. The first tap on a marker shows its title in the
 * popup, and a second tap on the same marker runs its default action. onPause stops location
 * updates and the map manager; onResume starts the manager again.
 */
package cn.ralrotra.client1063511;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Model;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.List;

public class CListMapActivity extends MapActivity {	
	/**
	 * Single popup created after the list loads; onTap moves it to the tapped marker and shows it.
	 */
	View mPopView = null;
	MapView mMapView = null;
	Model.ActionItem ai;
	private final Handler mHandler  = new Handler();
	Model.ListInfo listInfo = new Model.ListInfo();
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;
	private int iZoom = 0;
	OverItemT overitem = null;
	private ImageView locationButton;
	/**
	 * Position of the marker whose popup is showing, or -1 for none; onTap compares against it to
	 * tell a first tap from a second.
	 */
	private int index = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onCreate(this);
		}
		
		MyApplication.mApp.addActivity(this);		
		setContentView(R.layout.map); 		
		ai =(Model.ActionItem)this.getIntent().getSerializableExtra("ActionItem");
		// Only an ActionItem with UIControl 10 is shown here; any other or missing one closes the
		// activity before the map is set up.
		if(ai == null || ai.UIControl != 10){
			finish();
			return;
		}
		
		MyApplication app = (MyApplication)this.getApplication();
		// The manager lives on the application object, so it is created and initialised once and
		// then reused by later map screens.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new MyApplication.MyGeneralListener());
        }
		 app.mBMapMan.start();
		 super.initMapActivity(app.mBMapMan);
		 
		mMapView = (MapView) findViewById(R.id.bmapView);	
		locationButton = (ImageView) findViewById(R.id.locationButton);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		
		// The list is fetched off the main thread; every view change happens inside the runnable
		// posted to mHandler.
		new Thread(new Runnable() {
			public void run() {
				try {					
					listInfo = Content.List(CListMapActivity.this, ai ,1, 0, false);
					// On a failed status nothing is drawn, and exceptions are only printed,
					// leaving an empty map.
					if(listInfo.Status.Status){						
						citems = listInfo.CItems;	
						
						mHandler.post(new Runnable() {
							public void run() {								
								
								//设置地图标记
								Drawable marker = getResources().getDrawable(R.drawable.map_mark);  //得到需要标在地图上的资源
								marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());   //为maker定义位置和边界
								overitem = new OverItemT(marker, citems);
								// Centers only when at least one entry had coordinates; otherwise
								// the map keeps its default view.
								if(overitem.size()>0) mMapView.getController().setCenter(overitem.mGeoList.get(0).getPoint());
			    				
			    				mMapView.getOverlays().add(overitem);	
			    		   		mPopView = CListMapActivity.this.getLayoutInflater().inflate(R.layout.map_popview, null);
			    				// Added with no position and hidden straight away; onTap gives it
			    				// a map point later.
			    				mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,null, 0));
			    				mPopView.setVisibility(View.GONE);
			    						    		    																		
			    				iZoom = mMapView.getZoomLevel();
			    									
			    				//初始化mLocationOverlay
			    		        mLocationOverlay = new MyLocationOverlay(CListMapActivity.this, mMapView);
			    		        mMapView.getOverlays().add(mLocationOverlay);
			    		        //initialize mLocationListener
			                    mLocationListener = new LocationListener(){					
									public void onLocationChanged(Location location) {
										
										if (location != null){		
											// Degrees become integer microdegrees, e.g. latitude
											// 39.915 becomes 39915000.
											GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),(int) (location.getLongitude() * 1E6));											
											mMapView.getController().animateTo(point);
										}
									}
			                    	
			                    };			                    
					
					locationButton.setOnClickListener(new View.OnClickListener() {  
			            public void onClick(View v) {  
			                // The button toggles: when my-location is off it requests updates and
			                // turns on the location and compass, otherwise it removes them, and
			                // the background icon shows the new state.
			                if (!mLocationOverlay.isMyLocationEnabled()) {  
			                    app.mBMapMan  
			                            .getLocationManager()  
			                            .requestLocationUpdates(mLocationListener);  
			                    mLocationOverlay.enableMyLocation();  
			                    mLocationOverlay.enableCompass();  
			                    locationButton.setBackgroundResource(R.drawable.map_icon_location_on);
			                } else {  
			                    app.mBMapMan.getLocationManager()  
			                            .removeUpdates(mLocationListener);  
			                    mLocationOverlay.disableMyLocation();  
			                    mLocationOverlay.disableCompass();  
			                    locationButton.setBackgroundResource(R.drawable.map_icon_location_off);
			                }  
			            }  
			        });
							}});						
					}					
				} catch(Exception e){
					e.printStackTrace();
				}				
			}
		}).start();
		
		
	 }

	 @Override
		protected boolean isRouteDisplayed() {
			return false;
		}
	 
	 /**
	  * Marker overlay for the list entries that have both latitude and longitude.
	  */
	 class OverItemT extends ItemizedOverlay<OverlayItem> {   	    	
	    	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();  
	    	ArrayList<Model.CItem> items;
	    	private Drawable marker;
	    	GeoPoint[] p;
	    	TextView title;
	 
	    	public OverItemT(Drawable marker,ArrayList<Model.CItem> items) {   
	    	super(boundCenterBottom(marker));
	    	// Holds only the entries that got a marker, in the same order as mGeoList, so index i
	    	// refers to the same entry in both lists.
	    	this.items = new ArrayList<Model.CItem>();
	    	this.marker = marker;
	    	
	    	// Sized for every entry; slots for entries without coordinates stay null.
	    	p = new GeoPoint[items.size()];
	    	for(int i=0;i<p.length;i++){
	    		if(!items.get(i).cObject.map.Latitude.equals("") && !items.get(i).cObject.map.Longitude.equals("")){
	    			// Both values are parsed and scaled by 1E6, e.g. "31.2304" becomes 31230400.
	    			p[i] = new GeoPoint((int)(Double.parseDouble(items.get(i).cObject.map.Latitude)*1E6),(int)(Double.parseDouble((items.get(i).cObject.map.Longitude))*1E6));
	    			mGeoList.add(new OverlayItem(p[i], "", ""));	    			
	    			this.items.add(items.get(i));
	    		}	    			    			    		
	    	}
	    	
	    	// Called after mGeoList is complete, because populate reads size and createItem.
	    	populate();
	    }
	 
	  
 
	    public void updateOverlay() {   
	    	populate();
	    } 
	    
	    public void draw(Canvas canvas, MapView mapView, boolean shadow){   
	      super.draw(canvas, mapView, shadow);   
	      boundCenterBottom(marker);   
	    } 
	    
	    @Override    
	    protected OverlayItem createItem(int i) {      
	    	return mGeoList.get(i);   
	    }
	    
	    @Override   
	    public int size() {      
	    	return mGeoList.size(); 
	    }  
	    
	    @Override   
	    protected boolean onTap(int i) { 
	    	
	    	// a second tap on the focused marker opens its default action
	    	OverlayItem item = getFocus();	    	
	    	// Acts only when a marker has focus and this tap hits the marker that was tapped last.
	    	if(item != null && index == i){
	    		Model.CItem citem = items.get(index); 
	    		if(citem.ActionItems != null && citem.ActionItems.size()>0){
	    			// Starts from the first action and switches to the first one marked
	    			// DefaultAction, if any.
	    			Model.ActionItem ai = citem.ActionItems.get(0);
	    			for(int j=0;j<citem.ActionItems.size();j++){
	    				if (citem.ActionItems.get(j).DefaultAction){
	    					ai = citem.ActionItems.get(j);
	    					break;
	    				}
	    			}
	    			if(ai !=null){	
	    				// Reset so the next tap on any marker counts as a first tap again.
	    				index = -1;
	    				// Map actions open a map card with the entry's map data; all other types
	    				// go through ActionHandle.GetOpenIntent.
	    				if(ai.ActionType == Model.ActionType.MAP){
	    					Intent it = new Intent(CListMapActivity.this,MapCardActivity.class);
	        		    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		    	Bundle bundle =new Bundle();								
	        		    	bundle.putSerializable("mapitem",citem.cObject.map);
	        		    	it.putExtras(bundle);
	        		    	startActivity(it);  
	        		    	return true;
	    				}
	    				else{
	    					ActionHandle.GetOpenIntent(CListMapActivity.this,ai);
	    				}
	    			}
	    		}
	    	}else{	    		
	    		// First tap: focuses the marker, moves the popup to its point, shows its title and
	    		// remembers the position.
	    		setFocus(mGeoList.get(i));  
				GeoPoint point = mGeoList.get(i).getPoint();	
				MapView.LayoutParams geoLP =new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,point,1);
						
				mMapView.updateViewLayout(mPopView, geoLP);
				mPopView.setVisibility(View.VISIBLE);
				title =(TextView) mPopView.findViewById(R.id.title);
				title.setText(items.get(i).cObject.map.Title);
				index = i;
	    	}
								    		
	    	
	    	return true;   
	    }  
	 
	    
	    @Override  
	    public boolean onTap(GeoPoint pt, MapView mapView){  
						// Any tap on the map hides the popup before the overlay's default tap
						// handling runs.
						mPopView.setVisibility(View.GONE);   					
					
	    	return super.onTap(pt,mapView);     		
	    }  	       
	    
}
	
	@Override
	protected void onPause() {
		 if(getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStopSession(this);
			}
			else if(getString(R.string.AnalyticsType).equals("2")){
				MobileProbe.onPause(this);
			}
		 MyApplication app = (MyApplication)this.getApplication();
		 // Location updates are turned off only when they are on, so they do not keep running
		 // while the screen is paused.
		 if(mLocationOverlay !=null && 
	                mLocationOverlay.isMyLocationEnabled()) {  
	               app.mBMapMan.getLocationManager()  
	                        .removeUpdates(mLocationListener);  
	                mLocationOverlay.disableMyLocation();  
	                mLocationOverlay.disableCompass();  
           }
		 
		// Stopped on every pause; onResume starts the manager again before super.onResume.
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
        }
		 super.onPause();
	}
	  @Override
	  protected void onResume(){
		  if(getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStartSession(this);
			}
			else if(getString(R.string.AnalyticsType).equals("2")){
				MobileProbe.onResume(this);
			}
		  MyApplication app = (MyApplication)this.getApplication();
		  // Restarts the manager that onCreate created or found on the application object.
		  app.mBMapMan.start();
		  super.onResume();
	  
	  }
	  
	  @Override
		protected void onDestroy() {
		  super.onDestroy();
			
		}
}

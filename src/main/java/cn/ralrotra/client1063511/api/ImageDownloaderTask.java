package cn.ralrotra.client1063511.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.ralrotra.client1063511.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads images into ImageViews through a hard LRU cache, a soft-reference cache and private cache
 * files, downloading on a miss; all three caches are keyed by the URL string.
 */
public class ImageDownloaderTask{

	private static final String LOG_TAG = "ImageDownloader";
	private ArrayList<CacheTask> cache=new ArrayList<CacheTask>();
	/* cache Config */
	private static final int HARD_CACHE_CAPACITY = 40;
	private static final int DELAY_BEFORE_PURGE = 30 * 1000; // in milliseconds
	// Hard cache, with a fixed maximum capacity and a life duration
	private final HashMap<String, Bitmap> sHardBitmapCache =new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					boolean needRemove=false;
					if (size() > HARD_CACHE_CAPACITY) {
						// Entries pushed out of the hard reference cache are transferred to the soft reference cache
						if(eldest!=null&&eldest.getKey()!=null&&eldest.getValue()!=null){
							// A bitmap evicted here stays reachable through a SoftReference until
							// the collector reclaims it, so a later lookup can still find it.
							sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
						}
						needRemove=true;
					}
					return needRemove;
				}
			};
	/**
	 * This map is static and shared by every instance, while the hard cache belongs to each
	 * instance; clearCache on one instance empties the soft cache for all.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =new ConcurrentHashMap<String, SoftReference<Bitmap>>(20);
	private final Handler purgeHandler = new Handler();
	
	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};
	public Context context;
	private OnLoadPicListener mOnLoadPicListener;

	public ImageDownloaderTask(Context context) {
		this.context = context;
	}

	/** @param url
	 *            The URL of the image that will be downloaded
	 * @param imageView
	 *            The ImageView bound to this task   */
	public void download(Context context, String url, ImageView imageView
			,int width, int height,String imgType,int downloadType) {
		download(context, url, imageView, 
				Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon)))
					, width, height,imgType,downloadType);
	}
	/** @param resId
	 *            The resource Id of the icon that is shown while downloading
	 * @param imgType
	 * @param url
	 *            The URL of the image that will be downloaded
	 * @param imageView
	 *            The ImageView bound to this task   */
	public void download(Context context, String url, ImageView imageView
			, int resId,int width, int height,String imgType ,int downloadType) {
		download(context, url, imageView, 
				((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap()
					, width, height,imgType,downloadType);
	}
	/** @param url
	 *            The URL of the image that will be downloaded
	 * @param imageView
	 *            The ImageView bound to this task   */
	public void download(Context context, String url, ImageView imageView
			, Bitmap deafultBitMap,int width, int height,String imgType ,int downloadType) {
		// With no URL the view gets the default bitmap wrapped around a task that never runs, so a
		// later download to this view finds no matching URL and goes ahead.
		if (url == null||url.equals("")) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
			imageView.setImageDrawable(new DownloadedDrawable(deafultBitMap, task));
			return;
		}
		// Each call pushes the automatic clear 30 seconds further out, so the caches are only
		// purged after that long without a download request.
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url,width,height);

		if (bitmap == null) {
			forceDownload(context, url, imageView, deafultBitMap,width,height,imgType,downloadType);
		} else {
			// A cache hit still cancels any different download attached to the view, or that task
			// could finish later and overwrite this bitmap.
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
			if(mOnLoadPicListener != null){
				mOnLoadPicListener.setBitmap(bitmap);
			}
		}
	}

	/** Same as download but the image is always downloaded and the cache is not used.
	 * @param defaultBitmap
	 *            The bitmap shown while downloading
	 * @param imgType
	 * @param url
	 *            The URL of the image that will be downloaded
	 * @param imageView
	 *            The ImageView bound to this task   */	
	private void forceDownload(Context context, String url, ImageView imageView, 
			Bitmap defaultBitmap,int width, int height,String imgType,int downloadType) {
		CacheTask cache=null;
		if (url == null||url.equals("")) {
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.fail));
			return;
		}
		// False means the same URL is already loading into this view, so nothing new is started.
		if (cancelPotentialDownload(url, imageView)) {
			imageView.setVisibility(View.VISIBLE);
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
			//可能超过线程池最大限度,抛出 RejectedExecutionException
			
			try {
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(defaultBitmap, task);
				imageView.setImageDrawable(downloadedDrawable);
				imageView.setVisibility(View.VISIBLE);
				cache=new CacheTask(task, context, url, defaultBitmap, width, height,imgType,downloadType);
				task.execute(context, url, imgType,width, height,downloadType);
			} catch (RejectedExecutionException e) {
				// A task the executor rejected is queued here, and onPostExecute of a later
				// successful download starts a new task in its place.
				this.cache.add(cache);
				e.printStackTrace();
			}
			
		}
	}

	/** Clears the image cache used internally to improve performance. Note that for memory efficiency reasons, the cache will automatically be cleared after a
	 * certain inactivity delay.
	 */
	public void clearCache() {
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	/** Allow a new delay before the automatic cache clear is done.	 */
	private void resetPurgeTimer() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/** Returns false if the same image is already being downloaded into the imageView; otherwise cancels any other attached download and returns true.
	 * @param url
	 * 
	 * @param imageView
	 *            The ImageView bound to this task   */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// A task whose url is still null has not reached doInBackground yet, so it is treated
			// as a different download and cancelled.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same image is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/** @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated with this imageView. null if there is no such task. */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	private Bitmap getBitmapFromCache(String url,int width, int height) {
		// First try the hard reference cache
		Bitmap bitmap = null;
		SoftReference<Bitmap> bitmapReference =null;
		synchronized (sHardBitmapCache) {
			bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				// Bitmap found in hard cache
				// Move element to the most recently used position, so that it is removed last
				put2HardBitmapCache(url, bitmap);
				return bitmap;
			}
		}

		// Then try the soft reference cache
		
		bitmapReference = sSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap != null) {
				// Bitmap found in soft cache
				LogPrint.d(LOG_TAG, "从软缓存中获取图片:url=" + url);
				return bitmap;
			} else {
				// Soft reference has been Garbage Collected
				sSoftBitmapCache.remove(url);
			}
		}

		// Finally try the cache file
		String UrlMD5FileName = "ZHUI_ICONCACHE_" + Func.EncodeMD5Hex(url);
		File imageFile=context.getFileStreamPath(UrlMD5FileName);
		if (imageFile.exists()) {
			if(imageFile.length()>0){
				Bitmap bitmap2 = null;
				try {
					bitmap2 = BitmapFactory
							.decodeFile(context.getFileStreamPath(UrlMD5FileName).getAbsolutePath());
					bitmap = bitmap2;
					// A zero dimension is derived from the other one to keep the aspect ratio,
					// e.g. a 200x100 file with width 0 and height 50 gives width 200*50/100 = 100;
					// if both are zero the file size is kept.
					if (bitmap2 != null && (width == 0 || height == 0)) 
					{
						if (width == 0) {
							if (height > 0)
								width = bitmap2.getWidth() * height / bitmap2.getHeight();
							else
								width = bitmap2.getWidth();
						}
						
						if (height == 0) {
							if (width > 0)
								height = bitmap2.getHeight() * width / bitmap2.getWidth();
							else
								height = bitmap2.getHeight();
						}
						try{
							bitmap = Bitmap.createScaledBitmap(bitmap2, width, height, true);
						}catch(OutOfMemoryError E){
							// The retry still needs bitmap2, so only the collector frees memory here.
							System.gc();
							bitmap = Bitmap.createScaledBitmap(bitmap2, width, height, true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError E) {
					if (bitmap2 != null && !bitmap2.isRecycled()) {
						bitmap2.recycle();
					}
					bitmap = null;
					System.gc();
				}
			}else{
				bitmap=null;
			}
		}
		// A bitmap from the soft cache returns early, so only decoded file bitmaps are promoted
		// here.
		if (bitmap != null) {
			put2HardBitmapCache(url, bitmap);
		}
		return bitmap;
	}

	private void put2HardBitmapCache(String url, Bitmap bitmap) {
		// Removing first moves an existing key to the newest position even where put alone might
		// not reorder it.
		sHardBitmapCache.remove(url);
		sHardBitmapCache.put(url, bitmap);
	}

	public void setOnLoadPicListener(OnLoadPicListener onLoadPicListener) {
		this.mOnLoadPicListener = onLoadPicListener;
	}

	/** 图片加载的回调接口 */
	public interface OnLoadPicListener {
		public void setBitmap(Bitmap bitmap);
	}

	/** A fake Drawable that will be attached to the imageView while the download is in progress. Contains a reference to the actual download task, so that a
	 * download task can be stopped if a new binding is required, and makes sure that only the last started download process can bind its result, independently of
	 * the download finish order. */
	static class DownloadedDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(Bitmap bitmap, BitmapDownloaderTask bitmapDownloaderTask) {
			super(bitmap);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Everything needed to start again the download of a task the executor rejected.
	 */
	class CacheTask{
		Context context;
		String url;
		Bitmap deafultBitMap;
		BitmapDownloaderTask task;
		int width;
		int height;
		String imgType;
		int downloadType;
		public CacheTask(BitmapDownloaderTask task,Context context, String url, 
				Bitmap deafultBitMap,int width, int height,String imgType,int downloadType){ 	
			this.task=task;
			this.context=context;
			this.url=url;
			this.deafultBitMap=deafultBitMap;
			this.width=width;
			this.height=height;
			this.imgType=imgType;
			this.downloadType=downloadType;
		}
	}
	/** The actual AsyncTask that will asynchronously download the image. */
	class BitmapDownloaderTask extends AsyncTask<Object, Void, Bitmap> {
		private String url;
		private final WeakReference<ImageView> imageViewReference;
		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/** Actual download method. */
		@Override
		protected Bitmap doInBackground(Object... params) {
			Context context = (Context) params[0];
			this.url = (String) params[1];
			String imgType = (String) params[2];
			// Params are positional: context, url, imgType, width, height, downloadType, in the
			// order forceDownload and the retry loop pass them.
			int width = 0,height = 0,downloadType;
			if(params.length>2)
				width = (Integer) params[3];
			if(params.length>3)
				height = (Integer) params[4];
			downloadType = (Integer) params[5];
			// Any URL outside that host, except a picture by name (type 1), is forced to type 2,
			// meaning a plain decode with no resizing and no URL rewrite.
			if(downloadType!=1&&url.indexOf("img.appvendor.example")<0){
				downloadType=2;
			}
			if (url.equals("")) {
				return null;
			}
			if(downloadType==1)
				url = Utility.GetImageShowURL(context, url, imgType);
			Bitmap bitmap = null;
			try {
				String UrlMD5FileName = "ZHUI_ICONCACHE_" + Func.EncodeMD5Hex(url);

				
				if(context==null){
					LogPrint.e("ImageDownload ERROR", "UrlMD5FileName = " + UrlMD5FileName);
					LogPrint.e("ImageDownload ERROR", "context = " + null);
				}
				FileOutputStream fos = context.openFileOutput(UrlMD5FileName,Context.MODE_PRIVATE);
				boolean downloadSuccess=true;
				try {
					WebIF.DownloadImageToCacheFile(context, url, fos);
				} catch (Exception E) {
					// 此处重新下载一遍
					int i = 0;
					// Up to three more attempts after the first failure, all writing into the same
					// open stream; if every one fails the file is deleted.
					for (i = 0; i < 3; i++) {
						try {
							LogPrint.e("ImageDownload ERROR", "retry");
							LogPrint.e("ImageDownload ERROR", "retry imageUrl = " + url);
							WebIF.DownloadImageToCacheFile(context, url, fos);
							break;
						} catch (Exception e) {
						}
					}
					if (i >= 3){
						downloadSuccess=false;
					}
				}
				if (!downloadSuccess) {
					context.deleteFile(UrlMD5FileName);
					fos.close();
				}				
				switch (downloadType) {
					case 0:
						bitmap = BitmapFactory
							.decodeFile(context.getFileStreamPath(UrlMD5FileName).getAbsolutePath());
						if (bitmap != null && (width == 0 || height == 0)) 
						{
							if (width == 0) {
								if (height > 0)
									width = bitmap.getWidth() * height / bitmap.getHeight();
								else
									width = bitmap.getWidth();
							}
							
							if (height == 0) {
								if (width > 0)
									height = bitmap.getHeight() * width / bitmap.getWidth();
								else
									height = bitmap.getHeight();
							}
							
							try{
								return Bitmap.createScaledBitmap(bitmap, width, height, true);
							}catch(OutOfMemoryError E){
								// The retry still needs bitmap, so only the collector frees memory here.
								System.gc();
								return Bitmap.createScaledBitmap(bitmap, width, height, true);
							}
						}
					break;
	
					//根据获取到的屏幕密度缩放图片
					case 1:
						bitmap = BitmapFactory.decodeFile(context.getFileStreamPath(UrlMD5FileName).getAbsolutePath());
						if(bitmap!=null){
							// Type 1 treats the requested size as dp; zero falls back to the
							// bitmap's own pixel size before the conversion.
							int bitmapWidth = width==0?bitmap.getWidth():width;
							int bitmapHeight = height==0?bitmap.getHeight():height;
							
							int w = Func.dipToPx(context, bitmapWidth);
							int h = Func.dipToPx(context, bitmapHeight);
		
							Matrix matrix = new Matrix();
							matrix.postScale(((float) w) / bitmap.getWidth(), ((float) h) / bitmap.getHeight());
							Bitmap resizeBmp;
							try{
								resizeBmp = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							}catch(OutOfMemoryError E){
								// The retry still needs bitmap, so only the collector frees memory here.
								System.gc();
								resizeBmp =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							}
							return resizeBmp;
						}
					break;
					
					case 2:
						return BitmapFactory.decodeFile(context.getFileStreamPath(UrlMD5FileName).getAbsolutePath());
					default:
						return null;
				}
			} catch (Exception e) {
				LogPrint.e("ImageDownload ERROR", "imageUrl = " + url);
				e.printStackTrace();
			} catch (OutOfMemoryError E) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = null;
				System.gc();
			}
			return bitmap;
		}

		/** Once the image is downloaded, associates it to the imageView and saves to cache */
		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			Bitmap failDrawable = null;
			Bitmap map=null;
			if (isCancelled()) {
				map = null;
			}else{
				map = bitmap;
			}

			if (map != null) {
				synchronized (sHardBitmapCache) {
					LogPrint.d(LOG_TAG, "下载成功以后放入硬缓存");
					// This put can evict the eldest entry into the soft cache through
					// removeEldestEntry.
					sHardBitmapCache.put(url, map);
				}
				//取出所有cache
				for(int i=0;i<cache.size();i++){
					CacheTask task=cache.get(i);
					try {
						// The rejected task was marked running all the same and cannot execute again,
						// so a new task takes its place on the view.
						ImageView view=task.task.imageViewReference.get();
						BitmapDownloaderTask retry=new BitmapDownloaderTask(view);
						retry.execute(task.context, task.url, task.imgType,task.width, task.height,task.downloadType);
						if(getBitmapDownloaderTask(view)==task.task)
							view.setImageDrawable(new DownloadedDrawable(task.deafultBitMap, retry));
						cache.remove(i);
						// the next waiting task has moved into index i
						i--;
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
						break;
					}
				}
			} else {
			
				LogPrint.e("ImageDownload ERROR", "bitmap = null");
				LogPrint.e("ImageDownload ERROR", "bitmapURL ="+ url);
				
				try {
					failDrawable = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.fail)).getBitmap();
				} catch (OutOfMemoryError E) {
					if (map != null && !map.isRecycled()) {
						map.recycle();
					}
					System.gc();
				}
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with it
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(map != null ? map : failDrawable);
					if(mOnLoadPicListener != null)
						mOnLoadPicListener.setBitmap(map != null ? map : failDrawable);
				}
			}
		}
	}
}

package cn.ralrotra.client1063511.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import java.net.URLEncoder;
import java.security.MessageDigest;

public class Func {
	// Module item sizes (MItem.W) are given for a screen this many pixels wide.
	private static final int MODULE_BASE_WIDTH = 320;

	//MD5，32位小写十六进制
	public static String EncodeMD5Hex(String s)
	{
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.length; i++)
				sb.append(String.format("%02x", d[i] & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//屏幕宽度（dip）
	public static int GetScreenWidth(Context c)
	{
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return (int) (dm.widthPixels / dm.density);
	}

	public static int dip2px(Context c, float dpValue)
	{
		float scale = c.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dipToPx(Context c, int dpValue)
	{
		return dip2px(c, dpValue);
	}

	// A module width given for MODULE_BASE_WIDTH, on a screen screenWidth pixels wide; limit keeps it
	// within the screen.
	public static int px2modulePx(int screenWidth, int modulePx, boolean limit)
	{
		int px = modulePx * screenWidth / MODULE_BASE_WIDTH;
		if (limit && px > screenWidth)
			px = screenWidth;
		return px;
	}

	// Resource ids by name; 0 when the app has none.
	public static int getDrawableID(Context c, String name)
	{
		return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	}

	public static int getID(Context c, String name)
	{
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}

	public static int getLayoutID(Context c, String name)
	{
		return c.getResources().getIdentifier(name, "layout", c.getPackageName());
	}

	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	//灰度图
	public static Bitmap toGrayscale(Bitmap bmpOriginal)
	{
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	//流量回报：把载入完成的页面地址报给服务器
	public static class SendNetCallBack extends AsyncTask<Object, Object, Object>
	{
		private Context context;
		private String url;
		private int ShowDes;

		public SendNetCallBack(Context context, String url, int ShowDes)
		{
			this.context = context;
			this.url = url;
			this.ShowDes = ShowDes;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try {
				return Utility.NetCallBack(context, URLEncoder.encode(url), ShowDes);
			} catch (Exception e) {
				LogPrint.e("NetCallBack", "" + e.getMessage());
				return null;
			}
		}
	}

	//异步下载图片作为控件背景
	public static class setViewBackgroundDrawable extends AsyncTask<Object, Object, Bitmap>
	{
		private Context context;
		private View view;
		private String url;

		public setViewBackgroundDrawable(Context context, View view, String url)
		{
			this.context = context;
			this.view = view;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Object... params)
		{
			try {
				return WebIF.ImageShow(context, url);
			} catch (Exception e) {
				LogPrint.e("setViewBackgroundDrawable", "" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (result != null)
				view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), result));
		}
	}
}

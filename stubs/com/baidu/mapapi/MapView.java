package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (map renderer). There are no tiles: it fills a plain ground colour,
 * draws its overlays on a simple equirectangular projection around the centre, places child views at the
 * GeoPoint of their LayoutParams, and hands a tap (touch up) to the overlays, topmost first. A marker stands
 * on its point (boundCenterBottom): it is tapped by touching its body, just above toPixels(marker point).
 */
public class MapView extends android.view.ViewGroup {
	GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private ZoomControls mZoomControls = null;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setBuiltInZoomControls(boolean on) {
		if (mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					zoom(1);
				}
			});
			mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					zoom(-1);
				}
			});
			addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.BOTTOM | Gravity.RIGHT));
		}
		mZoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
		// this map zooms in one step, without an animation, so its overlays are drawn at every zoom
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	private void zoom(int step) {
		mZoom = Math.max(3, Math.min(18, mZoom + step));
		requestLayout();
		invalidate();
	}

	// pixels per micro-degree at the current zoom level
	private double scale() {
		return 256.0 * (1 << mZoom) / 360E6;
	}

	public Point toPixels(GeoPoint p) {
		return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - mCenter.getLongitudeE6()) * scale()),
				getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - mCenter.getLatitudeE6()) * scale()));
	}

	private GeoPoint fromPixels(float x, float y) {
		return new GeoPoint(mCenter.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale()),
				mCenter.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	// offset of a side of a span of the given size for a gravity: 0 before, half at the centre, size after
	private static int shift(int gravity, int center, int after, int size) {
		return gravity == after ? size : gravity == center ? size / 2 : 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int h = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int v = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			Point anchor = lp.point != null ? toPixels(lp.point)
					: new Point(shift(h, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT, r - l), shift(v, Gravity.CENTER_VERTICAL, Gravity.BOTTOM, b - t));
			int x = anchor.x - shift(h, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT, child.getMeasuredWidth());
			int y = anchor.y - shift(v, Gravity.CENTER_VERTICAL, Gravity.BOTTOM, child.getMeasuredHeight());
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}

	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}

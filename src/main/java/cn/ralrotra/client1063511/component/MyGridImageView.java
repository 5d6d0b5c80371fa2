package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cell for grids and list thumbnails. When framed it draws a thin grey border, and while
 * pressed it darkens, so a tap shows. Views from XML are framed.
 */
public class MyGridImageView extends ImageView {
	private boolean mFrame;
	private Paint mPaint = new Paint();

	public MyGridImageView(Context context, boolean frame) {
		super(context);
		mFrame = frame;
	}

	public MyGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrame = true;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The pressed overlay is drawn in onDraw, so a change of press state must redraw; without
		// this the darkening would wait for some unrelated redraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.LTGRAY);
			// Right and bottom at width-1 and height-1 keep the border's far lines inside the
			// view.
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mPaint);
		}
		// Drawn after the frame, so the frame darkens too.
		if (isPressed()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0x55000000);
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
	}
}

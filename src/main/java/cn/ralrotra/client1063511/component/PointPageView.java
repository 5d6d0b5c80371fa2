/*
 * Draws the page-indicator dots with one Paint that is reused on every draw. Each setter stores
 * its value and invalidates, so the next onDraw shows the change. Only setSelectPointSize also
 * requests a layout, because the measured height depends on that radius alone.
 */
package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred: pageSize dots pointSpan apart, the one at pageIndex larger
 * (selectPointSize) and opaque, the others pointSize and half transparent. Sizes are dot radii in
 * dp. The colour is taken as RGB: its alpha byte is ignored.
 */
public class PointPageView extends View {
	private int pageSize;
	private int pageIndex;
	private int pointSize = 5;
	private int selectPointSize = 6;
	private int pointSpan = 3;
	private int color = 0xFFFFFFFF;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		invalidate();
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		invalidate();
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
		invalidate();
	}

	public void setSelectPointSize(int selectPointSize) {
		this.selectPointSize = selectPointSize;
		requestLayout();
		invalidate();
	}

	public void setPointSpan(int pointSpan) {
		this.pointSpan = pointSpan;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color | 0xFF000000;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// The height fits the larger dot's diameter plus padding: selectPointSize 6 at density 1.5
		// gives 18 px before padding.
		int h = (int) (selectPointSize * 2 * dp) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float dp = getResources().getDisplayMetrics().density;
		float total = 0;
		// The row's full width is summed first so the row can be centred. With 3 dots, index 1,
		// sizes 5 and 6, span 3 and density 1, the total is 10 + 15 + 13 = 38 px. In a 100 px view
		// x starts at 31, and the centres fall at 36, 50 and 64.
		for (int i = 0; i < pageSize; i++) {
			total += 2 * (i == pageIndex ? selectPointSize : pointSize) * dp + (i > 0 ? pointSpan * dp : 0);
		}
		float x = (getWidth() - total) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < pageSize; i++) {
			float r = (i == pageIndex ? selectPointSize : pointSize) * dp;
			// Unselected dots keep the RGB but take alpha 0x80.
			mPaint.setColor(i == pageIndex ? color : (color & 0x00FFFFFF) | 0x80000000);
			canvas.drawCircle(x + r, cy, r, mPaint);
			x += 2 * r + pointSpan * dp;
		}
	}
}

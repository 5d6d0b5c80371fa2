package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right at their own size, SPACE px apart, starting a new row when
 * the next child does not fit in the width left.
 */
public class FlowLayout extends ViewGroup {
	private static final int SPACE = 3;

	public FlowLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		setMeasuredDimension(width, resolveSize(flow(inner, false) + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** Walks the children into rows of the given width; returns the bottom of the last row. */
	private int flow(int inner, boolean layout) {
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > inner) {
				x = 0;
				y += rowHeight + SPACE;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
			}
			x += w + SPACE;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}
}

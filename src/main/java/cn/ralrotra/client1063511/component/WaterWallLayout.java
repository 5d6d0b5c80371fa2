package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A waterfall wall: the children go into setColumn equal columns, each child below the one
 * before in the column that is shortest at that point, with a gap of SPACE px. A picture is shown
 * at the column width with its own aspect ratio, so the wall lays itself out again as downloads
 * arrive.
 */
public class WaterWallLayout extends ViewGroup {
	private static final int SPACE = 2;
	private int column = 1;

	public WaterWallLayout(Context context) {
		super(context);
	}

	public void setColumn(int column) {
		this.column = column;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// column must be at least 1, or this divides by zero. Pixels left over by the integer
		// division stay empty at the right.
		int colWidth = (width - getPaddingLeft() - getPaddingRight()) / column;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Non-picture children, and pictures with no drawable yet, take the height they ask
			// for.
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			if (child instanceof ImageView) {
				Drawable d = ((ImageView) child).getDrawable();
				if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
					// Keeps the picture's aspect ratio at width colWidth - SPACE, e.g. colWidth
					// 160 and a 300x200 picture: 158 * 200 / 300 = 105 px.
					heightSpec = MeasureSpec.makeMeasureSpec((colWidth - SPACE) * d.getIntrinsicHeight() / d.getIntrinsicWidth(), MeasureSpec.EXACTLY);
				}
			}
			// Each child is SPACE px narrower than its column, which leaves the gap between
			// columns.
			child.measure(MeasureSpec.makeMeasureSpec(colWidth - SPACE, MeasureSpec.EXACTLY), heightSpec);
		}
		// The same walk as onLayout without placing anything, so the measured height matches where
		// the children end up.
		int[] tops = place(colWidth, false);
		int height = 0;
		// Each column's bottom already holds a trailing SPACE after its last child.
		for (int t : tops) height = Math.max(height, t);
		setMeasuredDimension(width, resolveSize(height + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place((r - l - getPaddingLeft() - getPaddingRight()) / column, true);
	}

	/** Walks the children in order into the shortest column; returns each column's bottom. */
	private int[] place(int colWidth, boolean layout) {
		int[] tops = new int[column];
		for (int c = 0; c < column; c++) tops[c] = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no room in any column.
			if (child.getVisibility() == GONE) continue;
			int c = 0;
			for (int k = 1; k < column; k++) {
				// Strict less-than: a tie goes to the leftmost column.
				if (tops[k] < tops[c]) c = k;
			}
			if (layout) {
				// SPACE / 2 centres the child in its column, 1 px on each side with SPACE 2.
				int left = getPaddingLeft() + c * colWidth + SPACE / 2;
				child.layout(left, tops[c], left + child.getMeasuredWidth(), tops[c] + child.getMeasuredHeight());
			}
			tops[c] += child.getMeasuredHeight() + SPACE;
		}
		return tops;
	}
}

package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import cn.ralrotra.client1063511.api.Model;

/**
 * A module text (title, link or label) on the module's frame. kind 1 is a hot label, drawn with
 * the style's SBGColor and SBorderColor; kind 0 (titles, links) and 2 (normal labels) use BGColor
 * and BorderColor. The frame itself follows FrameImageView.frame.
 */
public class FrameTextView extends TextView {
	public FrameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initFrame(Model.ModuleStyle style, int kind, Model.ColorSchema cs) {
		boolean hot = kind == 1;
		setBackgroundDrawable(FrameImageView.frame(getContext(), style, cs, hot, hot ? style.SBGColor : style.BGColor));
	}
}

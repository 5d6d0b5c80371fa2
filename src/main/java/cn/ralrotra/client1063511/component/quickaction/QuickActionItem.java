package cn.ralrotra.client1063511.component.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: a title, a local icon, an optional remote icon that replaces
 * it once downloaded, and a tag the caller uses to tell its fixed entries apart.
 */
public class QuickActionItem {
	private String title;
	private Drawable icon;
	/**
	 * Starts empty rather than null; show treats empty and null alike as no remote icon.
	 */
	private String iconURL = "";
	/**
	 * title, icon and tag are null until set; show hands title and icon straight to its views.
	 */
	private String tag;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIconURL(String url) {
		iconURL = url;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}

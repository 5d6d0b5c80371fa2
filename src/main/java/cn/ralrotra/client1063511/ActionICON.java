package cn.ralrotra.client1063511;

import android.content.Context;

import cn.ralrotra.client1063511.api.Func;

/**
 * Built-in icon of an action, shown until the action's own IMG is downloaded: the same
 * toolbar_<ActionID> drawable the tab host uses, else the generic toolbar_0.
 */
public class ActionICON {
	public static int GetICONRes(Context ctx, int ZID, int ActionID, String ActionName) {
		// A result of 0 falls back to toolbar_0, so ActionID 7 without a toolbar_7 drawable gets
		// the generic icon.
		int res = Func.getDrawableID(ctx, "toolbar_" + ActionID);
		if (res == 0)
			res = R.drawable.toolbar_0;
		return res;
	}
}

package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.modulepage.ModulePageActivity;

import com.google.zxing.client.android.CaptureActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Runs an ActionItem: opens the screen that handles it, hands it to another app, or (forms and
 * server actions) carries it out here. Screens of this app are started for REQUEST_CODE, whose
 * result codes 1/2/6/7/8 every screen handles.
 */
public class ActionHandle {
	/** Flags value that marks an intent whose target is outside this app (ContentActivityGroup). */
	static final int OUTER_FLAGS = 10239;
	public static final int REQUEST_CODE = 60234;

	/**
	 * Opens an action. Forms (ACTIONSHOW) and server actions (ACTIONRESULT) without a module page
	 * are carried out here and start no screen. Everything else goes through GetIntent. If no app
	 * can take the intent, only the stack trace is printed and the tap does nothing.
	 */
	public static void GetOpenIntent(Context ctx, Model.ActionItem ai) {
		// A non-zero DynaID wins over the ActionType, so such actions always open the module page.
		if (ai.DynaID == 0 && ai.ActionType == Model.ActionType.ACTIONSHOW) {
			ShowForm(ctx, ai);
			return;
		}
		if (ai.DynaID == 0 && ai.ActionType == Model.ActionType.ACTIONRESULT) {
			// There is no form parameter and no dialog, so there is nothing to close when the
			// server accepts.
			DoAction(ctx, ai, "", null);
			return;
		}
		Intent intent = GetIntent(ctx, ai, "");
		try {
			// GetIntent puts exactly OUTER_FLAGS on outer intents with setFlags, which replaces
			// any flags of a launch intent, so an exact compare is enough.
			if (intent.getFlags() == OUTER_FLAGS) {
				// The marker only tells callers where the target lives; it is not started with it.
				intent.setFlags(ctx instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			} else if (ctx instanceof Activity) {
				((Activity) ctx).startActivityForResult(intent, REQUEST_CODE);
			} else {
				// A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK,
				// and then no result comes back.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The intent for an action, not started. A non-zero DynaID is a module page; otherwise the
	 * ActionType (and for lists and content the UIControl) picks the screen. Anything that is not
	 * a screen of its own (unknown types, forms, server actions, payment) is shown as the server's
	 * content page for the action. BasicTitle, when not empty, becomes the title prefix.
	 */
	public static Intent GetIntent(Context ctx, Model.ActionItem ai, String BasicTitle) {
		Intent intent;
		boolean outer = false;
		// The module page gets only DynaID and ActionParam. BasicTitle is still added below.
		if (ai.DynaID != 0) {
			intent = new Intent(ctx, ModulePageActivity.class);
			intent.putExtra("DynaID", ai.DynaID);
			intent.putExtra("ActionParam", ai.ActionParam);
		} else {
			switch (ai.ActionType) {
			case Model.ActionType.CONTENTLIST:
				Class<?> cls;
				switch (ai.UIControl) {
				case 2: cls = CListFullActivity.class; break;
				case 3: cls = CListGridActivity.class; break;
				case 4: cls = CListGalleryActivity.class; break;
				case 6: cls = CListGridImgTxtActivity.class; break;
				case 10: cls = CListMapActivity.class; break;
				case 11: case 12: case 18: case 19: cls = CShakeActivity.class; break;
				default: cls = CListActivity.class; // 0 and 5 pick CListActivity's row layouts, 1 big icons
				}
				intent = new Intent(ctx, cls);
				intent.putExtra("ActionItem", ai.clone());
				intent.putExtra("innerMode", ai.UIWindows);
				intent.putExtra("UIControl", ai.UIControl);
				// UIControl 1 is the big-icon variant of CListActivity.
				intent.putExtra("BIGICON", ai.UIControl == 1);
				break;
			case Model.ActionType.INNERHTML:
				intent = new Intent(ctx, WebActivity.class);
				intent.putExtra("ZID", ai.ZID);
				intent.putExtra("ActionID", ai.ActionID);
				intent.putExtra("SourceID", ai.SourceID);
				intent.putExtra("ActionParam", ai.ActionParam);
				break;
			case Model.ActionType.INNERPIC:
				intent = new Intent(ctx, ImageViewerActivity.class);
				intent.putExtra("SourceID", ai.SourceID);
				break;
			case Model.ActionType.OUTERBARCODE:
				intent = new Intent(ctx, CaptureActivity.class);
				break;
			case Model.ActionType.INNERVIDEO:
			case Model.ActionType.INNERAUDIO:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(ai.SourceID), ai.ActionType == Model.ActionType.INNERVIDEO ? "video/*" : "audio/*");
				outer = true;
				break;
			case Model.ActionType.INNERPROGRAM:
				// SourceID is the package name of the program; when it is not installed its market page opens
				intent = ctx.getPackageManager().getLaunchIntentForPackage(ai.SourceID);
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher activity.
				if (intent == null)
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ai.SourceID));
				outer = true;
				break;
			case Model.ActionType.MAP:
				// A SourceID without a scheme is taken as a geo location, for example "39.9,116.4"
				// becomes "geo:39.9,116.4".
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ai.SourceID.indexOf(":") < 0 ? "geo:" + ai.SourceID : ai.SourceID));
				outer = true;
				break;
			case Model.ActionType.OUTERCALL:
				// tel:, sms:, smsto: or mailto:; a bare number is dialled, a bare address mailed
				String uri = ai.SourceID;
				if (uri.indexOf(":") < 0)
					uri = (uri.indexOf("@") > 0 ? "mailto:" : "tel:") + uri;
				intent = new Intent(uri.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, Uri.parse(uri));
				outer = true;
				break;
			case Model.ActionType.OUTERHTML:
			case Model.ActionType.OUTERDOWNLOAD:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ai.SourceID));
				outer = true;
				break;
			case Model.ActionType.CONTENTSHOW:
				if (ai.UIControl == Model.CObject.CTYPE_TAOBAO_DETAIL) {
					intent = new Intent(ctx, DetailPageActivity.class);
					intent.putExtra("ActionItem", ai.clone());
					break;
				}
				// other content pages fall through to ContentShowActivity
			default:
				intent = new Intent(ctx, ContentShowActivity.class);
				intent.putExtra("ActionItem", ai.clone());
				intent.putExtra("innerMode", ai.UIWindows);
			}
		}
		// Outer intents carry only the marker flags and never innerBasicTitle. BasicTitle must not
		// be null, since equals is called on it.
		if (outer)
			intent.setFlags(OUTER_FLAGS);
		else if (!BasicTitle.equals(""))
			intent.putExtra("innerBasicTitle", BasicTitle);
		return intent;
	}

	/** A chooser of the actions by name; the chosen one is opened. */
	public static void GetActionDialog(final Context ctx, final ArrayList<Model.ActionItem> items) {
		CharSequence[] names = new CharSequence[items.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = items.get(i).ActionName;
		new AlertDialog.Builder(ctx).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt)
		.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The chosen item goes through GetOpenIntent again, so it may itself be a form or
				// a server action.
				GetOpenIntent(ctx, items.get(which));
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Shares the title with the web address the server gives for the action (Share2AIID). */
	public static void GetShareDialog(final Context ctx, final String title, final Model.ActionItem ai) {
		// Binds to the calling thread's looper, so this must run on the UI thread for the results
		// posted from the worker.
		final Handler handler = new Handler();
		// Cancelable: the user may drop the wait, but the thread keeps running and its result is
		// still shown.
		final ProgressDialog pd = ProgressDialog.show(ctx, null, ctx.getString(R.string.loadingstring1), true, true);
		new Thread(new Runnable() {
			public void run() {
				try {
					final Model.Share2AIID share = Content.Share2AIID(ctx, ai);
					handler.post(new Runnable() {
						public void run() {
							pd.dismiss();
							if (share.Status.Status) {
								// The title may hold HTML. Only its text is shared, followed by a
								// space and the URL.
								String t = Html.fromHtml(title).toString();
								Share(ctx, t, t + " " + share.URL, ctx.getString(R.string.share));
							} else
								Toast.makeText(ctx, share.Status.ReturnCode, Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ShowError(ctx, handler, pd, e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Shares the app name followed by a space and shareUrl.
	 */
	public static void GetShareSoftDialog(Context ctx, String appName, String shareUrl) {
		Share(ctx, appName, appName + " " + shareUrl, ctx.getString(R.string.sharesoftware));
	}

	private static void Share(Context ctx, String subject, String text, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		ctx.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/**
	 * Closes the wait dialog and shows msg on the handler's thread, so it may be called from a
	 * worker.
	 */
	private static void ShowError(final Context ctx, Handler handler, final Dialog pd, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				pd.dismiss();
				Toast.makeText(ctx, ctx.getString(R.string.wrong) + ": " + msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** ACTIONSHOW: loads the action's form (ApiFormShowList) and shows it in a dialog. */
	private static void ShowForm(final Context ctx, final Model.ActionItem ai) {
		final Handler handler = new Handler();
		final ProgressDialog pd = ProgressDialog.show(ctx, null, ctx.getString(R.string.loadingstring1), true, true);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Loaded on the worker thread. The dialog is built only back on the UI thread
					// through handler.
					final Model.ApiFormShowList form = Content.ActionShow(ctx, ai);
					handler.post(new Runnable() {
						public void run() {
							pd.dismiss();
							if (form.Status.Status)
								BuildForm(ctx, ai, form);
							else
								Toast.makeText(ctx, form.Status.ReturnCode, Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ShowError(ctx, handler, pd, e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * One field per ApiFormShow: a spinner when it has select items, else a text box. Ensure checks
	 * each value against TextAllowEmpty and TextReg and sends the form with the action; the dialog
	 * stays open until the server accepts it.
	 */
	private static void BuildForm(final Context ctx, final Model.ActionItem ai, final Model.ApiFormShowList form) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (!form.Comment.equals("")) {
			TextView comment = new TextView(ctx);
			comment.setText(Html.fromHtml(form.Comment));
			layout.addView(comment);
		}
		// fields[i] belongs to ApiFormShows.get(i). The submit handler reads the values by this
		// same index.
		final View[] fields = new View[form.ApiFormShows.size()];
		for (int i = 0; i < fields.length; i++) {
			Model.ApiFormShow f = form.ApiFormShows.get(i);
			TextView label = new TextView(ctx);
			label.setText(f.Description);
			layout.addView(label);
			if (f.SItems.size() > 0) {
				String[] texts = new String[f.SItems.size()];
				// When no SelectValue equals DefaultValue, the first item is preselected. With
				// duplicate values the last match wins.
				int selected = 0;
				for (int j = 0; j < texts.length; j++) {
					texts[j] = f.SItems.get(j).SelectText;
					if (f.SItems.get(j).SelectValue.equals(f.DefaultValue))
						selected = j;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, texts);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spinner = new Spinner(ctx);
				spinner.setAdapter(adapter);
				spinner.setSelection(selected);
				fields[i] = spinner;
			} else {
				EditText edit = new EditText(ctx);
				edit.setHint(f.Hint);
				edit.setText(f.DefaultValue);
				// An InputType of 0 keeps EditText's default. A TextMaxLength of 0 or less leaves
				// the length open.
				if (f.InputType != 0)
					edit.setInputType(f.InputType);
				if (f.TextMaxLength > 0)
					edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(f.TextMaxLength) });
				fields[i] = edit;
			}
			layout.addView(fields[i]);
		}
		ScrollView scroll = new ScrollView(ctx);
		scroll.addView(layout);
		// An empty form Title falls back to the action's name.
		final AlertDialog dialog = new AlertDialog.Builder(ctx).setIcon(R.drawable.icon32x32)
				.setTitle(form.Title.equals("") ? ai.ActionName : form.Title).setView(scroll)
				.setPositiveButton(R.string.ensure, null).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String param = "";
				for (int i = 0; i < fields.length; i++) {
					Model.ApiFormShow f = form.ApiFormShows.get(i);
					String value = fields[i] instanceof Spinner
							? f.SItems.get(((Spinner) fields[i]).getSelectedItemPosition()).SelectValue
							: ((EditText) fields[i]).getText().toString();
					// TextReg must match the whole value (String.matches). Spinner values go
					// through the same checks. The first failing field stops the submit and
					// nothing is sent.
					if ((!f.TextAllowEmpty && value.equals("")) || (!f.TextReg.equals("") && !value.matches(f.TextReg))) {
						Toast.makeText(ctx, f.TextRegHint.equals("") ? f.Description : f.TextRegHint, Toast.LENGTH_SHORT).show();
						return;
					}
					// Each field adds "&ID=value", URL-encoded. For example, ID 5 with "a b" gives
					// "&5=a+b". The leading & is kept.
					param += "&" + f.ID + "=" + URLEncoder.encode(value);
				}
				// The dialog is passed so that DoAction closes it only when the server accepts.
				DoAction(ctx, ai, param, dialog);
			}
		});
	}

	/**
	 * ACTIONRESULT (and a form's submit): runs the action on the server and shows its ReturnCode.
	 * On success the form, if any, closes and the actions the server sends back are offered.
	 */
	private static void DoAction(final Context ctx, final Model.ActionItem ai, final String FormParam, final Dialog form) {
		final Handler handler = new Handler();
		// Not cancelable, unlike the form and share loads, so the user waits for the server's
		// answer.
		final ProgressDialog pd = ProgressDialog.show(ctx, null, ctx.getString(R.string.loadingstring1), true, false);
		new Thread(new Runnable() {
			public void run() {
				try {
					final Model.ActionResult result = Content.ActionResult(ctx, ai, FormParam);
					handler.post(new Runnable() {
						public void run() {
							pd.dismiss();
							// ReturnCode is shown on success and failure alike. An empty one shows
							// nothing.
							if (!result.Status.ReturnCode.equals(""))
								Toast.makeText(ctx, result.Status.ReturnCode, Toast.LENGTH_LONG).show();
							if (result.Status.Status) {
								if (form != null)
									form.dismiss();
								// One returned action is opened directly and several are offered
								// in a chooser. With none, nothing more happens.
								if (result.ActionItems.size() == 1)
									GetOpenIntent(ctx, result.ActionItems.get(0));
								else if (result.ActionItems.size() > 1)
									GetActionDialog(ctx, result.ActionItems);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ShowError(ctx, handler, pd, e.getMessage());
				}
			}
		}).start();
	}
}

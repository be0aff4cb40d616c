/*
 * A ProgressDialog that Back always closes, plus static show helpers that build, configure and
 * display one in a single call and return it.
 */
package qsbk.app.common.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class BackDialog extends ProgressDialog {

	public BackDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BackDialog(Context context) {
		super(context);
	}
	
	/**
	 * Calls cancel() directly, so Back closes the dialog and fires the cancel listener even after
	 * setCancelable(false); the framework version checks that flag first.
	 */
	@Override
	public void onBackPressed() {
		cancel();
	}

	public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		BackDialog dialog = new BackDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		VdsAgent.showDialog(dialog);
		return dialog;
	}
}

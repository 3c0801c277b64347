/*
 * Builds and shows a dialog in one static call. The window loses its title bar and background, and
 * a vertical layout holds a spinner above white, centred text. The caller keeps the returned
 * dialog and must dismiss it.
 */
package com.solbevex.track;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog without a title: a ring spinner and the given (possibly spanned) message.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static CustomDialog show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
		CustomDialog dialog = new CustomDialog(context);
		// This must run before setContentView; requesting a window feature after content is set
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background leaves only the spinner and text visible over the dimmed
		// screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		layout.addView(text);

		dialog.setContentView(layout);
		// With false, neither the back key nor a touch outside closes it; only dismiss does.
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}

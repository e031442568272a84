/*
 * Builds its content in code: a horizontal row holding a spinner and a message on a translucent
 * dark background, with 16 dp padding. The dialog uses the R.style.dialog theme.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmerex.R;

/**
 * A small dialog with a spinning progress bar and a message, shown while a request runs.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		// With no message given, the default loading text is shown.
		this(context, "加载中...");
	}

	public MyProgressDialog(Context context, String message) {
		super(context, R.style.dialog);
		// The dp value is truncated to whole pixels, not rounded.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC333333);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(0xFFFFFFFF);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		// A tap outside the dialog doesn't close it.
		setCanceledOnTouchOutside(false);
	}
}

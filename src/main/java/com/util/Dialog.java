package com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velmerex.R;

/**
 * 确认对话框：确定调用 define()，取消调用 cancel()
 */
public class Dialog {

	public interface DialogClickBack {
		void define();

		void cancel();
	}

	/** 系统样式的确认对话框 */
	public static AlertDialog showTopicDialogs(String message, Context context, final DialogClickBack back) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back.define();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back.cancel();
					}
				}).create();
		dialog.show();
		return dialog;
	}

	/** 应用自己样式的确认对话框 */
	public static android.app.Dialog showTopicDialogsCustom(String message, Context context, final DialogClickBack back) {
		final android.app.Dialog dialog = new android.app.Dialog(context, R.style.dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_custom_layout, null);
		((TextView) v.findViewById(R.id.dialog_content)).setText(message);
		v.findViewById(R.id.dialog_btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				back.cancel();
			}
		});
		v.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				back.define();
			}
		});
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}
}

package com.internet.http;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.util.JsonUtil;
import com.view.MyProgressDialog;

/**
 * Listener of one server request (see ApiCaller). onRequestPrepared runs before the request is
 * sent; then exactly one of onResponseSuccess and onResponseFailed runs on the main thread with
 * the server's JSON answer. The bodies here show a progress dialog while the request runs, close
 * it on the answer and show the answer's "message" on a failure; callers override them and call
 * super to keep that.
 */
public class DefaultHttpCallback {

	private Context mContext;
	private MyProgressDialog progressDialog;

	public DefaultHttpCallback(Context context) {
		mContext = context;
	}

	public void onRequestPrepared() {
		onRequestPrepared("加载中...");
	}

	/** Shows the progress dialog with message; only an activity that is still open can show it. */
	public void onRequestPrepared(String message) {
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		dismissDialog();
		progressDialog = new MyProgressDialog(mContext, message);
		progressDialog.show();
	}

	/** The upload's progress in percent (values[0]), for a MultipartFormEntity. */
	public void onProgressUpdate(Integer... values) {
	}

	public void onResponseSuccess(String result) {
		dismissDialog();
	}

	public void onResponseFailed(String result) {
		dismissDialog();
		String message = JsonUtil.getJsonValueByKey(result, "message");
		if (mContext != null && message != null && !message.equals("")) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The activity's window is already gone.
			}
		}
		progressDialog = null;
	}
}

/*
 * Shares a link to QQ friends or to Qzone. Each method fills a Bundle with the SDK's keys and
 * passes it to one Tencent instance. Both share kinds report through the same listener, which
 * shows a toast for success, error or cancel.
 */
package com.share.qq;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ好友、QQ空间分享
 */
public class QqShare {

	public static final String APP_ID = "YOUR_QQ_APP_ID";
	private Activity context;
	public Tencent mTencent;

	public QqShare(Activity context) {
		this.context = context;
		// The SDK instance is created with the application context. Share calls still pass the
		// activity.
		mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	/** 分享给QQ好友 */
	public void shareQQ(String title, String message, String url, String imgUrl) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, message);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		// The image key is added only for a non-empty address, so a share without an image sends
		// no empty image field.
		if (imgUrl != null && !imgUrl.equals("")) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		}
		// The app name sent with the share is the label the package manager gives for this
		// application.
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		mTencent.shareToQQ(context, params, shareListener);
	}

	/** 分享到QQ空间 */
	public void shareQzone(String title, String message, String url, ArrayList<String> imageUrls) {
		Bundle params = new Bundle();
		// Qzone uses the image-and-text type, which takes a list of image addresses.
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, message);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		mTencent.shareToQzone(context, params, shareListener);
	}

	/**
	 * One listener serves both share kinds, so its toasts do not say which kind finished. The
	 * toasts appear over the activity passed to the constructor.
	 */
	private IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(context, "分享失败:" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
		}
	};
}

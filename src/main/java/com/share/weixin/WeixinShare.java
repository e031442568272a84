/*
 * Shares a web page to WeChat. The constructor creates the API object and registers APP_ID with
 * it. shareUrl and shareCircle both build the message in send and differ only in the scene, a chat
 * or the timeline.
 */
package com.share.weixin;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享（好友、朋友圈），分享结果由 wxapi.WXEntryActivity 接收
 */
public class WeixinShare {

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;

	public WeixinShare(Activity context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
	}

	/** 分享网页给微信好友 */
	public void shareUrl(String title, String message, String url, Bitmap bmp, String imgUrl) {
		send(title, message, url, bmp, SendMessageToWX.Req.WXSceneSession);
	}

	/** 分享网页到朋友圈 */
	public void shareCircle(String title, String message, String url, Bitmap bmp, String imgUrl) {
		send(title, message, url, bmp, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void send(String title, String message, String url, Bitmap bmp, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = message;
		// With a null bitmap the message goes without a thumbnail; otherwise the bitmap is packed
		// as JPEG at quality 85.
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds keeps the tags of requests sent at different moments
		// distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}

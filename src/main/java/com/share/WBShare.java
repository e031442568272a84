/*
 * Sends one text-and-image message to Weibo through the SDK's share API and reports the result in
 * toasts. The constructor creates and registers the API and selects the all-in-one mode. share
 * passes through sendMessage to sendMultiMessage, which builds the text from title, message and
 * url, adds the bitmap when present, and sends the request, attaching auth info and the stored
 * token in that mode. As an IWeiboHandler.Response, the same class turns the error code returned
 * by the Weibo client into a toast, which ShareActivity3.onNewIntent relies on.
 */
package com.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.base.MyApplication;
import com.fastLogin.FastLoginWB;
import com.share.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import yb.lib.R;

/**
 * 微博分享
 * 
 * 
 */
public class WBShare implements IWeiboHandler.Response {


	private static final String TAG = "WBShareActivity";

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/** 分享类型。默认为客户端分享。 */
	private int mShareType = 1;

	/** 分享方式：客户端分享 */
	public static final int SHARE_CLIENT = 1;

	/** 分享方式：微博授权分享 */
	public static final int SHARE_ALL_IN_ONE = 2;

	public static final String KEY_SHARE_TYPE = "key_share_type";
	private Activity context;

	public WBShare(Activity context){
		this.context = context;
		// Replaces the SHARE_CLIENT default with SHARE_ALL_IN_ONE, so sendMessage takes the branch
		// that sends with auth info and a stored token. registerApp is called once per instance.
		mShareType = SHARE_ALL_IN_ONE;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, FastLoginWB.APP_KEY);
		mWeiboShareAPI.registerApp();
	}
	
	/**
	 * 选择分享
	 */
	public void share(String title,String message,String url,Bitmap bmp,String imgUrl){
		sendMessage(title, message, url, bmp,imgUrl);
	}
	
	/**
	 * 发送信息
	 */
	private void sendMessage(String title,String message,String url,Bitmap bmp,String imgUrl) {
		// In client mode, the installed Weibo app must report API support; otherwise a toast is
		// shown and nothing is sent.
		if (mShareType == SHARE_CLIENT) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351 ) {
					sendMultiMessage(title, message, url, bmp,imgUrl);
				} else {
					sendMultiMessage(title, message, url, bmp,imgUrl);
				}
			} else {
				Toast.makeText(context, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
			}
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			sendMultiMessage(title, message, url, bmp,imgUrl);
		}
	}

	
	
	
	
	/**
	 * 接口回调，分享之后执行回应结果
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// A null response is ignored, and codes other than 0, 1 and 2 show nothing.
		if(baseResp!=null){
			// 0: 成功, 1: 取消, 2: 失败
			switch (baseResp.errCode) {
			case 0:
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "分享失败Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * 发送文字和图片的分享消息到微博。
	 */
	private void sendMultiMessage(String title,String message,String url,Bitmap bmp,String imgUrl) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		String msg = "【"+title+"】"+message+url;
		weiboMessage.textObject = getTextObj(msg);
		// A null bitmap leaves imageObject unset, so the share carries text only.
		if(bmp!=null){
			weiboMessage.imageObject = getImageObject(bmp);
		}
		
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The send time in milliseconds serves as the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (mShareType == SHARE_CLIENT) {
			mWeiboShareAPI.sendRequest(context, request);
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			AuthInfo authInfo = new AuthInfo(context, FastLoginWB.APP_KEY, FastLoginWB.REDIRECT_URL, FastLoginWB.SCOPE);
			// The token is read through the application context. With no stored token, an empty
			// string is passed.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(MyApplication.getContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(context, request, authInfo, token, new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(MyApplication.getContext(), "分享失败Error Message: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle bundle) {
					// The token returned by this flow is persisted so that later shares reuse it.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(MyApplication.getContext(), newToken);
					Toast.makeText(MyApplication.getContext(),"授权成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					Toast.makeText(MyApplication.getContext(), "分享取消", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String msg) {
		TextObject textObject = new TextObject();
		textObject.text = msg;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObject(String imagePath) {
		ImageObject imageObject = new ImageObject();
		imageObject.imagePath = imagePath;
		return imageObject;
	}
	
	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObject(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		// The bitmap itself is handed to the SDK object, rather than a file path as in the String
		// overload.
		imageObject.setImageObject(bitmap);
		return imageObject;
	}
}

/*
 * Shows a panel of share-channel buttons and sends the content from the intent extras imageUrl,
 * message, title and url to one channel per click. onCreate reads those extras, builds the QQ and
 * Weixin helpers and the Weibo API, prepares a small bitmap into bmp, and then wires the buttons.
 * share dispatches by view id to WBShare, weixinShare or qqShare, or closes the activity. The
 * fields bmp, mAccessToken and mSsoHandler are shared between click handlers, background work and
 * callbacks. Weibo results come back through onNewIntent, and authorization and QQ results through
 * onActivityResult; each close path pairs finish with the push_down_out2 animation.
 */
package com.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fastLogin.FastLoginWB;
import com.imageUtils.ImageCallBack;
import com.imageUtils.ImageFetcher;
import com.share.qq.QqShare;
import com.share.weibo.AccessTokenKeeper;
import com.share.weibo.GetShareContent;
import com.share.weixin.WeixinShare;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.utils.LogUtil;
import com.util.ImageUtils;
import com.util.ToastUtil;
import com.view.MyProgressDialog;
import com.velmerex.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 所有分享渠道分享调用-分享在当前页面
 * 
 *
 */
public class ShareActivity3 extends Activity implements View.OnClickListener{

	private String format = "";
	
	private Activity context;
	private View dialogView;
	private View contentView;
	private TextView targetText;
	private EditText editText;
	private ImageView imageView;
	private MyProgressDialog myProgressDialog;
	/**
	 * Field initializers run in declaration order, so text starts as the empty string held by
	 * format, which is declared above it.
	 */
	private String text = format;
	private String url;
	/**
	 * Volatile because the worker thread in getBmp writes it while click handlers read it on the
	 * UI thread. It stays null until a thumbnail is ready, so a click before the download ends
	 * passes null to the share helpers.
	 */
	private volatile Bitmap bmp;
	protected ImageFetcher mImageFetcher;
	/**
	 * Set only by AuthListener.onComplete. sendWebMessage and the WeiboMultiMessage overload of
	 * sendMultiMessage read it, and their token is empty while it is null.
	 */
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private String demoUrl = "http://www.share-demo.example/";
	private String title = "示例应用";
	private String imageUrl = "";
	private String message = "";
	private QqShare qqShare;
	private IWeiboShareAPI mWeiboShareAPI;
	private AuthInfo mAuthInfo;
	private int shareId;
	private WeixinShare weixinShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_dialog_share3);
		// context must be assigned before getBmp runs, because the resource branch of getBmp reads
		// context.getResources().
		context = this;
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		qqShare = new QqShare(this);
		weixinShare = new WeixinShare(this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, FastLoginWB.APP_KEY);
		imageUrl = getIntent().getStringExtra("imageUrl");
		message = getIntent().getStringExtra("message");
		// Overwrites the default title. When the extra is absent, title becomes null, and later
		// string concatenation renders it as the text null.
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		// A missing url extra and an empty one both fall back to demoUrl, so the share targets
		// always receive a non-empty link.
		if(url == null || url.equals("")){
			url = demoUrl;
		}
		// getBmp starts before the buttons are wired. With an imageUrl, the download runs in the
		// background and may finish after initView.
		getBmp();
		initView();
		getAppDownLoadAddress();
	}

	private void getAppDownLoadAddress(){
	}
	
	/**
	 * Stores the bitmap as delivered, without the 150 by 150 thumbnail step that getBmp applies.
	 */
	private ImageCallBack imageCallBack = new ImageCallBack() {
		
		@Override
		public void onSuccessCallBack(Bitmap bitmap, int inSampleSize) {
			bmp = bitmap;
		}
		
		@Override
		public void onFailCallBack(String url) {
			
		}
	};
	
	/***
	 * 获取图标
	 */
	private void getBmp(){
		// A non-empty imageUrl is downloaded off the UI thread, since Android forbids network
		// access on the main thread. Otherwise the bundled app icon is decoded synchronously and
		// shrunk at once.
		if(imageUrl != null && !imageUrl.equals("")){
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap decoded = null;
					try {
						// A malformed URL or an I/O failure is only printed, which leaves decoded
						// null.
						decoded = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If decoding fails, bmp keeps its previous value and the thumbnail step is
					// skipped rather than given null. Only the thumbnail is ever stored in bmp.
					if(decoded!=null){
						bmp = comp(decoded);
					}
				}
			}).start();
			
		}else{
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_ico);
			if(bmp!=null){
				bmp = comp(bmp);
			}
		}
	}
	
	public void initView() {
		findViewById(R.id.share_pyqId).setOnClickListener(this);
		findViewById(R.id.share_weiboId).setOnClickListener(this);
		findViewById(R.id.share_qqId).setOnClickListener(this);
		findViewById(R.id.share_qzoneId).setOnClickListener(this);
		findViewById(R.id.share_weixinId).setOnClickListener(this);
		findViewById(R.id.share_close).setOnClickListener(this);
		contentView = findViewById(R.id.share_choseView);
		// The chooser view is forced visible here, whatever its state in the layout.
		contentView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach this handler, so tapping outside the buttons
		// closes the activity with the slide-down animation.
		finish();
		overridePendingTransition(R.anim.normal, R.anim.push_down_out2);
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		// Every clicked view passes the activity's current fields. The image argument is the
		// imageUrl extra, while bmp is read inside share at this moment.
		share(v.getId(), url, title, message, imageUrl);
	}
	
	private void share(int id,String url,String title,String message,String imgUrl){
		switch (id) {
			case R.id.share_weiboId:
				// Weibo receives both the thumbnail and the image URL; WBShare uses only the
				// bitmap.
				startShare(title, message, url, bmp, imgUrl);
				break;
			case R.id.share_pyqId:
				weixinShare.shareCircle(title, message, url, bmp, imgUrl);
				break;
			case R.id.share_weixinId:
				weixinShare.shareUrl(title, message, url, bmp, imgUrl);
				break;
			case R.id.share_qqId:
				qqShare.shareQQ(title, message, url, imgUrl);
				break;
			case R.id.share_qzoneId:
				// An absent or empty image URL yields an empty list rather than a list holding
				// null or an empty string.
				ArrayList<String> imageUrls = new ArrayList<>();
				if(imgUrl != null && !imgUrl.equals("")){
					imageUrls.add(imgUrl);
				}
				qqShare.shareQzone(title, message, url, imageUrls);
				break;
			case R.id.share_close:
				finish();
				overridePendingTransition(R.anim.normal, R.anim.push_down_out2);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.normal, R.anim.push_down_out2);
	}
	
	/**
	 * Synchronized on the activity, so the worker thread in getBmp and UI-thread callers never run
	 * the thumbnail step at the same time. 150 and 150 are the two sizes passed to
	 * ImageUtils.creatThumb.
	 */
	private synchronized Bitmap comp(Bitmap bmp) {
		return ImageUtils.creatThumb(bmp, 150, 150);
	}
	
	/**
	 * 开始分享
	 * @param title
	 * @param message
	 * @param url
	 * @param bmp
	 */
	private void startShare(String title,String message,String url,Bitmap bmp,String imgUrl){
		// A fresh WBShare is built for each click. Its constructor creates and registers the Weibo
		// API, and results arrive later through onNewIntent.
		WBShare share = new WBShare(this);
		share.share(title, message, url, bmp,imgUrl);
	}
	
	/**
	 * Runs after a successful web authorization. It re-creates and registers the API, lets
	 * Response handle any Weibo result already in the launching intent, and then sends with the
	 * url appended to the message.
	 */
	private void readyShare(String title,String message,String url,Bitmap bmp,String imgUrl) {
		{
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, FastLoginWB.APP_KEY);
			mWeiboShareAPI.registerApp();
			mWeiboShareAPI.handleWeiboResponse(getIntent(), new Response());
			sendMultiMessage(title,message+url, imgUrl);
		}
	}
	
	private void sendMultiMessage(String title,String msg,String urlImg) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		String message = "【"+title+"】"+msg;
		weiboMessage.textObject = getTextObj(message);
		// The image is referenced by the given string as imagePath, not by bitmap data.
		weiboMessage.imageObject = getImageObject(urlImg);

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id for this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, FastLoginWB.APP_KEY, FastLoginWB.REDIRECT_URL, FastLoginWB.SCOPE);
		// Reuses the token saved by earlier authorizations. With none saved, an empty string is
		// passed as the token.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(context, request, authInfo, token, new WeiboAuthListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
			}
			@Override
			public void onComplete(Bundle bundle) {
				// A token returned in the result bundle is persisted so the next share can reuse
				// it.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}

	private TextObject getTextObj(String msg){
		TextObject textObject = new TextObject();
		textObject.text = msg;
		return textObject;
	}
	
	private ImageObject getImageObject(String imgUrl){
		ImageObject imageObject = new ImageObject();
		imageObject.imagePath = imgUrl;
		return imageObject;
	}
	
	/**
	 * Posts directly through StatusesAPI with mAccessToken, so a token must first have been stored
	 * by AuthListener. The url is appended to the message, and a null bitmap selects a text-only
	 * update instead of an image upload. mListener reports the outcome.
	 */
	public void sendWebMessage(String message,String url,Bitmap bmp){
		ToastUtil.showToast(context, "开始分享...");
		StatusesAPI statusesAPI = new StatusesAPI(context, FastLoginWB.APP_KEY, mAccessToken);
		message += url;
		if(bmp==null){
			statusesAPI.update(message,null,null, mListener);
		}else{
			statusesAPI.upload(message,bmp,null,null, mListener);
        }
	}
	
	public void sendMusicMessage(){
		String message = "测试内容测试内容测试内容测试内容";
		String url = "https://www.baidu.com";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), yb.lib.R.drawable.ic_launcher);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Both sample methods build a media object from fixed test text, the library icon and a
        // fixed link, then send it through the WeiboMultiMessage overload.
        weiboMessage.mediaObject = GetShareContent.getMusicObj("测试标题", message, bmp, url);
        sendMultiMessage(weiboMessage);
	}
	
	public void sendVideoMessage(){
		String message = "测试内容测试内容测试内容测试内容";
		String url = "https://www.baidu.com";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), yb.lib.R.drawable.ic_launcher);
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = GetShareContent.getVideoObj("测试标题", message, bmp, url);
        sendMultiMessage(weiboMessage);
		
	}

	/**
	 * 发送消息
	 * @param weiboMessage
	 */
	private void sendMultiMessage(WeiboMultiMessage weiboMessage) {
		// Unlike the string overload, this one takes its token from mAccessToken rather than from
		// the stored token, and it passes this activity as the context.
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, FastLoginWB.APP_KEY, FastLoginWB.REDIRECT_URL, FastLoginWB.SCOPE);
		String token = "";
		if (mAccessToken != null) {
			token = mAccessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {

			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		WeiboMessage weiboMessage = new WeiboMessage();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		// The two-argument sendRequest carries no auth info or token, and the message holds no
		// content objects.
		mWeiboShareAPI.sendRequest(context, request);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo delivers share results by relaunching this activity with a new intent. A new
		// WBShare handles them and shows the outcome as a toast.
		mWeiboShareAPI.handleWeiboResponse(intent, new WBShare(this));
	}
	
	/**
	 * mSsoHandler is kept in a field so onActivityResult can forward the authorization result to
	 * it.
	 */
	private void WBAuth(String message,String url,Bitmap bmp){
		mAuthInfo = new AuthInfo(this, FastLoginWB.APP_KEY, FastLoginWB.REDIRECT_URL, FastLoginWB.SCOPE);
		mSsoHandler = new SsoHandler(context, mAuthInfo);
		mSsoHandler.authorizeWeb(new AuthListener(message,url,bmp));
	}

	/**
	 * Captures message, url and bitmap at authorization time, so the share can continue once the
	 * token arrives.
	 */
	class AuthListener implements WeiboAuthListener {
		
		private String message ;
		private String url ;
		private Bitmap bmp;
		
		
		public AuthListener(String message, String url, Bitmap bmp) {
			super();
			this.message = message;
			this.url = url;
			this.bmp = bmp;
		}

		@Override
		public void onComplete(Bundle values) {
			// The parsed token replaces mAccessToken even when it is invalid. Only a valid session
			// is persisted and continues to readyShare, which uses the activity's title and
			// imageUrl fields rather than this listener's bitmap.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken.getPhoneNum();
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
				readyShare(title,message,url,bmp,imageUrl);
			} else {
				// On failure, any authorization code in the bundle is appended to the message.
				// This local message shadows the listener field.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(context, "取消授权", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 接口回调，分享之后执行回应结果
	 */
	private class Response implements IWeiboHandler.Response {
		/**
		 * 接收sdk的分享回应消息，结果回调处理
		 * @param baseResp
		 */
		@Override
		public void onResponse(BaseResponse baseResp) {
			// 0: 成功, 1: 取消, 2: 失败
			switch (baseResp.errCode) {
			// errCode values other than 0, 1 and 2 produce no toast.
			case 0:
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(context, "分享失败Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response shows nothing. A body that begins with a created_at field is taken
			// as the posted status and reported as success; any other body is shown raw.
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i("tag", response);
				if (response.startsWith("{\"created_at\"")) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No request code is checked. The SSO handler, once WBAuth has created it, and the QQ
		// helper's Tencent instance both receive every result.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		} else {
			Log.e(getClass().toString(), "sinaWeiboShare == null");
		}
		if (qqShare.mTencent != null)
			qqShare.mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

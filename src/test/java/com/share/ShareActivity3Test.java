/*
 * Opens ShareActivity3 with title, imageUrl, message and url extras and checks what each share
 * target receives, and which toast ends the flow. Weibo gets one text joining title, name and link
 * plus an image object. WeChat friends and moments get a webpage message. QQ gets the picture URL,
 * title, summary and link. A test that needs success or failure sets it ahead with answerNext; the
 * others expect the cancel toast. ServerRule serves the product picture.
 */
package com.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.velmerex.R;
import com.velmerex.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ShareActivity3Test {

	private static final String TITLE = "优选商城";
	private static final String NAME = "有机大米 5kg";
	private static final String URL = "http://www.baidu.com/";

	@Rule
	public ServerRule server = new ServerRule();

	/** The panel opened as ProductDetailActivity's share button opens it, for a product without pictures. */
	private ActivityController<ShareActivity3> open() {
		return open(null);
	}

	private ActivityController<ShareActivity3> open(String imageUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity3.class);
		intent.putExtra("title", TITLE);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("message", NAME);
		intent.putExtra("url", URL);
		// setup() takes the activity to resumed, so its share buttons can be clicked at once.
		return Robolectric.buildActivity(ShareActivity3.class, intent).setup();
	}

	/** Taps 微博 and, as the host does for a singleTask screen, hands the Weibo app's answer back to the panel. */
	private void shareToWeibo(ActivityController<ShareActivity3> controller) {
		ShareActivity3 activity = controller.get();
		activity.findViewById(R.id.share_weiboId).performClick();
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void weiboGetsTitleTextAndLinkAndCancelReachesScreen() {
		shareToWeibo(open());
		SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest();
		// The title goes inside the brackets, and the name and link follow with no separator.
		assertEquals("【" + TITLE + "】" + NAME + URL, req.multiMessage.textObject.text);
		// An image object is still sent when no imageUrl is given.
		assertTrue(req.multiMessage.imageObject != null);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboFailureReachesScreen() {
		// With ERR_FAIL set for the next answer, the same flow is expected to end in a toast
		// starting with "分享失败".
		WeiboShareSDK.answerNext(WeiboShareSDK.ERR_FAIL);
		shareToWeibo(open());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
	}

	@Test
	public void weiboAppAnswerIsHandledByWBShare() {
		WeiboShareSDK.answerNext(WeiboShareSDK.ERR_OK);
		shareToWeibo(open());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weixinFriendsAndMomentsGetTitleTextLinkPictureAndCancelReachesScreen() {
		final ShareActivity3 activity = open(server.url() + "images/p1.png").get();
		// The product's picture is fetched in the background; until then WeChat gets no thumbnail.
		ServerRule.waitFor(() -> {
			// Each poll clicks again and reads the newest request, so waiting stops at the first
			// request that carries a thumbnail.
			activity.findViewById(R.id.share_weixinId).performClick();
			return ((SendMessageToWX.Req) WXAPIFactory.lastReq()).message.thumbData != null;
		});
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(TITLE, req.message.title);
		assertEquals(NAME, req.message.description);
		assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The panel's launched intent is replayed into WXEntryActivity as WeChat's answer. No
		// answer was set, so the cancel toast is expected.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());

		// Moments reuse the same message shape, only with the timeline scene.
		activity.findViewById(R.id.share_pyqId).performClick();
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void qqGetsTitleTextLinkPictureAndCancelReachesScreen() {
		String picture = server.url() + "images/p1.png";
		// QQ gets the picture as a URL rather than fetched bytes, so this test clicks at once
		// without waiting.
		open(picture).get().findViewById(R.id.share_qqId).performClick();
		Bundle params = Tencent.lastShareParams();
		assertEquals(picture, params.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
		assertEquals(TITLE, params.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(NAME, params.getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertEquals(URL, params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
	}
}

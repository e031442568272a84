/*
 * Handles the result the WeChat SDK delivers to this activity. onCreate hands the launching intent
 * to an IWXAPI built with FastLoginWX.APP_ID, with this activity as the event handler, and then
 * finishes, so the activity shows nothing of its own. In onResp, a login result (SendAuth.Resp)
 * goes to the FastLoginWX instance. Any other response is read as a share result and answered with
 * a toast.
 */
package com.velmerex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.fastLogin.FastLoginWX;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权、分享结果回调（微信按包名.wxapi.WXEntryActivity 启动）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, FastLoginWX.APP_ID);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A login result returns here and never reaches the share toasts below; with no
		// FastLoginWX instance it is dropped without a message.
		if (resp instanceof SendAuth.Resp) {
			if (FastLoginWX.getInstance() != null) {
				FastLoginWX.getInstance().onResp((SendAuth.Resp) resp);
			}
			return;
		}
		// A result code other than success or user cancel falls to the failure toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}

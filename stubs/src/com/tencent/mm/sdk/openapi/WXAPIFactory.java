// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which cannot be had here.
// No WeChat app and no network. Like WeChat, it answers a request by starting the app's
// <package>.wxapi.WXPayEntryActivity (payments) or .wxapi.WXEntryActivity (the rest), when the
// app declares it, with an intent that handleIntent reads back. Payments and shares answer as
// after the person cancelled unless a test called answerNext first; sign-in always answers
// cancelled. lastReq() gives the last request handed over.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	private static int nextAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
	private static BaseReq lastReq;

	/** Test hook: the next payment or share answers errCode (ERR_OK paid/sent, ERR_COMM failed); later ones cancel again. */
	public static void answerNext(int errCode) {
		nextAnswer = errCode;
	}

	/** Test hook: the last request handed over, or null. */
	public static BaseReq lastReq() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				int errCode = req.getType() == ConstantsAPI.COMMAND_SENDAUTH ? BaseResp.ErrCode.ERR_USER_CANCEL : nextAnswer;
				nextAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
				String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
				Intent intent = new Intent().setClassName(context, context.getPackageName() + entry)
						.putExtra(EXTRA_TYPE, req.getType())
						.putExtra(EXTRA_ERR_CODE, errCode)
						.putExtra(EXTRA_TRANSACTION, req.transaction);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				}
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp;
				if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
					resp = new PayResp();
				} else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
					resp = new SendAuth.Resp();
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which cannot be had here.
package com.tencent.mm.sdk.modelbase;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_PAY_BY_WX = 5;
}

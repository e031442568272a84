// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which cannot be had here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}

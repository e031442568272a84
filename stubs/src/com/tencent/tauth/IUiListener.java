// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth, com.tencent.connect), which cannot be had here.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

package com.obmeza;

import android.os.Bundle;

import com.base.BaseActivity;

/**
 * 可换肤的界面：界面建好后调用 changeSkin() 按当前皮肤着色。
 * 不允许划动关闭的界面在 setSwipe() 或 super.onCreate 之前把 isSwipe 设为 false。
 */
public abstract class SkinableActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeSkin();
	}

	/** 按当前皮肤（skinManager.getSkinRes）设置颜色 */
	protected abstract void changeSkin();
}

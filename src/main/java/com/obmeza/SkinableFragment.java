/*
 * Calls changeSkin each time a view is created, after super.onViewCreated. Subclasses can
 * therefore color views that already exist.
 */
package com.obmeza;

import android.os.Bundle;
import android.view.View;

import com.base.BaseFragment;

/**
 * 可换肤的 Fragment：视图建好后调用 changeSkin() 按当前皮肤着色
 */
public abstract class SkinableFragment extends BaseFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		changeSkin();
	}

	/** 按当前皮肤（skinManager.getSkinRes）设置颜色 */
	protected abstract void changeSkin();
}

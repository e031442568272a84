/*
 * Reads the current skin number from a private preferences file through a lazily created
 * singleton. It maps that number to one of two asset directory names. The stored number is only
 * read here.
 */
package com.obmeza;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前皮肤的设置，存在 SharedPreferences 中；默认皮肤为 0
 */
public class SkinConfigManager {
	private static final String PREF_NAME = "skin_config";
	private static final String KEY_SKIN_TYPE = "skin_type";
	/** assets 下每套皮肤的目录名，下标为皮肤类型 */
	private static final String[] SKIN_FILE_NAMES = { "skin_default", "skin_red" };

	private static SkinConfigManager instance;
	private final SharedPreferences preferences;

	private SkinConfigManager(Context context) {
		// The application context is used, so the long-lived singleton holds no reference to an
		// activity.
		preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance. The context is used only
	 * on the first call and ignored after that.
	 */
	public static synchronized SkinConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new SkinConfigManager(context);
		}
		return instance;
	}

	/** 当前皮肤类型，越界的存储值按默认皮肤处理 */
	public int getCurSkinType() {
		int type = preferences.getInt(KEY_SKIN_TYPE, 0);
		// Example: a stored 5 or -1 yields 0, the default skin.
		return type >= 0 && type < SKIN_FILE_NAMES.length ? type : 0;
	}

	/** 当前皮肤在 assets 下的目录名 */
	public String getSkinFileName() {
		return SKIN_FILE_NAMES[getCurSkinType()];
	}
}

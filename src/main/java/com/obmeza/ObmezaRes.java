package com.obmeza;

/**
 * 各皮肤的颜色，下标为 SkinConfigManager.getCurSkinType()：0 默认绿，1 红
 */
public class ObmezaRes {
	/** 标题栏背景 */
	public static final int[] titleBar = { 0xff3cb371, 0xffe0383e };
	/** 标题栏文字 */
	public static final int[] titleBar_text = { 0xffffffff, 0xffffffff };
	/** 首页底部导航栏背景 */
	public static final int[] home_bottom_bg = { 0xfff7f7f7, 0xfffff3f3 };
}

package com.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class HanzitoPiny {

	/** 城市名里读音不是第一个读音的多音字（厦门 xiamen、重庆 chongqing、长沙 changsha、蚌埠 bengbu） */
	private static final String PLACE_CHARS = "厦重长蚌";
	private static final String[] PLACE_SPELLS = { "xia", "chong", "chang", "beng" };

	/**
	 * 全拼，小写无声调，多音字取第一个读音（PLACE_CHARS 取地名读音），非汉字原样保留。例："北京" 得 "beijing"
	 */
	public static String getSpells(String chines) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] spells = null;
			if (PLACE_CHARS.indexOf(c) >= 0) {
				spells = new String[] { PLACE_SPELLS[PLACE_CHARS.indexOf(c)] };
			} else if (c > 128) {
				try {
					spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (spells != null && spells.length > 0) {
				sb.append(spells[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

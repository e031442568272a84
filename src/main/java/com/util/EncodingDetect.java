package com.util;

import java.nio.charset.Charset;

/**
 * 判断字符串的编码
 */
public class EncodingDetect {

	private static final String[] ENCODES = { "ISO-8859-1", "GB2312", "GBK", "UTF-8" };

	/**
	 * 返回按该编码来回转换后不变的第一个编码名，都不符合时返回 ""
	 */
	public static String getEncode(String str) {
		for (String encode : ENCODES) {
			try {
				Charset cs = Charset.forName(encode);
				if (str.equals(new String(str.getBytes(cs), cs))) {
					return encode;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}

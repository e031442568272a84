package com.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Utils {

	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern LETTER = Pattern.compile("^[A-Za-z]+$");

	public static boolean checkPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** 是否全为英文字母 */
	public static boolean isLetter(String str) {
		return str != null && LETTER.matcher(str).matches();
	}

	/**
	 * 四舍五入保留 scale 位小数。例：keepDecimal(2.345, 2) 得 "2.35"，keepDecimal(3, 2) 得 "3.00"
	 */
	public static String keepDecimal(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 外部缓存目录，不可用时用内部缓存目录 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	/** 拨号界面，号码已填好 */
	public static void callDial(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 选中或按下时用 checkedColor，其余用 normalColor */
	public static ColorStateList createColorStateList(int normalColor, int checkedColor) {
		int[][] states = { { android.R.attr.state_selected }, { android.R.attr.state_pressed }, {} };
		return new ColorStateList(states, new int[] { checkedColor, checkedColor, normalColor });
	}

	/**
	 * 表情图：R.raw 中以 exp_ 开头的资源，"id" 为资源 id 列表，"name" 为同序的名字列表
	 */
	public static Map<String, List> getImageValues(Field[] fields) {
		List<Integer> ids = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		for (Field field : fields) {
			if (field.getName().startsWith("exp_")) {
				try {
					ids.add(field.getInt(null));
					names.add(field.getName());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		Map<String, List> map = new HashMap<String, List>();
		map.put("id", ids);
		map.put("name", names);
		return map;
	}

	public static String toJson(Object obj) {
		return new Gson().toJson(obj);
	}

	/** 文本存到应用私有目录下的 fileName */
	public static void saveTxtFile(Context context, String fileName, String content) throws Exception {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** 读出 saveTxtFile 存的文本，文件不存在时抛出异常 */
	public static String readTxtFile(Context context, String fileName) throws Exception {
		FileInputStream in = context.openFileInput(fileName);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 缓存目录下的文件路径（先删除旧文件） */
	public static String createFile(Context context, String fileName) {
		File file = new File(getExternalCacheDir(context), fileName);
		if (file.exists()) {
			file.delete();
		}
		return file.getPath();
	}

	/** 图片存成缓存目录下的 fileName，返回路径；失败返回 "" */
	public static String saveImageToDisk(Bitmap bitmap, String fileName, Context context) {
		if (bitmap == null) {
			return "";
		}
		String path = createFile(context, fileName);
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(format, 90, out);
			} finally {
				out.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 下载网络图片存到缓存目录，返回路径；失败返回 ""。须在后台线程调用 */
	public static String saveImageToDisk(String imageUrl, String fileName, Context context) {
		if (imageUrl == null || imageUrl.equals("")) {
			return "";
		}
		try {
			InputStream in = new URL(imageUrl).openStream();
			try {
				return saveImageToDisk(BitmapFactory.decodeStream(in), fileName, context);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

/*
 * A thin static wrapper over one private SharedPreferences file named by SHAREDNAME. saveData
 * picks the typed put from the value's runtime type, the typed getters read back with a
 * caller-supplied default, and removeData deletes one key. The public constants are the key names
 * other code passes in. Every method reopens the file from the Context it is given, so callers
 * need no instance or setup.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 此类用于将一些数据保存到手机里面，附加一些自己需要的数据
 *
 */
public class MyShared {
		//记住密码
		public static final String USERNAME = "username";
		/**
		 * PASSWORD and CURRENT_PASSWORD hold the same key string, so both name one stored entry.
		 */
		public static final String PASSWORD = "password";

		//经纬度
		public static final String LONGITUDE = "longitude";
		public static final String LATITUDE = "latitude";
		public static final String ADDRESS = "address";

		//当前城市的id和名称
		public static final String CITY_ID_NOW ="city_id";
		public static final String CITY_NAME_NOW ="city_name";

		//是否自动登录
		public static final String AUTO_LOGIN ="aotu_login";

		//我的区域的省、市、地区
		public static final String MY_PROVINCE_ID ="my_province__id";
		public static final String MY_CITY_NAME ="my_city_name";
		public static final String MY_CITY_ID ="my_city_id";
		public static final String MY_AREA_ID ="my_area_id";

		//当前用户密码
		public static final String CURRENT_PASSWORD = "password";

		//是否是第一次启动视频拍摄
		public static final String FIRST_OPEN_CAMERA = "first_open_Camera";
		//不再提示
		public static final String NO_MORE_TIPS_VIDEO = "no_more_tips-video";
		//不再提示
		public static final String NO_MORE_TIPS_STARSHOW = "no_more_tips-starshow";

		//是否接收推送
		public static final String PUSH_STATE = "push_state";

		/**
		 * All methods read and write this one file; values saved under a different name would not
		 * be seen here.
		 */
		private static final String SHAREDNAME = "zmx_zghfx";
		/**
		 * 保存数据到local preference file
		 * @param key
		 * @param objValue 可以是boolean,String,int,float,long的值
		 */
		public static void saveData(String key, Object objValue,Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDNAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The branch is chosen by instanceof. Any other type falls to the last branch and is
			// stored as a string: a Double 1.5 is saved as "1.5" and can only be read with
			// getString. A null objValue matches no branch and throws at toString.
			if (objValue instanceof String) {
				editor.putString(key, objValue.toString());
			} else if (objValue instanceof Boolean) {
				editor.putBoolean(key, Boolean.parseBoolean(objValue.toString()));
			} else if (objValue instanceof Float) {
				editor.putFloat(key, Float.parseFloat(objValue.toString()));
			} else if (objValue instanceof Integer) {
				editor.putInt(key, Integer.parseInt(objValue.toString()));
			} else if (objValue instanceof Long) {
				editor.putLong(key, Long.parseLong(objValue.toString()));
			} else {
				editor.putString(key, objValue.toString());
			}
			// commit writes synchronously on the calling thread.
			editor.commit();

		}



		/**
		 * 根据key,删除一个key
		 */
		public static void removeData(String key,Context context) {
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDNAME, Context.MODE_PRIVATE);
            // An edit is made only when the key exists, so removing an absent key writes nothing.
            if (sp.contains(key))
                sp.edit().remove(key).commit();
		}
		/**
		 * 获取String
		 * @param 如果没有相应的值，则返回默认值
		 */
		public static String getString(String key,String defaultValue,Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDNAME, Context.MODE_PRIVATE);
			// The getter's type must match how the key was saved; SharedPreferences throws
			// ClassCastException if, for example, a key stored by the String branch is read with
			// getInt.
			return sp.getString(key, defaultValue);

		}


		/**
		 * 获取Boolean
		 * @param 如果没有相应的值，则返回默认值
		 */
		public static boolean getBoolean(String key,boolean defaultValue,Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDNAME, Context.MODE_PRIVATE);
			return sp.getBoolean(key, defaultValue);

		}

		/**
		 * 获取Float
		 * @param 如果没有相应的值，则返回默认值
		 */
		public static float getFloat(String key,float defaultValue,Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDNAME, Context.MODE_PRIVATE);
			return sp.getFloat(key, defaultValue);

		}
		/**
		 * 获取Int（注意：此int不是int long）
		 * @param 如果没有相应的值，则返回默认值
		 */
		public static int getInt(String key,int defaultValue,Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDNAME, Context.MODE_PRIVATE);
			// A value saved as a Long, such as 5L, goes through putLong and must be read with
			// getLong, not with this method.
			return sp.getInt(key, defaultValue);

		}
		/**
		 * 获取Long
		 * @param 如果没有相应的值，则返回默认值
		 */
		public static long getLong(String key,long defaultValue,Context context)
		{
			SharedPreferences sp = context.getSharedPreferences(
					SHAREDNAME, Context.MODE_PRIVATE);
			return sp.getLong(key, defaultValue);

		}

}

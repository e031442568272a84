/*
 * Keeps the chosen shop and its city in MyShared and reads them back, with each getter falling
 * back to "0" or "" when nothing is stored. saveShopId writes both ids, then calls saveCityName,
 * which looks the city up in the local database at databasepath and stores its full name under
 * "currentCity" for getShopCityNameId to return.
 */
package com.config;

import android.content.Context;

import com.db.oper.City;
import com.db.oper.CityOper;
import com.util.MyShared;

public class ContentUtils {
	public static int COMPRESS_SIZE2 = 300;
	public static int NO_COMPRESS2 = 450;
	
	public static int Best_COMPRESS = 300;
	public static int NO_COMPRESS = 400;
	
	public static String UpdateFile = "ChinaHairShow.apk";
	public static String MESSAGE_TIPS = "messageTips";
	public static String databasepath= "/data/data/com.velmerex/database";
	
	
	private static String shopId = "";
	private static String shopCityId = "";
	
	public static String getShopId(Context context){
		shopId = MyShared.getString("shopId", "0", context);
		return shopId;
	}
	
	
	public static String getShopCityId(Context context){
		shopCityId = MyShared.getString("cityId", "0", context);
		return shopCityId;
	}
	
	public static String getShopCityNameId(Context context){
		return MyShared.getString("currentCity", "", context);
	}
	
	public static void saveShopId(Context context,String shopid,String cityId){
		MyShared.saveData("shopId", shopid, context);
		MyShared.saveData("cityId", cityId, context);
		saveCityName(context, cityId);
	}
	
	public static void saveCityName(Context context , String cityId){
		CityOper cityOper = new CityOper(context, ContentUtils.databasepath);
		City city = cityOper.findById(cityId);
		// An unknown cityId leaves the earlier "currentCity" value in place, so it can then name a
		// different city than the stored "cityId".
		if(city!=null){
			MyShared.saveData("currentCity", city.getFullname(), context);
		}
	}
	
}

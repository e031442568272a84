package com.location;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.location.entity.Location;
import com.util.MyShared;

/**
 * Locates the device and names the place from the local city table: the nearest district (or
 * city) stored there gives the area code, city, province and district names. With save set, the
 * city's name and id are kept in MyShared under my_city_name and my_city_id.
 */
public class LocateUtil implements AMapLocationListener {

	public interface LocateCallback {
		void locateSuccess(Location location, AMapLocation aMapLocation);

		void locateFail(String text);
	}

	private Activity activity;
	private LocateCallback callback;
	private boolean save;
	private CityOper cityOper;
	private AMapLocationClient client;

	public LocateUtil(Activity activity, LocateCallback callback, boolean save, String databasepath) {
		this.activity = activity;
		this.callback = callback;
		this.save = save;
		cityOper = new CityOper(activity, databasepath);
		client = new AMapLocationClient(activity);
		client.setLocationListener(this);
	}

	/**
	 * Starts locating: once when time is negative, otherwise every time milliseconds until
	 * deactivate.
	 */
	public void startLocation(int time) {
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setOnceLocation(time < 0);
		if (time >= 0) {
			option.setInterval(time);
		}
		client.setLocationOption(option);
		client.startLocation();
	}

	public void deactivate() {
		client.stopLocation();
	}

	public void onDestroy() {
		client.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
			callback.locateFail("定位失败");
			return;
		}
		City place = cityOper.findNearest(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		if (place == null) {
			callback.locateFail("定位失败");
			return;
		}
		Location location = new Location();
		location.lat = aMapLocation.getLatitude();
		location.lng = aMapLocation.getLongitude();
		location.adCode = place.getId();
		City city = place;
		location.areaName = "";
		if (!place.getCitycode().equals("")) {
			city = cityOper.findById(place.getCitycode());
			location.areaName = place.getFullname();
		}
		location.cityName = city.getName();
		location.provinceName = cityOper.findById(place.getProvincecode()).getFullname();
		location.address = location.provinceName + " " + location.cityName + " " + location.areaName;
		if (save) {
			MyShared.saveData(MyShared.MY_CITY_NAME, city.getName(), activity);
			MyShared.saveData(MyShared.MY_CITY_ID, city.getId(), activity);
		}
		callback.locateSuccess(location, aMapLocation);
	}
}

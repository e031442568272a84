/*
 * Feeds a simulated GPS position through Robolectric's LocationManager shadow into LocateUtil. It
 * checks the Location passed back through this test's LocateCallback methods, whose names come
 * from the city table at a temporary database path. With save set, the city id is also expected in
 * MyShared. Without a position, only the failure callback runs.
 */
package com.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.location.entity.Location;
import com.util.MyShared;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocateUtilTest implements LocateUtil.LocateCallback {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity activity;
	private Location located;
	private String failure;

	@Override
	public void locateSuccess(Location location, AMapLocation aMapLocation) {
		located = location;
	}

	@Override
	public void locateFail(String text) {
		failure = text;
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Positions come from the GPS provider, so the fine location permission is granted before
		// each test.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private void locate(boolean save) {
		new LocateUtil(activity, this, save, folder.getRoot() + "/database").startLocation(-1);
		// Callbacks posted to the main looper run only when it is idled, so located and failure
		// are set before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportsTheDistrictAndCityThatTheTableGivesForThePosition() {
		android.location.Location position = new android.location.Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(24.527713);
		position.setLongitude(118.186364);
		// simulateLocation makes this the position that the GPS provider reports to the location
		// manager.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
		locate(true);
		assertEquals("350206", located.adCode);
		assertEquals("厦门", located.cityName);
		assertEquals("湖里区", located.areaName);
		assertEquals("福建省", located.provinceName);
		assertEquals(24.527713, located.lat, 1e-9);
		// save is true here, so the id of the city that holds district 350206 is stored under
		// MY_CITY_ID.
		assertEquals("350200", MyShared.getString(MyShared.MY_CITY_ID, "", activity));
	}

	@Test
	public void failsWithoutAPosition() {
		locate(false);
		// No position was simulated, so no location is reported and locateFail gets the failure
		// text.
		assertNull(located);
		assertEquals("定位失败", failure);
	}
}

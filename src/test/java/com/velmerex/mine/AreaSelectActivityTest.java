/*
 * Drives AreaSelectActivity, and the StoreListActivity it starts, against the shop server. The
 * city table is written to a temporary folder before each test, and the login state is cleared
 * after it. shopsOf opens the areas of a city, taps its only area and builds the shop list it
 * started. rows waits for a list to hold a given number of rows and lays it out. The tests then
 * tap a shop and check where the choice was kept: on the server and the device for a logged-in
 * user, only on the device for a guest.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.config.ContentUtils;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AddressSupport;
import testsupport.ServerRule;

/** Choosing an open area of a city, then one of its shops as the user's shop. */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectActivityTest {
	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		AddressSupport.cityTableIn(folder.getRoot());
	}

	@After
	public void tearDown() {
		// The logged-in test sets the user info, so clearing it keeps the next test from starting
		// logged in.
		UserLoginState.cleanUserInfo();
	}

	private static ListView rows(Activity activity, int count) {
		final ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		ServerRule.waitFor(() -> list.getAdapter().getCount() == count);
		// A ListView has no child views until it is measured and laid out, so without this
		// getChildAt would return null.
		list.measure(0, 0);
		// A 480 by 2000 pixel frame gives room for the one or two rows these tests read.
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Opens the areas of the city, taps the first, and opens the shop list it starts. */
	private StoreListActivity shopsOf(String cityName, String cityId, String area, Activity[] areas) {
		Intent intent = new Intent().putExtra("cityName", cityName).putExtra("cityId", cityId);
		AreaSelectActivity activity = Robolectric.buildActivity(AreaSelectActivity.class, intent).setup().get();
		// Hands the area screen back through the array, so a test can later deliver the shop
		// list's result to it.
		areas[0] = activity;
		// The city must have exactly one open area.
		ListView list = rows(activity, 1);
		assertEquals(area, text(list, 0, R.id.address_item_name));
		list.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreListActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(StoreListActivity.class, next).setup().get();
	}

	@Test
	public void aLoggedInUserChoosesAShopOfAMunicipalitysArea() {
		AddressSupport.logIn(server, "1");
		Activity[] areas = new Activity[1];
		StoreListActivity shops = shopsOf("上海", "310100", "徐汇区", areas);
		ListView list = rows(shops, 1);
		assertEquals("徐汇店", text(list, 0, R.id.yb_store_ico_name));
		list.getChildAt(0).performClick();
		ServerRule.waitFor(shops::isFinishing);
		// The shop list finishes with 12 as its result code.
		assertEquals(12, shadowOf(shops).getResultCode());
		assertEquals("5", server.server().data().find("users", "1").get("shopId").getAsString());
		assertEquals("5", ContentUtils.getShopId(shops));
		assertEquals("310100", ContentUtils.getShopCityId(shops));
		// The stored city name ends in 市, although the intent passed the city without it.
		assertEquals("上海市", ContentUtils.getShopCityNameId(shops));
		assertEquals("310100", UserLoginState.getUserInfo().cityId);
		// Delivers result code 12 with no data for the request the area screen started; the area
		// screen then finishes with 12 itself.
		shadowOf(areas[0]).receiveResult(shadowOf(areas[0]).getNextStartedActivityForResult().intent, 12, null);
		assertTrue(areas[0].isFinishing());
		assertEquals(12, shadowOf(areas[0]).getResultCode());
	}

	@Test
	public void aGuestsShopIsKeptOnTheDeviceWithTheChosenCity() {
		Activity[] areas = new Activity[1];
		// No cityId is passed, yet the shop's city id must still be stored.
		StoreListActivity shops = shopsOf("福州", null, "台江区", areas);
		ListView list = rows(shops, 1);
		list.getChildAt(0).performClick();
		// The screen is already finishing right after the click, so a guest's choice needs no
		// server answer.
		assertTrue(shops.isFinishing());
		assertEquals("3", ContentUtils.getShopId(shops));
		assertEquals("350100", ContentUtils.getShopCityId(shops));
	}

	@Test
	public void aCityWithNoOpenAreaShowsTheEmptyView() {
		// This city has no open area, so the test only waits for the empty view to become visible.
		Intent intent = new Intent().putExtra("cityName", "拉萨");
		AreaSelectActivity activity = Robolectric.buildActivity(AreaSelectActivity.class, intent).setup().get();
		View empty = activity.findViewById(R.id.base_listview_emptyLayout);
		ServerRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}
}

/*
 * Checks that tapping a province, then a city, then a district in AddressSelectActivity's single
 * list returns the names and ids of all three. The city table is written into a temporary folder
 * first. The same list must show the next level after each tap, so the three names are tapped in
 * this order.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velmerex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AddressSupport;

@RunWith(RobolectricTestRunner.class)
public class AddressSelectActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void returnsTheNamesAndIdsOfTheProvinceCityAndDistrictTapped() {
		AddressSupport.cityTableIn(folder.getRoot());
		AddressSelectActivity activity = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		for (String name : new String[] { "福建省", "厦门市", "湖里区" }) {
			AddressSupport.tapRow(list, R.id.address_item_name, name);
		}
		// The screen reports 12 as its result code, not RESULT_OK.
		assertEquals(12, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The address extra joins the three names with single spaces, and each id comes under its
		// own extra.
		assertEquals("福建省 厦门市 湖里区", result.getStringExtra("address"));
		assertEquals("350000", result.getStringExtra("provinceId"));
		assertEquals("350200", result.getStringExtra("cityId"));
		assertEquals("350206", result.getStringExtra("areaId"));
	}
}

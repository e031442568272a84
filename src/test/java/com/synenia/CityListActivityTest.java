/*
 * Robolectric tests for CityListActivity over a seeded city table and a server rule. The open
 * cities become the hot tags, and a tag opens AreaSelectActivity for its city. When the area
 * screen reports 12, the activity finishes with code 9 and a result intent that carries the city
 * name. The same return happens for the located city after a simulated GPS fix. The last tests
 * check scrolling to the last row and the search box, which matches Chinese names and pinyin in
 * any letter case.
 */
package com.synenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.R;
import com.velmerex.mine.AreaSelectActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AddressSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CityListActivity activity;

	@Before
	public void setUp() {
		AddressSupport.cityTableIn(folder.getRoot());
		activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
	}

	@Test
	public void theOpenCitiesAreTheHotTagsAndATagOpensItsAreas() {
		ViewGroup tags = (ViewGroup) activity.findViewById(R.id.labelviewgroup_hot);
		// The tags only appear after the server answers, so the test waits for three before
		// reading the first.
		ServerRule.waitFor(() -> tags.getChildCount() == 3);
		TextView first = (TextView) tags.getChildAt(0);
		assertEquals("厦门", first.getText().toString());
		first.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("350200", next.getStringExtra("cityId"));
		// The result code is already 9 right after the tag click, before any area is reported
		// back.
		assertEquals(9, shadowOf(activity).getResultCode());
	}

	/** The chosen city goes back to the caller once the area screen reports a pick (12). */
	private void assertReturnsOnceTheAreaIsPicked(String cityName) {
		// Reading the intent through the for-result list proves the area screen was started for a
		// result, and it also removes that entry.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(cityName, next.getStringExtra("cityName"));
		shadowOf(activity).receiveResult(next, 12, null);
		assertTrue(activity.isFinishing());
		assertEquals(9, shadowOf(activity).getResultCode());
		// The caller gets the city back in the result intent under the same cityName key that the
		// area screen was given.
		assertEquals(cityName, shadowOf(activity).getResultIntent().getStringExtra("cityName"));
	}

	@Test
	public void aHotCityOrTheLocatedCityGoesBackOnceItsAreaIsPicked() {
		ViewGroup tags = (ViewGroup) activity.findViewById(R.id.labelviewgroup_hot);
		ServerRule.waitFor(() -> tags.getChildCount() == 3);
		tags.getChildAt(0).performClick();
		assertReturnsOnceTheAreaIsPicked("厦门");

		// Permission and a fix are set up before a fresh activity is built, so that the new
		// instance sees the location when it is created; the assertion expects these coordinates
		// to resolve to 厦门.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(24.527713);
		position.setLongitude(118.186364);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
		// The field is replaced so that the helper inspects the new instance and not the one that
		// already returned.
		activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
		// Idling the main looper lets the located city text be filled in before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.citylist_locatText).performClick();
		assertReturnsOnceTheAreaIsPicked("厦门");
	}

	@Test
	public void theLastCityCanBeTheTopRow() {
		ListView list = (ListView) activity.findViewById(R.id.mainlist);
		// With a 10px viewport only one row fits, so the last position can be first visible only
		// if the list lets it scroll that far rather than stopping at a full last page.
		list.setSelection(list.getCount() - 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 10);
		assertEquals(list.getCount() - 1, list.getFirstVisiblePosition());
	}

	@Test
	public void searchFindsEachCityAloneWhateverTheCaseOfItsLetters() {
		ListView list = (ListView) activity.findViewById(R.id.mainlist);
		EditText search = (EditText) activity.findViewById(R.id.citylist_searchEditText);
		search.setText("XIAM");
		// Upper-case input matches like lower-case; the count of two is one city listed twice.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("厦门", list.getAdapter().getItem(0));
		// A Chinese name matches by its characters, and 黄冈 appears only once.
		search.setText("黄冈");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("黄冈", list.getAdapter().getItem(0));
		// A full pinyin spelling finds the city as well as a prefix does.
		search.setText("qingdao");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("青岛", list.getAdapter().getItem(0));
	}

	@Test
	public void lettersFindCitiesByThePinyinOfTheirName() {
		((EditText) activity.findViewById(R.id.citylist_searchEditText)).setText("xiam");
		ListView list = (ListView) activity.findViewById(R.id.mainlist);
		// 厦门 is in the hot group and in X.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("厦门", list.getAdapter().getItem(0));
	}
}

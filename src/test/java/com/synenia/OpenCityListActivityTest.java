/*
 * Robolectric tests for OpenCityListActivity over a seeded table and a server rule. The list shows
 * three open cities and marks the current one. Picking a city finishes the activity with code 9,
 * puts the name under "data" in the result, and saves city_id through MyShared. A second instance
 * reads the saved city to choose its mark. A located city outside the open list is refused with a
 * toast.
 */
package com.synenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.util.MyShared;
import com.velmerex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AddressSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class OpenCityListActivityTest {
	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private OpenCityListActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		AddressSupport.cityTableIn(folder.getRoot());
		activity = Robolectric.buildActivity(OpenCityListActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.open_citylist_listViewid);
		ServerRule.waitFor(() -> list.getAdapter() != null);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
	}

	@Test
	public void marksTheCurrentCityAndReturnsThePickedOne() {
		// With nothing saved yet, row 0, 厦门市, is the marked city and the others are hidden.
		assertEquals(3, list.getAdapter().getCount());
		View xiamen = list.getChildAt(0);
		assertEquals("厦门市", ((TextView) xiamen.findViewById(R.id.open_citylist_citynameId)).getText().toString());
		assertEquals(View.VISIBLE, xiamen.findViewById(R.id.open_citylist_selectId).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.open_citylist_selectId).getVisibility());
		// Position 2 is 上海市, whose id 310100 must be stored as the new city_id.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertTrue(activity.isFinishing());
		assertEquals(9, shadowOf(activity).getResultCode());
		assertEquals("上海市", shadowOf(activity).getResultIntent().getStringExtra("data"));
		assertEquals("310100", MyShared.getString("city_id", "", activity));
	}

	@Test
	public void reopeningAndLeavingKeepsThePickedCity() {
		MyShared.saveData("city_id", "310100", activity);
		MyShared.saveData("city_name", "上海市", activity);
		// The saved values are written before this instance is built, so it marks 上海市 at row 2
		// when created.
		OpenCityListActivity again = Robolectric.buildActivity(OpenCityListActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.open_citylist_listViewid);
		ServerRule.waitFor(() -> list2.getAdapter() != null);
		list2.measure(0, 0);
		list2.layout(0, 0, 480, 2000);
		assertEquals(View.VISIBLE, list2.getChildAt(2).findViewById(R.id.open_citylist_selectId).getVisibility());
		// Leaving with back must keep both stored values unchanged.
		again.onBackPressed();
		assertEquals("310100", MyShared.getString("city_id", "", activity));
		assertEquals("上海市", MyShared.getString("city_name", "", activity));
	}

	@Test
	public void aLocatedCityThatIsNotOpenIsRefused() {
		// 440300 is not among the three open ids, so the click shows the toast and the activity
		// stays open.
		MyShared.saveData("my_city_id", "440300", activity);
		activity.findViewById(R.id.open_citylist_locateCityId).performClick();
		assertEquals("该城市暂未开通，敬请期待！", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}
}

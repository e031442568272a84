/*
 * Robolectric tests for CityListActivity2, built over a city table seeded in a temporary folder
 * and a server rule. setUp waits for the list adapter, then lays the list out so that its rows
 * exist as child views. row() reads those views as heading and city text. The tests check that
 * open cities are grouped under their pinyin initial, that the side-bar letter follows a touched
 * section, and that a hot tag or a city row opens AreaSelectActivity; an area result of 12 then
 * finishes the activity with code 9.
 */
package com.synenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
public class CityListActivity2Test {
	@Rule
	public ServerRule server = new ServerRule();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CityListActivity2 activity;
	private PinnedHeaderListView list;

	@Before
	public void setUp() {
		// The table is written before buildActivity so that the activity can fill its list from it
		// on its first load.
		AddressSupport.cityTableIn(folder.getRoot());
		activity = Robolectric.buildActivity(CityListActivity2.class).setup().get();
		list = (PinnedHeaderListView) activity.findViewById(R.id.mainlist);
		// The adapter is only set once the data has arrived, so the test waits for it before
		// measuring; without layout, getChildAt would return nothing.
		ServerRule.waitFor(() -> list.getAdapter() != null);
		list.measure(0, 0);
		// A 4000px tall viewport holds all four rows at once, so child index i matches adapter
		// position i in row().
		list.layout(0, 0, 480, 4000);
	}

	/** Row i as "heading|city" ("-" when the row opens no group). */
	private String row(int i) {
		// This is a visible child, not an adapter item, so it is right only while the list is laid
		// out from its top.
		View row = list.getChildAt(i);
		View heading = row.findViewById(R.id.mainlist_item_tv01_layout);
		String title = heading.getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.mainlist_item_tv01)).getText().toString() : "-";
		return title + "|" + ((TextView) row.findViewById(R.id.mainlist_item_tv02)).getText();
	}

	@Test
	public void groupsTheOpenCitiesByTheFirstLetterOfTheirPinyin() {
		// Row 0 is the hot-city header; 福州 fu, 上海 shang, 厦门 xia.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("f|福州", row(1));
		assertEquals("s|上海", row(2));
		assertEquals("x|厦门", row(3));
		// Section 3 is the fourth row, 厦门, whose heading is x, so the overlay letter is expected
		// to show x.
		activity.onTouchingLetterChanged(3);
		TextView letter = (TextView) activity.findViewById(R.id.citylist_selectLetterId);
		assertEquals("x", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
	}

	@Test
	public void aHotCityOrACityRowOpensItsAreas() {
		ViewGroup tags = (ViewGroup) activity.findViewById(R.id.labelviewgroup_hot);
		// The hot tags are added after the server answers; the test waits for all three before
		// searching them.
		ServerRule.waitFor(() -> tags.getChildCount() == 3);
		View shanghai = null;
		// The tag is found by its text, so the check holds whatever order the tags come in.
		for (int i = 0; i < tags.getChildCount(); i++) {
			if ("上海".equals(((TextView) tags.getChildAt(i)).getText().toString())) {
				shanghai = tags.getChildAt(i);
			}
		}
		shanghai.performClick();
		// getNextStartedActivity removes the intent it returns, so the later read after the row
		// click gets that click's intent and not this one.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("310100", next.getStringExtra("cityId"));
		assertEquals("上海", next.getStringExtra("cityName"));

		list.getChildAt(1).findViewById(R.id.mainlist_item_tv02).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals("福州", next.getStringExtra("cityName"));
		// Reporting 12 from the area screen makes this activity finish and pass result code 9 to
		// its own caller.
		shadowOf(activity).receiveResult(next, 12, null);
		assertEquals(true, activity.isFinishing());
		assertEquals(9, shadowOf(activity).getResultCode());
	}
}

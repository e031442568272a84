package com.synenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		ServerRule.waitFor(() -> tags.getChildCount() == 3);
		TextView first = (TextView) tags.getChildAt(0);
		assertEquals("厦门", first.getText().toString());
		first.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("350200", next.getStringExtra("cityId"));
		assertEquals(9, shadowOf(activity).getResultCode());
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

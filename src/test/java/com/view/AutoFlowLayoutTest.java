/*
 * Checks that AutoFlowLayout places fixed-size children left to right and starts a new row when
 * the next child would pass the width, leaving a gap between children and between rows. The test
 * measures at an exact width of 100 with unbounded height, lays out at the measured height, and
 * then reads each child's position.
 */
package com.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoFlowLayoutTest
{
	@Test
	public void childrenWrapIntoRowsWithGaps()
	{
		Application app = RuntimeEnvironment.getApplication();
		AutoFlowLayout flow = new AutoFlowLayout(app);
		for (int i = 0; i < 3; i++)
		{
			flow.addView(new View(app), new ViewGroup.MarginLayoutParams(40, 20));
		}
		// density 1: gaps of 8px. 40 + 8 + 40 fits 100, a third child does not.
		flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(20 + 8 + 20, flow.getMeasuredHeight());
		flow.layout(0, 0, 100, flow.getMeasuredHeight());
		assertEquals(0, flow.getChildAt(0).getLeft());
		assertEquals(48, flow.getChildAt(1).getLeft());
		assertEquals(0, flow.getChildAt(1).getTop());
		assertEquals(0, flow.getChildAt(2).getLeft());
		// The second row starts at the first row's 20px height plus the 8px row gap.
		assertEquals(28, flow.getChildAt(2).getTop());
	}
}

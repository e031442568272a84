/*
 * Checks that MySideBar, laid out 230px tall, turns touch heights into entry indexes. It reports
 * each new index only once, clamps a touch below its bottom to the last entry, and reports the end
 * on ACTION_UP.
 */
package com.synenia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySideBarTest
{
	@Test
	public void reportsTheEntryUnderTheFingerOnceEachAndTheEnd()
	{
		final List<String> calls = new ArrayList<String>();
		MySideBar bar = new MySideBar(RuntimeEnvironment.getApplication());
		bar.layout(0, 0, 30, 230); // 23 entries of 10px
		bar.setOnTouchingLetterChangedListener(new MySideBar.OnTouchingLetterChangedListener()
		{
			public void onTouchingLetterChanged(int section) { calls.add("" + section); }
			public void onTouchingLetterEnd() { calls.add("end"); }
		});
		// y=5 lies in entry 0 (5 / 10 = 0).
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 15, 0));
		// y=19 is still entry 1 (19 / 10 = 1), so no second report is expected for it.
		bar.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 10, 19, 0));
		// y=300 lies past the 230px bar and is reported as entry 22, the last one, not as 30.
		bar.onTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_MOVE, 10, 300, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, 10, 300, 0));
		assertEquals("[0, 1, 22, end]", calls.toString());
	}
}

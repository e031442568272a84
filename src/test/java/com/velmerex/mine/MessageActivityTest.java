/*
 * Checks MessageActivity's pull-to-refresh and its slide-to-delete rows as a logged-in user. The
 * activity is created, and its image fetcher's executor is shut down before the later lifecycle
 * steps run, so no row picture is fetched. A drag of 400 pixels down on the pull view starts a
 * refresh, and the header falling back to zero height marks its end. The first row is then slid
 * open to show its delete button, which is tapped.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.base.BaseActivity;
import com.imageUtils.ImageFetcher;
import com.velmerex.R;
import com.view.XPullView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import testsupport.OrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void pullLoadsAndRowSlidesToDelete() throws Exception {
		OrderSupport.login(server);
		// Only create() runs here, so the fetcher can be stopped before the remaining lifecycle
		// steps run.
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).create();
		// The rows' pictures come from com.Test's outside addresses: fetch none of them here.
		Field fetcher = BaseActivity.class.getDeclaredField("mImageFetcher");
		fetcher.setAccessible(true);
		((ImageFetcher) fetcher.get(controller.get())).executorService.shutdownNow();
		MessageActivity activity = controller.start().postCreate(null).resume().visible().get();
		XPullView pull = activity.findViewById(R.id.base_listview_xpullView);
		// All events share one down time t, with event times 10 ms apart.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The two moves take the finger from y 100 to 300 and then to 500, a 400 pixel drag before
		// the release.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500, 0));
		View header = pull.getChildAt(0);
		// A non-zero header height right after the release shows that the refresh began.
		assertNotEquals(0, header.getLayoutParams().height);
		// the answer stops the refresh
		ServerRule.waitFor(() -> header.getLayoutParams().height == 0);
		// No toast at all means the refresh ended without an error message.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		ListView list = activity.findViewById(R.id.base_listview_listviewId);
		View row = list.getChildAt(0);
		HorizontalScrollView scroll = row.findViewById(R.id.message_item_scrollview);
		View delete = row.findViewById(R.id.item_delete);
		// Scrolls the row by the delete button's width, then sends an up event so the row handles
		// the end of the slide.
		scroll.scrollTo(delete.getWidth(), 0);
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
		delete.performClick();
		// The toast names the deleted row by its index, 0 for the first row.
		assertEquals("删除第0项", ShadowToast.getTextOfLatestToast());
	}
}

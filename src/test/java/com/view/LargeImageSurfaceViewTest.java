/*
 * Opens the product detail picture screen against the test server and waits for the picture it
 * fetches. It then swaps in a tall bitmap and drags on the view to check that the vertical offset
 * follows the finger and stays within bounds. The touch helper sends single-pointer events at a
 * fixed x, so only y changes between events.
 */
package com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.velmerex.R;
import com.velmerex.product.UIProductDetailImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LargeImageSurfaceViewTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static void touch(LargeImageSurfaceView view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void detailPictureIsLoadedAndMovedByDragging() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIProductDetailImage.class);
		intent.putExtra("detailImage", "images/p101d.png");
		UIProductDetailImage activity = Robolectric.buildActivity(UIProductDetailImage.class, intent).setup().get();
		LargeImageSurfaceView view = (LargeImageSurfaceView) ((LinearLayout) activity.findViewById(R.id.layout)).getChildAt(0);
		// The picture comes from the server held by the rule, so the test polls until the view's
		// bitmap field is set.
		ServerRule.waitFor(() -> view.bitmap != null);
		assertEquals(64, view.bitmap.getWidth());

		// a picture ten times as tall as wide, drawn across the width
		view.setBitmap(Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888));
		// A 10x100 bitmap drawn across a screen width w is 10w tall, so the largest offset is 10w
		// minus the view height; for example, w 480 and height 800 give 4000.
		int max = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels * 10 - view.getHeight();
		touch(view, MotionEvent.ACTION_DOWN, 400);
		touch(view, MotionEvent.ACTION_MOVE, 300);
		// Moving the finger up from 400 to 300 scrolls the picture by 100.
		assertEquals(100, view.offsetY);
		touch(view, MotionEvent.ACTION_MOVE, 500);
		// Moving down by 200 would give -100, so the offset is expected to clamp at 0.
		assertEquals(0, view.offsetY);
		touch(view, MotionEvent.ACTION_MOVE, -100000);
		// A huge upward move is expected to clamp at max rather than scroll past the picture's
		// end.
		assertEquals(max, view.offsetY);
	}
}

/*
 * Drives several reusable widgets inside a Robolectric activity: two waterfall lists, the comment
 * input box with its face picker, two tab strips, a picture slideshow and the skin manager. The
 * show helper makes the view the activity's content and idles the main looper, so layout and
 * posted work finish before any touch or click. Each test acts as a user would, through clicks or
 * dispatched touch events, and checks listener counts, sent text, spans, colours or view state.
 */
package com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeza.SkinManager;
import com.solraria.MyWaterfallView;
import com.solraria.MyWaterfallView2;
import com.velmerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReusableViewsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private void show(View view) {
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger dragged up from the bottom of the view to its top. */
	private static void swipeUp(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Down 10px above the bottom, then up 10px below the top 100ms later, with no move events
		// in between.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() - 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/**
	 * One listener type serves both waterfall classes and counts only load-more calls.
	 */
	private static class Pages implements MyWaterfallView.XListViewListener, MyWaterfallView2.XListViewListener {
		int loadMore;

		public void onRefresh() {
		}

		public void onLoadMore() {
			loadMore++;
		}
	}

	@Test
	public void waterfallsAskForMoreWhenPulledUpAtTheEnd() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("面包", "鱼", "虾"));
		MyWaterfallView one = new MyWaterfallView(activity);
		MyWaterfallView2 two = new MyWaterfallView2(activity);
		Pages pagesOne = new Pages(), pagesTwo = new Pages();
		one.setXListListener(pagesOne);
		two.setXListListener(pagesTwo);
		one.setColumnCount(2);
		one.setAdapter(adapter);
		two.setAdapter(adapter);
		LinearLayout host = new LinearLayout(activity);
		host.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 splits the host's height equally between the two lists.
		host.addView(one, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		host.addView(two, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		show(host);

		swipeUp(one);
		swipeUp(two);
		assertEquals(1, pagesOne.loadMore);
		assertEquals(1, pagesTwo.loadMore);
		// The first waterfall holds a SwipeRefreshLayout that is expected to show as refreshing
		// after the load-more swipe until stopRefresh clears it.
		SwipeRefreshLayout spinner = (SwipeRefreshLayout) one.findViewById(R.id.swipe_refresh);
		assertTrue(spinner.isRefreshing());
		one.stopRefresh();
		assertFalse(spinner.isRefreshing());
	}

	@Test
	public void inputBoxSendsTextWithPickedFace() {
		InputBox box = new InputBox(activity);
		show(box);
		final List<String> sent = new ArrayList<>();
		box.setSendMessageListener(new InputBox.SendMessageListener() {
			public void sendMessage(String title, String content, List<String> mImgPaths) {
				sent.add(content);
			}
		});
		EditText edit = (EditText) box.findViewById(R.id.comment_editTextId);
		edit.requestFocus();
		edit.setText("你好");
		box.findViewById(R.id.comment_face_imgBtnId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The face panel is checked only after the looper has run the work the click posted.
		assertEquals(View.VISIBLE, box.faceLayout.getVisibility());

		GridView firstPage = firstGrid(box.faceLayout.facePager);
		// Clicking position 0 on the first face page picks the first face; no item view is passed.
		firstPage.performItemClick(null, 0, 0);
		box.findViewById(R.id.comment_sendBtnId).performClick();
		assertEquals(1, sent.size());
		// The picked face is sent as "<-exp_", two digits and "->" after the typed text; the sent
		// text is the failure message.
		assertTrue(sent.get(0), sent.get(0).matches("你好<-exp_\\d\\d->"));
		// The text shown again turns the token back into the face.
		Spanned shown = (Spanned) box.getHtmlContent(sent.get(0));
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void inputBoxSendsAndShowsTextAsTyped() {
		InputBox box = new InputBox(activity);
		show(box);
		final List<String> sent = new ArrayList<>();
		box.setSendMessageListener(new InputBox.SendMessageListener() {
			public void sendMessage(String title, String content, List<String> mImgPaths) {
				sent.add(content);
			}
		});
		((EditText) box.findViewById(R.id.comment_editTextId)).setText("a<b & c; d \uD83D\uDE00");
		box.findViewById(R.id.comment_sendBtnId).performClick();
		// Sent text is HTML-escaped: < becomes &lt; and & becomes &amp;, while the semicolon and
		// the emoji's surrogate pair pass unchanged.
		assertEquals("a&lt;b &amp; c; d \uD83D\uDE00", sent.get(0));
		// getHtmlContent reverses the escaping and gives back the text as typed.
		assertEquals("a<b & c; d \uD83D\uDE00", box.getHtmlContent(sent.get(0)).toString());
		// a "->" before a face, or a "<-" with none after it, is no face marker
		assertEquals("->x#<-y", box.getContentNotFace("->x<-exp_01-><-y").toString());
		// getContentNotFace swaps the one well-formed marker for "#", and getHtmlContent turns
		// that same marker into exactly one image span.
		Spanned shown = (Spanned) box.getHtmlContent("->x<-exp_01-><-y");
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void facePagesFollowTheRowCount() {
		InputBox box = new InputBox(activity);
		show(box);
		box.findViewById(R.id.comment_face_imgBtnId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The looper is idled again after setCount so the rebuilt pages are in place before the
		// first page's count is read.
		box.faceLayout.setCount(3);
		shadowOf(Looper.getMainLooper()).idle();
		// 21 faces and the delete key
		assertEquals(22, firstGrid(box.faceLayout.facePager).getAdapter().getCount());
	}

	/**
	 * Returns the first direct child that is a GridView, and fails the test if the pager holds
	 * none.
	 */
	private static GridView firstGrid(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof GridView) {
				return (GridView) group.getChildAt(i);
			}
		}
		throw new AssertionError("no face page");
	}

	@Test
	public void tabView2MarksTheTabItsListenerSelects() {
		final HorizontalTabView2 tabs = new HorizontalTabView2(activity);
		tabs.setOnTabClickListener(new HorizontalTabView2.OnTabClickListener() {
			public void OnClickTab(View view, int position) {
				// The listener marks the tab itself, so the test checks that setCurrentTab
				// recolours both the tapped tab and the one left behind.
				tabs.setCurrentTab(position);
			}
		});
		tabs.addTab(Arrays.asList("全部", "待付款", "待收货"), 480);
		FrameLayout host = new FrameLayout(activity);
		host.addView(tabs);
		show(host);

		LinearLayout row = (LinearLayout) tabs.findViewById(R.id.horizontal_tab_linearLayoutId);
		row.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFFFF2222, tabName(row, 1).getCurrentTextColor());
		assertEquals(0xFF868686, tabName(row, 0).getCurrentTextColor());
	}

	@Test
	public void tabViewWithoutListenerSelectsTheTappedTab() {
		HorizontalTabView tabs = new HorizontalTabView(activity);
		tabs.addTab(Arrays.asList("全部", "待付款", "待收货"), 480);
		show(tabs);
		LinearLayout row = (LinearLayout) tabs.findViewById(R.id.horizontal_tab_linearLayoutId);
		// With no listener set, the tap alone is expected to select the tab, with no looper idle
		// needed.
		row.getChildAt(1).performClick();
		assertEquals(0xFFFF2222, tabName(row, 1).getCurrentTextColor());
	}

	@Test
	public void slideshowStopsWhenPicturesAreDestroyed() throws InterruptedException {
		MyViewPagerAdvert2 pictures = new MyViewPagerAdvert2(activity);
		pictures.setAdvertContent(Arrays.asList(new Advert(), new Advert()), 240, 240);
		show(pictures);
		// Comparing the threads alive before and after the start finds the ones the slideshow
		// started.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		pictures.setDuration(400);
		pictures.starSlideshow();
		Set<Thread> slideshow = new HashSet<>(Thread.getAllStackTraces().keySet());
		slideshow.removeAll(before);
		// The pictures are destroyed while the slideshow threads still run.
		pictures.destoryBitmap();
		// the slideshow's next page comes after the picture list is gone
		for (Thread thread : slideshow) {
			// Each slideshow thread is joined in 50ms steps, with the main looper idled in between
			// so the work it posts runs; the test passes if none of that work throws after the
			// destroy.
			while (thread.isAlive()) {
				thread.join(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void missingSkinFileGivesTheDefaultPicture() {
		// No skin file exists here, so the call is expected to fall back to a drawable rather than
		// return null.
		assertNotNull(SkinManager.getInstance(activity).getSkinDrawable(activity, "title_bg.png"));
	}

	/**
	 * Finds the title TextView inside the tab at that position of the tab row.
	 */
	private static TextView tabName(LinearLayout row, int position) {
		return (TextView) row.getChildAt(position).findViewById(R.id.horizontal_tab_nameId);
	}
}

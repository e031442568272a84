/*
 * Tests the feedback screen ContactUsActivity after signing in as user 1. A non-blank message is
 * posted to the server's feedbacks collection together with the user's phone, and the screen
 * closes. Blank input is refused with a toast and never reaches the server.
 */
package com.velmerex.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velmerex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.MineSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private ContactUsActivity activity;

	@Before
	public void open() {
		MineSupport.login(server, "1");
		activity = Robolectric.buildActivity(ContactUsActivity.class, new Intent()).setup().get();
	}

	@Test
	public void sendsFeedback() {
		((EditText) activity.findViewById(R.id.contact_us_editTextId)).setText("  希望增加夜间配送  ");
		// The leading and trailing spaces check that the content is trimmed before it is sent.
		activity.findViewById(R.id.contact_us_sumit).performClick();
		ServerRule.waitFor(() -> activity.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject feedback = server.server().data().find("feedbacks", "userId", "1");
		assertEquals("希望增加夜间配送", feedback.get("content").getAsString());
		// The tel field is filled from the signed-in user, not typed on this screen.
		assertEquals("13800000000", feedback.get("tel").getAsString());
	}

	@Test
	public void refusesEmptyFeedback() {
		((EditText) activity.findViewById(R.id.contact_us_editTextId)).setText("   ");
		// Checked at once without waiting, since the empty check runs before any request; the
		// feedbacks collection stays at zero entries.
		activity.findViewById(R.id.contact_us_sumit).performClick();
		assertEquals("反馈的内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, server.server().data().list("feedbacks").size());
	}
}

/*
 * Checks that AboutActivity picks its title and body text by the integer type extra; the body is
 * filled in after setup, so the helper waits for it.
 */
package com.velmerex.mine.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.velmerex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Builds a fresh activity for each type and returns "title:body"; waiting for non-empty text
	 * is needed because the body arrives after setup() returns.
	 */
	private String shown(int type) {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent().putExtra("type", type)).setup().get();
		TextView info = (TextView) activity.findViewById(R.id.about_us_info);
		ServerRule.waitFor(() -> info.getText().length() > 0);
		return ((TextView) activity.findViewById(R.id.title_name)).getText() + ":" + info.getText();
	}

	@Test
	public void showsAboutOrHelpTextByType() {
		// Types 1, 2 and 3 give the about-us, delivery and return texts in turn.
		assertEquals("关于我们:本商城为您提供新鲜食品与日用百货，门店配送，当日送达。客服电话：400-000-0000。", shown(1));
		assertEquals("配送说明:门店三公里内免费配送，下单后两小时内送达。", shown(2));
		assertEquals("退货说明:自签收起48小时内，商品未拆封未食用可申请退换货。", shown(3));
	}
}

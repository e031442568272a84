/*
 * Robolectric tests of LoginActivity, run against the ServerRule test server. setUp logs out and
 * opens the screen. logIn types a phone number and password, taps the login button, and waits
 * until either a next activity starts or a toast shows. It returns the started intent, or null
 * when only a toast appeared. The tests check where a successful login leads and what is kept
 * afterwards, the validation messages, a refused password, and the third-party login buttons.
 */
package com.velmerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.synenia.CityListActivity2;
import com.util.MyShared;
import com.velmerex.R;
import com.velmerex.base.MainActivity;
import com.velmerex.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public ServerRule server = new ServerRule();
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		AccountSupport.loggedOut();
		activity = AccountSupport.open(LoginActivity.class, null);
	}

	private Intent logIn(String phone, String password) {
		AccountSupport.type(activity, R.id.login_phone_edt, phone);
		AccountSupport.type(activity, R.id.login_pasword_edt, password);
		AccountSupport.click(activity, R.id.mine_login_btn);
		Intent[] next = new Intent[1];
		// Whichever happens first ends the wait, so a null result means the login was refused or
		// never sent.
		AccountSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
				|| ShadowToast.getLatestToast() != null);
		return next[0];
	}

	@Test
	public void logsInKeepsTheUserAndMainActivityShowsIt() {
		Intent next = logIn("13800000000", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(IsLogin.isLogin(activity));
		// The logged-in user's shop, "2" for the test user, becomes the app's current shop.
		assertEquals("2", com.config.ContentUtils.getShopId(activity));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AccountSupport.click(main, R.id.home_rdbt5);
		// Advances the main looper 16 ms so the tab change is applied before the name is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		assertEquals("测试用户", ((TextView) main.findViewById(R.id.mine_detail_head_name)).getText().toString());
	}

	@Test
	public void keepsTheServersTokenNotThePasswordAndTheNextStartLogsInWithIt() {
		logIn("13800000000", "123456");
		// The stored password value is neither empty nor the typed password. A freshly opened
		// LoginActivity uses it to log in and reach MainActivity without any typing.
		String kept = MyShared.getString("password", "", activity);
		assertNotEquals("", kept);
		assertNotEquals("123456", kept);
		LoginActivity next = AccountSupport.open(LoginActivity.class, null);
		Intent[] main = new Intent[1];
		AccountSupport.waitFor(() -> (main[0] = shadowOf(next).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
	}

	@Test
	public void aUserWithoutAShopChoosesTheCityFirst() {
		// An empty shopId on the server's user sends an otherwise successful login to city
		// selection.
		server.server().data().find("users", "1").addProperty("shopId", "");
		Intent next = logIn("13800000000", "123456");
		assertEquals(CityListActivity2.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndKeepsTheUserOut() {
		assertNull(logIn("13800000000", "654321"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(IsLogin.isLogin(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void emptyOrMalformedFieldsAreNotSent() {
		assertNull(logIn("", "123456"));
		assertEquals("请先填上手机号码！", ShadowToast.getTextOfLatestToast());
		// Each case resets the toast so the next assertion reads only its own message; "1380000"
		// has seven digits, too few for a phone number.
		ShadowToast.reset();
		assertNull(logIn("1380000", "123456"));
		assertEquals("请填写正确手机号码！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(logIn("13800000000", ""));
		assertEquals("嘿，密码忘记填啦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theThirdPartyButtonsEndCancelled() {
		// QQ and Weibo end in the cancel toast directly. WeChat instead starts WXEntryActivity on
		// the application; once that activity is built, it ends with the same toast and leaves the
		// user logged out.
		for (int id : new int[] {R.id.mine_login_fast_qq, R.id.mine_login_fast_weibo}) {
			ShadowToast.reset();
			AccountSupport.click(activity, id);
			AccountSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		AccountSupport.click(activity, R.id.mine_login_fast_weixin);
		Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		AccountSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		assertFalse(IsLogin.isLogin(activity));
	}
}

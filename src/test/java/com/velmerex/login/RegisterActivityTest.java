/*
 * Robolectric tests of RegisterActivity in its two modes, run against the ServerRule test server:
 * registering a new user with no registerType, and resetting a password with registerType 1.
 * code() requests an SMS code for a number and reads it back from the server's "codes" records.
 * fill() types the name, password and code. toastAfter() clicks a button and waits for a toast or
 * for the screen to finish, then returns the latest toast text, which is null if none appeared.
 */
package com.velmerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.synenia.CityListActivity2;
import com.velmerex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopData;
import testsupport.AccountSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Rule
	public ServerRule server = new ServerRule();
	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		AccountSupport.loggedOut();
	}

	/** Opens the screen as LoginActivity does: registerType 1 for a forgotten password. */
	private void open(int registerType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		// Mode 0 adds no extra, so the screen sees registerType missing rather than 0.
		if (registerType == 1) {
			intent.putExtra("registerType", 1);
		}
		activity = AccountSupport.open(RegisterActivity.class, intent);
	}

	private String toastAfter(int button) {
		// Resetting first keeps an older toast from ending the wait at once.
		ShadowToast.reset();
		AccountSupport.click(activity, button);
		AccountSupport.waitFor(() -> ShadowToast.getLatestToast() != null || activity.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for the code for phone and returns it as the server printed it. */
	private String code(String phone) {
		AccountSupport.type(activity, R.id.register_phone_edt, phone);
		assertEquals("短信已发送，请注意接收", toastAfter(R.id.register_get_testword));
		// The code is read from the "codes" record whose tel field equals phone.
		return ShopData.string(server.server().data().find("codes", "tel", phone), "code");
	}

	private void fill(String name, String password, String code) {
		// Reset tests pass null and leave the name field untouched.
		if (name != null) {
			AccountSupport.type(activity, R.id.register_user_edt, name);
		}
		AccountSupport.type(activity, R.id.register_pasword_edt, password);
		AccountSupport.type(activity, R.id.register_testword_edt, code);
	}

	@Test
	public void registersWithTheCodeAndLogsInToChooseTheCity() {
		open(0);
		fill("小林", "abc123", code("13900000001"));
		AccountSupport.click(activity, R.id.register_registerBtn);
		AccountSupport.waitFor(() -> activity.isFinishing());
		JsonObject user = server.server().data().find("users", "tel", "13900000001");
		assertEquals("小林", ShopData.string(user, "nickname"));

		// Registering finishes the screen and starts LoginActivity with login=true. That activity
		// logs the new user in on its own, and since the user has no shop it continues to city
		// selection.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertTrue(login.getBooleanExtra("login", false));
		LoginActivity loginActivity = AccountSupport.open(LoginActivity.class, login);
		AccountSupport.waitFor(() -> loginActivity.isFinishing());
		assertEquals(CityListActivity2.class.getName(),
				shadowOf(loginActivity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ShopData.string(user, "id"), UserLoginState.getUserInfo().id);
	}

	@Test
	public void aWrongCodeRegistersNobody() {
		open(0);
		String code = code("13900000001");
		// Picks a code that differs from the issued one: 000000, or 000001 if the issued code
		// happens to be 000000.
		fill("小林", "abc123", code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", toastAfter(R.id.register_registerBtn));
		assertNull(server.server().data().find("users", "tel", "13900000001"));
	}

	@Test
	public void findsThePasswordAgainWithTheCode() {
		open(1);
		fill(null, "newpass1", code("13800000000"));
		assertEquals("密码设置成功", toastAfter(R.id.register_registerBtn));
		assertTrue(activity.isFinishing());
		// The server keeps the new password exactly as typed.
		assertEquals("newpass1", ShopData.string(server.server().data().find("users", "1"), "password"));
	}

	@Test
	public void theResetRefusesAWrongCode() {
		open(1);
		String code = code("13800000000");
		fill(null, "newpass1", code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", toastAfter(R.id.register_registerBtn));
		// The seeded password 123456 is unchanged after the refused reset.
		assertEquals("123456", ShopData.string(server.server().data().find("users", "1"), "password"));
	}

	@Test
	public void anEmptyOrMalformedNumberGetsNoCode() {
		open(0);
		assertEquals("请先填上手机号码！", toastAfter(R.id.register_get_testword));
		// A ten-digit number starting with 2 is rejected as malformed before any code is sent.
		AccountSupport.type(activity, R.id.register_phone_edt, "2390000000");
		assertEquals("请填写正确的手机号码！", toastAfter(R.id.register_get_testword));
		fill("小林", "abc123", "123456");
		// Register checks the number before sending anything, so no "codes" record is ever
		// created.
		assertEquals("手机号码填错了，检查下！", toastAfter(R.id.register_registerBtn));
		assertTrue(server.server().data().list("codes").isEmpty());
	}
}

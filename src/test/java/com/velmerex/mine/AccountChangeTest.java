/*
 * Drives the account screens against the shop server held by the ServerRule, with the test user
 * logged in before each test. Each password and name test types into a screen's fields, taps
 * submit and reads back the toast the screen shows. It then checks the value now held in the
 * server's users table under id 1. The logout test makes no server call, and checks only the local
 * login state and the next screen started.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.util.MyShared;
import com.velmerex.R;
import com.velmerex.base.MainActivity;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UpdatePasswordActivity;
import com.velmerex.login.UserLoginState;
import com.velmerex.mine.setting.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopData;
import testsupport.AccountSupport;
import testsupport.ServerRule;

/** Changing the password and the name, and logging out, as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {
	/**
	 * JUnit builds a new instance of the test class for each test method, and so builds a new rule
	 * too.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts logged in as the user whose record the
		// helpers below read under id 1.
		AccountSupport.loggedInAsSeedUser(server);
	}

	/**
	 * Reads the password from the server's own data, so a test can tell whether a change reached
	 * the server and not only the screen.
	 */
	private String password() {
		return ShopData.string(server.server().data().find("users", "1"), "password");
	}

	/**
	 * Starts the given screen with an explicit intent for its own class.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		return AccountSupport.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/**
	 * Types values[i] into fields[i] for each i, taps the button, and returns the first toast
	 * raised after the tap. If values has fewer entries than fields, the loop throws; any extra
	 * values are ignored.
	 */
	private String submit(Activity screen, int[] fields, String[] values, int button) {
		for (int i = 0; i < fields.length; i++) {
			AccountSupport.type(screen, fields[i], values[i]);
		}
		// Clearing old toasts first makes the wait below end on a toast from this tap; without it,
		// the wait would end at once on an earlier toast.
		ShadowToast.reset();
		AccountSupport.click(screen, button);
		// Polls instead of reading at once, because a toast may come only after the server
		// answers.
		AccountSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The values go into the fields in this order: old password, new password, confirmation.
	 */
	private String updatePwd(UIupdatePwd screen, String... values) {
		return submit(screen, new int[] {R.id.update_pwd_oldpwd, R.id.update_pwd_newpwd, R.id.update_pwd_confirm_pwd},
				values, R.id.mine_update_pwd_sumit);
	}

	/**
	 * These are the same three fields on UpdatePasswordActivity, whose ids differ from
	 * UIupdatePwd's.
	 */
	private String updatePassword(UpdatePasswordActivity screen, String... values) {
		return submit(screen, new int[] {R.id.update_pwd_oldPwd, R.id.update_pwd_newPwd, R.id.update_pwd_newPwd2},
				values, R.id.update_pwd_submitBtn);
	}

	@Test
	public void changesThePasswordCheckedAgainstTheOldOne() {
		// Puts 123456 in the local store as the password, the same value the server is shown to
		// hold two steps below.
		MyShared.saveData("password", "123456", RuntimeEnvironment.getApplication());
		UIupdatePwd screen = open(UIupdatePwd.class);
		// A wrong old password gets an error toast, and the server keeps 123456.
		assertEquals("原密码错误", updatePwd(screen, "000000", "654321", "654321"));
		assertEquals("123456", password());
		assertEquals("修改成功", updatePwd(screen, "123456", "654321", "654321"));
		// After a successful change the screen closes itself.
		assertTrue(screen.isFinishing());
		assertEquals("654321", password());
		// the next start, which finds a stored password, logs in by itself with the new one
		LoginActivity login = open(LoginActivity.class);
		// The lambda can only capture effectively final locals, so a one-element array carries the
		// started intent out of it.
		Intent[] next = new Intent[1];
		// Polls until the login screen has started its next activity, which must be MainActivity.
		AccountSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordsThatDifferAreNotSent() {
		// The confirmation 654320 differs from the new 654321 in one digit. Each screen answers
		// with its own message for this case.
		assertEquals("请输入确认密码", updatePwd(open(UIupdatePwd.class), "123456", "654321", "654320"));
		assertEquals("两次输入的新密码不一致", updatePassword(open(UpdatePasswordActivity.class), "123456", "654321", "654320"));
		// Neither mismatch changed the password on the server.
		assertEquals("123456", password());
	}

	@Test
	public void updatePasswordActivityChangesThePasswordCheckedAgainstTheOldOne() {
		// Unlike the UIupdatePwd test, nothing is put in the local store before opening.
		UpdatePasswordActivity screen = open(UpdatePasswordActivity.class);
		assertEquals("原密码输入错误", updatePassword(screen, "000000", "654321", "654321"));
		assertEquals("123456", password());
		assertEquals("密码修改成功", updatePassword(screen, "123456", "654321", "654321"));
		assertEquals("654321", password());
		// This screen also writes the new password into the local store after a success.
		assertEquals("654321", MyShared.getString("password", "", screen));
	}

	@Test
	public void editsTheNameAndMineFragmentShowsIt() {
		// Builds the full main screen, so the name shown on its mine tab can be checked after the
		// edit.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountSupport.click(main, R.id.home_rdbt5);
		// Idling the main looper for 16 ms lets the tab switch run, so the header views exist
		// before they are clicked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		AccountSupport.click(main, R.id.mine_detail_head_name);
		// Tapping the name starts the edit screen; its intent is reused so the edit screen gets
		// the same extras.
		Intent edit = shadowOf(main).getNextStartedActivity();
		UIEditUserName screen = AccountSupport.open(UIEditUserName.class, edit);
		AccountSupport.type(screen, R.id.mine_edit_username_Edit, "新名字");
		AccountSupport.click(screen, R.id.mine_edit_username_sumitBtn);
		// The edit screen closes once the new name is accepted.
		AccountSupport.waitFor(() -> screen.isFinishing());
		assertEquals("新名字", ShopData.string(server.server().data().find("users", "1"), "nickname"));
		// Idles again so the main screen can show the new name before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		assertEquals("新名字", ((TextView) main.findViewById(R.id.mine_detail_head_name)).getText().toString());
	}

	@Test
	public void anEmptyNameIsNotSent() {
		UIEditUserName screen = open(UIEditUserName.class);
		// Two spaces count as empty, so the screen asks for a name, and the server's nickname
		// keeps its starting value.
		assertEquals("请输入用户名！", submit(screen, new int[] {R.id.mine_edit_username_Edit}, new String[] {"  "},
				R.id.mine_edit_username_sumitBtn));
		assertEquals("测试用户", ShopData.string(server.server().data().find("users", "1"), "nickname"));
	}

	@Test
	public void loggingOutReturnsToTheLoggedOutState() {
		SettingActivity settings = open(SettingActivity.class);
		TextView button = (TextView) settings.findViewById(R.id.mine_setting_login_out_buttonTv);
		assertEquals("注销登录", button.getText().toString());
		// The assertions below need no waiting, so logout takes effect during the click itself.
		button.performClick();
		assertFalse(IsLogin.isLogin(settings));
		assertEquals("", MyShared.getString("password", "", settings));
		// Logging out starts the login screen and closes the settings screen.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}

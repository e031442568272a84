/*
 * Robolectric tests of the entries on SettingActivity: the image-cache size shown and cleared,
 * help pages opened in HtmlActivity against the test server, the feedback and password screens
 * gated by login, and the update check. The update tests drive the check through the server's
 * version object. The download path ends in a package whose signature check fails, so the file
 * must be deleted and no installer started. next reads the next started activity, and offer waits
 * for the update dialog.
 */
package com.velmerex.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.base.HtmlActivity;
import com.config.ContentUtils;
import com.util.Utils;
import com.velmerex.R;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UserLoginState;
import com.velmerex.mine.UIupdatePwd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testsupport.MineSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
	}

	private static String next(SettingActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void clearsImageCacheShowingItsSize() throws Exception {
		// A file of 3 * 1024 * 1024 / 2 = 1,572,864 bytes (1.5 MB) is written into the volley
		// cache directory before the screen opens, so the size shown on open is "1.5MB".
		File volley = new File(Utils.getExternalCacheDir(org.robolectric.RuntimeEnvironment.getApplication()), "volley");
		volley.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(volley, "img1"));
		out.write(new byte[3 * 1024 * 1024 / 2]);
		out.close();
		SettingActivity activity = open();
		TextView cache = (TextView) activity.findViewById(R.id.mine_setting_Cache);
		assertEquals("1.5MB", cache.getText().toString());
		activity.findViewById(R.id.mine_setting_cleanCache).performClick();
		// Clearing runs asynchronously; once the label reads "0.0MB" the directory is still there
		// but empty.
		ServerRule.waitFor(() -> cache.getText().toString().equals("0.0MB"));
		assertEquals(0, volley.list().length);
	}

	@Test
	public void helpPagesOpenServedPages() throws Exception {
		SettingActivity activity = open();
		activity.findViewById(R.id.mine_setting_return_goods).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("退货说明", page.getStringExtra("title"));
		// The URL is the server base plus a help page path, and reading it proves the server
		// really serves that page.
		assertEquals(server.url() + "jsp/helps/72.jsp", page.getStringExtra("url"));
		InputStream in = new URL(page.getStringExtra("url")).openStream();
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html.contains("自签收起48小时内"));
	}

	@Test
	public void feedbackAndPasswordNeedLogin() {
		// The user is signed out first, so both entries route to LoginActivity; after signing in,
		// the same views open their real screens.
		UserLoginState.cleanUserInfo();
		SettingActivity activity = open();
		activity.findViewById(R.id.mine_setting_feedBack).performClick();
		assertEquals(LoginActivity.class.getName(), next(activity));
		activity.findViewById(R.id.mine_setting_update_password).performClick();
		assertEquals(LoginActivity.class.getName(), next(activity));
		MineSupport.login(server, "1");
		activity.findViewById(R.id.mine_setting_feedBack).performClick();
		assertEquals(ContactUsActivity.class.getName(), next(activity));
		activity.findViewById(R.id.mine_setting_update_password).performClick();
		assertEquals(UIupdatePwd.class.getName(), next(activity));
	}

	@Test
	public void updateSaysLatestWhenVersionsAreEqual() {
		// Setting the server's versionCode to "1" makes it equal to the app's version, so the
		// check only shows a toast and no dialog.
		server.server().data().object("version").addProperty("versionCode", "1");
		SettingActivity activity = open();
		activity.findViewById(R.id.mine_setting_checkUpdate).performClick();
		ServerRule.waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/** Clicks check-update and waits for the offer. */
	private Dialog offer(SettingActivity activity) {
		activity.findViewById(R.id.mine_setting_checkUpdate).performClick();
		ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateIsOfferedWhenServerIsNewer() {
		// Left at its seeded value, the server's version is newer, so the offer dialog appears
		// with the server's description lines.
		Dialog dialog = offer(open());
		TextView describe = (TextView) dialog.findViewById(R.id.update_describe);
		assertEquals("修复已知问题\n优化首页加载速度\n", describe.getText().toString());
		dialog.findViewById(R.id.update_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void downloadedPackageNotSignedAsInstalledIsDeleted() {
		SettingActivity activity = open();
		Dialog dialog = offer(activity);
		dialog.findViewById(R.id.update_confirm).performClick();
		// Confirm downloads the package and its progress reaches 100%, then the signature check
		// fails: the dialog closes, the file named by ContentUtils.UpdateFile is removed, and no
		// install screen is started.
		ServerRule.waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.update_progress_text)).getText().toString());
		assertFalse(dialog.isShowing());
		assertFalse(new File(Utils.getExternalCacheDir(activity), ContentUtils.UpdateFile).exists());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}

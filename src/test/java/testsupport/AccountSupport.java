package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.util.MyShared;
import com.velmerex.login.UserLoginState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopData;

/** Shared steps of the account tests. */
public class AccountSupport {

	/**
	 * A fresh logged-out state with the city table in a temp file: clears the user that
	 * UserLoginState caches in a static field across tests, and drops the WeChat sign-in
	 * singleton, which keeps the application of the test that made it. Frames come only as the clock
	 * runs on (see waitFor): the login screen's background fades in an endless loop, whose frames
	 * would keep the looper busy for ever under a standing clock.
	 */
	public static void loggedOut() throws Exception {
		ShadowChoreographer.setPaused(true);
		java.lang.reflect.Field wx = com.fastLogin.FastLoginWX.class.getDeclaredField("instance");
		wx.setAccessible(true);
		wx.set(null, null);
		com.config.ContentUtils.databasepath = Files.createTempDirectory("city").toString() + File.separator + "database";
		UserLoginState.cleanUserInfo();
		MyShared.removeData("username", RuntimeEnvironment.getApplication());
	}

	/** Logged in as the seed user (id 1), kept the way Login keeps it. */
	public static void loggedInAsSeedUser(ServerRule server) throws Exception {
		loggedOut();
		com.google.gson.JsonObject user = server.server().data().find("users", "1").deepCopy();
		user.remove("password");
		UserLoginState.saveLoginInfo(user.toString());
		MyShared.saveData("username", ShopData.string(user, "tel"), RuntimeEnvironment.getApplication());
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** As ServerRule.waitFor, letting the clock run on so that frames come. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}

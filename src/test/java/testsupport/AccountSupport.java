package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.util.MyShared;
import com.velmerex.login.UserLoginState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import shopserver.ShopData;

/** Shared steps of the account tests. */
public class AccountSupport {

	/**
	 * A fresh logged-out state with the city table in a temp file: clears the user that
	 * UserLoginState caches in a static field across tests.
	 */
	public static void loggedOut() throws IOException {
		com.config.ContentUtils.databasepath = Files.createTempDirectory("city").toString() + File.separator + "database";
		UserLoginState.cleanUserInfo();
		MyShared.removeData("username", RuntimeEnvironment.getApplication());
	}

	/** Logged in as the seed user (id 1), kept the way Login keeps it. */
	public static void loggedInAsSeedUser(ServerRule server) throws IOException {
		loggedOut();
		com.google.gson.JsonObject user = server.server().data().find("users", "1").deepCopy();
		user.remove("password");
		UserLoginState.saveLoginInfo(user.toString());
		MyShared.saveData("username", ShopData.string(user, "tel"), RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens the screen without making its window visible: the login screen's background fades in
	 * an endless loop, whose frames would keep the looper busy for ever under a standing clock.
	 */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}

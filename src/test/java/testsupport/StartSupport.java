package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmerex.login.UserLoginState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the start screens' tests and the start command. */
public class StartSupport {

	/** Logs in as the seed user, saved the way the login path saves it. */
	public static JsonObject logIn(ServerRule server) {
		JsonObject user = server.server().data().find("users", "1");
		UserLoginState.saveLoginInfo(user.toString());
		return user;
	}

	/** The texts of the shown text views under view, in drawing order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Like ServerRule.waitFor, moving the main looper's clock on so layout passes run too. */
	public static void settle(BooleanSupplier condition) {
		ServerRule.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}
}

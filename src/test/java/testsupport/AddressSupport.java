package testsupport;

import com.config.ContentUtils;
import com.google.gson.JsonObject;
import com.velmerex.login.UserLoginState;

import java.io.File;

import shopserver.ShopData;

/** Shared set-up of the address, area and city tests. */
public class AddressSupport {

	/** Puts the city table in dir (the device path can't be opened here). */
	public static void cityTableIn(File dir) {
		ContentUtils.databasepath = dir + "/database";
	}

	/** Logs in the server's user with that id the way the login does: its record, saved. */
	public static void logIn(ServerRule server, String userId) {
		JsonObject user = server.server().data().find("users", userId).deepCopy();
		user.remove("password");
		UserLoginState.saveLoginInfo(user.toString());
	}

	/** The user's addresses on the server, as "id:isdefault" in order. */
	public static String defaults(ServerRule server, String userId) {
		StringBuilder sb = new StringBuilder();
		for (com.google.gson.JsonElement e : server.server().data().list("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (userId.equals(ShopData.string(a, "userId"))) {
				sb.append(sb.length() == 0 ? "" : " ").append(ShopData.string(a, "id")).append(':')
						.append(ShopData.string(a, "isdefault"));
			}
		}
		return sb.toString();
	}

	/** Lays the list out and taps the row whose view textId shows text. */
	public static void tapRow(android.widget.ListView list, int textId, String text) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 10000);
		for (int i = 0; i < list.getChildCount(); i++) {
			android.widget.TextView tv = (android.widget.TextView) list.getChildAt(i).findViewById(textId);
			if (tv != null && text.equals(tv.getText().toString())) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}

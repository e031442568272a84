package testsupport;

import com.google.gson.JsonObject;
import com.velmerex.login.UserLoginState;

import shopserver.ShopData;

/** Logs the seed user in and puts cart lines and a default address in the server's state. */
public class CartOrderSupport {

	public static final String USER_ID = "1";

	/** Saves the seed user as the login does (UserLoginState.saveLoginInfo). */
	public static void login(ServerRule server) {
		UserLoginState.saveLoginInfo(server.server().data().find("users", USER_ID).toString());
	}

	public static void cartLine(ServerRule server, String productId, int count) {
		JsonObject line = new JsonObject();
		line.addProperty("userId", USER_ID);
		line.addProperty("productId", productId);
		line.addProperty("count", String.valueOf(count));
		line.addProperty("checked", "1");
		server.server().data().add("carts", line);
	}

	/** A default address of the seed user; returns its id. */
	public static String defaultAddress(ServerRule server) {
		JsonObject address = new JsonObject();
		address.addProperty("userId", USER_ID);
		address.addProperty("isdefault", "y");
		address.addProperty("name", "张三");
		address.addProperty("phone", "13800000000");
		address.addProperty("customerName", "张记");
		address.addProperty("province", "福建省");
		address.addProperty("city", "厦门市");
		address.addProperty("area", "湖里区");
		address.addProperty("address", "湖里大道8号");
		return server.server().data().add("addresses", address);
	}

	public static int cartSize(ServerRule server) {
		int n = 0;
		for (com.google.gson.JsonElement line : server.server().data().list("carts")) {
			if (USER_ID.equals(ShopData.string(line.getAsJsonObject(), "userId"))) {
				n++;
			}
		}
		return n;
	}
}

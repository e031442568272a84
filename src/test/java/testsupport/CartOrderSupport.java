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

	/** An unpaid order of the seed user, as placing one leaves it; returns the intent OrderSumitActivity opens payment with. */
	public static android.content.Intent unpaidOrder(ServerRule server, int payType) {
		JsonObject order = new JsonObject();
		order.addProperty("orderNo", "201506010900000009");
		order.addProperty("userId", USER_ID);
		order.addProperty("shopId", "2");
		order.addProperty("amount", "69.00");
		order.addProperty("status", "0");
		order.addProperty("paystatus", "n");
		order.addProperty("payType", String.valueOf(payType));
		String id = server.server().data().add("orders", order);
		return new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.velmerex.order.OrderPayActivity.class)
				.putExtra("orderId", id).putExtra("orderNo", "201506010900000009").putExtra("amount", "69.00")
				.putExtra("payType", payType).putExtra("sendTime", "2015-06-02 09:00-11:00");
	}

	public static String payStatus(ServerRule server, String orderId) {
		return ShopData.string(server.server().data().find("orders", orderId), "paystatus");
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

package testsupport;

import android.view.ViewGroup;
import android.widget.ListView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velmerex.login.UserLoginState;

import java.io.IOException;
import java.net.ServerSocket;

import shopserver.ShopData;

/**
 * Logs in as the seed user and puts orders of the shape MyOrderArea keeps into server state;
 * asks an order list for more as a user does, with the server reachable or not.
 */
public class OrderSupport {

	/** Taps the footer under an XPullView's list, which asks for the next page. */
	public static void tapLoadMore(ListView list) {
		ViewGroup pull = (ViewGroup) list.getParent();
		pull.getChildAt(pull.getChildCount() - 1).performClick();
	}

	/** Points the app at a port where nothing listens (ServerRule puts the address back). */
	public static void unreachable() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		ContentUtils.BASE_URL = "http://localhost:" + socket.getLocalPort() + "/";
	}

	/** Saves seed user 1 as UserLoginState.saveLoginInfo does after a sign-in. */
	public static void login(ServerRule server) {
		UserLoginState.saveLoginInfo(server.server().data().find("users", "1").toString());
	}

	/** Adds an order of user 1 with one line (product 101 × 2) and returns its id. */
	public static String order(ServerRule server, String status, String paystatus, String payType) {
		ShopData data = server.server().data();
		JsonObject line = new JsonObject();
		line.addProperty("catalogID", "11");
		line.addProperty("productID", "101");
		line.addProperty("productName", "红富士苹果");
		line.addProperty("price", "12.80");
		line.addProperty("unit", "份");
		line.addProperty("number", "2");
		line.addProperty("picture", "images/p101.png");
		JsonArray lines = new JsonArray();
		lines.add(line);
		JsonObject order = data.find("orders", "1").deepCopy();
		order.addProperty("orderNo", "T" + status + paystatus + payType);
		order.addProperty("status", status);
		order.addProperty("paystatus", paystatus);
		order.addProperty("payType", payType);
		order.add("orderdetail", lines);
		order.remove("signTime");
		return data.add("orders", order);
	}

	public static String status(ServerRule server, String orderId) {
		return ShopData.string(server.server().data().find("orders", orderId), "status");
	}
}

package shopserver.area;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import testsupport.OrderSupport;
import testsupport.ServerRule;

/** Which orders can be cancelled (4), signed for (1), returned (6) and commented, on the server. */
public class MyOrderAreaTest {

	@Rule
	public ServerRule server = new ServerRule();

	private int post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			return answer.get("resultCode").getAsInt();
		}
	}

	private int change(String orderId, int status) throws Exception {
		return post("appOrder!updateOrderStatus.action", "e.id", orderId, "e.status", String.valueOf(status));
	}

	private int comment(String orderId) throws Exception {
		return post("userComment!addUserComment.action", "e.userId", "1", "e.orderId", orderId, "e.shopId", "2",
				"e.commentStr", "101@@@好@@@4>>>");
	}

	@Test
	public void cancelOnlyPlacedUnpaid() throws Exception {
		assertEquals(0, change(OrderSupport.order(server, "0", "n", "0"), 4));
		assertEquals(2, change(OrderSupport.order(server, "0", "y", "1"), 4));
		assertEquals(2, change(OrderSupport.order(server, "5", "y", "1"), 4));
		assertEquals(2, change(OrderSupport.order(server, "4", "n", "1"), 4));
	}

	@Test
	public void signForOnlyShipped() throws Exception {
		assertEquals(2, change(OrderSupport.order(server, "0", "y", "1"), 1));
		assertEquals(0, change("1", 1));
		assertEquals(2, change("1", 1));
	}

	@Test
	public void returnPaidOrSignedWithin48Hours() throws Exception {
		assertEquals(0, change(OrderSupport.order(server, "0", "y", "1"), 6));
		assertEquals(2, change(OrderSupport.order(server, "0", "n", "1"), 6));
		assertEquals(2, change(OrderSupport.order(server, "5", "y", "1"), 6));
		assertEquals(2, change("2", 6)); // signed for in 2015
		String recent = OrderSupport.order(server, "2", "y", "1");
		String time = new SimpleDateFormat(MyOrderArea.TIME).format(new Date(System.currentTimeMillis() - 47 * 3600 * 1000L));
		server.server().data().find("orders", recent).addProperty("signTime", time);
		assertEquals(0, change(recent, 6));
		assertEquals(2, change(recent, 2)); // no other change is open to the app
	}

	@Test
	public void commentOnlySignedForOnce() throws Exception {
		String signed = OrderSupport.order(server, "1", "y", "1");
		assertEquals(2, comment(OrderSupport.order(server, "5", "y", "1")));
		assertEquals(2, comment(OrderSupport.order(server, "0", "n", "1")));
		assertEquals(1, post("userComment!addUserComment.action", "e.userId", "1", "e.orderId", signed,
				"e.commentStr", "999@@@好@@@4>>>")); // not a product of the order
		assertEquals(0, comment(signed));
		assertEquals("2", OrderSupport.status(server, signed));
		assertEquals(2, comment(signed));
		assertEquals(1, server.server().data().list("comments").size());
	}
}

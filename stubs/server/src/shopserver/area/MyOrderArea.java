package shopserver.area;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * A user's orders and their states (MyOrderFragment, ReturnGoodsFragment, OrderDetailActivity),
 * and comments (UIEva writes them, MessageActivity lists them).
 * <p>
 * An order in "orders" is {id, orderNo, userId, shopId, status, paystatus ("y"/"n"), payType
 * ("0" cash on delivery, "1" WeChat, "2" Alipay), amount, fee, quantity, createdate,
 * distributionDate, distributionTime, comment, isInvoice, invoiceType, invoiceHeader,
 * invoiceContent, signTime, orderdetail: [{catalogID, productID, productName, price, unit,
 * number, total0, picture, specInfo}], ordership: {shipname, customerName, province, phone, tel,
 * city, area, shipaddress, distributionDate, distributionTime}}. Status: 0 placed (unpaid, paid or
 * cash on delivery), 5 shipped, 1 signed for (to comment), 2 done, 4 closed, 6 return asked,
 * 7 returned. Answers add isRefund: "1" while a signed-for order is within 48 hours of signTime.
 */
public class MyOrderArea implements ShopServer.Area {

	static final long RETURN_HOURS = 48;
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	@Override
	public void register(ShopServer server) {
		final ShopData data = server.data();

		// e.accountId, e.type (the tab), e.offset (1-based page), e.pageSize -> {list, total},
		// newest first.
		server.handle("appOrder!showAllOrders.action", req -> {
			String userId = req.require("e.accountId");
			int type = req.intParam("e.type", 0);
			int page = Math.max(1, req.intParam("e.offset", 1));
			int size = Math.max(1, req.intParam("e.pageSize", 15));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement element : data.list("orders")) {
				JsonObject order = element.getAsJsonObject();
				if (userId.equals(ShopData.string(order, "userId")) && inTab(type, order)) {
					found.add(0, answer(order));
				}
			}
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
				list.add(found.get(i));
			}
			JsonObject page1 = new JsonObject();
			page1.add("list", list);
			page1.addProperty("total", found.size());
			return Reply.ok(page1);
		});

		// e.id, e.accountId -> the user's order, with its ordership inside.
		server.handle("appOrder!showOrderDetail.action", req -> {
			JsonObject order = data.find("orders", req.require("e.id"));
			if (order == null || !req.require("e.accountId").equals(ShopData.string(order, "userId"))) {
				throw new Fail(1, "订单不存在");
			}
			return Reply.ok(answer(order));
		});

		// e.id, e.status: cancel (4), sign for (1) or ask for a return (6), each from the states
		// where the order screens offer it.
		server.handle("appOrder!updateOrderStatus.action", req -> {
			JsonObject order = data.find("orders", req.require("e.id"));
			if (order == null) {
				throw new Fail(1, "订单不存在");
			}
			int to = req.intParam("e.status", -1);
			if (!canChange(order, to)) {
				throw new Fail(2, "订单当前状态不能进行此操作");
			}
			order.addProperty("status", String.valueOf(to));
			if (to == 1) {
				order.addProperty("signTime", new SimpleDateFormat(TIME).format(new Date()));
			}
			return Reply.ok(null).message("操作成功");
		});

		// Two callers: UIEva sends e.userId, e.orderId, e.shopId and e.commentStr
		// ("productId@@@content@@@score>>>" per product) for a signed-for order, which is then
		// done (2); MessageActivity sends pageNo and pageSize and gets a page of comments
		// {list, total}, newest first.
		server.handle("userComment!addUserComment.action", req -> {
			if (req.param("e.commentStr") == null) {
				int page = Math.max(1, req.intParam("pageNo", 1));
				int size = Math.max(1, req.intParam("pageSize", 15));
				JsonArray all = data.list("comments");
				JsonArray list = new JsonArray();
				for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && i > all.size() - 1 - page * size; i--) {
					list.add(all.get(i));
				}
				JsonObject page1 = new JsonObject();
				page1.add("list", list);
				page1.addProperty("total", all.size());
				return Reply.ok(page1);
			}
			String userId = req.require("e.userId");
			JsonObject order = data.find("orders", req.require("e.orderId"));
			if (order == null || !userId.equals(ShopData.string(order, "userId"))) {
				throw new Fail(1, "订单不存在");
			}
			if (!"1".equals(ShopData.string(order, "status"))) {
				throw new Fail(2, "订单当前状态不能评论");
			}
			Set<String> products = new HashSet<String>();
			for (JsonElement line : lines(order)) {
				products.add(ShopData.string(line.getAsJsonObject(), "productID"));
			}
			List<JsonObject> comments = new ArrayList<JsonObject>();
			for (String one : req.require("e.commentStr").split(">>>")) {
				String[] parts = one.split("@@@", -1);
				int score = parts.length == 3 && parts[2].trim().matches("[1-5]") ? Integer.parseInt(parts[2].trim()) : 0;
				if (score == 0 || !products.contains(parts[0].trim())) {
					throw new Fail(1, "评论内容有误");
				}
				JsonObject user = data.find("users", userId);
				JsonObject comment = new JsonObject();
				comment.addProperty("userId", userId);
				comment.addProperty("nickname", ShopData.string(user, "nickname"));
				comment.addProperty("productId", parts[0].trim());
				comment.addProperty("orderId", ShopData.string(order, "id"));
				comment.addProperty("shopId", req.param("e.shopId"));
				comment.addProperty("content", parts[1].trim());
				comment.addProperty("score", String.valueOf(score));
				comment.addProperty("commentLevel", String.valueOf(score));
				comment.addProperty("createTime", new SimpleDateFormat(TIME).format(new Date()));
				comments.add(comment);
			}
			for (JsonObject comment : comments) {
				data.add("comments", comment);
			}
			order.addProperty("status", "2");
			return Reply.ok(null).message("评论成功");
		});
	}

	/** Which statuses each tab's e.type lists: MyOrderActivity 0, 3, 4, 5; ReturnGoodsActivity 6, 8. */
	static boolean inTab(int type, JsonObject order) {
		int status = status(order);
		switch (type) {
		case 0: // 进行中
			return status == 0 || status == 5;
		case 3: // 已完成
			return status == 1 || status == 2;
		case 4: // 已取消
			return status == 4;
		case 5: // 退单
		case 8: // 历史换货订单
			return status == 6 || status == 7;
		case 6: // 可退换货订单
			return canChange(order, 6);
		default:
			throw new Fail(1, "参数 e.type 无效");
		}
	}

	/**
	 * Cancel (4): placed and unpaid. Sign for (1): shipped. Return (6): placed and paid, or signed
	 * for / done within 48 hours of signing.
	 */
	static boolean canChange(JsonObject order, int to) {
		int status = status(order);
		boolean paid = "y".equals(ShopData.string(order, "paystatus"));
		switch (to) {
		case 4:
			return status == 0 && !paid;
		case 1:
			return status == 5;
		case 6:
			return (status == 0 && paid) || refundable(order);
		default:
			return false;
		}
	}

	static boolean refundable(JsonObject order) {
		int status = status(order);
		String signTime = ShopData.string(order, "signTime");
		if ((status != 1 && status != 2) || signTime == null) {
			return false;
		}
		try {
			long signed = new SimpleDateFormat(TIME).parse(signTime).getTime();
			return System.currentTimeMillis() - signed < RETURN_HOURS * 3600 * 1000;
		} catch (ParseException e) {
			return false;
		}
	}

	static int status(JsonObject order) {
		try {
			return Integer.parseInt(ShopData.string(order, "status"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The order's lines, whether kept as a list or as its JSON text. */
	static JsonArray lines(JsonObject order) {
		JsonElement detail = order.get("orderdetail");
		if (detail != null && detail.isJsonPrimitive()) {
			detail = JsonParser.parseString(detail.getAsString());
		}
		return detail != null && detail.isJsonArray() ? detail.getAsJsonArray() : new JsonArray();
	}

	/** A copy of order as the app reads it, with isRefund. */
	static JsonObject answer(JsonObject order) {
		JsonObject copy = order.deepCopy();
		copy.addProperty("isRefund", refundable(order) ? "1" : "0");
		return copy;
	}
}

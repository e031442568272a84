package shopserver.area;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The cart and placing an order (ShoppingCarActivity, OrderSumitActivity, OrderPayActivity and
 * WeixinPay). Cart lines: list "carts" {id, userId, productId, count, checked}; orders: list
 * "orders" {id, orderNo, userId, shopId, status, paystatus, ..., orderdetail: [lines],
 * ordership: {...}} with the field names of com.velmerex.order.bean.Order, OrderProduct and
 * Ordership; the least order amount and the delivery fee: object "orderRule".
 */
public class CartOrderArea implements ShopServer.Area {

	@Override
	public void register(ShopServer server) {
		final ShopData data = server.data();

		// e.userId, e.offset (page from 1), e.pageSize -> data {list: [ShoppingCar], total}: each
		// line is its product's record with the count as total0.
		server.handle("appCart!showCarts.action", req -> {
			JsonObject user = user(data, req.require("e.userId"));
			JsonArray lines = cartLines(data, user);
			int size = Math.max(1, req.intParam("e.pageSize", 15));
			int from = (Math.max(1, req.intParam("e.offset", 1)) - 1) * size;
			JsonArray list = new JsonArray();
			for (int i = from; i < lines.size() && i < from + size; i++) {
				list.add(lines.get(i));
			}
			JsonObject page = new JsonObject();
			page.add("list", list);
			page.addProperty("total", lines.size());
			return Reply.ok(page);
		});

		// e.userId, e.productId (product ids joined by commas) -> those lines leave the cart.
		server.handle("appCart!deleteCarts.action", req -> {
			String userId = user(data, req.require("e.userId")).get("id").getAsString();
			List<String> productIds = Arrays.asList(req.require("e.productId").split(","));
			int removed = 0;
			for (Iterator<JsonElement> it = data.list("carts").iterator(); it.hasNext();) {
				JsonObject line = it.next().getAsJsonObject();
				if (userId.equals(ShopData.string(line, "userId"))
						&& productIds.contains(ShopData.string(line, "productId"))) {
					it.remove();
					removed++;
				}
			}
			if (removed == 0) {
				throw new Fail(1, "购物车中没有这些商品");
			}
			return Reply.ok(null).message("删除成功");
		});

		// e.accountId -> success when the cart's total reaches orderRule.leastOrderAmount.
		server.handle("appOrder!getLeastOrderAmount.action", req -> {
			JsonObject user = user(data, req.require("e.accountId"));
			JsonArray lines = cartLines(data, user);
			if (lines.size() == 0) {
				throw new Fail(1, "购物车是空的");
			}
			BigDecimal least = new BigDecimal(ShopData.string(data.object("orderRule"), "leastOrderAmount"));
			if (total(lines, user).compareTo(least) < 0) {
				throw new Fail(2, "订单金额满" + least.toPlainString() + "元才能下单");
			}
			return Reply.ok(null).put("leastOrderAmount", least.toPlainString());
		});

		// accountId -> the account's default address (isdefault "y") as data; no data when none.
		server.handle("address!findOneAddressIsDefault.action", req -> {
			String userId = user(data, req.require("accountId")).get("id").getAsString();
			for (JsonElement element : data.list("addresses")) {
				JsonObject address = element.getAsJsonObject();
				if (userId.equals(ShopData.string(address, "userId")) && "y".equals(ShopData.string(address, "isdefault"))) {
					return Reply.ok(address);
				}
			}
			return Reply.ok(null).message("没有默认收货地址");
		});

		// The order from the account's whole cart, which is emptied: unpaid (paystatus "n"),
		// status 0, its amount computed from prices and counts; "orderId" and "orderNo" beside data.
		server.handle("appOrder!addOrder.action", req -> {
			JsonObject user = user(data, req.require("e.accountId"));
			String userId = user.get("id").getAsString();
			JsonArray lines = cartLines(data, user);
			if (lines.size() == 0) {
				throw new Fail(1, "购物车是空的");
			}
			JsonObject address = data.find("addresses", req.require("address.id"));
			if (address == null || !userId.equals(ShopData.string(address, "userId"))) {
				throw new Fail(1, "收货地址不存在");
			}
			String payType = req.require("e.payType");
			if (!Arrays.asList("0", "1", "2").contains(payType)) {
				throw new Fail(1, "支付方式无效");
			}
			boolean vip = "1".equals(ShopData.string(user, "isVip"));
			JsonArray detail = new JsonArray();
			int quantity = 0;
			for (JsonElement element : lines) {
				JsonObject line = element.getAsJsonObject();
				String price = ShopData.string(line, vip ? "vipPrice" : "price");
				int count = line.get("total0").getAsInt();
				JsonObject product = new JsonObject();
				product.addProperty("catalogID", ShopData.string(line, "catalogID"));
				product.addProperty("productID", ShopData.string(line, "id"));
				product.addProperty("productName", ShopData.string(line, "name"));
				product.addProperty("price", price);
				product.addProperty("unit", ShopData.string(line, "unit"));
				product.addProperty("number", String.valueOf(count));
				product.addProperty("total0", money(new BigDecimal(price).multiply(BigDecimal.valueOf(count))));
				product.addProperty("picture", ShopData.string(line, "picture"));
				product.addProperty("specInfo", ShopData.string(line, "standard"));
				detail.add(product);
				quantity += count;
			}
			JsonObject ship = new JsonObject();
			ship.addProperty("shipname", ShopData.string(address, "name"));
			ship.addProperty("customerName", ShopData.string(address, "customerName"));
			ship.addProperty("province", ShopData.string(address, "province"));
			ship.addProperty("city", ShopData.string(address, "city"));
			ship.addProperty("area", ShopData.string(address, "area"));
			ship.addProperty("phone", ShopData.string(address, "mobile"));
			ship.addProperty("tel", ShopData.string(address, "phone"));
			ship.addProperty("shipaddress", ShopData.string(address, "address"));
			ship.addProperty("distributionDate", req.require("orderShip.distributionDate"));
			ship.addProperty("distributionTime", req.require("orderShip.distributionTime"));

			Date now = new Date();
			JsonObject order = new JsonObject();
			order.addProperty("userId", userId);
			order.addProperty("shopId", req.param("e.shopId"));
			order.addProperty("amount", money(total(lines, user)));
			order.addProperty("quantity", String.valueOf(quantity));
			order.addProperty("fee", ShopData.string(data.object("orderRule"), "fee"));
			order.addProperty("status", "0");
			order.addProperty("paystatus", "n");
			order.addProperty("payType", payType);
			order.addProperty("isRefund", "0");
			order.addProperty("isInvoice", req.param("e.isInvoice"));
			order.addProperty("invoiceType", req.param("e.invoiceType"));
			order.addProperty("invoiceContent", req.param("e.invoiceContent"));
			order.addProperty("invoiceHeader", req.param("e.invoiceHeader"));
			order.addProperty("comment", req.param("e.comment") == null ? "" : req.param("e.comment"));
			order.addProperty("distributionDate", ship.get("distributionDate").getAsString());
			order.addProperty("distributionTime", ship.get("distributionTime").getAsString());
			order.addProperty("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			order.add("orderdetail", detail);
			order.add("ordership", ship);
			String id = data.add("orders", order);
			String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Integer.parseInt(id));
			order.addProperty("orderNo", orderNo);

			for (Iterator<JsonElement> it = data.list("carts").iterator(); it.hasNext();) {
				if (userId.equals(ShopData.string(it.next().getAsJsonObject(), "userId"))) {
					it.remove();
				}
			}
			return Reply.ok(order).put("orderId", id).put("orderNo", orderNo).message("订单提交成功");
		});

		// orderNo -> WeChat's pay parameters for the unpaid order (WeixinPay builds its PayReq).
		server.handle("appOrder!doWeinXinRequest.action", req -> {
			JsonObject order = data.find("orders", "orderNo", req.require("orderNo"));
			if (order == null) {
				throw new Fail(1, "订单不存在");
			}
			if ("y".equals(ShopData.string(order, "paystatus"))) {
				throw new Fail(2, "订单已支付");
			}
			JsonObject pay = new JsonObject();
			pay.addProperty("appid", "YOUR_WEIXIN_APP_ID");
			pay.addProperty("partnerid", "shop" + ShopData.string(order, "shopId"));
			pay.addProperty("prepayid", "wx" + ShopData.string(order, "orderNo"));
			pay.addProperty("noncestr", md5(ShopData.string(order, "orderNo") + System.nanoTime()).substring(0, 16));
			pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			pay.addProperty("package", "Sign=WXPay");
			// The sign here is an MD5 of this object's JSON text. WeChat Pay instead expects an
			// uppercase MD5 over the parameters sorted by name as key=value pairs joined by "&",
			// with the merchant key appended. The prepayid is also made up from the order number
			// rather than issued by WeChat. So WeChat would reject a PayReq built from these
			// values.
			pay.addProperty("sign", md5(pay.toString()).toUpperCase());
			return Reply.ok(pay);
		});
	}

	private static JsonObject user(ShopData data, String id) {
		JsonObject user = data.find("users", id);
		if (user == null) {
			throw new Fail(1, "用户不存在");
		}
		return user;
	}

	/** The user's cart lines, each its product's record with id = product id and total0 = count. */
	private static JsonArray cartLines(ShopData data, JsonObject user) {
		String userId = user.get("id").getAsString();
		JsonArray lines = new JsonArray();
		for (JsonElement element : data.list("carts")) {
			JsonObject cart = element.getAsJsonObject();
			JsonObject product = data.find("products", ShopData.string(cart, "productId"));
			if (!userId.equals(ShopData.string(cart, "userId")) || product == null) {
				continue;
			}
			JsonObject line = product.deepCopy();
			line.addProperty("total0", ShopData.string(cart, "count"));
			line.addProperty("shopId", ShopData.string(user, "shopId"));
			JsonObject shop = data.find("shops", ShopData.string(user, "shopId"));
			line.addProperty("shopName", ShopData.string(shop, "shopName"));
			lines.add(line);
		}
		return lines;
	}

	/** Sum of price (vipPrice for a VIP) x count over the lines. */
	private static BigDecimal total(JsonArray lines, JsonObject user) {
		boolean vip = "1".equals(ShopData.string(user, "isVip"));
		BigDecimal total = BigDecimal.ZERO;
		for (JsonElement element : lines) {
			JsonObject line = element.getAsJsonObject();
			total = total.add(new BigDecimal(ShopData.string(line, vip ? "vipPrice" : "price"))
					.multiply(new BigDecimal(ShopData.string(line, "total0"))));
		}
		return total;
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}

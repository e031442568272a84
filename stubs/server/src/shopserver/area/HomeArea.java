package shopserver.area;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.Req;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The main screen's tabs: the home page's subjects (HomeFragment), the first-level catalogues
 * (CategoryFragment), the hot keywords (FindFragment) and the head image upload (MineFragment).
 * Subjects belong to every shop (shopId "0") or to one shop.
 */
public class HomeArea implements ShopServer.Area {

	/** Type-7 subjects on one page of the home list. */
	static final int PAGE_SIZE = 10;
	/** Hot keywords answered: the best sellers. */
	static final int HOT_COUNT = 8;

	@Override
	public void register(ShopServer server) {
		final ShopData data = server.data();

		// e.shopId -> data {type1: [...], ..., type6: [...]}, each list in order1 order.
		server.handle("subject!showSubjects.action", req -> {
			JsonObject answer = new JsonObject();
			for (int type = 1; type <= 6; type++) {
				answer.add("type" + type, subjects(data, req.param("e.shopId"), String.valueOf(type)));
			}
			return Reply.ok(answer);
		});

		// e.shopId -> data {immediateBeginTime, immediateEndTime} in ms: now, and the end of the
		// shop's limit-time sale (the type-2 subject's daily endTime; tomorrow's once it is past).
		server.handle("subject!showBasticTimeByType2.action", req -> {
			JsonArray sale = subjects(data, req.param("e.shopId"), "2");
			String endTime = sale.size() == 0 ? null : ShopData.string(sale.get(0).getAsJsonObject(), "endTime");
			if (endTime == null) {
				throw new Fail(1, "没有限时抢购");
			}
			ZoneId zone = ZoneId.systemDefault();
			LocalDateTime now = LocalDateTime.now(zone);
			LocalDateTime end = LocalDate.now(zone).atTime(LocalTime.parse(endTime));
			if (!end.isAfter(now)) {
				end = end.plusDays(1);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("immediateBeginTime", String.valueOf(now.atZone(zone).toInstant().toEpochMilli()));
			answer.addProperty("immediateEndTime", String.valueOf(end.atZone(zone).toInstant().toEpochMilli()));
			return Reply.ok(answer);
		});

		// e.shopId, e.offset (page from 1) -> data {list: [type-7 subjects of that page], total}.
		server.handle("subject!showSubjectByType7.action", req -> {
			JsonArray all = subjects(data, req.param("e.shopId"), "7");
			int page = Math.max(1, req.intParam("e.offset", 1));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
				list.add(all.get(i));
			}
			JsonObject answer = new JsonObject();
			answer.add("list", list);
			answer.addProperty("total", String.valueOf(all.size()));
			return Reply.ok(answer);
		});

		// -> data: the catalogues with pid "0" in Order1 order, each with threeProductNames, the
		// names of its sub-catalogues.
		server.handle("appCatalog!selectOneCatalogs.action", req -> {
			JsonArray answer = new JsonArray();
			for (JsonObject catalog : sorted(data.list("catalogs"), "0", "pid", "Order1")) {
				StringBuilder names = new StringBuilder();
				for (JsonObject child : sorted(data.list("catalogs"), ShopData.string(catalog, "id"), "pid", "Order1")) {
					names.append(names.length() == 0 ? "" : " ").append(ShopData.string(child, "name"));
				}
				JsonObject one = catalog.deepCopy();
				one.addProperty("threeProductNames", names.toString());
				answer.add(one);
			}
			return Reply.ok(answer);
		});

		// -> data: [{id, productName, productId}], the best-selling products first.
		server.handle("product!hotQueryList.action", req -> {
			List<JsonObject> products = new ArrayList<JsonObject>();
			for (JsonElement element : data.list("products")) {
				products.add(element.getAsJsonObject());
			}
			products.sort(Comparator.comparingInt((JsonObject p) -> number(ShopData.string(p, "sellcount"))).reversed());
			JsonArray answer = new JsonArray();
			for (int i = 0; i < products.size() && i < HOT_COUNT; i++) {
				JsonObject key = new JsonObject();
				key.addProperty("id", ShopData.string(products.get(i), "id"));
				key.addProperty("productName", ShopData.string(products.get(i), "name"));
				key.addProperty("productId", ShopData.string(products.get(i), "id"));
				answer.add(key);
			}
			return Reply.ok(answer);
		});

		// e.id, file headImageFile -> the user with the new picture.
		server.handle("updateUserHeadImg.do", req -> {
			JsonObject user = data.find("users", req.require("e.id"));
			if (user == null) {
				throw new Fail(2, "用户不存在");
			}
			Req.Upload file = req.file("headImageFile");
			if (file == null || file.bytes.length == 0) {
				throw new Fail(1, "缺少头像图片");
			}
			user.addProperty("picture", server.saveUpload(file));
			JsonObject answer = user.deepCopy();
			answer.remove("password");
			return Reply.ok(answer).message("头像更新成功");
		});
	}

	/** The subjects of type for every shop or for shopId, in order1 order. */
	private static JsonArray subjects(ShopData data, String shopId, String type) {
		JsonArray answer = new JsonArray();
		for (JsonObject subject : sorted(data.list("subjects"), type, "type", "order1")) {
			String owner = ShopData.string(subject, "shopId");
			if (owner == null || "0".equals(owner) || owner.equals(shopId)) {
				answer.add(subject);
			}
		}
		return answer;
	}

	/** The records whose field equals value, sorted by the number in orderField. */
	private static List<JsonObject> sorted(JsonArray list, String value, String field, String orderField) {
		List<JsonObject> answer = new ArrayList<JsonObject>();
		for (JsonElement element : list) {
			if (value.equals(ShopData.string(element.getAsJsonObject(), field))) {
				answer.add(element.getAsJsonObject());
			}
		}
		answer.sort(Comparator.comparingInt(r -> number(ShopData.string(r, orderField))));
		return answer;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

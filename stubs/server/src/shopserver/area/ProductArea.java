package shopserver.area;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The catalogue's paths: second-level catalogues, products of a catalogue, the keyword search,
 * the recommended lists, a product's page, its picture page and its recommendations, favourites, the comments of a
 * product, the products of a subject, and adding to the cart with the cart's count and total.
 * <p>
 * Lists come in pages: e.offset is the page number (from 1), e.pageSize its size (15 unless
 * sent); the answer is data {"list":[...],"total":n}. Sorting (e.orderBy): 0 by catalogue order,
 * 5 by price (e.isDesc "1": highest first), 6 by sales (sellcount, highest first).
 * Cart lines are "carts" {id, userId, productId, count, checked}; favourites "favorites" {id,
 * userId, productId}; comments "comments" {id, userId, productId, orderId, content, commentLevel
 * (or score), createTime}.
 */
public class ProductArea implements ShopServer.Area {

	static final int PAGE_SIZE = 15;

	@Override
	public void register(ShopServer server) {
		final ShopData data = server.data();

		// e.id: a first-level catalogue -> its children in their order.
		server.handle("appCatalog!selectTwoCatalogs.action", req -> {
			String pid = req.require("e.id");
			List<JsonObject> children = select(data.list("catalogs"), c -> pid.equals(ShopData.string(c, "pid")));
			children.sort(Comparator.comparingInt(c -> number(c, "Order1")));
			return Reply.ok(array(children));
		});

		server.handle("product!selectProductsByCatalogId.action", req -> {
			String catalog = req.require("e.catalogID");
			List<JsonObject> list = select(data.list("products"), p -> catalog.equals(ShopData.string(p, "catalogID")));
			return Reply.ok(page(sort(list, req.intParam("e.orderBy", 0), req.param("e.isDesc")),
					req.intParam("e.offset", 1), req.intParam("e.pageSize", PAGE_SIZE)));
		});

		// key: words found in a product's name or introduction.
		server.handle("product!searchProducts.action", req -> {
			String key = req.param("key") == null ? "" : req.param("key").trim();
			List<JsonObject> list = select(data.list("products"), p -> contains(p, "name", key) || contains(p, "introduce", key));
			return Reply.ok(page(list, req.intParam("e.offset", 1), req.intParam("e.pageSize", PAGE_SIZE)));
		});

		// type 1 (精品推荐) or 2 (本地推荐): the products whose "recommend" names that type.
		server.handle("product!recommedQualityProducts", req -> {
			String type = req.require("type");
			List<JsonObject> list = select(data.list("products"), p -> ShopData.string(p, "recommend") != null
					&& java.util.Arrays.asList(ShopData.string(p, "recommend").split(",")).contains(type));
			return Reply.ok(page(sort(list, req.intParam("e.orderBy", 0), req.param("e.isDesc")),
					req.intParam("e.offset", 1), req.intParam("e.pageSize", PAGE_SIZE)));
		});

		// e.id, userId (when logged in) -> the product with its pictures ("images", comma
		// separated) and isCollect "1" when it is among the user's favourites.
		server.handle("product!showProductInfo.action", req -> {
			JsonObject product = product(data, req.require("e.id")).deepCopy();
			if (!product.has("images")) {
				product.addProperty("images", ShopData.string(product, "picture"));
			}
			product.addProperty("isCollect", favorite(data, req.param("userId"), ShopData.string(product, "id")) != null ? "1" : "0");
			return Reply.ok(product);
		});

		// img: the product's detail picture -> the 图文详情 page that shows it, as HTML.
		server.handle("product!productDetail.action", req -> Reply.raw("text/html; charset=UTF-8",
				"<html><head><meta charset=\"UTF-8\"><title>图文详情</title></head><body><img src=\""
						+ MineArea.html(req.require("img")) + "\" style=\"width:100%\"></body></html>"));

		// e.catalogID -> the best sellers of that catalogue, at most 10.
		server.handle("product!recommendProduct.action", req -> {
			String catalog = req.require("e.catalogID");
			List<JsonObject> list = sort(select(data.list("products"), p -> catalog.equals(ShopData.string(p, "catalogID"))), 6, null);
			return Reply.ok(array(list.subList(0, Math.min(10, list.size()))));
		});

		// e.id, accountId, isRemove (1: take it out of the favourites, else put it in).
		server.handle("product!addProductToMyFavorite.action", req -> {
			String userId = user(data, req.require("accountId"));
			if (req.intParam("isRemove", 0) == 1) {
				// The collection screen removes its checked products at once: "101,103".
				for (String id : req.require("e.id").split(",")) {
					JsonObject favorite = favorite(data, userId, ShopData.string(product(data, id.trim()), "id"));
					if (favorite != null) {
						data.list("favorites").remove(favorite);
					}
				}
				return Reply.ok(null).message("已取消收藏");
			}
			String productId = ShopData.string(product(data, req.require("e.id")), "id");
			JsonObject favorite = favorite(data, userId, productId);
			if (favorite == null) {
				favorite = new JsonObject();
				favorite.addProperty("userId", userId);
				favorite.addProperty("productId", productId);
				data.add("favorites", favorite);
			}
			return Reply.ok(null).message("收藏成功");
		});

		// e.productId -> a page of its comments (newest first) with the nickname of each writer;
		// beside data: total, totalLevel (the rounded mean level) and goodRate (share of levels 4
		// and 5).
		server.handle("userComment!userCommentList.action", req -> {
			String productId = req.require("e.productId");
			List<JsonObject> comments = new ArrayList<JsonObject>();
			int sum = 0;
			int good = 0;
			for (JsonObject c : select(data.list("comments"), c -> productId.equals(ShopData.string(c, "productId")))) {
				JsonObject row = c.deepCopy();
				int level = c.has("commentLevel") ? number(c, "commentLevel") : number(c, "score");
				row.addProperty("commentLevel", String.valueOf(level));
				if (!row.has("nickname")) {
					row.addProperty("nickname", ShopData.string(data.find("users", ShopData.string(c, "userId")), "nickname"));
				}
				sum += level;
				good += level >= 4 ? 1 : 0;
				comments.add(0, row);
			}
			int total = comments.size();
			return Reply.ok(page(comments, req.intParam("e.offset", 1), req.intParam("e.pageSize", PAGE_SIZE)))
					.put("total", total)
					.put("totalLevel", String.valueOf(total == 0 ? 0 : Math.round((float) sum / total)))
					.put("goodRate", String.valueOf(total == 0 ? 0 : (float) good / total));
		});

		// e.pid: a subject -> a page of its child subjects.
		server.handle("subject!showSubjectsByPid.action", req -> {
			String pid = req.require("e.pid");
			List<JsonObject> list = select(data.list("subjects"), s -> pid.equals(ShopData.string(s, "pid")));
			list.sort(Comparator.comparingInt(s -> number(s, "order1")));
			return Reply.ok(page(list, req.intParam("e.offset", 1), req.intParam("e.pageSize", PAGE_SIZE)));
		});

		// e.userId, e.productId, e.quanity, isAdd (1: add that many, 0: take that many away; a line
		// brought to 0 is removed).
		server.handle("appCart!addToCart.action", req -> {
			String userId = user(data, req.require("e.userId"));
			String productId = ShopData.string(product(data, req.require("e.productId")), "id");
			int quantity = req.intParam("e.quanity", 1);
			if (quantity < 1) {
				throw new Fail(1, "数量无效");
			}
			JsonObject line = null;
			for (JsonObject c : select(data.list("carts"), c -> userId.equals(ShopData.string(c, "userId")))) {
				if (productId.equals(ShopData.string(c, "productId"))) {
					line = c;
				}
			}
			boolean add = req.intParam("isAdd", 1) == 1;
			if (line == null) {
				if (!add) {
					throw new Fail(1, "购物车中没有该商品");
				}
				line = new JsonObject();
				line.addProperty("userId", userId);
				line.addProperty("productId", productId);
				line.addProperty("count", 0);
				line.addProperty("checked", "1");
				data.add("carts", line);
			}
			int count = number(line, "count") + (add ? quantity : -quantity);
			if (count <= 0) {
				data.list("carts").remove(line);
			} else {
				line.addProperty("count", count);
			}
			return Reply.ok(null).message(add ? "已加入购物车" : "");
		});

		// e.userId -> cartGoodCount (the pieces in the cart) beside data {"totalMoney"} (lines not unchecked,
		// lines, at the VIP price for a VIP).
		server.handle("appCart!totalCartMoney.action", req -> {
			JsonObject user = data.find("users", user(data, req.require("e.userId")));
			boolean vip = "1".equals(ShopData.string(user, "isVip"));
			int pieces = 0;
			double money = 0;
			for (JsonObject c : select(data.list("carts"), c -> ShopData.string(user, "id").equals(ShopData.string(c, "userId")))) {
				int count = number(c, "count");
				pieces += count;
				JsonObject product = data.find("products", ShopData.string(c, "productId"));
				if (product != null && !"0".equals(ShopData.string(c, "checked"))) {
					money += count * Double.parseDouble(ShopData.string(product, vip ? "vipPrice" : "price"));
				}
			}
			JsonObject total = new JsonObject();
			total.addProperty("totalMoney", String.format("%.2f", money));
			return Reply.ok(total).put("cartGoodCount", String.valueOf(pieces));
		});
	}

	static JsonObject product(ShopData data, String id) {
		JsonObject product = data.find("products", id);
		if (product == null) {
			throw new Fail(1, "商品不存在");
		}
		return product;
	}

	static String user(ShopData data, String id) {
		if (data.find("users", id) == null) {
			throw new Fail(1, "用户不存在");
		}
		return id;
	}

	static JsonObject favorite(ShopData data, String userId, String productId) {
		for (JsonObject f : select(data.list("favorites"), f -> productId.equals(ShopData.string(f, "productId")))) {
			if (userId != null && userId.equals(ShopData.string(f, "userId"))) {
				return f;
			}
		}
		return null;
	}

	static List<JsonObject> select(JsonArray list, Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : list) {
			if (test.test(element.getAsJsonObject())) {
				found.add(element.getAsJsonObject());
			}
		}
		return found;
	}

	static List<JsonObject> sort(List<JsonObject> list, int orderBy, String isDesc) {
		if (orderBy == 5) {
			Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> Double.parseDouble(ShopData.string(p, "price")));
			list.sort("1".equals(isDesc) ? byPrice.reversed() : byPrice);
		} else if (orderBy == 6) {
			list.sort(Comparator.<JsonObject>comparingInt(p -> number(p, "sellcount")).reversed());
		}
		return list;
	}

	/** Page offset (from 1) of pageSize rows: {"list":[...],"total":all}. */
	static JsonObject page(List<JsonObject> list, int offset, int pageSize) {
		if (offset < 1 || pageSize < 1) {
			throw new Fail(1, "分页参数无效");
		}
		int from = Math.min(list.size(), (offset - 1) * pageSize);
		JsonObject page = new JsonObject();
		page.add("list", array(list.subList(from, Math.min(list.size(), from + pageSize))));
		page.addProperty("total", list.size());
		return page;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(o);
		}
		return array;
	}

	static boolean contains(JsonObject record, String field, String key) {
		String value = ShopData.string(record, field);
		return !key.isEmpty() && value != null && value.contains(key);
	}

	static int number(JsonObject record, String field) {
		String value = ShopData.string(record, field);
		return value == null || value.isEmpty() ? 0 : (int) Double.parseDouble(value);
	}
}

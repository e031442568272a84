package shopserver.area;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.Req;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The "mine" screens: my favourites (records "favorites" {id, userId, productId}; adding and
 * removing is product!addProductToMyFavorite in ProductArea), the VIP application with its picture
 * ("vipApplications"), the feedback ("feedbacks"), the questions, the about text, the help texts
 * ("helps": {id, type, title, content}) and the help pages jsp/helps/&lt;id&gt;.jsp that the
 * settings screen opens (the about page is the "about" record's id).
 */
public class MineArea implements ShopServer.Area {

	static final int PAGE_SIZE = 10;

	@Override
	public void register(ShopServer server) {
		final ShopData data = server.data();

		// e.accountId, e.offset (page from 1), e.pageSize -> {list: the products, newest
		// favourite first, total}.
		server.handle("product!showMyFavorites.action", req -> {
			String userId = user(data, req.require("e.accountId"));
			List<JsonObject> products = new ArrayList<JsonObject>();
			for (JsonElement element : data.list("favorites")) {
				JsonObject favorite = element.getAsJsonObject();
				JsonObject product = data.find("products", ShopData.string(favorite, "productId"));
				if (userId.equals(ShopData.string(favorite, "userId")) && product != null) {
					products.add(0, product);
				}
			}
			return Reply.ok(page(products, req.intParam("e.offset", 1), req.intParam("e.pageSize", 15)));
		});

		// Multipart: e.id (the user), e.shopId, e.sex, e.nickname, e.tel, e.shopName, e.email,
		// e.address and the file "image" (optional) -> one pending application per user; a new
		// one replaces a pending one.
		server.handle("account!submitVip.action", req -> {
			String userId = user(data, req.require("e.id"));
			if ("1".equals(ShopData.string(data.find("users", userId), "isVip"))) {
				throw new Fail(2, "您已经是VIP会员");
			}
			JsonObject application = data.find("vipApplications", "userId", userId);
			if (application == null) {
				application = new JsonObject();
				application.addProperty("userId", userId);
				data.add("vipApplications", application);
			}
			application.addProperty("nickname", req.require("e.nickname"));
			application.addProperty("tel", req.require("e.tel"));
			application.addProperty("address", req.require("e.address"));
			for (String field : new String[] { "shopId", "sex", "shopName", "email" }) {
				application.addProperty(field, req.param("e." + field) == null ? "" : req.param("e." + field));
			}
			Req.Upload image = req.file("image");
			application.addProperty("image", image == null ? "" : server.saveUpload(image));
			application.addProperty("status", "0");
			application.addProperty("createTime", now());
			return Reply.ok(null).message("申请已提交，请等待审核");
		});

		// e.offset (page from 1); flag 1 -> {list, total}, otherwise the page's questions as data.
		server.handle("question!showQuestionList.action", req -> {
			List<JsonObject> questions = new ArrayList<JsonObject>();
			for (JsonElement element : data.list("questions")) {
				questions.add(element.getAsJsonObject());
			}
			JsonObject page = page(questions, req.intParam("e.offset", 1), PAGE_SIZE);
			return Reply.ok("1".equals(req.param("flag")) ? page : page.get("list"));
		});

		// type -> the help text of that type as {title, content}.
		server.handle("question!selectQuestionByDistribution.action", req -> {
			JsonObject help = data.find("helps", "type", req.require("type"));
			if (help == null) {
				throw new Fail(1, "没有这个说明");
			}
			return Reply.ok(help);
		});

		server.handle("about!about.action", req -> Reply.ok(data.object("about")));

		// e.accountId, account, e.shopId, e.tel, e.content -> a feedback record of the user.
		server.handle("feedBack!addFeedBack.action", req -> {
			String userId = user(data, req.require("e.accountId"));
			JsonObject feedback = new JsonObject();
			feedback.addProperty("userId", userId);
			feedback.addProperty("account", req.param("account"));
			feedback.addProperty("shopId", req.param("e.shopId"));
			feedback.addProperty("tel", req.param("e.tel"));
			feedback.addProperty("content", req.require("e.content"));
			feedback.addProperty("createTime", now());
			data.add("feedbacks", feedback);
			return Reply.ok(null).message("提交成功");
		});

		// The help pages, as HTML.
		List<JsonObject> pages = new ArrayList<JsonObject>();
		pages.add(data.object("about"));
		for (JsonElement element : data.list("helps")) {
			pages.add(element.getAsJsonObject());
		}
		for (final JsonObject help : pages) {
			server.handle("jsp/helps/" + ShopData.string(help, "id") + ".jsp", req -> Reply.raw("text/html; charset=UTF-8",
					"<html><head><meta charset=\"UTF-8\"><title>" + html(ShopData.string(help, "title"))
							+ "</title></head><body><h3>" + html(ShopData.string(help, "title")) + "</h3><p>"
							+ html(ShopData.string(help, "content")) + "</p></body></html>"));
		}
	}

	static String user(ShopData data, String id) {
		if (data.find("users", id) == null) {
			throw new Fail(1, "用户不存在");
		}
		return id;
	}

	static JsonObject page(List<JsonObject> list, int offset, int pageSize) {
		if (offset < 1 || pageSize < 1) {
			throw new Fail(1, "分页参数无效");
		}
		int from = Math.min(list.size(), (offset - 1) * pageSize);
		JsonArray array = new JsonArray();
		for (JsonObject record : list.subList(from, Math.min(list.size(), from + pageSize))) {
			array.add(record);
		}
		JsonObject page = new JsonObject();
		page.add("list", array);
		page.addProperty("total", list.size());
		return page;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

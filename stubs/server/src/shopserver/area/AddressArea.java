package shopserver.area;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.Req;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The address book (AddressManageActivity, AddAddressActivity), the open areas and their shops
 * (CityListActivity2, AreaSelectActivity, StoreListActivity, OpenCityListActivity) and the
 * user's choice of shop.
 * <p>
 * "addresses" records: {id, userId, account, name, phone, mobile, customerName, province, city,
 * area, zip, pcadetail, address, isdefault}; isdefault is "y" or "n", and every user who has
 * addresses has exactly one "y". "areas" records are the open districts (HotCity's fields);
 * "shops" are StoreBean's fields, areaId2 the city and areaId3 the district.
 */
public class AddressArea implements ShopServer.Area {

	/** Shops per page of address!showShops (e.offset is the page, from 1). */
	static final int SHOP_PAGE = 10;

	private ShopData data;

	@Override
	public void register(ShopServer server) {
		data = server.data();

		// accountId -> data: the user's addresses, oldest first.
		server.handle("address!showAllAddress.action", req -> Reply.ok(addresses(user(req))));

		// accountId, e.id, e.isdefault: "y" makes that address the only default; "n" passes the
		// default to the user's first other address, if there is one.
		server.handle("address!updateAddressIsDefault.action", req -> {
			String userId = user(req);
			JsonObject address = own(userId, req.require("e.id"));
			if ("n".equals(req.param("e.isdefault"))) {
				for (JsonElement other : addresses(userId)) {
					if (other != address && "y".equals(ShopData.string(address, "isdefault"))) {
						keepOneDefault(userId, ShopData.string(other.getAsJsonObject(), "id"));
						break;
					}
				}
			} else {
				keepOneDefault(userId, ShopData.string(address, "id"));
			}
			return Reply.ok(null).message("设置成功");
		});

		// accountId, e.name, e.phone, e.address, e.province, e.city, e.area, e.pcadetail,
		// e.customerName, e.isdefault; with e.id the address is changed, else added. The user's
		// first address becomes the default whatever e.isdefault says.
		server.handle("address!addAddress.action", req -> {
			String userId = user(req);
			JsonObject address;
			if (req.param("e.id") != null && !req.param("e.id").isEmpty()) {
				address = own(userId, req.require("e.id"));
			} else {
				address = new JsonObject();
				address.addProperty("userId", userId);
				address.addProperty("isdefault", "n");
				data.add("addresses", address);
			}
			address.addProperty("account", ShopData.string(data.find("users", userId), "account"));
			address.addProperty("name", req.require("e.name"));
			address.addProperty("phone", req.require("e.phone"));
			address.addProperty("mobile", req.require("e.phone"));
			address.addProperty("address", req.require("e.address"));
			for (String field : new String[] { "province", "city", "area", "pcadetail", "customerName" }) {
				address.addProperty(field, req.param("e." + field) == null ? "" : req.param("e." + field));
			}
			JsonObject area = data.find("areas", "areaId", req.param("e.area"));
			address.addProperty("zip", area == null ? "" : ShopData.string(area, "zip"));
			if ("y".equals(req.param("e.isdefault"))) {
				keepOneDefault(userId, ShopData.string(address, "id"));
			} else {
				if ("y".equals(ShopData.string(address, "isdefault"))) {
					address.addProperty("isdefault", "n");
				}
				keepOneDefault(userId, null);
			}
			return Reply.ok(address).message("保存成功");
		});

		// accountId, ids (comma-separated) -> removes those of the user's addresses.
		server.handle("address!deleteAddress.action", req -> {
			String userId = user(req);
			Set<String> ids = new HashSet<String>(Arrays.asList(req.require("ids").split(",")));
			int removed = 0;
			JsonArray list = data.list("addresses");
			for (int i = list.size() - 1; i >= 0; i--) {
				JsonObject address = list.get(i).getAsJsonObject();
				if (userId.equals(ShopData.string(address, "userId")) && ids.contains(ShopData.string(address, "id"))) {
					list.remove(i);
					removed++;
				}
			}
			if (removed == 0) {
				throw new Fail(2, "地址不存在");
			}
			keepOneDefault(userId, null);
			return Reply.ok(null).message("删除成功");
		});

		// areas.cityId -> data: the open districts of that city; without it, one record per
		// open city (the first of its districts).
		server.handle("address!showOpenAreas.action", req -> {
			String cityId = req.param("areas.cityId");
			return Reply.ok(cityId == null || cityId.isEmpty() ? openCities() : areasOf(cityId));
		});

		// OpenCityListActivity reads the open cities from this path, under "list".
		server.handle("addDiaryCollect.do", req -> Reply.ok(null).put("list", openCities()));

		// areas.areaId (a district, or a city), e.offset (page from 1) -> data: {list, total}: the
		// open shops there.
		server.handle("address!showShops.action", req -> {
			String areaId = req.require("areas.areaId");
			int page = Math.max(1, req.intParam("e.offset", 1));
			JsonArray shops = new JsonArray();
			for (JsonElement element : data.list("shops")) {
				JsonObject shop = element.getAsJsonObject();
				if ("1".equals(ShopData.string(shop, "shopStatus")) && (areaId.equals(ShopData.string(shop, "areaId3"))
						|| areaId.equals(ShopData.string(shop, "areaId2")))) {
					shops.add(shop);
				}
			}
			JsonArray pageList = new JsonArray();
			for (int i = (page - 1) * SHOP_PAGE; i < shops.size() && i < page * SHOP_PAGE; i++) {
				pageList.add(shops.get(i));
			}
			JsonObject answer = new JsonObject();
			answer.add("list", pageList);
			answer.addProperty("total", shops.size());
			return Reply.ok(answer);
		});

		// e.id (the user), e.shopId -> data: the user, whose shopId and cityId (the shop's city)
		// are now the chosen shop's.
		server.handle("account!updateAccountShopId.action", req -> {
			JsonObject user = data.find("users", req.require("e.id"));
			if (user == null) {
				throw new Fail(2, "用户不存在");
			}
			JsonObject shop = data.find("shops", req.require("e.shopId"));
			if (shop == null || !"1".equals(ShopData.string(shop, "shopStatus"))) {
				throw new Fail(3, "门店不存在或未营业");
			}
			user.addProperty("shopId", ShopData.string(shop, "id"));
			user.addProperty("cityId", ShopData.string(shop, "areaId2"));
			JsonObject answer = user.deepCopy();
			answer.remove("password");
			return Reply.ok(answer).message("修改成功");
		});
	}

	/** The id of the request's user (accountId), who must exist. */
	private String user(Req req) {
		String userId = req.require("accountId");
		if (data.find("users", userId) == null) {
			throw new Fail(2, "用户不存在");
		}
		return userId;
	}

	private JsonArray addresses(String userId) {
		JsonArray list = new JsonArray();
		for (JsonElement element : data.list("addresses")) {
			if (userId.equals(ShopData.string(element.getAsJsonObject(), "userId"))) {
				list.add(element);
			}
		}
		return list;
	}

	/** The user's address with that id. */
	private JsonObject own(String userId, String id) {
		JsonObject address = data.find("addresses", id);
		if (address == null || !userId.equals(ShopData.string(address, "userId"))) {
			throw new Fail(2, "地址不存在");
		}
		return address;
	}

	/**
	 * Leaves exactly one default among the user's addresses: defaultId when given, else the
	 * current default, else the first address.
	 */
	private void keepOneDefault(String userId, String defaultId) {
		JsonArray list = addresses(userId);
		if (list.size() == 0) {
			return;
		}
		if (defaultId == null) {
			defaultId = ShopData.string(list.get(0).getAsJsonObject(), "id");
			for (JsonElement element : list) {
				if ("y".equals(ShopData.string(element.getAsJsonObject(), "isdefault"))) {
					defaultId = ShopData.string(element.getAsJsonObject(), "id");
					break;
				}
			}
		}
		for (JsonElement element : list) {
			JsonObject address = element.getAsJsonObject();
			address.addProperty("isdefault", defaultId.equals(ShopData.string(address, "id")) ? "y" : "n");
		}
	}

	private JsonArray areasOf(String cityId) {
		JsonArray list = new JsonArray();
		for (JsonElement element : data.list("areas")) {
			if (cityId.equals(ShopData.string(element.getAsJsonObject(), "cityId"))) {
				list.add(element);
			}
		}
		return list;
	}

	private JsonArray openCities() {
		JsonArray list = new JsonArray();
		Set<String> seen = new HashSet<String>();
		for (JsonElement element : data.list("areas")) {
			if (seen.add(ShopData.string(element.getAsJsonObject(), "cityId"))) {
				list.add(element);
			}
		}
		return list;
	}
}

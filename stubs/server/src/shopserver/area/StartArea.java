package shopserver.area;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import shopserver.Fail;
import shopserver.Reply;
import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The paths the app calls as it starts: the app version check (BaseActivity.checkAppUpdate), the
 * device report (MainActivity.saveClientInfo) and the nearest shop (MainActivity.getNearShop).
 */
public class StartArea implements ShopServer.Area {

	@Override
	public void register(ShopServer server) {
		final ShopData data = server.data();

		// systype, apkversion -> "updateversion": {title, memo, updateurl, versionCode}; the
		// updateurl is empty when the sent version is already the current one or newer.
		server.handle("updateversion.do", req -> {
			String systype = req.require("systype");
			JsonObject version = data.object("version").deepCopy();
			if (!systype.equals(ShopData.string(version, "systype"))) {
				throw new Fail(1, "没有 " + systype + " 版本");
			}
			int current = Integer.parseInt(ShopData.string(version, "versionCode"));
			if (req.intParam("apkversion", 0) >= current) {
				version.addProperty("updateurl", "");
			}
			version.remove("size");
			return Reply.ok(null).put("updateversion", version);
		});

		// The device's details; one record per device (imei + imsi), counting its reports.
		server.handle("saveClientInfo.do", req -> {
			req.require("systype");
			String imei = req.param("imei") == null ? "" : req.param("imei");
			String imsi = req.param("imsi") == null ? "" : req.param("imsi");
			JsonObject client = null;
			for (JsonElement element : data.list("clients")) {
				JsonObject c = element.getAsJsonObject();
				if (imei.equals(ShopData.string(c, "imei")) && imsi.equals(ShopData.string(c, "imsi"))) {
					client = c;
				}
			}
			if (client == null) {
				client = new JsonObject();
				client.addProperty("visits", 0);
				data.add("clients", client);
			}
			for (Map.Entry<String, String> param : req.params.entrySet()) {
				client.addProperty(param.getKey(), param.getValue());
			}
			client.addProperty("imei", imei);
			client.addProperty("imsi", imsi);
			client.addProperty("visits", client.get("visits").getAsInt() + 1);
			JsonObject answer = new JsonObject();
			answer.add("id", client.get("id"));
			answer.add("visits", client.get("visits"));
			return Reply.ok(answer).message("保存成功");
		});

		// latitude, longitude -> the nearest open shop (shopStatus "1") as data, with its
		// "shopId" and "cityId" (the shop's areaId2) beside it.
		server.handle("address!getLatelyShop.action", req -> {
			double lat = req.doubleParam("latitude");
			double lng = req.doubleParam("longitude");
			if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
				throw new Fail(1, "位置无效");
			}
			JsonObject nearest = null;
			double best = Double.MAX_VALUE;
			for (JsonElement element : data.list("shops")) {
				JsonObject shop = element.getAsJsonObject();
				if (!"1".equals(ShopData.string(shop, "shopStatus"))) {
					continue;
				}
				double d = distanceKm(lat, lng, Double.parseDouble(ShopData.string(shop, "latitude")),
						Double.parseDouble(ShopData.string(shop, "longitude")));
				if (d < best) {
					best = d;
					nearest = shop;
				}
			}
			if (nearest == null) {
				throw new Fail(2, "附近没有营业的门店");
			}
			return Reply.ok(nearest).put("shopId", ShopData.string(nearest, "id"))
					.put("cityId", ShopData.string(nearest, "areaId2"));
		});
	}

	/** Great-circle distance in km. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

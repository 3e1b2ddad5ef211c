/*
 * Stand-in for Baidu's map web services (under CL.BAIDU, i.e. this server's /map/): the LBS cloud
 * nearby search over the shop table (geosearch/v3/nearby), place suggestions (place/v2/search) and
 * static map images (staticimage/v2: one plain placeholder PNG; the map renderer is not rebuilt).
 * Answers are computed from the shops and places of seed.json and the live shop state.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

class BaiduMap {

	private final Backend backend;
	private final JsonArray places;

	BaiduMap(Backend backend, JsonObject seed) {
		this.backend = backend;
		this.places = seed.getAsJsonArray("places");
	}

	Resp route(Req q) {
		backend.base = q.base;
		if (!q.method.equals("GET")) throw new Fail(405, "不支持的请求方式");
		if (q.path.equals("map/staticimage/v2")) {
			int w = Math.min(1024, Math.max(1, q.num("width", 400))), h = Math.min(1024, Math.max(1, q.num("height", 300)));
			return new Resp(200, "image/png", StubServer.png(w, h, 0xcfe8c8));
		}
		if (q.p("ak") == null || q.p("ak").isEmpty()) throw new Fail(401, "AK参数不存在");
		if (q.path.equals("map/geosearch/v3/nearby")) return StubServer.json(nearby(q));
		if (q.path.equals("map/place/v2/search")) return StubServer.json(places(q));
		throw new Fail(404, "接口不存在");
	}

	private JsonObject nearby(Req q) {
		double[] at = lngLat(q.need("location"));
		int radius = q.num("radius", 1000);
		String text = q.p("q") == null ? "" : q.p("q").trim();
		boolean onlyOpen = false;
		String category = null;
		for (String f : (q.p("filter") == null ? "" : q.p("filter")).split("\\|")) {
			if (f.equals("open:1")) onlyOpen = true;
			if (f.startsWith("category_id:")) category = f.substring("category_id:".length());
		}
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject s : backend.shops.values()) {
			int d = distance(at[0], at[1], s.get("lng").getAsDouble(), s.get("lat").getAsDouble());
			if (d > radius || onlyOpen && !s.get("open").getAsBoolean()) continue;
			if (category != null && !category.equals(Backend.str(s, "category_id")) && !category.equals(parentOf(Backend.str(s, "category_id")))) continue;
			if (!text.isEmpty() && !matches(s, text)) continue;
			JsonObject c = content(s);
			c.addProperty("distance", d);
			hits.add(c);
		}
		Collections.sort(hits, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(a.get("distance").getAsInt(), b.get("distance").getAsInt());
			}
		});
		int size = Math.min(50, Math.max(1, q.num("page_size", 10))), index = Math.max(0, q.num("page_index", 0));
		JsonArray contents = new JsonArray();
		for (int i = index * size; i < Math.min(hits.size(), (index + 1) * size); i++) contents.add(hits.get(i));
		return StubServer.obj("total", hits.size(), "contents", contents);
	}

	private JsonObject content(JsonObject s) {
		String id = Backend.str(s, "id");
		return StubServer.obj("shop_id", id, "name", Backend.str(s, "name"),
				"avatar", backend.avatar("shop-" + id), "orders_count", backend.ordersCount(s), "limit_amount", s.get("limit_amount").getAsFloat(),
				"shipping_method_name", Backend.str(s, "ship_name"), "promotions", backend.promotionsString(s));
	}

	private boolean matches(JsonObject s, String text) {
		if (Backend.str(s, "name").contains(text) || Backend.str(s, "description").contains(text)) return true;
		for (JsonElement t : s.getAsJsonArray("taxons"))
			for (JsonElement p : t.getAsJsonObject().getAsJsonArray("products"))
				if (Backend.str(p, "name").contains(text)) return true;
		return false;
	}

	private String parentOf(String child) {
		for (JsonElement c : backend.categories)
			for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("children"))
				if (Backend.str(ch, "id").equals(child)) return Backend.str(c, "id");
		return null;
	}

	private JsonObject places(Req q) {
		String text = q.p("query") == null ? "" : q.p("query").trim(), region = q.p("region") == null ? "" : q.p("region").trim();
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : places) all.add(place(Backend.str(e, "name"), Backend.str(e, "address"), e.getAsJsonObject()));
		for (JsonObject s : backend.shops.values())
			all.add(place(Backend.str(s, "name"), Backend.str(s, "geo_address") + Backend.str(s, "address"), s));
		JsonArray results = new JsonArray();
		int max = Math.min(20, Math.max(1, q.num("page_size", 10)));
		for (JsonObject p : all) {
			if (text.isEmpty() || results.size() >= max) break;
			String name = Backend.str(p, "name"), address = Backend.str(p, "address");
			if ((name.contains(text) || address.contains(text)) && address.contains(region)) results.add(p);
		}
		return StubServer.obj("results", results);
	}

	private static JsonObject place(String name, String address, JsonObject at) {
		return StubServer.obj("name", name, "location", StubServer.obj("lat", at.get("lat"), "lng", at.get("lng")), "address", address);
	}

	private static double[] lngLat(String s) {
		try {
			String[] a = s.split(",");
			double lng = Double.parseDouble(a[0].trim()), lat = Double.parseDouble(a[1].trim());
			if (Math.abs(lng) > 180 || Math.abs(lat) > 90) throw new NumberFormatException();
			return new double[] { lng, lat };
		} catch (RuntimeException e) {
			throw new Fail(400, "location参数格式错误");
		}
	}

	/** Metres between two lng/lat points (haversine). */
	static int distance(double lng1, double lat1, double lng2, double lat2) {
		double r = 6378137, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
	}
}

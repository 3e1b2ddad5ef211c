/*
 * Stand-in for 舌尖商城's REST back end (the paths after CL.BASEURL): accounts and OAuth tokens, SMS
 * codes (the SMS gateway's stand-in writes them to System.out), shops, dishes, comments, orders and
 * their pricing, coupons, wallet, gift cards, likes, advertisements and the app update check.
 * In-memory state seeded from seed.json; every answer is computed from the state and the request.
 * Callers hold the Backend's lock (StubServer synchronizes on it).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.obj;

class Backend {

	static final String CLIENT_ID = "shejianmall-android", CLIENT_SECRET = "shejianmall-secret";
	static final String ONLINE = "1", CASH = "2", BALANCE = "3";

	static class User {
		String id, login, password, name, gender, avatar, defaultAddress;
		float balance;
		final List<JsonObject> addresses = new ArrayList<JsonObject>();
		final List<UserCoupon> coupons = new ArrayList<UserCoupon>();
		final List<JsonObject> history = new ArrayList<JsonObject>();
		final List<String> likes = new ArrayList<String>(); // shop ids, newest last
	}

	static class UserCoupon {
		String id, activedAt, expiresAt;
		JsonObject coupon;
		boolean expired() {
			try {
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(expiresAt).getTime() < System.currentTimeMillis();
			} catch (java.text.ParseException e) {
				return true;
			}
		}
	}

	static class Token { User user; long createdAt, expiresIn; }

	static class Order {
		String number, state = "cart", paymentState = "waiting", shipmentState = "pending", paymentMethod;
		String completedAt, instructions;
		User user;
		JsonObject shop, shipAddress, comment;
		final JsonArray items = new JsonArray();
		UserCoupon coupon;
		float balanceUsed;
		boolean gift;
	}

	final JsonArray categories;
	final Map<String, JsonObject> shops = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> variants = new HashMap<String, JsonObject>(); // variant id -> product (with shop_id)
	final Map<String, JsonObject> coupons = new HashMap<String, JsonObject>();
	final Map<String, User> users = new LinkedHashMap<String, User>(); // by login
	final Map<String, Token> tokens = new HashMap<String, Token>();
	final Map<String, User> refreshTokens = new HashMap<String, User>();
	final Map<String, String> smsCodes = new HashMap<String, String>(); // type:mobile -> code
	final Map<String, String> lastSms = new HashMap<String, String>(); // mobile -> code
	final Set<String> verifiedSignups = new HashSet<String>();
	final Map<String, User> resetTokens = new HashMap<String, User>();
	final Map<String, JsonObject> giftCards = new HashMap<String, JsonObject>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final JsonArray ads;
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	final SecureRandom random = new SecureRandom();
	int latest, tokenLifetime = 7200, seq = 100;
	boolean require;
	String lastOrderNumber, base;

	Backend(JsonObject seed) {
		categories = seed.getAsJsonArray("categories");
		for (JsonElement e : seed.getAsJsonArray("shops")) {
			JsonObject s = e.getAsJsonObject();
			shops.put(s.get("id").getAsString(), s);
			for (JsonElement t : s.getAsJsonArray("taxons"))
				for (JsonElement p : t.getAsJsonObject().getAsJsonArray("products")) {
					p.getAsJsonObject().addProperty("shop_id", s.get("id").getAsString());
					variants.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject());
				}
		}
		for (JsonElement e : seed.getAsJsonArray("coupons")) coupons.put(str(e, "id"), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = str(o, "id"); u.login = str(o, "login"); u.password = str(o, "password");
			u.name = str(o, "name"); u.gender = str(o, "gender");
			for (JsonElement a : o.getAsJsonArray("addresses")) u.addresses.add(a.getAsJsonObject());
			u.defaultAddress = str(o, "default_address_id");
			for (JsonElement c : o.getAsJsonArray("coupons")) {
				UserCoupon uc = new UserCoupon();
				uc.id = str(c, "id"); uc.coupon = coupons.get(str(c, "coupon")); uc.expiresAt = str(c, "expires_at");
				u.coupons.add(uc);
			}
			users.put(u.login, u);
			credit(u, o.get("balance").getAsFloat(), "开户赠送余额");
		}
		for (JsonElement e : seed.getAsJsonArray("gift_cards")) giftCards.put(str(e, "sequence"), e.getAsJsonObject());
		ads = seed.getAsJsonArray("advertisements");
		latest = seed.get("latest").getAsInt();
	}

	// ---------------------------------------------------------------- routing

	Resp route(Req q) {
		base = q.base;
		String m = q.method, p = q.path;
		String[] s = p.split("/");
		if (s[0].equals("images") && s.length == 2) {
			String name = s[1].replaceAll("!.*", "");
			return new Resp(200, "image/png", StubServer.png(64, 64, 0x404040 | (name.hashCode() & 0xbfbfbf)));
		}
		if (s[0].equals("avatars") && s.length == 2 && avatars.containsKey(s[1])) return new Resp(200, "image/jpeg", avatars.get(s[1]));
		if (p.equals("downloads/shejianmall.apk"))
			return new Resp(200, "application/vnd.android.package-archive", ("舌尖商城 version " + latest + "\n").getBytes(StandardCharsets.UTF_8));
		if (p.equals("latest") && m.equals("GET")) {
			return StubServer.json(obj("latest", latest, "url", base + "downloads/shejianmall.apk", "require", require));
		}
		if (p.equals("oauth/token") && m.equals("POST")) return StubServer.json(oauth(q));
		if (p.equals("sms") && m.equals("POST")) return StubServer.json(sms(q));
		if (p.equals("sms/verify") && m.equals("POST")) return StubServer.json(verify(q));
		if (p.equals("account") && m.equals("POST")) return StubServer.json(register(q));
		if (p.equals("account/password") && m.equals("PUT")) return StubServer.json(resetPassword(q));
		if (p.equals("categories") && m.equals("GET")) return StubServer.json(obj("categories", categories));
		if (s[0].equals("shops") && s.length >= 2 && m.equals("GET")) {
			JsonObject shop = shop(s[1]);
			if (s.length == 2) return StubServer.json(shopJson(shop, optUser(q)));
			if (s.length == 3 && s[2].equals("taxons")) return StubServer.json(taxons(shop));
			if (s.length == 3 && s[2].equals("comments")) return StubServer.json(comments(shop, q));
		}
		if (p.equals("products") && m.equals("GET")) return StubServer.json(products(q));
		if (s[0].equals("advertisement_groups") && s.length == 3 && s[2].equals("advertisements") && m.equals("GET")) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement e : ads) {
				if (!str(e, "group").equals(s[1])) continue;
				list.add(obj("shop_id", str(e, "shop_id"), "picture", avatar(str(e, "picture"))));
			}
			return StubServer.json(page(list, q, "advertisements"));
		}
		if (s[0].equals("merchant") && s.length == 4 && s[1].equals("orders") && m.equals("POST")) {
			if (s[3].equals("ship")) return StubServer.json(orderJson(ship(s[2])));
			if (s[3].equals("pay")) return StubServer.json(orderJson(markPaid(s[2])));
		}
		if (s[0].equals("account") || s[0].equals("orders") || s[0].equals("gift_cards")) return StubServer.json(userCall(q, s, user(q)));
		throw new Fail(404, "接口不存在");
	}

	private Object userCall(Req q, String[] s, User u) {
		String m = q.method, p = q.path;
		if (p.equals("account") && m.equals("GET")) return userJson(u);
		if (p.equals("account") && m.equals("PUT")) return updateUser(u, q);
		if (p.equals("account/addresses") && m.equals("GET")) return addresses(u);
		if (p.equals("account/addresses") && m.equals("POST")) {
			JsonObject a = fillAddress(new JsonObject(), q.params, "" + (++seq));
			u.addresses.add(a);
			if (u.defaultAddress == null) u.defaultAddress = str(a, "id");
			return addressJson(u, a);
		}
		if (s[0].equals("account") && s.length == 3 && s[1].equals("addresses")) {
			JsonObject a = null;
			for (JsonObject x : u.addresses) if (str(x, "id").equals(s[2])) a = x;
			if (a == null) throw new Fail(404, "地址不存在");
			if (m.equals("PUT")) return addressJson(u, fillAddress(a, q.params, s[2]));
			if (m.equals("DELETE")) {
				u.addresses.remove(a);
				if (s[2].equals(u.defaultAddress)) u.defaultAddress = u.addresses.isEmpty() ? null : str(u.addresses.get(0), "id");
				return addresses(u);
			}
		}
		if (p.equals("account/likes")) return likes(u, q);
		if (p.equals("account/coupons") && m.equals("GET")) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (int i = u.coupons.size() - 1; i >= 0; i--) list.add(couponJson(u.coupons.get(i)));
			return page(list, q, "user_coupons");
		}
		if (p.equals("account/balances") && m.equals("GET")) {
			List<JsonElement> list = new ArrayList<JsonElement>(u.history);
			Collections.reverse(list);
			JsonObject o = page(list, q, "balances");
			o.addProperty("total", u.balance);
			return o;
		}
		if (p.equals("gift_cards") && m.equals("POST")) return giftCard(u, q);
		if (p.equals("orders") && m.equals("GET")) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (Order o : orders.values())
				if (o.user == u && !o.gift && !o.state.equals("cart")) list.add(0, orderJson(o));
			return page(list, q, "orders");
		}
		if (p.equals("orders") && m.equals("POST")) return orderJson(createOrder(u, q));
		if (s[0].equals("orders") && s.length >= 2) {
			Order o = orders.get(s[1]);
			if (o == null || o.user != u) throw new Fail(404, "订单不存在");
			String sub = s.length == 3 ? s[2] : "";
			if (sub.isEmpty() && m.equals("GET")) return orderJson(o);
			if (sub.isEmpty() && m.equals("DELETE")) return orderJson(cancel(o));
			if (sub.equals("checkout") && m.equals("PUT")) return orderJson(checkout(o, q));
			if (sub.equals("receive") && m.equals("PUT")) return orderJson(receive(o));
			if (sub.equals("coupons") && m.equals("GET")) {
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (UserCoupon c : u.coupons) if (usable(c, o)) list.add(couponJson(c));
				return page(list, q, "user_coupons");
			}
			if (sub.equals("coupons") && m.equals("POST")) return orderJson(applyCoupon(o, q.need("id")));
			if (sub.equals("coupons") && m.equals("DELETE")) return orderJson(removeCoupon(o));
			if (sub.equals("comment") && m.equals("POST")) return orderJson(comment(o, q));
		}
		throw new Fail(404, "接口不存在");
	}

	// ---------------------------------------------------------------- accounts

	private void client(Req q) {
		if (!CLIENT_ID.equals(q.p("client_id")) || !CLIENT_SECRET.equals(q.p("client_secret"))) throw new Fail(401, "客户端认证失败");
	}

	private JsonObject oauth(Req q) {
		client(q);
		User u;
		if ("password".equals(q.p("grant_type"))) {
			u = users.get(q.need("login"));
			if (u == null || !u.password.equals(q.need("password"))) throw new Fail(401, "手机号或密码错误");
		} else if ("refresh_token".equals(q.p("grant_type"))) {
			u = refreshTokens.remove(q.need("refresh_token"));
			if (u == null) throw new Fail(401, "登录已失效，请重新登录");
		} else throw new Fail(400, "不支持的授权方式");
		Token t = new Token();
		t.user = u;
		t.createdAt = System.currentTimeMillis() / 1000;
		t.expiresIn = tokenLifetime;
		String access = hex(16), refresh = hex(16);
		tokens.put(access, t);
		refreshTokens.put(refresh, u);
		return obj("access_token", access, "expires_in", t.expiresIn, "refresh_token", refresh, "created_at", t.createdAt);
	}

	private User optUser(Req q) {
		Token t = tokens.get(q.p("access_token"));
		return t != null && System.currentTimeMillis() / 1000 < t.createdAt + t.expiresIn ? t.user : null;
	}

	private User user(Req q) {
		String a = q.p("access_token");
		if (a == null || a.isEmpty()) throw new Fail(401, "请先登录");
		if (!tokens.containsKey(a)) throw new Fail(401, "登录信息无效，请重新登录");
		User u = optUser(q);
		if (u == null) throw new Fail(401, "登录已过期，请重新登录");
		return u;
	}

	private JsonObject sms(Req q) {
		client(q);
		String mobile = q.need("mobile"), type = q.need("type");
		if (!mobile.matches("1[3-9]\\d{9}")) throw new Fail(422, "手机号格式不正确");
		if (type.equals("signup") && users.containsKey(mobile)) throw new Fail(422, "该手机号已注册");
		if (type.equals("forgot") && !users.containsKey(mobile)) throw new Fail(422, "该手机号未注册");
		if (!type.equals("signup") && !type.equals("forgot")) throw new Fail(422, "验证码类型错误");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(type + ":" + mobile, code);
		lastSms.put(mobile, code);
		System.out.println("[sms] to " + mobile + " (" + type + "): 您的验证码是 " + code);
		return new JsonObject();
	}

	private JsonObject verify(Req q) {
		client(q);
		String mobile = q.need("mobile"), type = q.need("type"), code = q.need("code");
		if (!code.equals(smsCodes.get(type + ":" + mobile))) throw new Fail(422, "验证码错误");
		smsCodes.remove(type + ":" + mobile);
		JsonObject o = new JsonObject();
		if (type.equals("signup")) verifiedSignups.add(mobile);
		else {
			String t = hex(16);
			resetTokens.put(t, users.get(mobile));
			o.addProperty("reset_password_token", t);
		}
		return o;
	}

	private JsonObject register(Req q) {
		String login = q.need("login"), password = q.need("password");
		if (users.containsKey(login)) throw new Fail(422, "该手机号已注册");
		if (!verifiedSignups.remove(login)) throw new Fail(422, "请先验证手机号");
		if (password.length() < 6) throw new Fail(422, "密码至少6位");
		User u = new User();
		u.id = "" + (++seq); u.login = login; u.password = password; u.name = login; u.gender = "";
		users.put(login, u);
		return userJson(u);
	}

	private JsonObject resetPassword(Req q) {
		User u = resetTokens.get(q.need("reset_password_token"));
		if (u == null) throw new Fail(422, "重置密码凭证无效，请重新验证");
		String pw = q.need("password");
		if (pw.length() < 6) throw new Fail(422, "密码至少6位");
		resetTokens.remove(q.p("reset_password_token"));
		u.password = pw;
		return userJson(u);
	}

	private JsonObject updateUser(User u, Req q) {
		if (q.p("user[name]") != null) {
			if (q.p("user[name]").trim().isEmpty()) throw new Fail(422, "昵称不能为空");
			u.name = q.p("user[name]").trim();
		}
		if (q.p("user[gender]") != null) u.gender = q.p("user[gender]");
		if (q.p("user[password]") != null) {
			if (q.p("user[password]").length() < 6) throw new Fail(422, "密码至少6位");
			u.password = q.p("user[password]");
		}
		if (q.p("user[default_address_id]") != null) {
			String id = q.p("user[default_address_id]");
			boolean found = false;
			for (JsonObject a : u.addresses) found |= str(a, "id").equals(id);
			if (!found) throw new Fail(404, "地址不存在");
			u.defaultAddress = id;
		}
		byte[] img = q.files.get("user[avatar]");
		if (img != null) {
			String name = u.id + "-" + (++seq) + ".jpg";
			avatars.put(name, img);
			u.avatar = "avatars/" + name;
		}
		return userJson(u);
	}

	JsonObject userJson(User u) {
		return obj("id", u.id, "login", u.login, "name", u.name, "gender", u.gender,
				"avatar", obj("url", base + (u.avatar == null ? "images/user-" + u.id + ".png" : u.avatar)),
				"balances_amount", u.balance, "user_coupons_count", u.coupons.size(), "default_address_id", u.defaultAddress);
	}

	// ---------------------------------------------------------------- addresses, likes, wallet

	private JsonObject fillAddress(JsonObject a, Map<String, String> p, String id) {
		a.addProperty("id", id);
		for (String k : new String[] { "name", "phone", "city", "address" }) {
			String v = p.get("address[" + k + "]");
			if (v != null) a.addProperty(k, v);
			else if (!a.has(k)) throw new Fail(422, "请填写完整的地址信息");
		}
		if (str(a, "name").trim().isEmpty() || str(a, "phone").trim().isEmpty() || str(a, "address").trim().isEmpty())
			throw new Fail(422, "请填写完整的地址信息");
		JsonObject geo = a.has("geo") ? a.getAsJsonObject("geo") : new JsonObject();
		String ga = p.get("address[geo_attributes][address]");
		if (ga != null || !geo.has("address")) geo.addProperty("address", ga == null ? "" : ga);
		for (String k : new String[] { "latitude", "longitude" }) {
			String v = p.get("address[geo_attributes][" + k + "]");
			try {
				if (v != null) geo.addProperty(k, Double.parseDouble(v));
			} catch (NumberFormatException e) {
				throw new Fail(422, "坐标格式不正确");
			}
			if (!geo.has(k)) geo.addProperty(k, 0.0);
		}
		a.add("geo", geo);
		return a;
	}

	private JsonObject addressJson(User u, JsonObject a) {
		JsonObject o = a.deepCopy();
		o.addProperty("is_default", str(a, "id").equals(u.defaultAddress));
		return o;
	}

	private JsonObject addresses(User u) {
		JsonArray arr = new JsonArray();
		for (JsonObject a : u.addresses) arr.add(addressJson(u, a));
		return obj("addresses", arr);
	}

	private JsonObject likes(User u, Req q) {
		if (q.method.equals("GET")) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (String id : u.likes) list.add(0, shopJson(shops.get(id), u));
			return page(list, q, "shops");
		}
		if (!"shop".equals(q.need("likeable_type"))) throw new Fail(422, "不支持的关注类型");
		String id = q.need("likeable_id");
		shop(id);
		if (q.method.equals("POST")) {
			if (u.likes.contains(id)) throw new Fail(422, "已经关注过该店铺");
			u.likes.add(id);
		} else if (q.method.equals("DELETE")) {
			if (!u.likes.remove(id)) throw new Fail(404, "还没有关注该店铺");
		} else throw new Fail(404, "接口不存在");
		return obj("likeable_type", "shop", "likeable_id", id, "liked", u.likes.contains(id));
	}

	private void credit(User u, float amount, String log) {
		u.balance = round(u.balance + amount);
		u.history.add(obj("created_at", now(), "amount", round(amount), "log", log));
	}

	private JsonObject giftCard(User u, Req q) {
		JsonObject card = giftCards.get(q.need("sequence"));
		if (card == null || !str(card, "password").equals(q.need("password")) || card.has("used_by"))
			throw new Fail(422, "该卡已过期或已被使用");
		card.addProperty("used_by", u.id);
		float amount = card.get("amount").getAsFloat();
		Order o = newOrder(u, null);
		o.gift = true;
		o.items.add(obj("name", "礼品卡充值", "price", amount, "quantity", 1));
		o.state = "complete";
		o.paymentState = "paid";
		o.paymentMethod = BALANCE;
		o.completedAt = now();
		credit(u, amount, "礼品卡充值 " + q.p("sequence"));
		return orderJson(o);
	}

	// ---------------------------------------------------------------- shops and dishes

	private JsonObject shop(String id) {
		JsonObject s = shops.get(id);
		if (s == null) throw new Fail(404, "店铺不存在");
		return s;
	}

	JsonObject avatar(String name) {
		return obj("url", base + "images/" + name + ".png", "mid", base + "images/" + name + ".png!mid");
	}

	/** Orders sold: the seed's count plus this server's checked-out orders. */
	int ordersCount(JsonObject s) {
		int n = s.get("orders_count").getAsInt();
		for (Order o : orders.values()) if (o.shop == s && !o.state.equals("cart") && !o.state.equals("canceled")) n++;
		return n;
	}

	String promotionsString(JsonObject s) { return StubServer.GSON.toJson(s.get("promotions")); }

	JsonObject shopJson(JsonObject s, User u) {
		String id = str(s, "id");
		int n = 0;
		for (JsonElement t : s.getAsJsonArray("taxons")) n += t.getAsJsonObject().getAsJsonArray("products").size();
		JsonArray comments = s.getAsJsonArray("comments"), photos = new JsonArray();
		float sum = 0;
		for (JsonElement c : comments) sum += c.getAsJsonObject().get("rate").getAsInt();
		for (int i = 1; i <= s.get("photos").getAsInt(); i++) photos.add(photo("shop-" + id + "-" + i));
		return obj("id", id, "name", str(s, "name"), "avatar", avatar("shop-" + id), "limit_amount", s.get("limit_amount").getAsFloat(),
				"amount", s.get("ship_price").getAsFloat(), "orders_count", ordersCount(s), "product_num", n,
				"geo", obj("address", str(s, "geo_address"), "latitude", s.get("lat"), "longitude", s.get("lng")),
				"address", str(s, "address"), "contact", str(s, "contact"), "description", str(s, "description"), "announcement", str(s, "announcement"),
				"global_average", comments.size() == 0 ? null : obj("avg", "" + Math.round(sum / comments.size()), "qty", "" + comments.size()),
				"photos", photos, "promotions", s.get("promotions"), "shipping_method", shipping(s),
				"liked", u != null && u.likes.contains(id), "open", s.get("open").getAsBoolean());
	}

	private JsonObject photo(String name) {
		return obj("url", base + "images/" + name + ".png");
	}

	private JsonObject shipping(JsonObject s) {
		return obj("name", str(s, "ship_name"), "price", s.get("ship_price").getAsFloat());
	}

	private JsonObject productJson(JsonObject p) {
		String id = str(p, "id");
		JsonArray photos = new JsonArray(), vs = new JsonArray();
		photos.add(photo("product-" + id));
		vs.add(obj("id", id, "name", str(p, "unit"), "price", p.get("price").getAsFloat()));
		return obj("id", id, "name", str(p, "name"), "description", str(p, "description"), "photos", photos, "variants", vs);
	}

	private JsonObject taxons(JsonObject s) {
		JsonArray arr = new JsonArray();
		for (JsonElement e : s.getAsJsonArray("taxons")) {
			JsonArray ps = new JsonArray();
			for (JsonElement p : e.getAsJsonObject().getAsJsonArray("products")) ps.add(productJson(p.getAsJsonObject()));
			arr.add(obj("id", str(e, "id"), "name", str(e, "name"), "products", ps));
		}
		return obj("taxons", arr);
	}

	private JsonObject comments(JsonObject s, Req q) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement e : s.getAsJsonArray("comments")) {
			String login = str(e, "user");
			list.add(0, obj("comment", str(e, "comment"), "rate", e.getAsJsonObject().get("rate").getAsInt(), "created_at", str(e, "created_at"),
					"user", obj("login", login.substring(0, 3) + "****" + login.substring(7), "name", str(e, "name"))));
		}
		return page(list, q, "comments");
	}

	private JsonObject products(Req q) {
		String text = q.p("q") == null ? "" : q.p("q").trim(), shopId = q.p("shop_id");
		if (shopId != null && !shopId.isEmpty()) shop(shopId);
		JsonArray arr = new JsonArray();
		for (JsonObject s : shops.values()) {
			if (shopId != null && !shopId.isEmpty() && !str(s, "id").equals(shopId)) continue;
			for (JsonElement t : s.getAsJsonArray("taxons"))
				for (JsonElement p : t.getAsJsonObject().getAsJsonArray("products"))
					if (str(p, "name").contains(text) || str(p, "description").contains(text)) arr.add(productJson(p.getAsJsonObject()));
		}
		return obj("products", arr);
	}

	// ---------------------------------------------------------------- orders

	private Order newOrder(User u, JsonObject shop) {
		Order o = new Order();
		o.number = "R" + new SimpleDateFormat("yyMMdd").format(new Date()) + (++seq) + String.format("%03d", random.nextInt(1000));
		o.user = u;
		o.shop = shop;
		o.completedAt = now();
		orders.put(o.number, o);
		lastOrderNumber = o.number;
		return o;
	}

	private Order createOrder(User u, Req q) {
		JsonObject shop = shop(q.need("shop_id"));
		if (!shop.get("open").getAsBoolean()) throw new Fail(422, "店铺已打烊，暂不接单");
		JsonArray items = new JsonArray();
		for (int i = 0; q.p("line_items[" + i + "][variant_id]") != null; i++) {
			JsonObject p = variants.get(q.p("line_items[" + i + "][variant_id]"));
			if (p == null || !str(p, "shop_id").equals(str(shop, "id"))) throw new Fail(422, "商品不存在或已下架");
			int n = q.num("line_items[" + i + "][quantity]", 0);
			if (n < 1) throw new Fail(422, "商品数量不正确");
			items.add(obj("variant_id", str(p, "id"), "name", str(p, "name"), "price", p.get("price").getAsFloat(), "quantity", n));
		}
		if (items.size() == 0) throw new Fail(422, "购物车是空的");
		float itemTotal = 0;
		for (JsonElement e : items) itemTotal += e.getAsJsonObject().get("price").getAsFloat() * e.getAsJsonObject().get("quantity").getAsInt();
		float limit = shop.get("limit_amount").getAsFloat();
		if (itemTotal < limit) throw new Fail(422, "未达到起送价￥" + limit);
		Order o = newOrder(u, shop);
		o.items.addAll(items);
		for (JsonObject a : u.addresses)
			if (str(a, "id").equals(u.defaultAddress)) o.shipAddress = shipAddress(str(a, "name"), str(a, "phone"), str(a, "address"));
		return o;
	}

	private JsonObject shipAddress(String name, String phone, String address) {
		return obj("name", name, "phone", phone, "address", address);
	}

	float itemTotal(Order o) {
		float t = 0;
		for (JsonElement e : o.items) t += e.getAsJsonObject().get("price").getAsFloat() * e.getAsJsonObject().get("quantity").getAsInt();
		return round(t);
	}

	float shipCost(Order o) { return o.shop == null ? 0 : o.shop.get("ship_price").getAsFloat(); }

	float adjustment(Order o) {
		return o.coupon == null ? 0 : Math.min(o.coupon.coupon.get("amount").getAsFloat(), itemTotal(o) + shipCost(o));
	}

	float total(Order o) { return round(itemTotal(o) + shipCost(o) - adjustment(o)); }

	private Order checkout(Order o, Req q) {
		if (!o.state.equals("cart")) throw new Fail(422, "订单已提交，请勿重复提交");
		String name = q.p("order[ship_address_attributes][name]"), phone = q.p("order[ship_address_attributes][phone]"),
				address = q.p("order[ship_address_attributes][address]");
		if (name == null || phone == null || address == null || name.trim().isEmpty() || phone.trim().isEmpty() || address.trim().isEmpty())
			throw new Fail(422, "请输入配送地址");
		String method = q.p("order[payment_method_id]");
		boolean useBalance = "true".equals(q.p("order[use_balance]"));
		float total = total(o), used = useBalance ? Math.min(o.user.balance, total) : 0;
		if (method == null) {
			if (!useBalance) throw new Fail(422, "请选择支付方式");
			if (used < total) throw new Fail(422, "余额不足，请选择其他支付方式");
			method = BALANCE;
		} else if (!method.equals(ONLINE) && !method.equals(CASH)) throw new Fail(422, "不支持的支付方式");
		o.shipAddress = shipAddress(name.trim(), phone.trim(), address.trim());
		o.instructions = q.p("order[special_instructions]");
		o.paymentMethod = method;
		if (used > 0) {
			o.balanceUsed = used;
			credit(o.user, -used, "订单" + o.number + "余额支付");
		}
		o.state = "complete";
		o.completedAt = now();
		if (total - o.balanceUsed <= 0.001f) o.paymentState = "paid";
		return o;
	}

	private Order cancel(Order o) {
		if (o.state.equals("canceled")) throw new Fail(422, "订单已取消");
		if (o.state.equals("finished") || o.shipmentState.equals("shipped")) throw new Fail(422, "商家已发货，不能取消订单");
		if (o.gift) throw new Fail(422, "充值订单不能取消");
		o.state = "canceled";
		o.shipmentState = "canceled"; // its shipment is canceled with it, so it no longer shows as on the way
		o.paymentState = o.paymentState.equals("paid") ? "void" : "failed";
		if (o.balanceUsed > 0) credit(o.user, o.balanceUsed, "订单" + o.number + "取消，退回余额");
		o.balanceUsed = 0;
		if (o.coupon != null) o.coupon.activedAt = null;
		o.coupon = null;
		return o;
	}

	private Order receive(Order o) {
		if (!o.state.equals("complete") || !o.shipmentState.equals("shipped")) throw new Fail(422, "商家还未发货");
		o.state = "finished";
		o.paymentState = "paid";
		return o;
	}

	Order order(String number) {
		Order o = orders.get(number);
		if (o == null) throw new Fail(404, "订单不存在");
		return o;
	}

	Order ship(String number) {
		Order o = order(number);
		if (!o.state.equals("complete") || !o.shipmentState.equals("pending") || o.gift) throw new Fail(422, "该订单不能发货");
		if (!o.paymentState.equals("paid") && !o.paymentMethod.equals(CASH)) throw new Fail(422, "订单还未支付");
		o.shipmentState = "shipped";
		return o;
	}

	Order markPaid(String number) {
		Order o = order(number);
		if (!o.state.equals("complete") || !o.paymentState.equals("waiting") || !o.paymentMethod.equals(ONLINE))
			throw new Fail(422, "该订单不需要在线支付");
		o.paymentState = "paid";
		return o;
	}

	String states(String number) {
		Order o = order(number);
		return o.state + "/" + o.paymentState + "/" + o.shipmentState;
	}

	float balanceOf(String login) { return users.get(login).balance; }

	private boolean usable(UserCoupon c, Order o) {
		return c.activedAt == null && !c.expired() && c.coupon.get("min_amount").getAsFloat() <= itemTotal(o);
	}

	private void couponsChangeable(Order o) {
		if (o.gift || !(o.state.equals("cart") || o.state.equals("complete") && o.paymentState.equals("waiting") && !o.paymentMethod.equals(BALANCE)))
			throw new Fail(422, "订单已支付，不能更改优惠券");
	}

	private Order applyCoupon(Order o, String id) {
		couponsChangeable(o);
		UserCoupon c = null;
		for (UserCoupon x : o.user.coupons) if (x.id.equals(id)) c = x;
		if (c == null || c != o.coupon && !usable(c, o)) throw new Fail(422, "该优惠券不可用");
		if (o.coupon != null) o.coupon.activedAt = null;
		o.coupon = c;
		c.activedAt = now();
		settle(o);
		return o;
	}

	private Order removeCoupon(Order o) {
		couponsChangeable(o);
		if (o.coupon == null) throw new Fail(422, "订单没有使用优惠券");
		o.coupon.activedAt = null;
		o.coupon = null;
		return o;
	}

	/** After the total went down: balance beyond the new total goes back; a covered order is paid. */
	private void settle(Order o) {
		float over = o.balanceUsed - total(o);
		if (over > 0) {
			o.balanceUsed = total(o);
			credit(o.user, over, "订单" + o.number + "优惠退回余额");
		}
		if (o.state.equals("complete") && total(o) - o.balanceUsed <= 0.001f) o.paymentState = "paid";
	}

	private Order comment(Order o, Req q) {
		if (!o.state.equals("finished")) throw new Fail(422, "订单完成后才能评价");
		if (o.comment != null) throw new Fail(422, "该订单已经评价过了");
		int rate = q.num("comment[rating]", 0);
		if (rate < 1 || rate > 5) throw new Fail(422, "请为订单打分");
		String text = q.p("comment[content]") == null ? "" : q.p("comment[content]").trim();
		String at = now();
		o.shop.getAsJsonArray("comments").add(obj("user", o.user.login, "name", o.user.name, "rate", rate, "comment", text, "created_at", at));
		o.comment = obj("comment", text, "rate", "" + rate, "created_at", at);
		return o;
	}

	JsonObject couponJson(UserCoupon c) {
		JsonObject pref = obj("amount", "" + c.coupon.get("amount").getAsFloat());
		return obj("id", c.id, "coupon", obj("name", str(c.coupon, "name"), "preferences", pref),
				"actived_at", c.activedAt, "expires_at", c.expiresAt, "expired", c.expired());
	}

	JsonObject orderJson(Order o) {
		String pm = o.paymentMethod;
		int count = 0;
		for (JsonElement e : o.items) count += e.getAsJsonObject().get("quantity").getAsInt();
		return obj("number", o.number, "state", o.state, "payment_state", o.paymentState, "shipment_state", o.shipmentState,
				"payment_method", pm == null ? null : obj("id", pm, "name", pm.equals(ONLINE) ? "在线支付" : pm.equals(CASH) ? "货到付款" : "余额支付",
						"type", "PaymentMethod::" + (pm.equals(ONLINE) ? "Online" : pm.equals(CASH) ? "Cash" : "Balance")),
				"shipment", obj("cost", "" + shipCost(o), "state", o.shipmentState), "comment", o.comment, "completed_at", o.completedAt,
				"item_count", count, "item_total", itemTotal(o), "total", total(o),
				"remaining_total", o.state.equals("canceled") || o.paymentState.equals("paid") ? 0 : round(total(o) - o.balanceUsed),
				"adjustment_total", round(adjustment(o)), "shop", o.shop == null ? null : shopJson(o.shop, o.user), "user", userJson(o.user),
				"user_coupon", o.coupon == null ? null : couponJson(o.coupon), "ship_address", o.shipAddress,
				"shipping_method", o.shop == null ? null : shipping(o.shop), "line_items", o.items, "special_instructions", o.instructions);
	}

	// ---------------------------------------------------------------- helpers

	/** Pages a list by page (or current_page) and per_page (default 10) into {key: [...], current_page, pages, total_count}. */
	static JsonObject page(List<JsonElement> list, Req q, String key) {
		int per = Math.max(1, q.num("per_page", 10));
		int page = Math.max(1, q.num("page", q.num("current_page", 1)));
		JsonArray arr = new JsonArray();
		for (int i = (page - 1) * per; i < Math.min(list.size(), page * per); i++) arr.add(list.get(i));
		return obj(key, arr, "current_page", page, "pages", Math.max(1, (list.size() + per - 1) / per), "total_count", list.size());
	}

	static String str(JsonElement o, String k) {
		JsonElement e = o.getAsJsonObject().get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()); }

	static float round(float f) { return Math.round(f * 100) / 100f; }

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}

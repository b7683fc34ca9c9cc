/*
 * Stands in for the router: the car maker's backend that the app reaches through net/DfnAppHttpClient at
 * http://ROUTER_IP:ROUTER_PORT/LYAPPServer/WSDLServices (every serverCode/functionCode that the app sends), and the
 * file server that its rows point to (GET /files/<name>). A JDK HttpServer on 127.0.0.1 with in-memory tables seeded
 * from router/seed.json (classpath, else stubs/router/seed.json) and files from router/files/.
 *
 * Wire protocol: POST a JSON object {serverCode, functionCode, userId, params, ...}; the reply is {errorCode "0000",
 * errorMessage, businessErrorCode, businessErrorMessage, result} where result is JSON text, or "" (two quote chars)
 * for no data. Every row value is a string, dates are yyyy/MM/dd HH:mm:ss, and "{files}" in a stored value becomes
 * http://<Host of the request>/files when answered.
 * Business codes: 20010000 done; 20010002 refused (the message says why: wrong password, too few points, bad code...);
 * 20010003 already signed in today (20010006); 20010001 the request's userId has no session (verifySend logs in again).
 * A session is made by a login (20010001 or 1006/10060001) and lasts as long as this server.
 * Register (RegisterActivity): functionCode 20010002 with PHONE, PASSWORD, USERNAME, CAR_NO, CAR_SHELF_NO, EMAIL, VIN,
 * CODE; CODE must be the last SMS code recorded for PHONE by 20010018. It adds an owner (TYPE 0) account; result "".
 * 1006/10060001 (username, password) and 1011/10110001 (user_id, number) answer business code "0000" when done;
 * 10110001 gives a JSON array of "[title]content" strings, the user's push messages not pulled before ("" if none),
 * and 10080006 when user_id has no session; 10060001 gives 10060002 for a wrong password.
 */
package router;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RouterStandIn {
	private static final String F = "yyyy/MM/dd HH:mm:ss";
	private static final ObjectMapper JSON = new ObjectMapper();
	private final Map<String, List<Map<String, String>>> t = new HashMap<String, List<Map<String, String>>>();
	private final Set<String> sessions = new HashSet<String>();
	private final Map<String, Set<String>> pulled = new HashMap<String, Set<String>>();
	private final Random rnd = new Random();
	private Map<String, String> settings;
	private int seq = 10000;
	private HttpServer server;

	/** Starts on 127.0.0.1:port (0 = any free port). */
	public void start(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/LYAPPServer/WSDLServices", this::service);
		server.createContext("/files/", this::file);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		RouterStandIn r = new RouterStandIn();
		r.start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
		System.out.println("router stand-in on 127.0.0.1:" + r.getPort());
		Thread.currentThread().join();
	}

	private void service(HttpExchange x) throws IOException {
		Map<?, ?> req = JSON.readValue(x.getRequestBody(), Map.class);
		Map<String, String> p = new HashMap<String, String>();
		if (req.get("params") instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) req.get("params")).entrySet()) {
				p.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
		}
		Object[] r;
		synchronized (this) {
			r = answer(val(req, "functionCode"), val(req, "userId"), p);
		}
		Object res = r[2];
		String host = x.getRequestHeaders().getFirst("Host");
		String result = res == null || res instanceof Collection && ((Collection<?>) res).isEmpty() ? "\"\""
				: JSON.writeValueAsString(res).replace("{files}", "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/files");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("errorCode", "0000");
		reply.put("errorMessage", "");
		reply.put("businessErrorCode", r[0]);
		reply.put("businessErrorMessage", r[1]);
		reply.put("result", result);
		send(x, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(reply));
	}

	private void file(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/files/".length());
		byte[] b = name.indexOf('/') < 0 ? bytes("files/" + name) : null;
		String type = URLConnection.guessContentTypeFromName(name);
		if (b == null) {
			send(x, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(x, 200, type == null ? "application/octet-stream" : type, b);
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		OutputStream o = x.getResponseBody();
		o.write(body);
		o.close();
	}

	/** One request: {businessErrorCode, businessErrorMessage, result (a list or map, null for no data)}. */
	private Object[] answer(String fn, String user, Map<String, String> p) {
		String now = new SimpleDateFormat(F).format(new Date()), uno = val(p, "USER_INFO_NO");
		if (fn.equals("10060001")) {
			Map<String, String> a = find("accounts", "PHONE", val(p, "username"), "PASSWORD", val(p, "password"));
			if (a == null) {
				return code("10060002", "用户名或密码错误", null);
			}
			sessions.add(a.get("userid"));
			return code("0000", "成功", null);
		}
		if (fn.equals("10110001")) {
			Map<String, String> a = find("accounts", "userid", val(p, "user_id"));
			if (a == null || !sessions.contains(a.get("userid"))) {
				return code("10080006", "会话已过期，请重新登录", null);
			}
			Set<String> seen = pulled.get(a.get("userid"));
			if (seen == null) {
				pulled.put(a.get("userid"), seen = new HashSet<String>());
			}
			List<String> l = new ArrayList<String>();
			for (Map<String, Object> r : rows("pushes", row("USER_INFO_NO", a.get("USER_INFO_NO")), "USER_INFO_NO*")) {
				if (l.size() < num(val(p, "number")) && seen.add(val(r, "PUSH_MSG_NO"))) {
					l.add("[" + r.get("MSG_TITLE") + "]" + r.get("MSG_CONTENT"));
				}
			}
			return code("0000", "成功", l);
		}
		if (!user.isEmpty() && !sessions.contains(user)) {
			return code("20010001", "登录已过期，请重新登录", null);
		}
		Map<String, String> me = find("accounts", "USER_INFO_NO", uno);
		if (!val(p, "LAST_ID").isEmpty() || fn.equals("20010014") || fn.equals("20010015")) {
			// load more goes on past LAST_ID, and a message list refreshes whole: not only rows newer than the first page
			p.remove("LAST_UPDATED_DATE");
		}
		switch (fn) {
		case "20010001": {
			Map<String, String> a = find("accounts", "PHONE", val(p, "PHONE"), "TYPE", val(p, "TYPE").isEmpty() ? "0" : p.get("TYPE"));
			if (a == null || !a.get("PASSWORD").equals(val(p, "PASSWORD"))) {
				return no("手机号或密码错误");
			}
			a.put("dynamickey", Long.toHexString(rnd.nextLong()));
			sessions.add(a.get("userid"));
			return ok(login(a));
		}
		case "20010002": {
			String phone = val(p, "PHONE");
			Map<String, String> sms = null;
			for (Map<String, String> r : tab("sms")) {
				sms = phone.equals(r.get("PHONE")) ? r : sms;
			}
			if (find("accounts", "PHONE", phone, "TYPE", "0") != null) {
				return no("该手机号已注册");
			}
			if (sms == null || !sms.get("SMS").equals(val(p, "CODE"))) {
				return no("验证码错误");
			}
			String id = next();
			tab("accounts").add(row("userid", "U" + id, "USER_INFO_NO", id, "TYPE", "0", "usertype", "0", "organization", "",
					"usernickname", phone, "PHONE", phone, "PASSWORD", val(p, "PASSWORD"),
					"dynamickey", "", "CAR_NO", val(p, "CAR_NO"), "CAR_SHELF_NO", val(p, "CAR_SHELF_NO"), "EMAIL", val(p, "EMAIL"),
					"USER_POINT", settings.get("registerPoints"), "CHECK_REC_DATE", "", "IS_SV", "0", "VIN", ""));
			return ok(null);
		}
		case "20010003": {
			String np = val(p, "NEWPHONE");
			if (me == null) {
				return no("用户不存在");
			}
			if (!np.isEmpty() && !np.equals(me.get("PHONE")) && find("accounts", "PHONE", np, "TYPE", "0") != null) {
				return no("该手机号已注册");
			}
			me.put("PHONE", np.isEmpty() ? me.get("PHONE") : np);
			me.put("CAR_NO", val(p, "CAR_NO"));
			me.put("CAR_SHELF_NO", val(p, "NEW_CAR_SHELF_NO").isEmpty() ? val(p, "CAR_SHELF_NO") : p.get("NEW_CAR_SHELF_NO"));
			me.put("EMAIL", val(p, "EMAIL"));
			return ok(list(login(me)));
		}
		case "20010004":
			return ok(me == null ? null : list(login(me)));
		case "20010028": {
			Map<String, String> a = find("accounts", "KEY_ID", val(p, "KEY_ID"), "TYPE", "1");
			return ok(a == null ? null : list(login(a)));
		}
		case "20010005":
			return store("checkins", p, now);
		case "20010012":
			return store("downloads", p, now);
		case "20010018":
			return store("sms", p, now);
		case "20010019":
			return store("reports", p, now);
		case "20010006":
			if (me == null) {
				return no("用户不存在");
			}
			if (val(me, "CHECK_REC_DATE").startsWith(now.substring(0, 10))) {
				return code("20010003", "今天已签到", null);
			}
			me.put("CHECK_REC_DATE", now);
			add(me, "USER_POINT", num(settings.get("signPoints")));
			tab("signs").add(row("USER_INFO_NO", uno, "CREATED_DATE", now));
			return ok(null);
		case "20010007": {
			Map<String, String> g = find("products", "GIFT_NO", val(p, "GIFT_NO"));
			if (me == null || g == null) {
				return no("用户或礼品不存在");
			}
			if (num(me.get("USER_POINT")) < num(g.get("GIFT_POINT"))) {
				return no("积分不足");
			}
			add(me, "USER_POINT", -num(g.get("GIFT_POINT")));
			String id = next();
			tab("exchanges").add(row("GIFT_CHANGE_NO", id, "USER_INFO_NO", uno, "GIFT_NAME", g.get("GIFT_NAME"), "GIFT_POINT", g.get("GIFT_POINT"),
					"GC_NO", "GC" + id, "CHANGE_DATE", now, "STATUS", "0", "IMAGE_URL", g.get("IMAGE_URL")));
			return ok(null);
		}
		case "20010008":
			return ok(rows("products", p, ""));
		case "20010009":
			return ok(rows("dealers", p, "ESP_SHOP_NO ESP_SHOP_NAME~ CITY_CODE"));
		case "20010010":
			return ok(page(rows("cities", p, "CITY_CODE PROVINCE CITY"), p, "MAPPING_ID"));
		case "20010011": {
			List<Map<String, Object>> d = rows("datum", p, "DATUM_NO DATUM_NAME~ DATUM_SORT DATUM_TYPE CAR_SERIES_NO DATUM_LENGTH");
			Set<Object> nos = new HashSet<Object>();
			for (Map<String, Object> r : d) {
				nos.add(r.get("DATUM_NO"));
			}
			List<Map<String, Object>> dd = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : rows("datum_d", row(), "")) {
				if (nos.contains(r.get("DATUM_NO"))) {
					dd.add(r);
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("DATUM", d);
			m.put("DATUM_D", dd);
			return ok(d.isEmpty() ? null : m);
		}
		case "20010013": {
			List<Map<String, Object>> v = rows("values", p, "VALUE_NO VALUE_NAME VALUE_TYPE PARENT_NO ALLY_NO");
			for (Map<String, Object> r : v) {
				if (!val(p, "VALUE_NAME").isEmpty()) {
					r.put("LIST", rows("values", row("PARENT_NO", val(r, "VALUE_NO")), "PARENT_NO"));
				}
			}
			return ok(v);
		}
		case "20010014": {
			if (p.containsKey("VIN")) {
				return ok(page(rows("actions", p, "VIN*"), p, "NEW_ACTION_ID"));
			}
			List<Map<String, Object>> m = page(rows("messages", p, "MSG_NO MSG_TITLE~"), p, "CHARGE_STATION_ID");
			for (Map<String, Object> r : m) {
				r.put("IS_CY", find("attends", "USER_INFO_NO", uno, "MSG_NO", val(r, "MSG_NO")) == null ? "1" : "0");
			}
			return ok(m);
		}
		case "20010015":
			if (p.containsKey("VIN")) {
				return ok(page(rows("notices", p, "VIN*"), p, "MESSAGE_ID"));
			}
			return ok(page(rows("pushes", p, "USER_INFO_NO* PUSH_MSG_NO MSG_TITLE~"), p, "CHARGE_STATION_ID"));
		case "20010045":
			return ok(list(row("NEWMESAGE", rows("pushes", p, "USER_INFO_NO*").isEmpty() ? "0" : "1")));
		case "20010016": {
			Map<String, String> f = find("follows", "USER_INFO_NO", uno, "ESP_SHOP_NO", val(p, "ESP_SHOP_NO"));
			if (f == null) {
				tab("follows").add(f = row("ESP_SHOP_ATTENT_NO", next(), "USER_INFO_NO", uno, "ESP_SHOP_NO", val(p, "ESP_SHOP_NO")));
			}
			f.put("IS_ENABLE", val(p, "STATUS"));
			f.put("LAST_UPDATED_DATE", now);
			return ok(null);
		}
		case "20010024":
			return ok(rows("follows", p, "USER_INFO_NO!"));
		case "20010017": {
			Map<String, String> m = find("messages", "MSG_NO", val(p, "MSG_NO"));
			if (m == null || !"1".equals(m.get("IS_ATTEND"))) {
				return no("该消息不是活动");
			}
			if (find("attends", "USER_INFO_NO", uno, "MSG_NO", m.get("MSG_NO")) != null) {
				return no("您已参与该活动");
			}
			tab("attends").add(row("USER_INFO_NO", uno, "MSG_NO", m.get("MSG_NO"), "CREATED_DATE", now));
			return ok(null);
		}
		case "20010020":
			return ok(rows("exchanges", p, "USER_INFO_NO!"));
		case "20010021":
			return ok(rows("versions", p, "COMPATIBLE_INFO"));
		case "20010022": {
			Map<String, Object> h = new LinkedHashMap<String, Object>();
			h.put("NEWMESAGE", fresh("messages", p, ""));
			h.put("DLRINFO", fresh("dealers", p, ""));
			h.put("ELE_U_MANUAL", fresh("datum", p, "24"));
			h.put("CAR_FORUM", fresh("datum", p, "3"));
			h.put("PRUE_ACTIVITIES", fresh("datum", p, "1"));
			h.put("SYSDATETIME", now);
			h.put("LIST", rows("values", row("VALUE_TYPE", settings.get("bannerType")), "VALUE_TYPE"));
			return ok(list(h));
		}
		case "20010023": {
			Map<String, String> a = find("accounts", "PHONE", val(p, "PHONE"), "TYPE", "0");
			if (a == null) {
				return no("该手机号未注册");
			}
			a.put("PASSWORD", val(p, "PASSWORD"));
			return ok(null);
		}
		case "20010025":
			return ok(rows("signs", p, "USER_INFO_NO! S_DATE:CREATED_DATE> E_DATE:CREATED_DATE<"));
		case "20010029": {
			String type = val(p, "TYPE"), emp = val(p, "EMP_ID");
			Map<String, String> a = find("addresses", "DER_ID", val(p, "DER_ID"));
			if (type.equals("3")) {
				tab("addresses").add(a = row("DER_ID", next(), "EMP_ID", emp, "EMPLOEE_CODE", val(p, "EMPLOEE_CODE")));
			}
			if (a != null && type.equals("2")) {
				tab("addresses").remove(a);
			}
			if (a != null && (type.equals("1") || type.equals("3"))) {
				for (String k : new String[] { "DER_ADRR", "DER_NAME", "DER_PHONE", "POSTCODE", "IS_DEFAULT" }) {
					if (p.containsKey(k)) {
						a.put(k, p.get(k));
					}
				}
				for (Map<String, String> o : tab("addresses")) {
					if (o != a && "1".equals(a.get("IS_DEFAULT")) && o.get("EMP_ID").equals(a.get("EMP_ID"))) {
						o.put("IS_DEFAULT", "0");
					}
				}
			}
			return ok(rows("addresses", row("EMP_ID", a == null ? emp : a.get("EMP_ID")), "EMP_ID!"));
		}
		case "20010030":
			return ok(page(rows("gifts", p, "KEY_ID CLASS_NAME PRODUCT_NAME~ MIN_PRICE:PRICE> MAX_PRICE:PRICE<"), p, "KEY_ID"));
		case "20010041": {
			List<Map<String, Object>> c = rows("classes", p, "");
			for (Map<String, Object> r : c) {
				r.put("COUNT", String.valueOf(rows("gifts", row("CLASS_NAME", val(r, "CLASS_CODE")), "CLASS_NAME").size()));
			}
			return ok(c);
		}
		case "20010032":
			return ok(page(rows("orders", p, "EMP_ID! STUTAS"), p, "KEY_ID"));
		case "20010033":
			return ok(page(rows("carts", p, "EMPLOYEE_ID:EMP_ID!"), p, "KEY_ID"));
		case "20010034":
			tab("carts").remove(find("carts", "KEY_ID", val(p, "KEY_ID")));
			return ok(null);
		case "20010040": {
			Map<String, String> c = find("carts", "KEY_ID", val(p, "KEY_ID"));
			if (c == null) {
				return no("购物车中没有该商品");
			}
			c.put("COLOR", val(p, "COLOR"));
			c.put("QUANTITY", val(p, "QUANTITY"));
			return ok(rows("carts", row("EMP_ID", c.get("EMP_ID")), "EMP_ID!"));
		}
		case "20010043": {
			Map<String, String> g = find("gifts", "KEY_ID", val(p, "PRODUCT_ID"));
			String emp = val(p, "EMPLOYEE_ID");
			if (g == null) {
				return no("商品不存在");
			}
			Map<String, String> c = find("carts", "EMP_ID", emp, "PRODUCT_ID", g.get("KEY_ID"), "COLOR", val(p, "COLOR"));
			if (c == null) {
				tab("carts").add(c = row("KEY_ID", next(), "EMP_ID", emp, "PRODUCT_ID", g.get("KEY_ID"), "IMAGE_URL", g.get("IMAGE_URL"),
						"PRODUCT_NAME", g.get("PRODUCT_NAME"), "UNIT", g.get("UNIT"), "PRICE", g.get("PRICE"), "COLOR", val(p, "COLOR"),
						"COLORALL", g.get("COLOR"), "QUANTITY", "0"));
			}
			add(c, "QUANTITY", num(val(p, "QUANTITY")));
			return ok(rows("carts", row("EMP_ID", emp), "EMP_ID!"));
		}
		case "20010035": {
			Map<String, String> e = find("accounts", "KEY_ID", val(p, "EMP_ID"), "TYPE", "1"), d = find("addresses", "DER_ID", val(p, "DER_ID"));
			String[] keys = val(p, "KEY_ID").split(","), qs = val(p, "QUANTITY").split(",", -1), cs = val(p, "Color").split(",", -1);
			List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
			double total = 0;
			for (int i = 0; i < keys.length; i++) {
				Map<String, String> c = find("carts", "KEY_ID", keys[i]);
				if (c == null) {
					return no("购物车已变化，请刷新");
				}
				lines.add(c);
				total += num(c.get("PRICE")) * num(i < qs.length ? qs[i] : c.get("QUANTITY"));
			}
			if (e == null || d == null) {
				return no("请选择收货地址");
			}
			if (total > num(e.get("POINT_TOTAL"))) {
				return no("积分不足");
			}
			for (int i = 0; i < lines.size(); i++) {
				Map<String, String> c = lines.get(i);
				String id = next(), q = i < qs.length ? qs[i] : c.get("QUANTITY");
				tab("orders").add(0, row("KEY_ID", id, "ORDER_NO", "O" + now.replaceAll("\\D", "").substring(0, 8) + id, "EMP_ID", e.get("KEY_ID"),
						"PROD_ID", c.get("PRODUCT_ID"), "PROD_NAME", c.get("PRODUCT_NAME"), "IMAGE_URL", c.get("IMAGE_URL"), "QUANTITY", q,
						"POINT", c.get("PRICE"), "COLOR", i < cs.length ? cs[i] : c.get("COLOR"), "CREATE_DATE", now, "STUTAS", "0",
						"IS_DAYS", "0", "REMARKS", "", "IS_COMMENT", "0", "AMOUNT", String.valueOf((long) (num(c.get("PRICE")) * num(q))),
						"RECEIVER", d.get("DER_NAME"), "ADDRESS", d.get("DER_ADRR"), "TELPHONE", d.get("DER_PHONE"), "POSTCODE", d.get("POSTCODE"),
						"DELIVER_DATE", "", "CONFIRM_DATE", "", "RECEIVE_DATE", "", "EXPRESS_NO", "", "EXPRESS_COMPANY", ""));
				tab("carts").remove(c);
				Map<String, String> g = find("gifts", "KEY_ID", c.get("PRODUCT_ID"));
				if (g != null) {
					add(g, "QUANTITY", -num(q));
				}
			}
			add(e, "POINT_TOTAL", -total);
			tab("points").add(row("KEY_ID", next(), "EMP_ID", e.get("KEY_ID"), "TYPE", "0", "POINT", String.valueOf((long) total),
					"REASON", "积分商城兑换", "CREATE_DATE", now));
			return ok(list(row("POINT_TOTAL", e.get("POINT_TOTAL"))));
		}
		case "20010036": {
			Map<String, String> o = find("orders", "KEY_ID", val(p, "KEY_ID"));
			boolean cancel = val(p, "TYPE").equals("0");
			if (o == null || !o.get("STUTAS").equals(cancel ? "0" : "2")) {
				return no(cancel ? "该订单不能取消" : "该订单不能确认收货");
			}
			o.put("STUTAS", cancel ? "95" : "3");
			o.put("RECEIVE_DATE", cancel ? "" : now);
			Map<String, String> e = find("accounts", "KEY_ID", o.get("EMP_ID"), "TYPE", "1");
			if (cancel && e != null) {
				add(e, "POINT_TOTAL", num(o.get("AMOUNT")));
				tab("points").add(row("KEY_ID", next(), "EMP_ID", e.get("KEY_ID"), "TYPE", "1", "POINT", o.get("AMOUNT"),
						"REASON", "取消订单退还 " + o.get("ORDER_NO"), "CREATE_DATE", now));
			}
			return ok(null);
		}
		case "20010037":
		case "20010038": {
			Map<String, String> o = find("orders", "KEY_ID", val(p, "ORDER_D_KEYID"));
			Map<String, String> e = find("accounts", "EMPLOEE_CODE", val(p, "EMPLOEE_CODE"), "TYPE", "1");
			if (o == null || !o.get("STUTAS").equals(fn.equals("20010037") ? "3" : "98")) {
				return no("该订单不能评价");
			}
			tab("comments").add(row("KEY_ID", next(), "ORDER_D_KEYID", o.get("KEY_ID"), "PROD_ID", o.get("PROD_ID"), "CONTENT", val(p, "CONTENT"),
					"QUALITYLEVEL", String.valueOf(Math.round(num(val(p, "QUALITYLEVEL")))), "SPEEDLEVEL",
					String.valueOf(Math.round(num(val(p, "SPEEDLEVEL")))), "CREATE_DATE", now,
					"EMPLOEE_NAME", e == null ? "" : e.get("EMPLOEE_NAME")));
			o.put("STUTAS", "98");
			o.put("IS_COMMENT", "1");
			return ok(null);
		}
		case "20010039":
			return ok(rows("comments", p, "ORDER_D_KEYID PROD_ID"));
		case "20010042":
			return ok(rows("points", p, "EMP_ID! TYPE"));
		case "20010044": {
			Map<String, String> o = find("orders", "KEY_ID", val(p, "ORDER_ID"));
			if (o == null || !"1".equals(o.get("IS_DAYS"))) {
				return no("该订单不能延期收货");
			}
			o.put("IS_DAYS", "0");
			o.put("REMARKS", val(p, "CONTENT"));
			return ok(null);
		}
		case "20010046":
			return ok(rows("lookups", p, "LOOKUP_TYPE_CODE"));
		default:
			return no("未知的功能 " + fn);
		}
	}

	/**
	 * Copies of a table's rows (with SYSDATETIME) that match the params: LAST_UPDATED_DATE keeps rows changed since,
	 * and each "PARAM[:COLUMN][op]" of spec compares a param with a column, skipped when the param is empty unless op
	 * is '!': none = equal, '!' = equal even when empty, '~' = contains, '*' = equal or the row's value empty,
	 * '>' / '<' = at least / at most (dates or numbers).
	 */
	private List<Map<String, Object>> rows(String table, Map<String, String> p, String spec) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Date since = date(val(p, "LAST_UPDATED_DATE"));
		next: for (Map<String, String> r : tab(table)) {
			Date d = date(r.get("LAST_UPDATED_DATE"));
			if (since != null && d != null && d.before(since)) {
				continue;
			}
			for (String f : spec.isEmpty() ? new String[0] : spec.split(" ")) {
				char op = f.charAt(f.length() - 1);
				String[] pc = ("!~*<>".indexOf(op) < 0 ? f : f.substring(0, f.length() - 1)).split(":");
				String want = val(p, pc[0]), have = val(r, pc[pc.length - 1]);
				if (want.isEmpty() && op != '!') {
					continue;
				}
				if (!(op == '~' ? have.contains(want) : op == '*' ? have.isEmpty() || have.equals(want)
						: op == '>' ? cmp(have, want) >= 0 : op == '<' ? cmp(have, want) <= 0 : have.equals(want))) {
					continue next;
				}
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>(r);
			c.put("SYSDATETIME", new SimpleDateFormat(F).format(new Date()));
			out.add(c);
		}
		return out;
	}

	/** The rows after the one whose id is LAST_ID (when given), then page CURRENTPAGE of PAGESIZE (when given). */
	private static List<Map<String, Object>> page(List<Map<String, Object>> l, Map<String, String> p, String id) {
		String last = val(p, "LAST_ID");
		if (!last.isEmpty() && !last.equals("0")) {
			int i = 0;
			while (i < l.size() && !last.equals(val(l.get(i), id))) {
				i++;
			}
			l = l.subList(Math.min(i + 1, l.size()), l.size());
		}
		int size = (int) num(val(p, "PAGESIZE") + val(p, "PAGE_SIZE")), pg = Math.max(1, (int) num(val(p, "CURRENTPAGE") + val(p, "CURRENT_PAGE")));
		if (size > 0) {
			l = l.subList(Math.min((pg - 1) * size, l.size()), Math.min(pg * size, l.size()));
		}
		return new ArrayList<Map<String, Object>>(l);
	}

	/** "1" when the table has rows (of the given DATUM_SORTs) changed since the request's LAST_UPDATED_DATE. */
	private String fresh(String table, Map<String, String> p, String sorts) {
		for (Map<String, Object> r : rows(table, row("LAST_UPDATED_DATE", val(p, "LAST_UPDATED_DATE")), "")) {
			if (sorts.isEmpty() || sorts.contains(val(r, "DATUM_SORT"))) {
				return "1";
			}
		}
		return "0";
	}

	private Object[] store(String table, Map<String, String> p, String now) {
		Map<String, String> r = new LinkedHashMap<String, String>(p);
		r.put("CREATED_DATE", now);
		tab(table).add(r);
		return ok(null);
	}

	private static Map<String, String> login(Map<String, String> a) {
		Map<String, String> m = new LinkedHashMap<String, String>(a);
		m.remove("PASSWORD");
		m.remove("TYPE");
		m.put("uploadfileservice", "{files}/");
		m.put("downloadfileservice", "{files}/");
		return m;
	}

	private Map<String, String> find(String table, String... kv) {
		next: for (Map<String, String> r : tab(table)) {
			for (int i = 0; i < kv.length; i += 2) {
				if (!val(r, kv[i]).equals(kv[i + 1])) {
					continue next;
				}
			}
			return r;
		}
		return null;
	}

	private List<Map<String, String>> tab(String name) {
		if (!t.containsKey(name)) {
			t.put(name, new ArrayList<Map<String, String>>());
		}
		return t.get(name);
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static void add(Map<String, String> r, String col, double d) {
		r.put(col, String.valueOf((long) (num(r.get(col)) + d)));
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static <T> List<T> list(T o) {
		List<T> l = new ArrayList<T>();
		l.add(o);
		return l;
	}

	private static Object[] ok(Object result) {
		return code("20010000", "成功", result);
	}

	private static Object[] no(String message) {
		return code("20010002", message, null);
	}

	private static Object[] code(String code, String message, Object result) {
		return new Object[] { code, message, result };
	}

	private static String val(Map<?, ?> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int cmp(String a, String b) {
		Date da = date(a), db = date(b);
		return da != null && db != null ? da.compareTo(db) : Double.compare(num(a), num(b));
	}

	/** yyyy/MM/dd HH:mm:ss or yyyy/MM/dd ('-' for '/' too, anything after the seconds ignored); else null. */
	private static Date date(String s) {
		s = s == null ? "" : s.trim().replace('-', '/');
		for (String f : new String[] { F, "yyyy/MM/dd" }) {
			try {
				SimpleDateFormat d = new SimpleDateFormat(f);
				d.setLenient(false);
				return d.parse(s.length() > f.length() ? s.substring(0, f.length()) : s);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	/** Seeds the tables from seed.json: its arrays are tables, "defaults" fills missing columns, "settings" the rest. */
	private void load() throws IOException {
		JsonNode s = JSON.readTree(bytes("seed.json"));
		for (Iterator<Map.Entry<String, JsonNode>> it = s.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			for (JsonNode r : e.getValue().isArray() ? e.getValue() : JSON.createArrayNode()) {
				tab(e.getKey()).add(strings(r));
			}
		}
		settings = strings(s.get("settings"));
		for (Iterator<Map.Entry<String, JsonNode>> it = s.get("defaults").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			for (String table : e.getKey().split(",")) {
				for (Map<String, String> r : tab(table)) {
					for (Map.Entry<String, String> d : strings(e.getValue()).entrySet()) {
						if (!r.containsKey(d.getKey())) {
							r.put(d.getKey(), d.getValue());
						}
					}
				}
			}
		}
		for (Map<String, String> r : tab("datum")) {
			String f = val(r, "IMAGE_URL");
			byte[] b = bytes("files/" + f.substring(f.lastIndexOf('/') + 1));
			if (!r.containsKey("DATUM_SIZE") && b != null) {
				r.put("DATUM_SIZE", String.valueOf(b.length));
			}
		}
	}

	private static Map<String, String> strings(JsonNode n) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Iterator<Map.Entry<String, JsonNode>> it = n.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			m.put(e.getKey(), e.getValue().asText());
		}
		return m;
	}

	/** A file under router/: the classpath resource, else stubs/router/<path>; null when neither exists. */
	private static byte[] bytes(String path) throws IOException {
		InputStream in = RouterStandIn.class.getClassLoader().getResourceAsStream("router/" + path);
		File f = new File("stubs/router/" + path);
		if (in == null && !f.isFile()) {
			return null;
		}
		in = in != null ? in : new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

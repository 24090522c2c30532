// Stand-in for the GamePlus account and payment server, which can't be had here: a small HTTP
// server on loopback (the JDK's com.sun.net.httpserver) answering the URLs that the library builds
// from Config.DOMAIN. Each answer is JSON {"code", "message", "data"}; code 0 means done, any other
// code is a refusal with its message. Orders stay unpaid unless a test's own call to markPaid says so.
package com.nornetia.gameplus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlusServer {
	/** What can be ordered: product id -> {name, price in yuan}. */
	private static final Map<String, String[]> PRODUCTS = Map.of(
			"gold60", new String[] { "60金币", "6.00" },
			"gold300", new String[] { "300金币", "30.00" });

	private final HttpServer server;
	private final Map<String, String> userByTicket = new ConcurrentHashMap<String, String>();
	private final Map<String, String> gameOrderByOrder = new ConcurrentHashMap<String, String>();
	private final Set<String> paidGameOrders = ConcurrentHashMap.newKeySet();
	private final AtomicInteger lastOrder = new AtomicInteger(1000);
	/** Every request as {path with query, body, sign header}, oldest first; crash reports among them. */
	public final List<String[]> requests = new CopyOnWriteArrayList<String[]>();

	public GamePlusServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to put in Config.DOMAIN. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** For tests only: the user has paid the order with this game order id. */
	public void markPaid(String gameOrderId) {
		paidGameOrders.add(gameOrderId);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String sign = exchange.getRequestHeaders().getFirst("sign");
		sign = sign == null ? "" : sign;
		requests.add(new String[] { query == null ? path : path + "?" + query, body, sign });
		Map<String, String> params = parse(query);
		params.putAll(parse(body));
		String answer;
		try {
			answer = answer(path, params, sign).toString();
		} catch (JSONException e) {
			answer = "{\"code\":500,\"message\":\"server error\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(String path, Map<String, String> p, String sign) throws JSONException {
		switch (path) {
		case "/v1/handshake":
			return blank(p.get("gameid")) ? refuse(1, "缺少游戏ID") : done(new JSONObject());
		case "/v1/account/downjoy/user":
			if (blank(p.get("token")) || blank(p.get("mid"))) {
				return refuse(2, "当乐登录信息不全");
			}
			String ticket = UUID.randomUUID().toString();
			String userId = "dj" + p.get("mid");
			userByTicket.put(ticket, userId);
			return done(new JSONObject().put("user_id", userId).put("ticket", ticket));
		case "/v1/account/logout":
			String ticketUser = blank(p.get("ticket")) ? null : userByTicket.get(p.get("ticket"));
			if (ticketUser == null || !ticketUser.equals(p.get("userid"))) {
				return refuse(3, "登录已失效");
			}
			userByTicket.remove(p.get("ticket"));
			return done(new JSONObject());
		case "/v1/downjoypay/order":
			String[] product = PRODUCTS.get(p.get("productid"));
			if (blank(p.get("userid")) || !userByTicket.containsValue(p.get("userid"))) {
				return refuse(3, "登录已失效");
			}
			if (product == null) {
				return refuse(4, "商品不存在");
			}
			if (blank(p.get("gameorder")) || sign.isEmpty()) {
				return refuse(5, "订单信息不全");
			}
			String orderId = "GP" + lastOrder.incrementAndGet();
			gameOrderByOrder.put(orderId, p.get("gameorder"));
			return done(new JSONObject().put("order_id", orderId).put("gorder_id", p.get("gameorder"))
					.put("item_name", product[0]).put("money", product[1]));
		case "/v1/downjoypay/order/status":
			String gameOrder = blank(p.get("orderid")) ? null : gameOrderByOrder.get(p.get("orderid"));
			return gameOrder == null ? refuse(6, "订单不存在")
					: done(new JSONObject().put("status", paidGameOrders.contains(gameOrder) ? 1 : 0));
		case "/v1/exception/report":
			return blank(p.get("error_info")) ? refuse(7, "缺少异常信息") : done(new JSONObject());
		default:
			return refuse(404, "未知接口");
		}
	}

	private static JSONObject done(JSONObject data) throws JSONException {
		return new JSONObject().put("code", 0).put("message", "").put("data", data);
	}

	private static JSONObject refuse(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? kv[1] : "";
				try {
					value = URLDecoder.decode(value, StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					// ext is sent without URL encoding: keep it as it came
				}
				params.put(kv[0], value);
			}
		}
		return params;
	}
}

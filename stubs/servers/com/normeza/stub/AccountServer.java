/*
 * Stand-in for the game's account and payment server, the one UserService talks to: a plain HTTP
 * server on 127.0.0.1. It takes the POSTed JSON {"callPara":{...},"serviceName":"..."} and answers
 * URL-encoded JSON {"returnCode":"0","returnMsg":"...","returnObjs":{...}} made from the request:
 * ids are hashes of the request's values, the game server is 127.0.0.1. A refusal has returnCode
 * "1". Accounts, login keys and orders live in memory.
 *
 * A device's account is made by its first startGameJson, a user's by its first activeGame (or by
 * changeUserNameAndPwd). The request that activates a game for an account is answered without
 * returnObjs, as the activation is not done yet; the check the client sends next finds it active.
 */
package com.normeza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

	private static class Account {
		String name;
		String password;
		String email;
		final Set<String> games = new HashSet<>();
	}

	private final HttpServer server;
	private final Map<String, Account> users = new HashMap<>();
	private final Map<String, Account> devices = new HashMap<>();
	/** Login key given -> user name it was given to. */
	private final Map<String, String> keys = new HashMap<>();
	/** payId -> the request that made the order. */
	private final Map<String, JSONObject> orders = new HashMap<>();
	/** The serviceName of each request, in the order served. */
	public final List<String> served = Collections.synchronizedList(new ArrayList<>());

	public AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The service URL, as Constant.PP_SERVER_URL takes it. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/pp/service";
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		try {
			JSONObject request = new JSONObject(body);
			String service = request.getString("serviceName");
			served.add(service);
			synchronized (this) {
				answer = answer(service, request.getJSONObject("callPara")).toString();
			}
		} catch (JSONException e) {
			answer = "{\"returnCode\":\"1\",\"returnMsg\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
		}
		byte[] out = URLEncoder.encode(answer, "UTF-8").getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject answer(String service, JSONObject p) throws JSONException {
		String udid = p.optString("udid");
		String name = p.optString("userName");
		String game = p.optString("gameName");
		Account account = users.get(name);
		switch (service) {
		case "startGameJson":
			return login(devices.containsKey(udid) ? devices.get(udid) : register(udid, udid, null), game, true, p);
		case "checkUserActivedWithUdidJson":
			return login(devices.get(udid), game, false, p);
		case "activeGame":
			if (account == null) {
				account = register(name, udid, p.optString("userPassword"));
			}
			// fall through
		case "checkUserActived":
			if (account != null && !Objects.equals(account.password, p.optString("userPassword"))) {
				return reply("1", "wrong password for " + name, null);
			}
			return login(account, game, service.equals("activeGame"), p);
		case "changeUserNameAndPwd":
			account = devices.get(udid);
			String newName = p.optString("newUserName");
			if (users.containsKey(newName) && users.get(newName) != account) {
				return reply("1", newName + " is taken", null);
			}
			if (account == null) {
				account = register(newName, udid, null);
			}
			users.remove(account.name);
			account.name = newName;
			account.password = p.optString("newPassword");
			users.put(newName, account);
			return reply("0", "device " + udid + " is now " + newName, null);
		case "checkUserExistJson":
			return account != null ? reply("0", name + " exists", null) : reply("1", "no user " + name, null);
		case "checkGameActivatedByUdid":
			boolean active = account != null && devices.get(udid) == account && account.games.contains(game);
			return reply(active ? "0" : "1", game + (active ? " is active for " : " is not active for ") + name, null);
		case "changePwd":
		case "bindEmail":
			if (account == null || !Objects.equals(account.password, p.optString("userPassword"))) {
				return reply("1", "wrong user name or password", null);
			}
			// fall through
		case "bindEmailJson":
			if (account == null || devices.get(udid) != account) {
				return reply("1", name + " is not the user of " + udid, null);
			}
			if (service.equals("changePwd")) {
				account.password = p.optString("newPassword");
				return reply("0", "password changed for " + name, null);
			}
			account.email = p.optString("newEmail");
			return reply("0", name + " bound to " + account.email, null);
		case "checkEmailIsExists":
		case "forgetPwd":
			if (account == null || account.email == null) {
				return reply("1", "no e-mail bound to " + name, null);
			}
			return reply("0", (service.equals("forgetPwd") ? "password sent to " : "") + account.email, null);
		case "validateLoginKey":
			boolean valid = name.equals(keys.get(p.optString("key")));
			return reply("0", "key checked", null).put("result", String.valueOf(valid));
		case "yeepayJson":
		case "mycardJson":
		case "createSKTPayIdJson":
		case "inGooglePurchaseJson":
		case "inSKTPurchaseJson":
		case "inKTPurchaseJson":
			String payId = p.has("payId") ? p.getString("payId") : hash(p.toString());
			return reply("0", service + " " + payId, new JSONObject().put("pay_id", payId));
		case "pay":
		case "payCommon":
			return p.has("payId") ? commit(p.getString("payId")) : newOrder(p);
		default:
			return reply("1", "unknown service " + service, null);
		}
	}

	private Account register(String name, String udid, String password) {
		Account account = new Account();
		account.name = name;
		account.password = password;
		users.put(name, account);
		devices.put(udid, account);
		return account;
	}

	private JSONObject login(Account account, String game, boolean activate, JSONObject p) throws JSONException {
		if (account == null) {
			return reply("1", "no such account", null);
		}
		if (!account.games.contains(game)) {
			if (!activate) {
				return reply("1", game + " is not active for " + account.name, null);
			}
			account.games.add(game);
			return reply("0", game + " activated for " + account.name, null);
		}
		String timestamp = String.valueOf(System.currentTimeMillis());
		String key = hash(account.name, game, timestamp, String.valueOf(keys.size()));
		keys.put(key, account.name);
		JSONObject objs = new JSONObject().put("key", key).put("timestamp", timestamp)
				.put("source", account.name).put("u_id", hash(account.name))
				.put("g_type", p.optString("clientType")).put("gs_name", game)
				.put("gs_ip", "127.0.0.1").put("gs_port", String.valueOf(port()))
				.put("gs_chat_ip", "127.0.0.1").put("gs_chat_port", String.valueOf(port()))
				.put("gs_desc", game + " on 127.0.0.1");
		return reply("0", "welcome " + account.name, objs);
	}

	private JSONObject newOrder(JSONObject p) throws JSONException {
		String payId = hash(p.toString(), String.valueOf(orders.size()));
		String channel = p.optString("payChannel");
		orders.put(payId, p);
		JSONObject objs = new JSONObject().put("payId", payId).put("payStep", p.optString("payStep"))
				.put("payChannel", channel);
		if (channel.equals("KRKT")) {
			objs.put("transactionId", hash(payId, "transaction")).put("appId", hash(p.optString("gameName")))
					.put("propId", hash(p.optString("productId")));
		} else if (channel.equals("GOOGLE_IAP")) {
			objs.put("nonce", hash(payId, "nonce"));
		} else if (redirects(channel)) {
			objs.put("successUrl", url() + "?payId=" + payId + "&result=success");
		}
		return reply("0", "order " + payId + " made", objs);
	}

	private JSONObject commit(String payId) throws JSONException {
		JSONObject order = orders.get(payId);
		if (order == null) {
			return reply("1", "no order " + payId, null);
		}
		boolean redirect = redirects(order.optString("payChannel"));
		JSONObject objs = new JSONObject().put("pay_id", payId).put("isRedirect", redirect ? "Y" : "N");
		if (redirect) {
			objs.put("redirectUrl", url() + "?payId=" + payId);
		}
		return reply("0", "order " + payId + " committed", objs);
	}

	/** Channels whose payment is made on a web page the client is sent to. */
	private static boolean redirects(String channel) {
		return channel.endsWith("_WEB") || channel.equals("PAYPAL_EC");
	}

	private static JSONObject reply(String code, String msg, JSONObject objs) throws JSONException {
		return new JSONObject().put("returnCode", code).put("returnMsg", msg).putOpt("returnObjs", objs);
	}

	private static String hash(String... values) {
		byte[] text = String.join("|", values).getBytes(StandardCharsets.UTF_8);
		return UUID.nameUUIDFromBytes(text).toString().replace("-", "").substring(0, 12);
	}

	/** java ... AccountServer [port] (0 takes any free port) */
	public static void main(String[] args) throws IOException {
		AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("account server at " + server.url());
	}
}

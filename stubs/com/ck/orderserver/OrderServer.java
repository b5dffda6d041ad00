package com.ck.orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's order server, for the tests and the example: a small working replacement
 * on the JDK's HTTP server, on 127.0.0.1 and a free port. It serves POST {url}/Order/getOrderId,
 * checks the token and the json_data sign with the secret key of the app key it was given, makes a
 * new order id for each good request and keeps the order's fields; a bad request gets "failed".
 */
public class OrderServer {

	private final Map<String, String> secretKeys;
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private HttpServer server;
	private long lastOrder;

	/** @param secretKeys each app key that the server knows, with its secret key */
	public OrderServer(Map<String, String> secretKeys) {
		this.secretKeys = new HashMap<String, String>(secretKeys);
	}

	/** Starts the server and returns the URL that App_Config.URL takes. */
	public String start() throws IOException {
		// Listens only on loopback at a port the system picks, so only this machine reaches it,
		// unlike a real order server that clients reach over the network.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/v5/Order/getOrderId", this::getOrderId);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v5";
	}

	public void stop() {
		server.stop(0);
	}

	/** The orders made so far, by order id. */
	public synchronized Map<String, Map<String, String>> orders() {
		return new LinkedHashMap<String, Map<String, String>>(orders);
	}

	private void getOrderId(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
			}
			String appKey = checkToken(form.get("token"));
			Map<String, String> fields = appKey == null ? null : checkJsonData(form.get("json_data"), secretKeys.get(appKey));
			if (fields == null) {
				answer.put("status", "failed").put("msg", "bad app key, token or sign");
			} else {
				answer.put("status", "ok").put("order_id", keep(fields));
			}
		} catch (Exception e) {
			answer = new JSONObject(Map.of("status", "failed", "msg", String.valueOf(e)));
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String keep(Map<String, String> fields) {
		String orderId = String.valueOf(System.currentTimeMillis() * 1000 + (++lastOrder % 1000));
		orders.put(orderId, fields);
		return orderId;
	}

	/** token: base64 of appKey.md5(time + appKey + secretKey)[0..16].time; returns the app key when it holds. */
	private String checkToken(String token) {
		String text = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
		int last = text.lastIndexOf('.');
		int middle = text.lastIndexOf('.', last - 1);
		String appKey = text.substring(0, middle);
		String time = text.substring(last + 1);
		String secretKey = secretKeys.get(appKey);
		if (secretKey != null && md5(time + appKey + secretKey).substring(0, 16).equals(text.substring(middle + 1, last))) {
			return appKey;
		}
		return null;
	}

	/**
	 * json_data: URL-encoded, then its bytes swapped in pairs (all but the last 3 of an odd length,
	 * 4 of an even one), over base64 of a JSON object whose sign is md5(md5(values in key order) + secretKey).
	 * Returns the fields without the sign when the sign holds.
	 */
	private Map<String, String> checkJsonData(String jsonData, String secretKey) throws JSONException {
		byte[] bytes = decode(jsonData).getBytes(StandardCharsets.US_ASCII);
		int keep = bytes.length % 2 == 0 ? 5 : 4;
		for (int i = 0; i < bytes.length - keep; i += 2) {
			byte b = bytes[i];
			bytes[i] = bytes[i + 1];
			bytes[i + 1] = b;
		}
		JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(bytes), StandardCharsets.UTF_8));
		String sign = (String) json.remove("sign");
		Map<String, String> fields = new TreeMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			fields.put(key, json.getString(key));
		}
		StringBuilder values = new StringBuilder();
		for (String value : fields.values()) {
			values.append(value);
		}
		return md5(md5(values.toString()) + secretKey).equals(sign) ? fields : null;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

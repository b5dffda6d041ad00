/*
 * Tests InternetSend against a local order server and a bare HttpServer. It covers posting an
 * order, the failure answers, the off switch, the GET query, the token, the signed JSON data and
 * the success check. Requests go to the static App_Config.URL, which each test sets before
 * sending.
 */
package com.ck.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ck.android.app.tools.Util;
import com.ck.orderserver.OrderServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetSendTest {

	/**
	 * A new map on each call, so assertEquals compares its contents with what the server stored.
	 */
	private static HashMap<String, String> order() {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("product_name", "gold");
		info.put("money", "6.00");
		return info;
	}

	@Test
	public void sendPostGetsAnOrderFromTheOrderServer() throws Exception {
		OrderServer server = new OrderServer(Map.of("app1", "secret1"));
		App_Config.URL = server.start();
		try {
			// get_JsonData signs with this static key (see the token test), so it is set to the
			// app's secret before the order is built.
			InternetSend.mSecret_key = "secret1";
			String answer = InternetSend.sendPost("app1", "secret1", App_Config.MVALUE_ORDER,
					App_Config.AVALUE_NOLOGINPAY, InternetSend.get_JsonData(order()), "", 0, App_Config.SWITCH_ON);

			assertTrue(InternetSend.if_Success(answer));
			String orderId = new JSONObject(answer).getString("order_id");
			// The server keeps the decoded fields under the order_id it answered with.
			assertEquals(order(), server.orders().get(orderId));

			// a path the server doesn't serve answers 404
			assertEquals("0", InternetSend.sendPost("app1", "secret1", "Order", "nothing",
					InternetSend.get_JsonData(order()), "", 0, App_Config.SWITCH_ON));
		} finally {
			server.stop();
		}
		// nothing listens any more
		assertEquals("0", InternetSend.sendPost("app1", "secret1", App_Config.MVALUE_ORDER,
				App_Config.AVALUE_NOLOGINPAY, InternetSend.get_JsonData(order()), "", 0, App_Config.SWITCH_ON));
	}

	@Test
	public void sendPostSendsNothingWhenTheGeneralSwitchIsOff() {
		// Port 1 on loopback; with the switch off the answer is SWITCH_RESULT, not the "0" of a
		// failed connection.
		App_Config.URL = "http://127.0.0.1:1/v5";
		assertEquals(App_Config.SWITCH_RESULT, InternetSend.sendPost("app1", "secret1", App_Config.MVALUE_ORDER,
				App_Config.AVALUE_NOLOGINPAY, "", "", 0, App_Config.SWITCH_OFF));
	}

	@Test
	public void sendGetSendsTheMapAsItsQuery() throws Exception {
		final String[] query = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Serves the path sendGet builds from App_Config.URL and the unit/record constants, and
		// records the method and the raw query.
		server.createContext("/v5/unit/record", exchange -> {
			query[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery();
			// 204 with length -1: no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		App_Config.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/v5";
		try {
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("event", "pay start");
			InternetSend.sendGet(App_Config.MVALUE_UNIT, App_Config.AVALUE_RECORD, info);
		} finally {
			server.stop(0);
		}
		// The space is sent as %20, not +.
		assertEquals("GET event=pay%20start", query[0]);
	}

	@Test
	public void tokenAndJsonDataDecodeBackToTheSignedMap() throws Exception {
		// The token is Base64 of appkey.signature.time, split on the dots.
		String[] token = new String(Base64.getDecoder().decode(InternetSend.getToken("app1", "secret1", 0))).split("\\.");
		assertEquals("app1", token[0]);
		// The signature is the first 16 hex digits of md5(time + appkey + secret).
		assertEquals(Util.getMd5(token[2] + "app1" + "secret1").substring(0, 16), token[1]);
		// The time is in seconds, within 5 of the clock here.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(token[2])) < 5);
		// a server clock an hour ahead: the token carries the server's time
		String[] ahead = new String(Base64.getDecoder().decode(InternetSend.getToken("app1", "secret1", 3600))).split("\\.");
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 + 3600 - Long.parseLong(ahead[2])) < 5);

		InternetSend.mSecret_key = "secret1";
		// get_JsonData is URL-encoded; after decoding, ckEncode_1 undoes its own pair swap and
		// leaves Base64 of the JSON.
		String swapped = Util.ckEncode_1(URLDecoder.decode(InternetSend.get_JsonData(order()), "UTF-8"));
		JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(swapped), "UTF-8"));
		assertEquals("gold", json.getString("product_name"));
		assertEquals("6.00", json.getString("money"));
		// values in key order: money, product_name
		assertEquals(Util.getMd5(Util.getMd5("6.00gold") + "secret1"), json.getString("sign"));
	}

	@Test
	public void ifSuccessOnlyForStatusOk() {
		assertTrue(InternetSend.if_Success("{\"status\":\"ok\"}"));
		assertFalse(InternetSend.if_Success("{\"status\":\"failed\"}"));
		// Non-JSON text gives false instead of throwing.
		assertFalse(InternetSend.if_Success("0"));
		assertFalse(InternetSend.if_Success(""));
	}
}

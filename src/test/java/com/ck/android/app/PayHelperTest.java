/*
 * Drives PayHelper's three channels end to end against a local order server, with the channel
 * clients scripted to answer. Each test checks the listener's answers, the order the server stored
 * and what was handed to the channel. Further tests cover the no-network, refused-order and SIM
 * cases. setUp starts the server, makes a signing key and runs initSDK before any payment.
 */
package com.ck.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alipay.client.AlipayClient;
import com.ck.android.app.alipay.PartnerConfig;
import com.ck.android.app.tools.Util;
import com.ck.orderserver.OrderServer;
import com.shenzhoufu.SZFPay;
import com.unionpay.upomp.UpompPlugin;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {

	private OrderServer server;
	private Activity activity;
	private PayHelper payHelper;
	private KeyPair keyPair;
	/**
	 * The listener's answers in arrival order, as text.
	 */
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Desc, money and name; onlyOrder expects these as product_desc, money and product_name.
	 */
	private final ProductInfo product = new ProductInfo("100 gold coins", "6.00", "gold");

	private final PaymentResultListener listener = new PaymentResultListener() {
		public void PaymentSuccess(String name, int payway, String payPrice) {
			answers.add("success " + name + " " + payway + " " + payPrice);
		}

		public void PaymentFail() {
			answers.add("fail");
		}

		public void PaymentCancel() {
			answers.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new OrderServer(Map.of("app1", "secret1"));
		// Set before init and before any payment, since every request goes to this URL.
		App_Config.URL = server.start();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		// The Alipay path signs with this key, and the public half of keyPair verifies it.
		PartnerConfig.RSA_PRIVATE = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		init("secret1");
		payHelper = new PayHelper(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reruns initSDK with another secret; used to make the server refuse the order.
	 */
	private void init(String secretKey) {
		new InitHelper(activity).initSDK("app1", secretKey, new InitResultListener() {
			public void InitSuccess() {
			}

			public void InitFail() {
			}
		});
	}

	private void waitForAnswer() throws InterruptedException {
		waitUntil(() -> !answers.isEmpty());
	}

	/**
	 * Idles the main looper every 10 ms, at most 1000 times, until done holds; callers assert
	 * afterwards, so a timeout shows up as a failed assertion.
	 */
	private void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private Map<String, String> onlyOrder() {
		// Exactly one order, or the id and the fields below would be ambiguous.
		assertEquals(1, server.orders().size());
		Map<String, String> order = server.orders().values().iterator().next();
		assertEquals("gold", order.get("product_name"));
		assertEquals("100 gold coins", order.get("product_desc"));
		assertEquals("6.00", order.get("money"));
		return order;
	}

	/**
	 * Meaningful only once onlyOrder has shown there is one order.
	 */
	private String orderId() {
		return server.orders().keySet().iterator().next();
	}

	@Test
	public void aliPayTakesAnOrderSignsItAndAnswersSuccess() throws Exception {
		// The client answers paid.
		AlipayClient.answerWith(AlipayClient.PAID);
		payHelper.startAliPay(product, listener);
		// The progress dialog is already showing when startAliPay returns, before the order answer
		// arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitForAnswer();

		assertEquals(List.of("success gold " + PayHelper.ALIPAY + " 6.00"), answers);
		// Closed again once the order answer arrives.
		assertFalse(progress.isShowing());
		Map<String, String> order = onlyOrder();
		assertEquals("5", order.get("pay_type"));
		// Alipay orders go out as pay_type 5, channel 10.
		assertEquals("10", order.get("pay_channel"));
		String text = AlipayClient.lastOrderText();
		// The text is the order info, then &sign="..."&sign_type="RSA".
		String orderInfo = text.substring(0, text.indexOf("&sign="));
		assertEquals(AliPayUtil.getOrderInfo(orderId(), product), orderInfo);
		String sign = text.substring(text.indexOf("&sign=\"") + 7, text.indexOf("\"&sign_type=\"RSA\""));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(keyPair.getPublic());
		verifier.update(orderInfo.getBytes("UTF-8"));
		// The sign value is URL-encoded Base64 of a SHA1withRSA signature over the order info.
		assertTrue(verifier.verify(Base64.getDecoder().decode(URLDecoder.decode(sign, "UTF-8"))));
	}

	@Test
	public void unionPayHandsTheOrderToThePluginAndAnswersSuccess() throws Exception {
		// 90000 is the success code the plugin reports.
		UpompPlugin.answerWith(90000);
		payHelper.startUnion(product, listener);
		waitForAnswer();

		assertEquals(List.of("success gold " + PayHelper.UNION + " 6.00"), answers);
		Map<String, String> order = onlyOrder();
		assertEquals("100", order.get("pay_type"));
		// Union orders go out as pay_type 100, channel 50, and the plugin gets the same order id.
		assertEquals("50", order.get("pay_channel"));
		assertEquals(orderId(), UpompPlugin.lastOrderId());
	}

	@Test
	public void shenzhoufuSendsASignedRequestAndAnswersSuccess() throws Exception {
		SZFPay.answerWith(90000);
		payHelper.startSZFPay(product, listener);
		waitForAnswer();

		assertEquals(List.of("success gold " + PayHelper.SHENZHOUFU + " 6.00"), answers);
		Map<String, String> order = onlyOrder();
		assertEquals("20", order.get("pay_type"));
		// SZFPay orders go out as pay_type 20, channel 96.
		assertEquals("96", order.get("pay_channel"));
		Map<String, String> request = SZFPay.lastRequest();
		assertEquals(orderId(), request.get("orderId"));
		assertEquals("6.00", request.get("money"));
		assertEquals(App_Config.SHENZHOUFUMERID, request.get("merId"));
		assertEquals(App_Config.SZFNotify, request.get("notifyUrl"));
		// The sign is recomputed from the same fields and compared.
		assertEquals(Util.getMd5(App_Config.SHENZHOUFUMERID + orderId() + "6.00" + App_Config.SZFNotify
				+ App_Config.SHENZHOUFU_PRIVATE), request.get("sign"));
	}

	@Test
	public void shenzhoufuKeepWaitingCallsNoListener() throws Exception {
		// 90003 is neither success nor failure here, so no listener call is expected.
		SZFPay.answerWith(90003);
		payHelper.startSZFPay(product, listener);
		// Done once the order exists and SZFPay has received that order's id, so the wait cannot
		// end early on an empty answer list.
		BooleanSupplier handedOn = () -> !server.orders().isEmpty() && SZFPay.lastRequest() != null
				&& orderId().equals(SZFPay.lastRequest().get("orderId"));
		waitUntil(handedOn);
		assertTrue(handedOn.getAsBoolean());
		// One more idle flushes anything still posted before checking that nothing answered.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answers.isEmpty());
	}

	@Test
	public void aliPayUnpaidAndCancelledAnswerFailAndCancel() throws Exception {
		// With no scripted answer the client ends unpaid, which answers fail.
		payHelper.startAliPay(product, listener);
		waitForAnswer();
		assertEquals(List.of("fail"), answers);

		answers.clear();
		// Cancelled answers cancel.
		AlipayClient.answerWith(AlipayClient.CANCELLED);
		payHelper.startAliPay(product, listener);
		waitForAnswer();
		assertEquals(List.of("cancel"), answers);
	}

	@Test
	public void noNetworkAnswersFailWithoutAnOrder() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, startUnion answers fail after one idle, before any order
		// request.
		shadowOf(cm).setActiveNetworkInfo(null);
		payHelper.startUnion(product, listener);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("fail"), answers);
		assertTrue(server.orders().isEmpty());
	}

	@Test
	public void refusedOrderShowsTheToastAndAnswersFail() throws Exception {
		// A wrong secret makes the server refuse the order: the user sees the toast, the listener
		// hears fail, and the dialog is closed.
		init("wrong secret");
		payHelper.startSZFPay(product, listener);
		waitForAnswer();

		assertEquals(List.of("fail"), answers);
		assertEquals("获取订单失败，请确保网络通畅", ShadowToast.getTextOfLatestToast());
		assertTrue(server.orders().isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void imsiEnableOnlyWhenTheSimIsReady() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// IMSIEnable follows the SIM state: ready gives true, absent gives false.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(payHelper.IMSIEnable(activity));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(payHelper.IMSIEnable(activity));
	}
}

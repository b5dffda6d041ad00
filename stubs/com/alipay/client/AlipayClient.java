package com.alipay.client;

import android.app.Activity;

/**
 * Stand-in for the Alipay client, a billing service that is not rebuilt here: it takes the signed
 * order text and answers with a result status, "9000" paid, "6001" cancelled, "4000" failed. It
 * answers unpaid; only a test's own call to answerWith changes the answer, for the next payment.
 */
public class AlipayClient {

	public static final String PAID = "9000";
	public static final String CANCELLED = "6001";
	public static final String UNPAID = "4000";

	private static String answer = UNPAID;
	private static String lastOrderText;

	public static synchronized void answerWith(String status) {
		answer = status;
	}

	/** The order text of the last payment. */
	public static synchronized String lastOrderText() {
		return lastOrderText;
	}

	/** Takes a payment; blocks like the client does, so call it off the main thread. */
	public static synchronized String pay(Activity activity, String orderText) {
		// Returns the preset status at once, with no payment screen, unlike the real client.
		lastOrderText = orderText;
		String status = answer;
		answer = UNPAID;
		return status;
	}
}

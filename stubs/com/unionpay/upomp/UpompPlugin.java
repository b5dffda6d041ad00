package com.unionpay.upomp;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the UnionPay payment plugin, a billing service that is not rebuilt here: it takes
 * an order and sends the result to the given handler, 90000 paid, 90001 failed, 90002 cancelled.
 * It answers unpaid; only a test's own call to answerWith changes the answer, for the next payment.
 */
public class UpompPlugin {

	private static int answer = 90001;
	private static String lastOrderId;

	public static synchronized void answerWith(int result) {
		answer = result;
	}

	public static synchronized String lastOrderId() {
		return lastOrderId;
	}

	public static synchronized void pay(Context context, String orderId, Handler resultHandler) {
		lastOrderId = orderId;
		// Sends the preset result at once, unlike the real plugin's payment screen.
		resultHandler.sendEmptyMessage(answer);
		answer = 90001;
	}
}

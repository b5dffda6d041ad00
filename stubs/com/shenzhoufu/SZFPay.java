package com.shenzhoufu;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Shenzhoufu card payment, a billing service that is not rebuilt here: it takes a
 * payment request and sends the result to the given handler, 90000 paid, 90001 failed, 90002
 * cancelled, 90003 still waiting. It answers unpaid; only a test's own call to answerWith changes
 * the answer, for the next payment.
 */
public class SZFPay {

	private static int answer = 90001;
	private static Map<String, String> lastRequest;

	public static synchronized void answerWith(int result) {
		answer = result;
	}

	public static synchronized Map<String, String> lastRequest() {
		return lastRequest;
	}

	public static synchronized void pay(Context context, Map<String, String> request, Handler resultHandler) {
		lastRequest = new HashMap<String, String>(request);
		// Sends the preset result at once, where the real service waits on the payer.
		resultHandler.sendEmptyMessage(answer);
		answer = 90001;
	}
}

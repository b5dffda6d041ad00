/*
 * Runs the three payment starts in turn, waiting after each one for the listener, then prints
 * every order the server took. Listener calls arrive only while the main looper is idled, which
 * waitForAnswer does.
 */
package com.ck.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ck.android.app.alipay.PartnerConfig;
import com.ck.orderserver.OrderServer;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK as a game calls it, under Robolectric, against the order server stand-in on this machine:
 * initSDK first, then one start call for each channel. No payment stand-in is set to pay, so each
 * payment ends unpaid. Run: mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	/**
	 * Set by any listener callback and cleared before each wait.
	 */
	private static boolean answered;

	@Test
	public void run() throws Exception {
		OrderServer server = new OrderServer(Map.of("demo-app", "demo-secret"));
		App_Config.URL = server.start();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// The Alipay path signs its order text with this key.
		PartnerConfig.RSA_PRIVATE = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Must come first: it stores the app key and secret that each order request reads.
		new InitHelper(activity).initSDK("demo-app", "demo-secret", new InitResultListener() {
			public void InitSuccess() {
				System.out.println("InitSuccess");
			}

			public void InitFail() {
				System.out.println("InitFail");
			}
		});

		// Every outcome sets answered, so a wait ends on success, failure or cancel alike.
		PaymentResultListener listener = new PaymentResultListener() {
			public void PaymentSuccess(String product, int payway, String payPrice) {
				answer("PaymentSuccess " + product + " " + payway + " " + payPrice);
			}

			public void PaymentFail() {
				answer("PaymentFail");
			}

			public void PaymentCancel() {
				answer("PaymentCancel");
			}
		};
		PayHelper payHelper = new PayHelper(activity);
		System.out.println("startAliPay:");
		payHelper.startAliPay(new ProductInfo("100 gold coins", "6.00", "gold"), listener);
		waitForAnswer();
		System.out.println("startUnion:");
		payHelper.startUnion(new ProductInfo("a month of VIP", "30.00", "vip"), listener);
		waitForAnswer();
		System.out.println("startSZFPay:");
		payHelper.startSZFPay(new ProductInfo("10 gems", "1.00", "gems"), listener);
		waitForAnswer();

		// Expect one order per start, with pay_type 5, 100 and 20.
		for (Map.Entry<String, Map<String, String>> order : server.orders().entrySet()) {
			Map<String, String> fields = order.getValue();
			System.out.println("order " + order.getKey() + ": " + fields.get("product_name") + ", "
					+ fields.get("product_desc") + ", " + fields.get("money") + " (pay_type " + fields.get("pay_type") + ")");
		}
		server.stop();
	}

	private static void answer(String text) {
		System.out.println("  " + text);
		answered = true;
	}

	private static void waitForAnswer() throws InterruptedException {
		answered = false;
		// At most 1000 rounds of 10 ms, about 10 seconds; on timeout it returns quietly and the
		// next start still runs.
		for (int i = 0; i < 1000 && !answered; i++) {
			// Runs the work posted to the main looper, where the order answer and the listener
			// calls are delivered.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}

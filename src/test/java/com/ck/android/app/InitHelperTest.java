/*
 * Checks that initSDK stores the app key and secret both in the shared preferences and in
 * InternetSend, and that it answers InitSuccess.
 */
package com.ck.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitHelperTest {

	@Test
	public void initSDKKeepsTheKeysAndAnswersInitSuccess() {
		Context context = RuntimeEnvironment.getApplication();
		// An array, so the anonymous listener can set the flag.
		final boolean[] success = new boolean[1];
		new InitHelper(context).initSDK("app1", "secret1", new InitResultListener() {
			public void InitSuccess() {
				success[0] = true;
			}

			public void InitFail() {
			}
		});
		SharedPreferences sp = context.getSharedPreferences(App_Config.SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		assertEquals("app1", sp.getString(App_Config.SP_APPKEY, null));
		assertEquals("secret1", sp.getString(App_Config.SP_SECRETKEY, null));
		assertEquals("secret1", InternetSend.mSecret_key);
		// No looper is idled, so InitSuccess must be called before initSDK returns.
		assertTrue(success[0]);
	}
}

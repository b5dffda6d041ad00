/*
 * Tests Util's device facts, encodings, network checks and switch checks under Robolectric,
 * setting each fact through the platform shadows. Handler messages are recorded as "what obj" and
 * arrive only after the main looper is idled.
 */
package com.ck.android.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * The ANDROID_ID put into Settings.Secure by the tests that need one.
	 */
	private static final String ANDROID_ID = "9774d56d682e549c";

	private Application context;
	private TelephonyManager telephony;
	private final List<String> messages = new ArrayList<String>();
	private Handler handler;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records the code and object of each message, e.g. "80002 NET IS DISCONNECTED".
				messages.add(msg.what + " " + msg.obj);
			}
		};
	}

	private static String sha1(String text) throws Exception {
		// SHA-1 as 40 lowercase hex digits, zero-padded by %040x.
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))));
	}

	private void setMacAddress(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		// WifiManager answers with this WifiInfo, which getMACAddress reads.
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private void setNetwork(int type, String extraInfo) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(extraInfo);
		// An active, connected network of the given type, with extraInfo, which getNet reads for
		// mobile networks.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void ckidIsTheHashedAndroidIdElseAStoredEmulatorId() throws Exception {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// With an ANDROID_ID, ckid is its SHA-1 hex.
		assertEquals(sha1(ANDROID_ID), Util.getCkid(context));

		// no ANDROID_ID, no IMEI (no permission), no MAC address
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		setMacAddress(null);
		String ckid = Util.getCkid(context);
		// With no ANDROID_ID, IMEI or MAC, ckid is EMULATOR plus 32 characters from 0-9 and a-t.
		assertTrue(ckid, ckid.matches("EMULATOR[0-9a-t]{32}"));
		assertEquals(ckid, Util.getCkid(context));
		// Stored in CHUKONG_SDK under ckid, so later calls give the same value.
		assertEquals(ckid, context.getSharedPreferences("CHUKONG_SDK", Context.MODE_PRIVATE).getString("ckid", null));
	}

	@Test
	public void phoneFactsComeFromTheTelephonyManager() throws Exception {
		// The permission must be granted before the device id can be read.
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setSubscriberId("460001234567890");
		shadowOf(telephony).setSimOperator("46000");
		assertEquals("356938035643809", Util.getIMEI(context));
		assertEquals("460001234567890", Util.getIMSI(context));
		assertEquals("46000", Util.getIsp(context));
		// getOst answers "2" for this device id.
		assertEquals("2", Util.getOst(context));

		shadowOf(telephony).setDeviceId("000000000000000");
		assertEquals("5", Util.getOst(context));

		// no device id: the hashed ANDROID_ID
		shadowOf(telephony).setDeviceId("");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// An empty device id makes getIMEI fall back to the hashed ANDROID_ID.
		assertEquals(sha1(ANDROID_ID), Util.getIMEI(context));
	}

	@Test
	public void networkScreenAndPackageFacts() {
		setMacAddress("00:11:22:33:44:55");
		// Colons are stripped.
		assertEquals("001122334455", Util.getMACAddress(context));

		setNetwork(ConnectivityManager.TYPE_WIFI, null);
		// getNet codes: Wi-Fi 1, mobile with CMNET 2, mobile with cmwap 3, Ethernet 4.
		assertEquals("1", Util.getNet(context));
		setNetwork(ConnectivityManager.TYPE_MOBILE, "CMNET");
		assertEquals("2", Util.getNet(context));
		setNetwork(ConnectivityManager.TYPE_MOBILE, "cmwap");
		assertEquals("3", Util.getNet(context));
		setNetwork(ConnectivityManager.TYPE_ETHERNET, null);
		assertEquals("4", Util.getNet(context));

		// The default configuration gives 3, and landscape gives 0.
		assertEquals("3", Util.getOri(context));
		RuntimeEnvironment.setQualifiers("w480dp-h320dp-land-mdpi");
		assertEquals("0", Util.getOri(context));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Width,height of the 480x320 mdpi screen in pixels.
		assertEquals("480,320", Util.getSr(activity));

		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.2";
		assertEquals("1.2", Util.getAppv(context));
		// The test process counts as being in the foreground.
		assertTrue(Util.isAppOnForeground(context));
		String ip = Util.getIP();
		// A dotted IPv4 address that is not loopback.
		assertTrue(ip, ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
	}

	@Test
	public void encodingsSwapPairsAndHash() {
		// odd length: all but the last 3 bytes swapped in pairs, then URL-encoded
		assertEquals("%2Bab%2Fdcefg", Util.ckEncode("a+/bcdefg"));
		// even length: all but the last 4
		assertEquals("badcefgh", Util.ckEncode_1("abcdefgh"));
		// Applying ckEncode_1 twice gives back the input.
		assertEquals("abcdefgh", Util.ckEncode_1(Util.ckEncode_1("abcdefgh")));
		// Length 5: all but the last 3 are swapped, so only ab becomes ba.
		assertEquals("bacde", Util.ckEncode_1("abcde"));
		// Length 4: all but the last 4 leaves nothing to swap.
		assertEquals("abcd", Util.ckEncode_1("abcd"));

		// Lowercase 32-digit hex MD5 digests.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMd5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.getMd5(""));
	}

	@Test
	public void checkNetworkEnableTellsTheHandlerWhenThereIsNoNetwork() throws Exception {
		// With a network, both forms answer true and send nothing.
		assertTrue(Util.CheckNetworkEnable(context, handler));
		assertTrue(Util.CheckNetworkEnable(context, new JSONObject(), handler));

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Util.CheckNetworkEnable(context, handler));
		assertFalse(Util.CheckNetworkEnable(context, new JSONObject().put("name", "gold"), handler));
		shadowOf(Looper.getMainLooper()).idle();
		// The form without JSON sends 80002 with a fixed text; the JSON form sends 80000 with the
		// object itself.
		assertEquals(List.of("80002 NET IS DISCONNECTED", "80000 {\"name\":\"gold\"}"), messages);
	}

	@Test
	public void resultAndSwitchChecks() throws Exception {
		assertTrue(Util.checkResult(new JSONObject("{\"status\":\"ok\"}")));
		// The status check is case-sensitive.
		assertFalse(Util.checkResult(new JSONObject("{\"status\":\"OK\"}")));
		// A missing status throws rather than answering false.
		assertThrows(JSONException.class, () -> Util.checkResult(new JSONObject("{}")));

		// check_General_Switch answers false for "1", while "SWITCH IS OFF" answers true and sends
		// 20000.
		assertFalse(Util.check_General_Switch("1", new Message(), handler));
		assertTrue(Util.check_General_Switch("SWITCH IS OFF", new Message(), handler));
		// check_Storage_Switch answers true for "1", while "0" answers false and sends 20002.
		assertTrue(Util.check_Storage_Switch("1", handler));
		assertFalse(Util.check_Storage_Switch("0", handler));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("20000 SWITCH IS OFF", "20002 SWITCH IS OFF"), messages);
	}

	@Test
	public void isNumericTakesDigitsAndPoints() {
		// Digits with a point pass; letters, empty and null fail, and null fails without throwing.
		assertTrue(Util.isNumeric("12.50"));
		assertFalse(Util.isNumeric("12a"));
		assertFalse(Util.isNumeric(""));
		assertFalse(Util.isNumeric(null));
	}
}

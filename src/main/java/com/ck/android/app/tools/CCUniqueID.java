/*
 * Produces a per-device ID string and tries to return the same one across calls, restarts and loss
 * of one stored copy. getUniqId reads a cached JSON record (android ID, IMEI, MAC, ID, write time)
 * from SharedPreferences and from a file in public external directories, or in the app cache
 * directory when external storage is not mounted. It then reads the current identifiers and either
 * reuses a stored ID whose record matches one of them or generates a new one, and rewrites
 * whichever copy is missing or differs. The ID and identifiers live in static fields, so once a
 * non-empty ID is set, every instance returns it without touching storage.
 */
package com.ck.android.app.tools;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CCUniqueID {
	private static final String TAG = CCUniqueID.class.getName();

	/**
	 * Field names inside the JSON record, shared by composeJsonString and both compare methods, so
	 * renaming one breaks reading records written earlier.
	 */
	private static final String KEY_ANDROID_ID = "anid";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_UNIQ_ID = "uniqid";
	private static final String KEY_MAC = "mac";
	private static final String KEY_TIME = "time";
	private static final String COCO_UNIQUE_ID = "cocouid";
	private static final String COCO_SHAREDPREF_NAME = "coco_pref";

	/**
	 * Leading slash because it is appended straight onto a directory path.
	 */
	private static final String ID_FILE_NAME = "/clog";

	/**
	 * Static process-wide cache: an empty or null value makes getUniqId do the full storage lookup
	 * again.
	 */
	private static String mUniqId = null;
	private SharedPreferences mPref = null;

	/**
	 * Current identifiers, refreshed on each full lookup; composeJsonString and the compare
	 * methods read them, so they must be set first.
	 */
	private static String mAnid = null;
	private static String mImei = null;
	private static String mMac = null;

	/**
	 * The record is written to each of these directories, and reading takes the first non-empty
	 * one.
	 */
	private String[] mPublicDirectories = { Environment.DIRECTORY_DCIM,
			Environment.DIRECTORY_MUSIC };

	public String getUniqId(Context context) {
		if (!TextUtils.isEmpty(mUniqId)) {
			return mUniqId;
		}
		String strPrefCache = null;
		String strSDcardCache = null;

		strPrefCache = getDeviceInfoFromPreference(context);

		strSDcardCache = getDeviceInfoFromSdcard(context);

		// Must run before any compare or compose call below, since those read these static fields
		// rather than parameters.
		mAnid = getAndroidID(context);
		mImei = getIMEI(context);
		mMac = getMacAddress(context);

		// No stored copy anywhere: new ID, saved to both places only if composing the JSON
		// succeeded.
		if (TextUtils.isEmpty(strPrefCache) && TextUtils.isEmpty(strSDcardCache)) {
			mUniqId = deviceUniqueIdentifier(mAnid, mImei);
			String deviceInfo = composeJsonString();
			if (!TextUtils.isEmpty(deviceInfo)) {
				saveDeviceInfoToPreference(context, deviceInfo);
				saveDeviceInfoToSDCard(context, deviceInfo);
			}
		}
		else if (TextUtils.isEmpty(strPrefCache)) {
			String oldUniqID = compareSingleCache(strSDcardCache);
			if (!TextUtils.isEmpty(oldUniqID)) {
				mUniqId = oldUniqID;
				String composeJson = composeJsonString();
				saveDeviceInfoToPreference(context, composeJson);
			}
			else {
				mUniqId = deviceUniqueIdentifier(mAnid, mImei);
				String composeJson = composeJsonString();
				saveDeviceInfoToPreference(context, composeJson);
				saveDeviceInfoToSDCard(context, composeJson);
			}
		}
		else if (TextUtils.isEmpty(strSDcardCache)) {
			String oldUniqID = compareSingleCache(strPrefCache);
			if (!TextUtils.isEmpty(oldUniqID)) {
				mUniqId = oldUniqID;
				String composeJson = composeJsonString();
				saveDeviceInfoToSDCard(context, composeJson);
			}
			else {
				mUniqId = deviceUniqueIdentifier(mAnid, mImei);
				String composeJson = composeJsonString();
				saveDeviceInfoToPreference(context, composeJson);
				saveDeviceInfoToSDCard(context, composeJson);
			}
		}
		else {
			// If the stored JSON cannot be parsed, the copy that can is kept, else a new ID; both
			// places are rewritten.
			compareBothCache(context, strSDcardCache, strPrefCache);
		}
		return mUniqId;
	}

	/**
	 * The write time lets compareBothCache prefer the older of two records; a null identifier
	 * makes org.json drop that key, which then reads back as "".
	 */
	private String composeJsonString() {
		long time = System.currentTimeMillis();
		JSONObject deviceInfo;
		try {
			deviceInfo = new JSONObject();
			deviceInfo.put(KEY_ANDROID_ID, mAnid);
			deviceInfo.put(KEY_IMEI, mImei);
			deviceInfo.put(KEY_UNIQ_ID, mUniqId);
			deviceInfo.put(KEY_MAC, mMac);
			deviceInfo.put(KEY_TIME, time);
			return deviceInfo.toString();
		} catch (JSONException e) {
			Log.d(TAG,
					"compose json string error:"
							+ (e.getMessage() != null ? e.getMessage() : ""));
		}
		return "";
	}

	/**
	 * Returns the stored ID when any one of android ID, IMEI or MAC equals the current value, else
	 * "". Empty strings compare equal, so a stored "" IMEI matches a current "" one; unparsable
	 * input also gives "".
	 */
	private String compareSingleCache(String cacheData) {
		JSONObject oldDeviceInfo;
		try {
			oldDeviceInfo = new JSONObject(cacheData);
			String oldAndroidID = oldDeviceInfo.optString(KEY_ANDROID_ID, "");
			String oldIMEI = oldDeviceInfo.optString(KEY_IMEI, "");
			String oldMac = oldDeviceInfo.optString(KEY_MAC, "");
			String oldUniqID = oldDeviceInfo.optString(KEY_UNIQ_ID, "");
			if (oldAndroidID.equals(mAnid) || oldIMEI.equals(mImei)
					|| oldMac.equals(mMac)) {
				if (!TextUtils.isEmpty(oldUniqID)) {
					return oldUniqID;
				}
				return "";
			}
			return "";
		} catch (JSONException e) {
			Log.d(TAG,
					"cache data can not be changed to invalid json, error:"
							+ (e.getMessage() != null ? e.getMessage() : ""));
			return "";
		}
	}

	/**
	 * Both copies exist: decides which ID survives and rewrites the other copy with the raw
	 * winning string.
	 */
	private void compareBothCache(Context context, String strSDcardCache,
			String strPrefCache) {
		JSONObject jsonSdcard;
		try {
			jsonSdcard = new JSONObject(strSDcardCache);
			JSONObject jsonPref = new JSONObject(strPrefCache);
			String sdcardUniq, prefUniq;
			sdcardUniq = jsonSdcard.optString(KEY_UNIQ_ID, "");
			prefUniq = jsonPref.optString(KEY_UNIQ_ID, "");
			// Matching IDs need no rewrite, even if other fields differ.
			if (sdcardUniq.equals(prefUniq)) {
				mUniqId = sdcardUniq;
			} else {
				String anidSdcard, imeiSdcard, macSdcard, anidPref, imeiPref, macPref;
				long timeSdcard, timePref;
				anidSdcard = jsonSdcard
						.optString(KEY_ANDROID_ID, "");
				imeiSdcard = jsonSdcard
						.optString(KEY_IMEI, "");
				macSdcard = jsonSdcard.optString(KEY_MAC, "");
				timeSdcard = jsonSdcard.optLong(KEY_TIME);
				anidPref = jsonPref.optString(KEY_ANDROID_ID, "");
				imeiPref = jsonPref.optString(KEY_IMEI, "");
				macPref = jsonPref.optString(KEY_MAC, "");
				timePref = jsonPref.optLong(KEY_TIME);
				if ((anidSdcard.equals(mAnid) || imeiSdcard.equals(mImei) || macSdcard
						.equals(mMac))
						&& (anidPref.equals(mAnid) || imeiPref.equals(mImei) || macPref
								.equals(mMac))) {
					// Both match a current identifier: the smaller (older) time wins, e.g. file
					// 1000 and preference 2000 keep the file's ID; on a tie the preference wins,
					// and a record with no time reads as 0, so it counts as oldest.
					if (timeSdcard < timePref) {
						mUniqId = jsonSdcard.optString(KEY_UNIQ_ID, "");
						saveDeviceInfoToPreference(context, strSDcardCache);
					} else {
						mUniqId = jsonPref.optString(KEY_UNIQ_ID, "");
						saveDeviceInfoToSDCard(context, strPrefCache);
					}
				}
				else if (anidSdcard.equals(mAnid) || imeiSdcard.equals(mImei)
						|| macSdcard.equals(mMac)) {
					mUniqId = jsonSdcard.optString(KEY_UNIQ_ID, "");
					saveDeviceInfoToPreference(context, strSDcardCache);
				}
				else if (anidPref.equals(mAnid) || imeiPref.equals(mImei)
						|| macPref.equals(mMac)) {
					mUniqId = jsonPref.optString(KEY_UNIQ_ID, "");
					saveDeviceInfoToSDCard(context, strPrefCache);
				} else {
					mUniqId = deviceUniqueIdentifier(mAnid, mImei);
					String deviceInfo = composeJsonString();
					saveDeviceInfoToPreference(context, deviceInfo);
					saveDeviceInfoToSDCard(context, deviceInfo);
				}
			}
		} catch (JSONException e) {
			Log.d(TAG,
					"compare both cache data error:"
							+ (e.getMessage() == null ? "" : e.getMessage()));
			String oldUniqID = compareSingleCache(strSDcardCache);
			if (TextUtils.isEmpty(oldUniqID)) {
				oldUniqID = compareSingleCache(strPrefCache);
			}
			mUniqId = TextUtils.isEmpty(oldUniqID) ? deviceUniqueIdentifier(mAnid, mImei) : oldUniqID;
			String deviceInfo = composeJsonString();
			saveDeviceInfoToPreference(context, deviceInfo);
			saveDeviceInfoToSDCard(context, deviceInfo);
		}
	}

	/**
	 * Lazily opens the private preference file; "" means no record.
	 */
	private String getDeviceInfoFromPreference(Context context) {
		if (mPref == null) {
			mPref = context.getSharedPreferences(COCO_SHAREDPREF_NAME,
					Context.MODE_PRIVATE);
		}
		return mPref.getString(COCO_UNIQUE_ID, "");
	}

	private void saveDeviceInfoToPreference(Context context, String deviceInfo) {
		if (!TextUtils.isEmpty(deviceInfo)) {
			if (mPref == null) {
				mPref = context.getSharedPreferences(COCO_SHAREDPREF_NAME,
						Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor edit = mPref.edit();
			edit.putString(COCO_UNIQUE_ID, deviceInfo);
			// commit writes synchronously, so the record is stored before getUniqId returns.
			edit.commit();
		}
	}

	/**
	 * Uses the same mount check as saveDeviceInfoToSDCard, so a record kept in the cache directory
	 * is not looked for once external storage is mounted.
	 */
	private String getDeviceInfoFromSdcard(Context context) {
		File file = null;
		String path = null;
		String uid = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			for (String directory : mPublicDirectories) {
				path = Environment.getExternalStoragePublicDirectory(directory)
						.getAbsolutePath();
				file = new File(path + ID_FILE_NAME);
				if (file.exists()) {
					uid = readDeviceInfoFromFile(file);
					if (!TextUtils.isEmpty(uid)) {
						return uid;
					}
				}
			}
			return "";
		}
		else {
			path = context.getCacheDir().getAbsolutePath();
			file = new File(path + ID_FILE_NAME);
			if (file.exists()) {
				uid = readDeviceInfoFromFile(file);
				if (!TextUtils.isEmpty(uid)) {
					return uid;
				}
			}
			return "";
		}
	}

	/**
	 * Reads the whole file a byte at a time and decodes it with the platform default charset; any
	 * failure returns "".
	 */
	private String readDeviceInfoFromFile(File f) {
		String content = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int value = -1;
			while ((value = fis.read()) != -1) {
				baos.write(value);
			}
			content = new String(baos.toByteArray());
			return content;
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File:" + f.getName() + " not found");
		} catch (IOException e) {
			String msg = TextUtils.isEmpty(e.getMessage()) ? "unknow exception"
					: e.getMessage();
			Log.d(TAG, "IOException:" + msg);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					String msg = TextUtils.isEmpty(e.getMessage()) ? "unknow exception"
							: e.getMessage();
					Log.d(TAG, msg);
				}
			}
		}
		return "";
	}

	/**
	 * When storage is mounted, the same record is written to every public directory; otherwise
	 * only the cache directory is used.
	 */
	private void saveDeviceInfoToSDCard(Context context, String deviceInfo) {
		String path = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			for (String directory : mPublicDirectories) {
				path = Environment.getExternalStoragePublicDirectory(directory)
						.getAbsolutePath();
				writeDeviceInfoToSDcard(path, deviceInfo);
			}
			return;
		}
		else {
			path = context.getCacheDir().getAbsolutePath();
			writeDeviceInfoToSDcard(path, deviceInfo);
		}
	}

	/**
	 * Overwrites the whole file; failures are only logged, so the other copy may still hold the
	 * record.
	 */
	private void writeDeviceInfoToSDcard(String path, String deviceInfo) {
		File file = new File(path + ID_FILE_NAME);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.d(TAG, "create new file failed.");
				return;
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(deviceInfo.getBytes());
		} catch (Exception e) {
			Log.d(TAG, "write file failed.");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Log.d(TAG, "close FileOutPutStream failed.");
				}
			}
		}
	}

	private String getAndroidID(Context context) {
		// Reads the Secure ANDROID_ID key through Settings.System; the value may be null.
		String androidId = Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.d(TAG, "Settings.Secure.ANDROID_ID: " + androidId);
		return androidId;
	}

	private String getIMEI(Context context) {
		// Without the permission the IMEI is "", which still counts as a match against a stored
		// "".
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// A device with no phone radio has no IMEI: "" as without the permission.
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} else {
			Log.d(TAG, "get TELEPHONY_SERVICE failed.");
		}
		return "";
	}

	/**
	 * Returns "" without the permission or a connection info, and strips colons, e.g. "aa:bb:cc"
	 * becomes "aabbcc", the form stored in the record.
	 */
	private String getMacAddress(Context context) {
		String macAddress = "";
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				macAddress = info.getMacAddress();
			}
		}
		if (macAddress == null) {
			macAddress = "";
		}
		return macAddress.replaceAll(":", "");
	}

	/**
	 * High 64 bits: android ID hash in the upper 32, IMEI hash in the lower 32; low 64 bits:
	 * current milliseconds, so two calls usually differ. The 0xffffffffL mask stops a negative
	 * IMEI hash such as -1 from sign-extending over the upper half, e.g. hashes 1 and 2 give
	 * 0x0000000100000002.
	 */
	private String deviceUniqueIdentifier(String androidID, String imei) {
		UUID deviceUUID = new UUID(
				(((long) androidID.hashCode()) << 32) | (imei.hashCode() & 0xffffffffL),
				System.currentTimeMillis());
		return deviceUUID.toString();
	}

}

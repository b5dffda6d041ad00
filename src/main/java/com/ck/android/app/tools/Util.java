/*
 * Static helpers for an Android client that gather device, network, locale and app facts as short
 * strings, hash and scramble text, and report check results to a caller's Handler. The identifier
 * methods fall back through one another: getCkid tries the SHA-1 of ANDROID_ID, then getIMEI, then
 * the Wi-Fi MAC, and finally a random id kept in SharedPreferences. The network and switch checks
 * post a Message with a ResultFlag code to the given Handler when a check fails, and return a
 * boolean so the caller can stop early. No method keeps state in fields; the only stored value is
 * the generated id.
 */
package com.ck.android.app.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ck.android.app.App_Config;
import com.ck.android.app.ResultFlag;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 		一些零碎的 helper 方法
 *
 */
public class Util {
	
	//返回一個app是否在前台
	public static boolean isAppOnForeground(Context context) {
	    // Returns true only if some running process carries this package's name and has
	    // IMPORTANCE_FOREGROUND; a null process list gives false.
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses =activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	 
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(packageName)&& appProcess.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	 }
	/**
	 * ckEncode
     *              奇偶散列后编码
	 * 
	 */
	public static String ckEncode(String ckUrl) {
	    byte[] bytes = ckUrl.getBytes();
	    
	    // Adjacent bytes are swapped in pairs, but the last 3 bytes (odd length) or the last 4
	    // bytes (even length) stay in place. For length 10, i runs 0, 2, 4, so bytes 6 to 9 are
	    // untouched. Strings of 4 bytes or fewer come back unchanged.
	    int ls = bytes.length % 2 == 0 ? 5 : 4;
	    for (int i = 0; i < bytes.length - ls; i += 2) {
	        byte tmp = bytes[i];
	        bytes[i] = bytes[i + 1];
	        bytes[i + 1] = tmp;
	    }
	    return URLEncoder.encode(new String(bytes));
	}
	/**
	 * Same pair swap as ckEncode, but the swapped text is returned without URL-encoding.
	 */
	public static String ckEncode_1(String ckUrl) {
	    byte[] bytes = ckUrl.getBytes();
	    
	    int ls = bytes.length % 2 == 0 ? 5 : 4;
	    for (int i = 0; i < bytes.length - ls; i += 2) {
	        byte tmp = bytes[i];
	        bytes[i] = bytes[i + 1];
	        bytes[i + 1] = tmp;
	    }
	    return new String(bytes);
	}
	
	/**
	 * getMd5
     *             计算一個string的MD5值
	 * 
	 */
	public static String getMd5(String key) {
	    // Each digest byte becomes two lowercase hex digits, giving 32 characters; e.g. byte 0x0A
	    // gives val 10, which is padded to "0a". If hashing fails, the key itself comes back
	    // unchanged.
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        StringBuffer sb=new StringBuffer();
	        byte[]  byteArrayToBe=key.getBytes("UTF-8");
	        byte[] md5Bytes = digest.digest(byteArrayToBe);
	        for (int i = 0; i < md5Bytes.length; i++) {
	            int val = md5Bytes[i] & 0xff;
	            if (val < 16) {
	                sb.append("0");
	            }
	            sb.append(Integer.toHexString(val));
	        }

	        return sb.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    return key;
	  }
	
	/**
	 * CheckNetworkEnable
	 * 
	 */
	public static boolean CheckNetworkEnable(Context context, Handler mCallBackHandler) {
		// On no active or unavailable network, posts INIT_FAILED with CONNECT_RESULT to the
		// handler and returns false; otherwise returns true without sending anything.
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			Message msg = new Message();
			msg.what = ResultFlag.INIT_FAILED;
			msg.obj = App_Config.CONNECT_RESULT;
			mCallBackHandler.sendMessage(msg);
			return false;
		}
		return true;
	}
	
	/**
	 * Variant that posts NO_NET and hands the caller's own params back in msg.obj, so the receiver
	 * can tell which request had no network.
	 */
	public static boolean CheckNetworkEnable(Context context, JSONObject params, Handler mCallBackHandler) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			Message msg = new Message();
			msg.what = ResultFlag.NO_NET;
			msg.obj = params;
			mCallBackHandler.sendMessage(msg);

			return false;
		}
		return true;
	}
	
	/**
	 * 获取当前设备的Model信息
	 * 
	*/
	public static String getDevice() {
		String deviceModel = Build.MODEL;
		// Empty or null model gives "", otherwise the model string as reported by Build.
		if ("".equals(deviceModel) || null == deviceModel) {
			return "";
		}
		return deviceModel;
	}

	/**
	 * 获取当前设备的IMEI信息
	 * 
	*/
	public static String getIMEI(Context con) {
		// A null context gives null. An empty or unreadable device id falls back to the hashed
		// ANDROID_ID, or "" if that is also empty.
		if (con == null) {
			return null;
		}
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			if ("".equals(imei) || null == imei) {
				String androidId = getODIN1(con);
				if ("".equals(androidId) || null == androidId) {
					return "";
				} else {
					return androidId;
				}
			}
		} catch (Exception e) {
			// Any exception while reading the device id lands here, and the hashed ANDROID_ID, or
			// "" if that is null, is used instead.
			e.printStackTrace();
			String androidId = getODIN1(con);
			imei = androidId == null ? "" : androidId;
		}
		return imei;
	}

	/**
	 * 获取当前设备的IMSI信息
	 * 
	*/
	public static String getIMSI(Context con) {
		String imsi = "";
		// A null context or any failure is caught and yields ""; a null subscriber id from the
		// TelephonyManager is passed through as null.
		try {
			TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			imsi = "";
			e.printStackTrace();
		}
		return imsi;
	}
	
	/**
	 *  获取当前设备的IP
	 */
	public static String getIP() {           
		try {
			List<NetworkInterface> mylist = Collections.list(NetworkInterface.getNetworkInterfaces()); 
			for (NetworkInterface ni : mylist) {
				List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				for (InetAddress address : ialist){
					if (!address.isLoopbackAddress()) {
						String ip = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ip)) {
							return ip;
						}
					}
				}
			}
		} catch (SocketException ex) {
			return "1.1.1.1";
		}
		return "1.1.1.1";
	}
	
	/**
	 * 获取当前设备的MAC地址
	 */
	public static String getMACAddress(Context con) {
		if (con == null) {
			return null;
		}
		WifiManager wifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String add = info.getMacAddress();
		if ("".equals(add) || null == add) {
			return "";
		}
		// Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null context gives
		// null and an empty or null address gives "".
		return add.replace(":", "");
	}
	
	/**
	 * 获取OS版本。
	 * 
	 * @return 字符串类型，如:"4.1.2"、"2.3.3"
	*/
	public static String getOsv() {
		String osv = android.os.Build.VERSION.RELEASE;
		if ("".equals(osv) || null == osv) {
			return "";
		}
		return osv;
	}
	
	/**
	 * 获取设备是否越狱
	 *
	*/
	public static String getJb() {
		// Always "0"; nothing on the device is checked.
		return "0";
	}
	
	/**
	 * 获取设备像素大小
	 * 
	 * @return 字符串类型，横屏，如: "798,445"
	*/
	public static String getSr(Context con) {
		// The context must be an Activity, or the cast throws; width comes first, then height, as
		// the display reports them now.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "," + dm.heightPixels;
	}
	
	/**
	 * 获取当前设备类型
	 * 
	 * @return 字符串类型，如:"2"
	*/
	public static String getOst(Context con) {
		TelephonyManager telmgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telmgr.getDeviceId();
		// A device id of fifteen zeros, compared ignoring case, gives "5"; any other id, including
		// null, gives "2".
		boolean isEmulator = "000000000000000".equalsIgnoreCase(deviceID);
		if (isEmulator) {
			return "5";
		} else {
			return "2";
		}
	}
	
	/**
	 * 获取当前DeviceType
	 * 
	 * @return 字符串类型，如:"Android"
	*/
	public static String getDt() {
		return "Android";
	}
	
	/**
	 * 获取屏幕方向。 竖屏返回“3”，其他情况返回“0”
	*/
	public static String getOri(Context con) {
		// Portrait gives "3"; every other orientation reaches the final return and gives "0".
		if (con.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			/** 竖屏 */
			return "3";
		} else if (con.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return "1";
		}
		return "0";
	}
	
	/**
	 * 应用所处的经纬度，默认为0
	*/
	public static String getGPS(Context con) {
		// The context is ignored and the value is always "0,0".
		return "0,0";
	}
	
	/**
	 * 返回应用的版本号；获取不到时为空
	 *
	*/
	public static String getAppv(Context con) {
		PackageInfo packInfo = getPackageInfo(con);
		if (packInfo == null) {
			return "";
		} else {
			// May still return null if the package info has no versionName.
			return packInfo.versionName;
		}
	}

	/**
	 * 当前网络连接状态
	 */
	public static String getNet(Context con) {
		// Codes: Wi-Fi "1", mobile with extra info equal to "cmnet" ignoring case "2", other
		// mobile "3", any other type "4". With no active network, networkInfo is null and the
		// resulting exception is caught, giving "4"; a null extra info on mobile does the same.
		String strNetworkType = "";
		try {
			ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			int networktype = networkInfo.getType();
			if (networktype == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "1";
			} else if (networktype == ConnectivityManager.TYPE_MOBILE) {
				if (networkInfo.getExtraInfo().toLowerCase().equals("cmnet")) {
					strNetworkType = "2";
				} else {
					strNetworkType = "3";
				}
			}else{
				strNetworkType = "4";
			}
		} catch (Exception e) {
			strNetworkType = "4";
		}
		return strNetworkType;
	}
	
	/**
	 * 国家代码
	 * 
	 */
	public static String getCc() {
		String country = Locale.getDefault().getCountry();
		if ("".equals(country) || null == country) {
			return "";
		}
		return country;
	}
	
	/**
	 * 语言 
	 *
	*/
	public static String getLang() {
		String language = Locale.getDefault().getLanguage();
		if ("".equals(language) || null == language) {
			return "";
		}
		return language;
	}
	
	/**
	 * 获取检测SDK的版本
	 *
	*/
	public static String getSDK() {
		return "0.1C20140317";
	}
	
	/**
	 * 获取用户手机运营商
	 * 
	*/
	public static String getIsp(Context con) {
		// getSimOperator is read up to three times; empty or null gives "", otherwise the operator
		// code string.
		TelephonyManager tel = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		if ("".equals(tel.getSimOperator()) || null == tel.getSimOperator()) {
			return "";
		}
		return tel.getSimOperator();
	}
	
	/**
	 * 根据上下文返回一个应用的包信息
	 * 
	*/
	public static PackageInfo getPackageInfo(Context context) {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			// Looks up this app's own package with no flags; a NameNotFoundException is printed
			// and null is returned, which getAppv turns into "".
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 获取ckid
	 * 
	*/
	public static String getCkid(Context con) {
		// Sources are tried in order and the first non-empty one wins. getIMEI also falls back to
		// the hashed ANDROID_ID, so the IMEI step is reached only when that hash is empty or null.
		String ckID = getODIN1(con);
		if (ckID != null && !ckID.equals("")) {
			return ckID;
		}
		ckID = getIMEI(con);
		if (ckID != null && !ckID.equals("")) {
			return ckID;
		}
		ckID = getMACAddress(con);
		if (ckID != null && !ckID.equals("")) {
			return ckID;
		}
		// fall back to a stored random id prefixed with "EMULATOR"
		StringBuffer buff = new StringBuffer();
		buff.append("EMULATOR");
		
        SharedPreferences settings = con.getSharedPreferences(App_Config.SHAREDPREFERENCES_TAG,Context.MODE_PRIVATE);
        // A stored id from an earlier call is returned as is, so the generated id stays the same
        // across calls until the preferences are cleared.
        ckID = settings.getString(App_Config.SP_CKID, null);
        
		if (ckID != null && !ckID.equals("")) {
			return ckID;
		} else {
			// Math.random()*100 gives 0 to 99, and % 30 limits the index to the first 30
			// characters, '1' through 't'; e.g. 47 % 30 = 17 picks 'h'. The result is "EMULATOR"
			// plus 32 such characters, 40 in all.
			int modelMax = 30;
			String modelChar = "1234567890abcdefghijklmnopqrstuvw";
			for (int i = 0; i < 32; i++) {
				int randomTmp = (int) (Math.random() * 100);
				int randomInMaxRange = randomTmp % modelMax;
				buff.append(modelChar.charAt(randomInMaxRange));
			}
			ckID = buff.toString();
	        // commit() writes synchronously, so the id is saved before it is returned.
	        SharedPreferences.Editor editor = settings.edit();
	        //存入数据
	        editor.putString(App_Config.SP_CKID, ckID);
	        //提交修改
	        editor.commit();
		}
		return ckID;
	}
	
	/**
	 * 根据AndroidID生成ODIN值。 对AndroidId做SHA-1加密，得到40位的加密数据
	 * 
	 * @param con  -- 当前上下文
	 * @return ODIN
	*/
	private static String getODIN1(Context con) {
		// Hashes ANDROID_ID into 40 hex characters; a null ANDROID_ID makes SHA1 throw internally
		// and return null.
		String androidId = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
		return SHA1(androidId);
	}
	

	/**
	 * 返回SHA1加密后的串
	 *
	*/
	private static String SHA1(String key) {
		// Any exception, including a null key, is swallowed and gives null, which callers treat
		// like an empty id.
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(key.getBytes("UTF-8"), 0, key.length());
			return convertToHex(md.digest()); // 转换为16进制的值
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 转换为16进制的值
	 *
	*/
	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The high nibble is written first, then the do-while runs a second time with the low
			// nibble; e.g. 0xA3 gives 'a' then '3'. The & 0x0F masks the sign bits that the byte's
			// promotion to int adds before the shift.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					buf.append((char) ('0' + halfbyte));
				} else {
					buf.append((char) ('a' + (halfbyte - 10)));
				}
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * 檢查回調數據是否正確
	 *
	 * */
	public static boolean checkResult(JSONObject resultObject) throws JSONException {
		// OK
		String errorCode = resultObject.get("status").toString();
		if (App_Config.RESULT_OK.equals(errorCode)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 檢查 general switch
	 *
	 * */
	public static boolean check_General_Switch(String errorCode, Message msg, Handler mCallBackHandler){
		// Switch is OFF
		if (App_Config.SWITCH_RESULT.equals(errorCode)) {
			// Fills in the caller's Message rather than a new one, and returns true only after the
			// switch-off message has been sent.
			msg.what = ResultFlag.GENERAL_SWITCH_OFF;
			msg.obj = App_Config.SWITCH_RESULT;
			mCallBackHandler.sendMessage(msg);
			return true;
		}
		return false;
	}
	
	/**
	 * 檢查 Storage switch
	 *
	 * */
	public static boolean check_Storage_Switch(String errorCode, Handler mCallBackHandler){
		// Switch is ON
		if ("1".equals(errorCode)) {
			return true;
		} else {
			Message msg = new Message();
			msg.what = ResultFlag.STORAGE_SWITCH_OFF;
			msg.obj = App_Config.SWITCH_RESULT;
			mCallBackHandler.sendMessage(msg);
			return false;
		}
	}
	
	/**
	 * 检查是否是数值
	 *
	 * */
	public static boolean isNumeric(String str){
		if("".equals(str) || null == str){
			return false;
		}
	    // Walks from the last character backwards and returns true once every character has been
	    // checked. Digits and '.' are the only characters allowed, so "1.2.3" and "." are true,
	    // while "-5" is false. For "12a", index 2 holds 'a', the loop ends and false is returned.
	    int i = str.length();
	    do{
	      if (--i < 0){
	        return true;
	      }
	    }
	    while (((str.charAt(i) >= 48) && (str.charAt(i) <= 57)) || (str.charAt(i) == '.'));
	    return false;
	}
	
	
}

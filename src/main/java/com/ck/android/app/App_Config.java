/*
 * Holds the constants that the rest of the SDK shares. These are the server base URL, the payment
 * notify URLs, the SharedPreferences file name and its keys, and the switch and result strings.
 * The MVALUE_ module and AVALUE_ action names are joined by InternetSend into request paths of the
 * form URL/module/action.
 */
package com.ck.android.app;

public class App_Config {
	
			/**
			 * URL is package-private and not final, and both sendPost and sendGet build every
			 * request path by appending "/" + module + "/" + action to it.
			 */
			static String URL  = "http://pay.example/v5";
	
	/**
	 * 神州付商户号
	 */
	
	public static String SHENZHOUFUMERID = "YOUR_MERCHANT_ID";
	
	/**
	 * 神州付商户密钥
	 */
	
	public static String SHENZHOUFU_PRIVATE = "YOUR_MERCHANT_KEY";
	
	/**
	 * Sent as notify_url inside every order string that AliPayUtil.getOrderInfo builds.
	 */
	public static final String Notify = "http://pay.example/v5/payNotice/alipayNotice";
	public static final String SZFNotify = "http://pay.example/v5/ShenzhouPayNotice/shenzhoupayNotice";
	
	/**
	 * Milliseconds: 60 × 1000.
	 */
	public static final long ONE_MINUTE= 60000;
	/**
	 * Switch values are compared as strings. sendPost short-circuits only when general equals
	 * SWITCH_OFF ("0") and returns SWITCH_RESULT without any network call, so "1" and "2" both let
	 * the request through.
	 */
	public static final String SWITCH_ON = "1";
	public static final String SWITCH_OFF = "0";
	public static final String SWITCH_NOLIMIT = "2";
	/**
	 * if_Success treats a reply as successful only when its "status" field equals RESULT_OK. Any
	 * other value, including RESULT_FAILED, counts as failure.
	 */
	public static final String RESULT_OK = "ok";
	public static final String RESULT_FAILED = "failed";
	/**
	 * Preferences file that InitHelper opens with MODE_PRIVATE. The SP_ constants are keys inside
	 * it, and initSDK writes SP_APPKEY and SP_SECRETKEY.
	 */
	public static final String SHAREDPREFERENCES_TAG = "CHUKONG_SDK";
	public static final String SP_CKID = "ckid";
	public static final String SP_APPKEY = "app_key";
	public static final String SP_SECRETKEY = "secret_key";
	public static final String SP_LOGINTOKEN = "login_token";
	public static final String SP_URL_TO = "url_to";
	public static final String SP_TIMEDIFFERENCE = "timeDifference";
	public static final String SP_GENERAL = "general";
	public static final String SP_HEARTBEAT = "heartbeat";
	public static final String SP_STORAGE = "storage";
	
	
	/**
	 * Each action name becomes the last path segment and pairs with a module name, for example URL
	 * + "/user/login".
	 */
	public static final String AVALUE_LOGIN = "login";
	public static final String AVALUE_REGISTER = "register";
	public static final String AVALUE_LOGOUT = "logout";
	public static final String AVALUE_USERPROFILE = "userProfile";
	public static final String AVALUE_FINDPASSWORD = "findPasswordByEmail";
	public static final String AVALUE_PAY = "getOrderIdByUser";
	public static final String AVALUE_BINDEMAIL = "bindEmail";
	public static final String AVALUE_UNBINDEMAIL = "unbindEmail";
	public static final String AVALUE_ORDERSTATUS = "checkOrderStatus";
	public static final String AVALUE_REDUSEMONEY = "reduseUserMoney";
	public static final String AVALUE_CANCLEORDER = "cancelOrder";
	public static final String AVALUE_NOLOGINPAY = "getOrderId";
	public static final String AVALUE_HEARTBEAT = "heartbeat";
	public static final String AVALUE_RECORD = "record";
	public static final String AVALUE_SERVERTIME = "serverTime";
	public static final String AVALUE_SWITCHCONFIG = "switchConfig";
	
	public static final String AVALUE_GETLIST = "getList";
	public static final String AVALUE_GETDATA = "getdata";
	public static final String AVALUE_SAVE = "save";
	public static final String AVALUE_DELETE = "delete";
	public static final String AVALUE_GETLASTESTDATA = "getLastestData";
	public static final String AVALUE_ARCHIVE = "archive";
	
	public static final String MVALUE_USER = "user";
	public static final String MVALUE_ORDER = "Order";
	public static final String MVALUE_UNIT = "unit";
	public static final String MVALUE_STORAGE = "storage";
	
	
	
	/**
	 * sendPost returns this string in place of a response body when the general switch is off, so
	 * callers must tell it apart from JSON.
	 */
	public static final String SWITCH_RESULT = "SWITCH IS OFF";
	public static final String CONNECT_RESULT = "NET IS DISCONNECTED";
	
}

/*
 * Holds payment partner, seller and RSA key strings as non-final static fields that can be
 * reassigned at run time; only the plugin file name is final.
 */
package com.ck.android.app.alipay;

public class PartnerConfig {
	public static String PARTNER = "YOUR_PARTNER_ID";
	public static String SELLER = "YOUR_SELLER_ID";
	public static  String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	public static String RSA_ALIPAY_PUBLIC = "YOUR_RSA_ALIPAY_PUBLIC_KEY";

	public static final String ALIPAY_PLUGIN_NAME = "Alipay_PunchBox.apk";
}

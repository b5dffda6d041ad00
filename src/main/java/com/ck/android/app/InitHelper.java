/*
 * Saves the app key and secret to private SharedPreferences and hands the secret to InternetSend
 * for signing. It keeps the listener in a static field so that PayHelper's handler can later
 * report INIT_SUCCESS or INIT_FAILED to it. In the shown code, initSDK reports success straight
 * away.
 */
package com.ck.android.app;

import android.content.Context;
import android.content.SharedPreferences;

public class InitHelper {
	
	private NetworkManager nMan;
	public SharedPreferences mSharedPreferences;
	Context mContext;
	public static InitResultListener mlistener;
	public InitHelper(Context context) {
		nMan = new NetworkManager(context);
		mContext = context;
	}
	/**
	 * 在游戏中调用SDK之前，必须先调用initSDK方法
	 * @param app_key
	 * @param secret_key
	 * @param listener
	 */
	public void initSDK(String app_key, String secret_key,InitResultListener listener){

		mlistener = listener;
		mSharedPreferences =mContext.getSharedPreferences(App_Config.SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
		mSharedPreferences.edit().putString(App_Config.SP_APPKEY, app_key).commit();
		mSharedPreferences.edit().putString(App_Config.SP_SECRETKEY, secret_key).commit();
		InternetSend.mSecret_key = secret_key;
		mlistener.InitSuccess();
	}
	
	
}

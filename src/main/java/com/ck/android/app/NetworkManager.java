/*
 * Gets an order number from the order server, then starts one payment channel with it. getOrderId
 * sends the order on a new thread and posts the answer to the caller's Handler. On that Handler's
 * thread the progress dialog is closed, and then either startChannel runs or the fail message is
 * sent. Keys, address and switches are read from the shared preferences at each call.
 */
package com.ck.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ck.android.app.tools.Util;
import com.shenzhoufu.SZFPay;
import com.unionpay.upomp.UpompPlugin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

	private Context mContext;

	public NetworkManager(Context context) {
		mContext = context;
	}

	/**
	 * Puts the pair into the given object and returns that same object, so calls can be chained; a
	 * JSONException is only printed.
	 */
	public static JSONObject addCallBack(JSONObject callBack, String key, String value) {
		try {
			callBack.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}

	/**
	 * 在子线程向订单服务器获取订单号，再在 handler 的线程把订单交给对应的支付渠道；
	 * 获取失败时向 handler 发 79999，obj 为 callBack
	 * @param payType 5 支付宝，100 银联，20 神州付
	 * @param payChannel 随订单上传的渠道编号
	 */
	public void getOrderId(final ProductInfo productInfo, final int payType, final String payChannel,
			final JSONObject callBack, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences(App_Config.SHAREDPREFERENCES_TAG, Context.MODE_PRIVATE);
				// A copy of the extra fields, so the fixed fields below overwrite any extras with
				// the same names without changing the product's own map.
				HashMap<String, String> infoMap = new HashMap<String, String>(productInfo.getOtherInfo());
				infoMap.put("product_name", productInfo.getName());
				infoMap.put("product_desc", productInfo.getDesc());
				infoMap.put("money", productInfo.getMoney());
				infoMap.put("pay_type", String.valueOf(payType));
				infoMap.put("pay_channel", payChannel);
				// Blocks on the network, which is why it runs on this thread; the answer is read
				// only inside the posted Runnable.
				final String result = InternetSend.sendPost(sp.getString(App_Config.SP_APPKEY, ""),
						sp.getString(App_Config.SP_SECRETKEY, ""), App_Config.MVALUE_ORDER,
						App_Config.AVALUE_NOLOGINPAY, InternetSend.get_JsonData(infoMap),
						sp.getString(App_Config.SP_URL_TO, ""), sp.getLong(App_Config.SP_TIMEDIFFERENCE, 0),
						sp.getString(App_Config.SP_GENERAL, App_Config.SWITCH_ON));
				handler.post(new Runnable() {
					@Override
					public void run() {
						PayHelper.closeProgress();
						try {
							// A reply with status ok but no order_id throws here and ends in the
							// fail message below.
							if (InternetSend.if_Success(result)) {
								startChannel(payType, new JSONObject(result).getString("order_id"), productInfo);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = ResultFlag.GETORDERFAIL;
						msg.obj = callBack;
						handler.sendMessage(msg);
					}
				});
			}
		}.start();
	}

	private void startChannel(int payType, String orderId, ProductInfo productInfo) {
		// Any other payType starts nothing and sends no message.
		switch (payType) {
		case 5:
			PayHelper.pay(orderId, productInfo);
			break;
		case 100:
			UpompPlugin.pay(mContext, orderId, new PayHelper.UpompResultHandler());
			break;
		case 20:
			// 签名：md5(商户号 + 订单号 + 金额 + 通知地址 + 商户密钥)
			HashMap<String, String> request = new HashMap<String, String>();
			request.put("merId", App_Config.SHENZHOUFUMERID);
			request.put("orderId", orderId);
			request.put("money", productInfo.getMoney());
			request.put("notifyUrl", App_Config.SZFNotify);
			// The money field and the signed text both use getMoney as is, e.g. "6.00", so the two
			// agree.
			request.put("sign", Util.getMd5(App_Config.SHENZHOUFUMERID + orderId + productInfo.getMoney()
					+ App_Config.SZFNotify + App_Config.SHENZHOUFU_PRIVATE));
			SZFPay.pay(mContext, request, new PayHelper.SZFPayResultHandler());
			break;
		default:
			break;
		}
	}
}

/*
 * Hands a signed order text to the Alipay client off the UI thread and turns the status it returns
 * into a result message.
 */
package com.ck.android.app.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.client.AlipayClient;
import com.ck.android.app.PayHelper;
import com.ck.android.app.ResultFlag;

public class AliPayHelper {

	private Activity mActivity;
	private Handler mResultHandler = new PayHelper.AliPayResultHandler();

	public AliPayHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 在子线程把签好名的订单交给支付宝客户端，结果发给 PayHelper.AliPayResultHandler：
	 * 9000 成功 90000，6001 用户取消 90002，其余失败 90001
	 */
	public void pay(final String orderText) {
		new Thread() {
			@Override
			public void run() {
				// Blocks until the client answers; a null status falls to the failure branch
				// because equals is called on the literal.
				String status = AlipayClient.pay(mActivity, orderText);
				if ("9000".equals(status)) {
					mResultHandler.sendEmptyMessage(ResultFlag.RQF_PAY_SUCCEED);
				} else if ("6001".equals(status)) {
					mResultHandler.sendEmptyMessage(ResultFlag.RQF_PAY_CANCLE);
				} else {
					mResultHandler.sendEmptyMessage(ResultFlag.RQF_PAY_FAILED);
				}
			}
		}.start();
	}
}

/*
 * Outcome callbacks that PayHelper.MainSDKHandler calls when a payment ends.
 */
package com.ck.android.app;

public interface PaymentResultListener {
    public void PaymentSuccess(String product,int payway, String payPrice);

    public void PaymentFail();

    public void PaymentCancel();

}

/*
 * Builds and signs the order string passed to the AliPay client. getOrderInfo joins partner,
 * seller, order id, product name, description, amount and notify URL into quoted key="value" pairs
 * separated by "&". sign applies Rsa with the configured private key, and checkInfo reports
 * whether partner and seller are both set.
 */
package com.ck.android.app;

import com.ck.android.app.alipay.PartnerConfig;
import com.ck.android.app.alipay.Rsa;

public class AliPayUtil {

    /**
     * Each value goes between double quotes exactly as given, with no escaping, and a null getter
     * result becomes the text null through string concatenation.
     */
    public static String getOrderInfo(String order_id , ProductInfo productInfo) {
        String strOrderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
        strOrderInfo += "&";
        strOrderInfo += "seller=" + "\"" + PartnerConfig.SELLER + "\"";
        strOrderInfo += "&";
        strOrderInfo += "out_trade_no=" + "\"" + order_id + "\"";
        strOrderInfo += "&";
        strOrderInfo += "subject=" + "\"" + productInfo.getName() + "\"";
        strOrderInfo += "&";
        strOrderInfo += "body=" + "\"" + productInfo.getDesc() + "\"";
        strOrderInfo += "&";
        strOrderInfo += "total_fee=" + "\"" + productInfo.getMoney() + "\"";
        strOrderInfo += "&";
        strOrderInfo += "notify_url=" + "\"" + App_Config.Notify + "\"";
        return strOrderInfo;
    }

    public static String sign(String content) {
        return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
    }

    public static boolean checkInfo() {
        String partner = PartnerConfig.PARTNER;
        String seller = PartnerConfig.SELLER;
        if (partner != null && partner.length() > 0 && seller != null
                && seller.length() > 0) {
            return true;
        }

        return false;
    }
}

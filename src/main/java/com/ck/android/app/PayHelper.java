/*
 * Drives a purchase from start to finish. Each start method stores the listener, product, price
 * and channel in static fields and builds a callback JSON of name, money and desc. When
 * Util.CheckNetworkEnable passes, it shows a progress dialog and asks NetworkManager for an order
 * id using arguments specific to the channel. pay() builds and RSA-signs the AliPay order string
 * and hands it to AliPayHelper. The channel handlers re-post results to mHandler, which
 * MainSDKHandler turns into listener calls. Because all this state is static, a second start call
 * replaces the listener, product and price of the first.
 */
package com.ck.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ck.android.app.alipay.AliPayHelper;
import com.ck.android.app.alipay.BaseHelper;
import com.ck.android.app.tools.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PayHelper {
	
	/**
	 * Set by pay() to the order id most recently sent to AliPay.
	 */
	static String mOrder_Id;
	static ProductInfo mProductInfo;
	private TelephonyManager mTelephonyManager;
	static NetworkManager nMan;
	private static Context mContext;
	static JSONObject mCallBackJson;
	
	/**
	 * Channel codes that PaymentSuccess reports as payway. channel holds the code chosen by the
	 * last start call.
	 */
	public static int ALIPAY = 10000;
	public static int UNION = 10001;
	public static int SHENZHOUFU = 10002;
	private static int channel;
	private static String product;
	private static String price;
	/**
	 * Holds the dialog from the latest start call. closeProgress dismisses it and resets it to
	 * null, so a repeated call does nothing.
	 */
	private static ProgressDialog mProgress = null;
	public static int ALIPAYSTATE;
	
	
	/**
	 * Until a PayHelper is constructed, mHandler stays null and the result handlers below drop
	 * every message. pay() casts mContext to Activity, so the context passed here must be an
	 * Activity for AliPay to work.
	 */
	public PayHelper(Context context) {
		mHandler = MainSDKHandler;
		mContext = context;
		nMan = new NetworkManager(mContext);
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	static PaymentResultListener mListener;
	
	
	static Handler mHandler = null;
	
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first loads
	 * PayHelper, so that thread must have a Looper, such as the main thread.
	 */
	public static Handler MainSDKHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // NO_NET and GETORDERFAIL both end in PaymentFail, and GETORDERFAIL also shows a
                // toast first.
                case ResultFlag.NO_NET:
                    mListener.PaymentFail();
                    break;
                case ResultFlag.GETORDERFAIL:
                    Toast.makeText(mContext, "获取订单失败，请确保网络通畅", Toast.LENGTH_SHORT).show();
                    mListener.PaymentFail();
                    break;
                case ResultFlag.INIT_SUCCESS:
                    InitHelper.mlistener.InitSuccess();
                    break;
                case ResultFlag.INIT_FAILED:
                    InitHelper.mlistener.InitFail();
                    break;
                // PaymentSuccess receives the product, channel and price stored by the last start
                // call, not values carried in the message.
                case ResultFlag.RQF_PAY_SUCCEED:
                    mListener.PaymentSuccess(product, channel, price);
                    break;
                case ResultFlag.RQF_PAY_FAILED:
                    mListener.PaymentFail();
                    break;
                case ResultFlag.RQF_PAY_CANCLE:
                    mListener.PaymentCancel();
                    break;

                default:
                    return;
            }
        }

    };
	
	
	
	
	
	/**
	 * Same flow as startSZFPay and startAliPay. Only the channel code, the dialog text and the
	 * numeric arguments to getOrderId differ.
	 */
	public void startUnion(ProductInfo productInfo, PaymentResultListener listener){
		mListener = listener;
		mProductInfo = productInfo;
		product = productInfo.getName();
		price = productInfo.getMoney();
		channel = UNION;
		
		// Each addCallBack result is assigned back to mCallBackJson, so the chain works whether it
		// returns the same object or a new one.
		mCallBackJson = new JSONObject();
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "name", productInfo.getName());
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "money", productInfo.getMoney());
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "desc", productInfo.getDesc());
		
		// CheckNetworkEnable receives the handler and the callback JSON. When it returns false, no
		// dialog is shown and no order is requested here.
		if(Util.CheckNetworkEnable(mContext, mCallBackJson ,mHandler)
				) {
			mProgress = BaseHelper.showProgress(mContext, "请稍等",
                    "正在获取订单信息…", false, false);
			nMan.getOrderId(productInfo, 100, "50", mCallBackJson, mHandler);
		}
	}
	
	
	
	/**
	 * Records SHENZHOUFU as the channel and requests the order with 20 and "96".
	 */
	public void startSZFPay(ProductInfo productInfo, PaymentResultListener listener) {
		mListener = listener;
		product = productInfo.getName();
		price = productInfo.getMoney();
		channel = SHENZHOUFU;
		mProductInfo = productInfo;
		
		
		mCallBackJson = new JSONObject();
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "name", productInfo.getName());
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "money", productInfo.getMoney());
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "desc", productInfo.getDesc());
		
		if(Util.CheckNetworkEnable(mContext, mCallBackJson ,mHandler)
				) {
			mProgress = BaseHelper.showProgress(mContext, "请稍等",
                    "正在获取订单信息…", false, false);
			nMan.getOrderId(productInfo, 20, "96", mCallBackJson, mHandler);
		}
	}
	
	
	
	/**
	 * Records ALIPAY as the channel and requests the order with 5 and "10".
	 */
	public void startAliPay(ProductInfo productInfo, PaymentResultListener listener){
		mListener = listener;
		mProductInfo = productInfo;
		product = productInfo.getName();
		price = productInfo.getMoney();
		channel = ALIPAY;
		
		mCallBackJson = new JSONObject();
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "name", productInfo.getName());
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "money", productInfo.getMoney());
		mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "desc", productInfo.getDesc());
		
		if(Util.CheckNetworkEnable(mContext, mCallBackJson ,mHandler)
				) {
			mProgress = BaseHelper.showProgress(mContext, "请稍等",
                    "正在获取订单…", false, false);
			nMan.getOrderId(productInfo, 5, "10", mCallBackJson, mHandler);
		}
	}
	
	/**
	 * Signs orderInfo before the sign fields are appended, so the signature covers only the order
	 * fields. The result has the form orderInfo&sign="<URL-encoded signature>"&sign_type="RSA".
	 * The one-argument URLEncoder.encode uses the platform default charset.
	 */
	public static void pay(String orderId, ProductInfo productInfo) {  
  		   mOrder_Id = orderId; 
  		  
  		   String orderInfo = AliPayUtil.getOrderInfo(orderId , productInfo);
  		   String strsign = AliPayUtil.sign(orderInfo);
  		   strsign = URLEncoder.encode(strsign);
  		   String info = orderInfo + "&sign=" + "\"" +strsign +"\""
  		     + "&" + "sign_type=" + "\"" + "RSA" + "\"";  
  		     AliPayHelper payHelper = new AliPayHelper((Activity)mContext);
  		     payHelper.pay(info);
	  }
	
	
	/**
	 * 销毁Get和Post网络请求进度条
	 */
	public static void closeProgress() {
		// If dismiss throws, the exception is printed and swallowed, and mProgress stays set
		// because the reset line is skipped.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards only SUCCEED, FAILED and CANCLE. It copies just what into a new Message, because
	 * Android rejects re-sending a message that is still being delivered.
	 */
	public static class AliPayResultHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && mHandler != null) {
				Message m = new Message();
				switch (msg.what) {
				case ResultFlag.RQF_PAY_SUCCEED:
					m.what = ResultFlag.RQF_PAY_SUCCEED;
					mHandler.sendMessage(m);
					break;

				case ResultFlag.RQF_PAY_FAILED:
					m.what = ResultFlag.RQF_PAY_FAILED;
					mHandler.sendMessage(m);
					break;
					
				case ResultFlag.RQF_PAY_CANCLE:
					m.what = ResultFlag.RQF_PAY_CANCLE;
					mHandler.sendMessage(m);
					break;
				default:
					break;
				}
	}
		}
	}
	
	
	/**
	 * Forwards results the same way as AliPayResultHandler, with what copied into a new Message
	 * and any other code dropped.
	 */
	public static class UpompResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

            if (msg != null && mHandler != null) {

                Message m = new Message();

                switch (msg.what) {
                    case ResultFlag.RQF_PAY_SUCCEED:
                        m.what = ResultFlag.RQF_PAY_SUCCEED;
                        mHandler.sendMessage(m);
                        break;
                    case ResultFlag.RQF_PAY_FAILED:
                        m.what = ResultFlag.RQF_PAY_FAILED;
                        mHandler.sendMessage(m);
                        break;
                    case ResultFlag.RQF_PAY_CANCLE:
                        m.what = ResultFlag.RQF_PAY_CANCLE;
                        mHandler.sendMessage(m);
                        break;
                    default:
                        break;
                }

            }

        }

	}
	
	/**
	 * Unlike the other two handlers, this one also copies obj and forwards RQF_PAY_KEEP.
	 * MainSDKHandler lists no RQF_PAY_KEEP case.
	 */
	public static class SZFPayResultHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if (msg != null && mHandler != null) {
				Message m = new Message();
				m.obj = msg.obj;
				switch (msg.what) {
				case ResultFlag.RQF_PAY_SUCCEED:
					m.what = ResultFlag.RQF_PAY_SUCCEED;
					mHandler.sendMessage(m);
					break;
				case ResultFlag.RQF_PAY_FAILED:
					m.what = ResultFlag.RQF_PAY_FAILED;
					mHandler.sendMessage(m);
					break;
					
				case ResultFlag.RQF_PAY_CANCLE:
					m.what = ResultFlag.RQF_PAY_CANCLE;
					mHandler.sendMessage(m);
					break;

                case ResultFlag.RQF_PAY_KEEP:
                    m.what = ResultFlag.RQF_PAY_KEEP;
                    mHandler.sendMessage(m);
                    break;
				default:
					break;
				}
			}
		}
		
	}
	
	
	/**
	 * Returns true only for SIM_STATE_READY. Absent, locked or unknown SIM states all return
	 * false.
	 */
	public boolean IMSIEnable(Context context){  
	    // 检查SIM卡是否准备好  
        if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        } else {
            return false;
        }
	}
	

}

/*
 * Builds and signs an Alipay order on the device and hands it to the Alipay SDK. initAlipay must
 * run first to store the app ID and keys in static fields, which payV2 reads each time it is
 * called.
 */
package com.fenvifen.platformsdk;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.fenvifen.platformsdk.util.OrderInfoUtil2_0;

import java.util.Map;

public class Alipay
{

    private static String alipay_appID ="";
    private static String alipay_rsa_private ="";
    private static String alipay_rsa2_private ="";

    public static void initAlipay(String APPID, String rsa_Private, String rsa2_Private)
    {
        alipay_appID    = APPID;
        alipay_rsa_private = rsa_Private;
        alipay_rsa2_private = rsa2_Private;
    }
    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public static void payV2(String strOrderInfo, final Activity activity)
    {
        // The character class splits on a literal pipe; at least six fields are required, or
        // indexing below throws.
        String[] orderInfoArray = strOrderInfo.split("[|]");
        // A non-empty RSA2 key selects RSA2 signing, otherwise the RSA key is used.
        boolean rsa2 = (alipay_rsa2_private.length() > 0);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(alipay_appID, orderInfoArray[0], orderInfoArray[1],
        orderInfoArray[2], orderInfoArray[3], orderInfoArray[4], orderInfoArray[5], rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String sign = OrderInfoUtil2_0.getSign(params, rsa2 ? alipay_rsa2_private : alipay_rsa_private, rsa2);
        final String orderInfo = orderParam + "&" + sign;
        Log.i("orderInfo:", orderInfo);
        // The payment task runs on a new thread, so payV2 returns before payment finishes.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run()
            {
                PayTask alipay = new PayTask(activity);
                alipay.payV2(orderInfo, true);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

};

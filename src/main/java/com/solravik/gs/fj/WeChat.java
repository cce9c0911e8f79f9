/*
 * Sends WeChat app payment requests. init creates and registers the shared API object and stores
 * the app and partner IDs, so it must run before pay, whose other fields come from a server-side
 * prepay order.
 */
package com.solravik.gs.fj;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChat
{
    // 商户PID
    public static String _partnerId = "";
    public static String _appId = "";
    private static IWXAPI _api;

     public static void init(String appID, String partnerId, Context ctx)
     {
        _api = WXAPIFactory.createWXAPI(ctx, appID, false);
        _api.registerApp(appID);
        _appId = appID;
        _partnerId = partnerId;
    }

     public static void pay(String prepayId, String nonceStr, String timeStamp, String sign)
     {
        PayReq request = new PayReq();
        request.appId      = _appId;
        request.partnerId   = _partnerId;
        request.prepayId   = prepayId;
        // The package field is the fixed value "Sign=WXPay" rather than a per-order value.
        request.packageValue = "Sign=WXPay";
        request.nonceStr   = nonceStr;
        request.timeStamp  = timeStamp;
        request.sign = sign;
        _api.sendReq(request);
    }
}

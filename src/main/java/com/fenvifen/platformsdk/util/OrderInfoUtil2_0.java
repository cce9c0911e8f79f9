/*
 * Builds the parameters of an Alipay app-payment request, writes them as a URL-encoded query
 * string, and signs them with an RSA private key. buildOrderParamMap puts the fields in a fixed
 * insertion order and nests the order fields as one JSON value under biz_content. buildOrderParam
 * joins that map in that order with encoded values. getSign joins the same map sorted by key with
 * raw values and returns a ready "sign=" pair.
 */
package com.fenvifen.platformsdk.util;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OrderInfoUtil2_0
{
    public static Map<String, String> buildOrderParamMap(String appId, String outTradeNo, String subject, String body,
            String totalAmount, String timeoutExpress, String notifyUrl, boolean rsa2)
    {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("out_trade_no", outTradeNo);
        order.put("subject", subject);
        order.put("body", body);
        order.put("total_amount", totalAmount);
        order.put("timeout_express", timeoutExpress);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formats the current time as year-month-day hour:minute:second in the device's default
        // time zone; Locale.US keeps the digits ASCII.
        params.put("timestamp", String.format(Locale.US, "%tF %<tT", new Date()));
        params.put("version", "1.0");
        params.put("notify_url", notifyUrl);
        params.put("biz_content", new JSONObject(order).toString());
        return params;
    }

    public static String buildOrderParam(Map<String, String> map)
    {
        return join(map, true);
    }

    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2)
    {
        try {
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT))));
            // The TreeMap sorts the pairs by key, so the signed text is in ascending key order
            // with unencoded values, unlike the query string from buildOrderParam.
            signature.update(join(new TreeMap<>(map), false).getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line, and Uri.encode escapes the '+', '/' and '='
            // of Base64 so they survive in a query string.
            return "sign=" + Uri.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            // A bad Base64 key, an unreadable PKCS#8 key or a signing failure all surface as this
            // unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    private static String join(Map<String, String> map, boolean encode)
    {
        // The separator goes before every pair but the first, so an empty map gives "".
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet())
            pairs.append(pairs.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                    .append(encode ? Uri.encode(entry.getValue()) : entry.getValue());
        return pairs.toString();
    }
}

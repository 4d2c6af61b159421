/*
 * Reports in-app purchase steps to the JavaScript layer. ipaLog builds a JSON object with action,
 * des and errcode and passes it to Utils.onNativeCallScript under the callback name ipaLog. The
 * action codes follow the step list in the block comment. initActivity must be called first,
 * because ipaLog does nothing while the activity is null.
 */
package com.syviria.gPlay;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Utils;

public class IAPActionLogger {
    /*
    action array
        1a: 请求服务端获取订单号
        1b: 请求服务端获取订单号时候,从缓存中取token
        2a: 请求服务端获取订单号成功.
        2b: 请求服务端获取订单号失败!
        3:  开始调取支付接口,显示支付页面
        4a: 支付交易成功
        4b: 支付交易用户取消
        4c: 支付交易报错了
        4d: 支付交易成功,但是没有订单号
        5:  订单开始消耗
        6a: 订单消耗成功
        6b: 订单消耗失败
        6c: 缓存订单消耗失败
        6d: 缓存订单校验有问题(如包名错误)
        7a: 请求服务器验证订单结果
        7b: 请求服务器验证缓存订单
        7c: 请求服务器消耗商品超时了
        8a: 服务器验证订单成功
        8b: 服务器验证订单token出错了
        8c: 服务器连接出错了
     */

    static AppActivity activity = null;
    /**
     * Codes are numbered by step and lettered by outcome; for example, 4a is a successful purchase
     * and 4b a user cancel.
     */
    static final String reqServerOrderId = "1a";
    static final String reqServerOrderIdCacheToken = "1b";
    static final String serverOrderIdSuccess = "2a";
    static final String serverOrderIdFail = "2b";
    static final String launchBillingFlow = "3";
    static final String purchased = "4a";
    static final String userCanceled = "4b";
    static final String purchasedError = "4c";
    static final String loseServiceOrderId = "4d";
    static final String reqConsume = "5";
    static final String consumeSuccess = "6a";
    static final String consumeFail = "6b";
    static final String cacheConsumeFail = "6c";
    static final String reqVerifyWebServerCacheToken = "7b";
    static final String reqVerifyWebServerConsumeTimeout = "7c";
    static final String verifyWebServerSuccess = "8a";
    static final String verifyWebServerFailToken = "8b";
    static final String verifyWebServerFailNet = "8c";
    static final String signatureError = "6d";
    static final String reqVerifyWebServer = "7a";

    static final String CALLBACK_NAME = "ipaLog";

    /**
     * Only stores the activity; ipaLog uses it as an on/off check and never passes it on.
     */
    public static void initActivity(AppActivity activity) {
        IAPActionLogger.activity = activity;
    }

    /**
     * A null des or errcode becomes the literal placeholder "des" or "errcode", so script always
     * receives all three keys. For example, ipaLog(userCanceled, null, null) sends action "4b",
     * des "des" and errcode "errcode". Any exception is caught and logged, so a reporting failure
     * does not propagate into the billing code.
     */
    static public void ipaLog(String action, String des , String errcode) {
        try {
            if (activity == null) return;
            if (des == null) des = "des";
            if (errcode == null) errcode = "errcode";
            Map<String, Object> data = new HashMap<>();
            data.put("action", action);
            data.put("des", des);
            data.put("errcode", errcode);
            String dataStr = Utils.map2json(data);
            Utils.onNativeCallScript(CALLBACK_NAME, dataStr);
            Log.i("内购上报透传js:",dataStr);
        } catch (Exception e) {
            Log.e("内购上报出错:",e.toString());
        }
    }

}

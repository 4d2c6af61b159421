/*
 * Wraps Firebase Analytics in a lazily created singleton, and a single on/off flag gates every
 * public event method. setAppActivity must run before firebase_isOpen or any event call, because
 * it creates the FirebaseAnalytics instance those calls use. firebase_isOpen stores the flag and
 * also switches the SDK's own collection. Login, sign-up and share copy their three strings into a
 * Bundle and log the matching standard event. Invite, purchase and IAP purchase only write to the
 * log when enabled.
 */
package com.syviria.firebase;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.javascript.AppActivity;

public class FireBaseAnalyticsHelper 
{
    /**
     * Starts false, so every event method returns early until firebase_isOpen(true) is called.
     */
    boolean isOpen = false;
    private static final String TAG = "FireBaseAnalyticsHelper";
    private FireBaseAnalyticsHelper(){}
    static FireBaseAnalyticsHelper s_Helper;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static FireBaseAnalyticsHelper getInstance() {
        if (s_Helper == null) {
            s_Helper = new FireBaseAnalyticsHelper();
        }
        return s_Helper;
    }
    AppActivity appActivity = null;
    FirebaseAnalytics firebaseAnalytics = null;
    public void setAppActivity(AppActivity appActivity){
        this.appActivity = appActivity;
        // Until this runs, firebaseAnalytics is null, so firebase_isOpen and the logging methods
        // depend on it having been called first.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.appActivity);
    }

    public void firebase_isOpen(boolean isOpen){
        Log.i(TAG, "firebase_isOpen: 是否开启firebase sdk => " + isOpen);
        this.isOpen = isOpen;
        // Passing the flag to the SDK stops automatically collected events too, not just the
        // manual ones logged below.
        this.firebaseAnalytics.setAnalyticsCollectionEnabled(isOpen);
    }

    /**
     * 用户登陆游戏
     */
    public void firebase_login(String item_id,String group_id,String content_type){
        if (!isOpen) {
            Log.i(TAG, "firebase_login关闭了");
            return;
        }

        Log.i(TAG, "firebase_login: ");

        Bundle params = new Bundle();
        // Login, sign-up and share all send the same three string parameters, so only the event
        // name differs between them.
        params.putString("item_id", item_id);
        params.putString("content_type", content_type);
        params.putString("group_id", group_id);
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,params); 
    }

    /**
     * 注册
     */
    public void firebase_regular(String item_id,String group_id,String content_type){
        if (!isOpen) {
            Log.i(TAG, "firebase_regular关闭了");
            return;
        }

        Log.i(TAG, "firebase_regular关闭了: ");

        Bundle params = new Bundle();
        params.putString("item_id", item_id);
        params.putString("content_type", content_type);
        params.putString("group_id", group_id);
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP,params); 
    }

    /**
     * 用户分享
     */
    public void firebase_share(String item_id,String group_id,String content_type){
        if (!isOpen) {
            Log.i(TAG, "firebase_share关闭了");
            return;
        }

        Bundle params = new Bundle();
        params.putString("item_id", item_id);
        params.putString("content_type", content_type);
        params.putString("group_id", group_id);
        this.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE,params);  
    }

    /**
     * 用户进行邀请（邀请好友）, 没有对应的 firebase 事件
     */
    public void firebase_invite(String invite_id,String group_id){
        if (!isOpen) {
            Log.i(TAG, "firebase_invite关闭了");
            return;
        }

        // No Bundle is built and nothing is sent to Firebase; the enabled path only writes a log
        // line.
        Log.i(TAG, "firebase_invite: 没有对应的事件");
    }

    /**
     * 购买事件, 只记录日志
     */
    public void firebase_purchase(String item_id,String content_type,String group_id,String currency_type,String value) {
        if (!isOpen) {
            Log.i(TAG, "af_sdk关闭了: af_purchase");
            return;
        }

        // Only currency_type reaches the log; the other arguments are not used.
        Log.i(TAG, "firebase_purchase: " + currency_type);
    }

    /**
     * 内购完成时调用的方法
     * @param purchase 交易订单实例
     * @param skuDetails sku实例信息
     */
    public void firebase_iap_purchase(Purchase purchase,SkuDetails skuDetails,String json) {
        if (!isOpen) {
            Log.i(TAG, "af_sdk关闭了: af_iap_purchase");
            return;
        }
        // Nothing is forwarded here even when enabled; the purchase, sku details and json
        // arguments are ignored.
        Log.i(TAG, "firebase_purchase: 自动收集的内容无需处理");
    }
}

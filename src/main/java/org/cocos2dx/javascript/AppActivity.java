/*
 * The engine's activity shows a splash, builds the Facebook, photo, backup, billing and analytics
 * helpers in onCreate, and passes lifecycle, result and permission callbacks on to them. The
 * script reaches native code through the static methods, which act on the instance saved in
 * onCreate. Calling any of them before onCreate fails on the null instance.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.syviria.asyncDownload.MyDownloadMananger;
import com.syviria.fBook.FacebookUtils;
import com.syviria.firebase.FireBaseAnalyticsHelper;
import com.syviria.gPlay.GameBillingHelper;
import com.syviria.gPlay.IAPActionLogger;
import com.syviria.game.R;
import com.syviria.photo.PhotoHelper;
import com.syviria.sos.FbDataBak;

import org.cocos2dx.javascript.asyncio.AsyncIo;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates every helper, hands the activity callbacks on to them, and holds
 * the static methods that the script calls where an instance is needed.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate, and a later activity replaces it; the static bridge methods dereference it.
     */
    private static AppActivity context = null;

    private ImageView splash = null;
    private CallbackManager callbackManager;
    private PhotoHelper photoHelper;
    private FbDataBak fbDataBak;
    private GameBillingHelper gameBillingHelper;

    public static AppActivity getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set straight after super.onCreate, so getContext and the static methods see this
        // instance before any helper is built.
        context = this;

        splash = new ImageView(this);
        splash.setImageResource(R.drawable.splash);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added over the engine's view and filling the screen, it stays until the script calls
        // hideSplash.
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        AsyncIo.init();
        MyDownloadMananger.getInstance();
        IAPActionLogger.initActivity(this);
        FireBaseAnalyticsHelper.getInstance().setAppActivity(this);
        // The returned manager must be kept, because onActivityResult hands it every result.
        callbackManager = FacebookUtils.createFacebookListener(this);
        photoHelper = new PhotoHelper(this);
        fbDataBak = new FbDataBak(this);
        gameBillingHelper = new GameBillingHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first.
        gameBillingHelper.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameBillingHelper.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Facebook manager and the photo helper; nothing here
        // filters by request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        photoHelper.onActivityResult_PhotoHelper(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        photoHelper.onRequestPermissionsResult_PhotoHelper(requestCode, permissions, grantResults);
        // Both the photo helper and the backup helper get every permission answer.
        fbDataBak.onRequestPermissionsResult_FbDataBak(requestCode, permissions, grantResults);
    }

    /**
     * Removes the splash; the script calls this from the GL thread.
     */
    public void hideSplash() {
        // The view must be removed on the UI thread, and the script calls this from the GL thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second call do nothing, because the splash is cleared
                // after its first removal.
                if (splash != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                    splash = null;
                }
            }
        });
    }

    @Override
    public void webview2native(String message) {
        // The message becomes one quoted string argument of the script function webview2native,
        // evaluated on the GL thread.
        Utils.onNativeCallScript("webview2native", message);
    }

    // ===== Facebook =====
    public static void loginByFacebook() {
        // The Facebook calls pass the saved activity, so a login started here answers through that
        // activity's onActivityResult.
        FacebookUtils.loginByFacebook(context);
    }

    public static void reLoginByFacebook() {
        FacebookUtils.reLoginByFacebook(context);
    }

    public static void shareText(String text) {
        FacebookUtils.shareText(context, text);
    }

    public static void shareFromImgPath(String imgPath) {
        // Both share methods use this activity's photo helper, whose results arrive through
        // onActivityResult and onRequestPermissionsResult.
        FacebookUtils.shareFromImgPath(context, context.photoHelper, imgPath);
    }

    public static void shareFromPhotos() {
        FacebookUtils.shareFromPhotos(context, context.photoHelper);
    }

    // ===== Google Play =====
    public static void querySkuDetails(String querySkuDetailsJSON) {
        // Each billing call goes to the helper built in onCreate; its answers reach the script as
        // googleplay_ functions.
        context.gameBillingHelper.querySkuDetails(querySkuDetailsJSON);
    }

    public static void purchaseSku(String productId, String serviceOrderId) {
        context.gameBillingHelper.purchaseSku(productId, serviceOrderId);
    }

    public static void checkCachePurchaseToken() {
        context.gameBillingHelper.checkCachePurchaseToken();
    }

    public static void verifyCachePurchaseToken(String tokenListJSON) {
        context.gameBillingHelper.verifyCachePurchaseToken(tokenListJSON);
    }

    // ===== Photos =====
    public static void openCamera(String imgSaveDir) {
        // The photo calls need the saved instance, because the camera and picker return through
        // its onActivityResult.
        context.photoHelper.openCamera(imgSaveDir);
    }

    public static void openPhotos(String imgSaveDir) {
        context.photoHelper.openPhotos(imgSaveDir);
    }

    public static void initPermission() {
        context.photoHelper.initPermission();
    }

    // ===== Firebase =====
    public static void firebase_isOpen(boolean isOpen) {
        // The Firebase calls use the shared helper, which got the activity at startup, rather than
        // the saved instance.
        FireBaseAnalyticsHelper.getInstance().firebase_isOpen(isOpen);
    }

    public static void firebase_login(String item_id, String group_id, String content_type) {
        FireBaseAnalyticsHelper.getInstance().firebase_login(item_id, group_id, content_type);
    }

    public static void firebase_regular(String item_id, String group_id, String content_type) {
        FireBaseAnalyticsHelper.getInstance().firebase_regular(item_id, group_id, content_type);
    }

    public static void firebase_share(String item_id, String group_id, String content_type) {
        FireBaseAnalyticsHelper.getInstance().firebase_share(item_id, group_id, content_type);
    }

    public static void firebase_invite(String invite_id, String group_id) {
        FireBaseAnalyticsHelper.getInstance().firebase_invite(invite_id, group_id);
    }

    public static void firebase_purchase(String item_id, String content_type, String group_id, String currency_type, String value) {
        FireBaseAnalyticsHelper.getInstance().firebase_purchase(item_id, content_type, group_id, currency_type, value);
    }
}

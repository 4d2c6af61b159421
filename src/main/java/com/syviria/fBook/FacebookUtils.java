/*
 * Connects Facebook login and sharing to the script layer. createFacebookListener builds one
 * CallbackManager and registers a share handler and a login handler on it. Each handler turns the
 * SDK outcome into a result code and message and forwards it through CallJsUtils: login results by
 * event id, share results by the name facebook_share_content. loginByFacebook picks a plain login
 * or a read-permission login depending on whether an unexpired token already exists. The share
 * methods build link or photo content and show the native share dialog. The gallery path first
 * asks PhotoHelper for permission, then opens the picker, and reports a failure in either step
 * with its own code.
 */
package com.syviria.fBook;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.syviria.beans.FaceBookTokenInfo;
import com.syviria.beans.NativeMethodErrorCode;
import com.syviria.beans.NativeMethodType;
import com.syviria.myTools.CallJsUtils;
import com.syviria.photo.OpenPhotosCallback;
import com.syviria.photo.PhotoHelper;
import com.syviria.photo.RequestPermissionsCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class FacebookUtils {
    static String TAG = "js+FacebookUtils";
    /**
     * Share outcomes are reported under this method name, not under a NativeMethodType id as login
     * results are.
     */
    static final String facebook_share_callback_name = "facebook_share_content";



    /**
     * Both handlers are registered on the returned manager, so the SDK's activity results must be
     * passed to it for either handler to fire.
     */
    public static CallbackManager createFacebookListener(AppActivity activity) {
        CallbackManager callbackManager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(activity);
        // Share success, cancel and error map to codes 0, 1 and 2. Only the error case carries SDK
        // detail, as the exception's text.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(TAG, "Facebook Share onSuccess");
                CallJsUtils.onNativeCallScriptByMethodName(activity, facebook_share_callback_name, NativeMethodErrorCode.success, "");
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "Facebook Share onCancel");
                CallJsUtils.onNativeCallScriptByMethodName(activity, facebook_share_callback_name, NativeMethodErrorCode.facebookCancel, "user cancel share");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "Facebook Share onError");
                CallJsUtils.onNativeCallScriptByMethodName(activity, facebook_share_callback_name, NativeMethodErrorCode.facebookUnknownError, error.toString());
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Login success sends event 1 with JSON holding facebookUid and facebookToken
                // fields, built by FaceBookTokenInfo.
                AccessToken at = loginResult.getAccessToken();
                String uid = at.getUserId();
                String token = at.getToken();
                Log.i(TAG, "onSuccess: uid:" + uid);

                FaceBookTokenInfo faceBookTokenInfo = new FaceBookTokenInfo(uid, token);
                String responseData = faceBookTokenInfo.object2Jsonstr();
                Log.i(TAG, "object2Jsonstr");

                CallJsUtils.onNativeCallScript(activity, NativeMethodType.facebook_onLoginEvent, NativeMethodErrorCode.success, responseData);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel");
                // Cancel and error reuse codes 1 and 2, as the share handler does. The login error
                // sends only a fixed message, not the exception text.
                CallJsUtils.onNativeCallScript(activity, NativeMethodType.facebook_onLoginEvent, NativeMethodErrorCode.facebookCancel, "用户取消登录");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "onError");
                CallJsUtils.onNativeCallScript(activity, NativeMethodType.facebook_onLoginEvent, NativeMethodErrorCode.facebookUnknownError, "未知错误");
            }
        });
        return callbackManager;
    }


    /**
     * 登录facebook
     *
     * @param activity
     */
    static public void loginByFacebook(Activity activity) {

        // getFaceBookToken returns an empty string when there is no token or it has expired. A
        // non-empty value therefore sends the user to the read-permission login with
        // public_profile instead.
        if (!getFaceBookToken().equals("")) {
            reLoginByFacebook(activity);
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        // The plain login asks for an empty permission list.
        List<String> params = Collections.emptyList();
        Log.i(TAG, "loginByFacebook");
        loginManager.logIn(activity, params);
    }

    /**
     * 用来做注销操作，应该通过 AccessToken是否为null判断
     */
    static public void logoutByFacebook() {
        // A missing token is only logged; logOut runs either way.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.i(TAG, "accessToken: " + null + ":");
        }
        LoginManager.getInstance().logOut();
    }

    static public String getFaceBookToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.i(TAG, "getFaceBookToken: accessToken:" + accessToken);
        // An expired token counts as none, so callers see the same empty string in both cases.
        if (accessToken != null && !accessToken.isExpired()) {
            return accessToken.getToken();
        }

        return "";
    }


    /**
     * 重新登录 这里会一直弹出登录界面
     *
     * @param activity
     */
    static public void reLoginByFacebook(Activity activity) {
        //再次弹窗登录
        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile"));
    }


    /**
     * 发送文本消息到Facebook
     *
     * @param activity
     */
    static public void shareText(Activity activity, String text) {
        Log.i(TAG, "shareText: " + text);

        // The text is parsed as a URI and shared as a link, so it is expected to hold a URL.
        final Uri url = Uri.parse(text);
        Log.i(TAG, "shareText: uri - " + url.toString());
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(url)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        // NATIVE mode asks for the share dialog of the installed Facebook app.
        shareDialog.show(shareLinkContent, ShareDialog.Mode.NATIVE);
        Log.i(TAG, "Facebook分享文本:" + url.toString());
    }

    /**
     * 发送图片消息到Facebook
     *
     * @param activity
     * @param imgPath
     */
    static public void shareFromImgPath(Activity activity, final PhotoHelper photoHelper, String imgPath) {
        Log.i(TAG, "shareFromPhotos: " + imgPath);

        String url_str = "file://" + imgPath;
        final Uri url = Uri.parse(url_str);
        Log.i(TAG, "shareFromPhotos: uri - " + url.toString());
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(url)
                .setUserGenerated(false).build();
        final SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(content, ShareDialog.Mode.NATIVE);
        Log.i(TAG, "Facebook分享图片:" + url.toString());
    }

    /**
     * 发送图片消息到Facebook
     */
    static public void shareFromPhotos(Activity activity, final PhotoHelper photoHelper) {
        Log.i(TAG, "shareFromPhotos: ");
        // Permission must be granted before the picker opens, so each callback step nests inside
        // the previous step's success.
        photoHelper.initPermission(new RequestPermissionsCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: 请求相册权限成功");

                photoHelper.openPhotos(new OpenPhotosCallback() {
                    @Override
                    public void onSuccess(final Uri url) {
                        //进来这一步，开启相册成功了！
                        Log.i(TAG, "onSuccess: 打开相册成功" + url.toString());

                        /**
                         * 发送图片到FaceBook
                         */
                        {
                            // The picked image's URI is shared as a user-generated photo through a
                            // fresh native share dialog.
                            SharePhoto photo = new SharePhoto.Builder()
                                    .setImageUrl(url)
                                    .setUserGenerated(true).build();
                            SharePhotoContent content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();

                            ShareDialog shareDialog = new ShareDialog(activity);
                            shareDialog.show(content, ShareDialog.Mode.NATIVE);
                            Log.i(TAG, "Facebook分享图片:" + url.toString());
                        }
                    }

                    @Override
                    public void onFail() {
                        //进来这一步，开启相册失败了！
                        Log.i(TAG, "onFail 打开相册失败了");
                        // A picker failure reports code 4 and a permission failure reports code 3,
                        // both under the share callback name. The cast requires activity to be an
                        // AppActivity.
                        CallJsUtils.onNativeCallScriptByMethodName((AppActivity) activity,
                                facebook_share_callback_name,
                                4,
                                "打开相册失败了");
                    }
                });
            }

            @Override
            public void onFail() {
                Log.i(TAG, "onFail: 请求相册权限失败了");
                //进来这一步，请求相册权限失败了！
                CallJsUtils.onNativeCallScriptByMethodName((AppActivity) activity,
                        facebook_share_callback_name,
                        3,
                        "请求相册权限失败");
            }
        });
    }
}

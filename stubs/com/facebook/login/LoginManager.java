/*
 * Stand-in for the Facebook SDK's LoginManager. logIn starts the sign-in screen for a result; the
 * screen answers RESULT_OK with EXTRA_USER_ID, EXTRA_TOKEN and optionally EXTRA_EXPIRES (epoch
 * milliseconds), or RESULT_CANCELED. That answer comes back through the activity's
 * onActivityResult to the CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES = "expires";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (userId == null || token == null) {
                    callback.onError(new FacebookException("sign-in answered without a user id or token"));
                    return;
                }
                Date expires = data.hasExtra(EXTRA_EXPIRES) ? new Date(data.getLongExtra(EXTRA_EXPIRES, 0)) : null;
                AccessToken accessToken = new AccessToken(token, userId, expires);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Passes every permission on unchecked, unlike the SDK, which throws a FacebookException
        // when a publish or manage permission is asked for read.
        logIn(activity, permissions);
    }

    public void logOut() {
        // Clears only the token, while the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}

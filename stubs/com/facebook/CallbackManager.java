/*
 * Stand-in for the Facebook SDK's CallbackManager (no Facebook service here): a sign-in completes
 * as a plain local account from the result the host hands back.
 *
 * The host's part: LoginButton starts an activity for result with the action
 * LoginButton.ACTION_LOGIN and the request code LoginButton.REQUEST_CODE. Its result, passed to
 * onActivityResult, reads:
 *   RESULT_OK with the String extras "access_token" and "user_id"  -> onSuccess(LoginResult)
 *     (optional extras "name" and "email" are the account's profile, which Firebase reads)
 *   RESULT_CANCELED                                                -> onCancel()
 *   anything else (another result code, or an extra missing)       -> onError(FacebookException)
 * Results with other request codes are left alone (onActivityResult returns false).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import standin.ProviderProfiles;

public class CallbackManager {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private static final String TAG = "CallbackManager";

    private FacebookCallback<LoginResult> loginCallback;

    CallbackManager() {
    }

    /**
     * Called by LoginButton.registerCallback.
     */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "Login canceled");
            loginCallback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            Log.d(TAG, "Login succeeded for user " + userId);
            ProviderProfiles.put("facebook.com", token, data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
            loginCallback.onSuccess(new LoginResult(new AccessToken(token, userId)));
        } else {
            loginCallback.onError(new FacebookException("Login failed: result code " + resultCode
                    + (token == null ? ", no access token" : "") + (userId == null ? ", no user id" : "")));
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

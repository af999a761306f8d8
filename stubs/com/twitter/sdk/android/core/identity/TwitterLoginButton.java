/*
 * Stand-in for Twitter Kit's TwitterLoginButton (no Twitter service here): a plain Button that
 * starts a local sign-in.
 *
 * A click starts an activity for result with the action ACTION_LOGIN and the request code
 * REQUEST_CODE. The host (whatever answers that intent, e.g. a test) hands the result back through
 * the activity's onActivityResult to onActivityResult here, which reads:
 *   RESULT_OK with the String extras "token", "secret" and "user_name"
 *                                        -> success(Result<TwitterSession>)
 *     (optional extras "name" and "email" are the account's profile, which Firebase reads)
 *   anything else (canceled, another result code, an extra missing) -> failure(TwitterException)
 * Results with other request codes are left alone. Without an activity or a host for the intent
 * the callback gets failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.ProviderProfiles;

public class TwitterLoginButton extends Button {

    public static final String ACTION_LOGIN = "com.twitter.sdk.android.core.identity.LOGIN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final int REQUEST_CODE = 140;

    private static final String TAG = "TwitterLoginButton";

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(EXTRA_SECRET);
        String userName = data == null ? null : data.getStringExtra(EXTRA_USER_NAME);
        if (resultCode == Activity.RESULT_OK && token != null && secret != null && userName != null) {
            Log.d(TAG, "Login succeeded for " + userName);
            ProviderProfiles.put("twitter.com", token, data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
            callback.success(new Result<TwitterSession>(
                    new TwitterSession(new TwitterAuthToken(token, secret), userName)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            callback.failure(new TwitterException("Authorization failed: result code " + resultCode
                    + (token == null || secret == null ? ", no auth token" : "")
                    + (userName == null ? ", no user name" : "")));
        }
    }

    private void startLogin() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            reportFailure("The login button is not in an activity.");
            return;
        }
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            reportFailure("No sign-in host answers " + ACTION_LOGIN + ".");
        }
    }

    private void reportFailure(String message) {
        if (callback != null) {
            callback.failure(new TwitterException(message));
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

/*
 * Stand-in for the Facebook SDK's LoginButton (no Facebook service here): a plain Button that
 * starts a local sign-in.
 *
 * A click starts an activity for result with the action ACTION_LOGIN, the request code
 * REQUEST_CODE and the read permissions as the String array extra "permissions". The host
 * (whatever answers that intent, e.g. a test) hands the result back through the activity's
 * onActivityResult to CallbackManager.onActivityResult, which names the result's extras. Without
 * an activity or a host for the intent the registered callback gets onError.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 0xface;

    private String[] readPermissions = new String[0];
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions.clone();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerLoginCallback(callback);
    }

    private void startLogin() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            reportError("The login button is not in an activity.");
            return;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, readPermissions);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            reportError("No sign-in host answers " + ACTION_LOGIN + ".");
        }
    }

    private void reportError(String message) {
        if (callback != null) {
            callback.onError(new FacebookException(message));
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

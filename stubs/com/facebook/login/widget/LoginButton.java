// Stand-in for Facebook's LoginButton: a tap signs in the test account given to
// FacebookSdk.setTestAccount (its token and profile become current, then the callback's onSuccess),
// or, with none given, calls onCancel. Both come on the main looper.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.UUID;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Log in with Facebook");
    }

    /** Every permission asked for is granted. */
    public void setReadPermissions(String... permissions) {
    }

    /**
     * This is ignored; the SDK's button starts its sign-in from the given fragment.
     */
    public void setFragment(Fragment fragment) {
    }

    /**
     * The manager is ignored and the callback is kept here; the SDK's button registers the
     * callback with the manager, which then delivers the result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        final JSONObject account = FacebookSdk.getTestAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                String id = account.optString("id");
                AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), id);
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(id));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
        return super.performClick();
    }
}

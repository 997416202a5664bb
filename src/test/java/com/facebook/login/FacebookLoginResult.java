package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

/**
 * What FacebookActivity answers the screen that started a login once the person has signed in
 * (Facebook's own sign-in pages cannot be reached here): the login request it was given, with the
 * access token.
 */
public final class FacebookLoginResult {
    private FacebookLoginResult() {
    }

    public static Intent of(Intent loginIntent, AccessToken token) {
        Bundle extras = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY);
        extras.setClassLoader(LoginClient.Request.class.getClassLoader());
        LoginClient.Request request = extras.getParcelable(LoginFragment.EXTRA_REQUEST);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}

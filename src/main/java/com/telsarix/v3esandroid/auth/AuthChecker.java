package com.telsarix.v3esandroid.auth;

import android.content.Context;

/** Whether the licence authentication has succeeded (the state AuthState keeps). */
public final class AuthChecker {
    private AuthChecker() {
    }

    public static boolean isAuthenticated(Context context) {
        return AuthState.isAuthSuccessful(context);
    }
}

/*
 * Hands one authentication outcome to the caller's AuthCallback. AuthListener.onData builds it and
 * posts it to the main looper, so onAuthenticated runs on the UI thread.
 */
package com.telsarix.enginesdk;

import com.telsarix.enginesdk.up.AuthResult;

class AuthDispatchRunnable implements Runnable {
    final AuthListener listener;
    final int resultCode;
    final AuthResult authResult;

    AuthDispatchRunnable(AuthListener authListener, int i, AuthResult authResult2) {
        this.listener = authListener;
        this.resultCode = i;
        this.authResult = authResult2;
    }

    @Override
    public void run() {
        // Code -102 reaches the callback as -100. Every other code, including -4, is passed
        // through unchanged, together with the listener's AuthElement and the result.
        if (this.resultCode == -102) {
            AuthListener authListener = this.listener;
            authListener.callback.onAuthenticated(-100, authListener.authElement, this.authResult);
        } else if (this.resultCode == -4) {
            AuthListener authListener2 = this.listener;
            authListener2.callback.onAuthenticated(this.resultCode, authListener2.authElement, this.authResult);
        } else {
            AuthListener authListener3 = this.listener;
            authListener3.callback.onAuthenticated(this.resultCode, authListener3.authElement, this.authResult);
        }
    }
}

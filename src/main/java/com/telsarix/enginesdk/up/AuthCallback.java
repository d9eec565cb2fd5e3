package com.telsarix.enginesdk.up;

/**
 * Outcome of EngineUpdater.authenticate.
 */
public interface AuthCallback {
    void onAuthenticated(int resultCode, AuthElement element, AuthResult result);
}

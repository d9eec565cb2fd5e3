/*
 * Receives the outcome of an auth request: a result code, an optional message and optional
 * response data.
 */
package app.callback;

import org.jetbrains.annotations.Nullable;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;

public interface AuthCallback {

    void onAuthRequestCompleted(int resultCode, @Nullable String message, @Nullable AuthResData data);
}

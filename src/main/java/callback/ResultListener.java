package callback;

import com.android.volley.VolleyError;

/**
 * The outcome of a message-server request: onSuccess with the value the request returns (or null),
 * onError with the network error (null when the server answered with an error status) and a code.
 */
public interface ResultListener {
    void onSuccess(String result);

    void onError(VolleyError error, int code);
}

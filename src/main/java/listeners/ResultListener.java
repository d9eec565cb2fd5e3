package listeners;

import com.android.volley.VolleyError;

/** Outcome of a message-analysis request: success with a value, or an error with its code. */
public interface ResultListener {
    void onSuccess(String value);

    void onError(VolleyError error, int code);
}

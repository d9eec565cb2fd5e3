package listeners;

import com.telsarix.msgclient.MSGResult;

/** Receives the parsed result of a URL-list analysis. */
public interface ResultCallback {
    void onResult(MSGResult result);
}

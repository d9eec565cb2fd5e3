/*
 * Callback that adds a list-of-records result to the single-record callback.
 */
package com.telsarix.enginesdk.remotecheck;

import java.util.ArrayList;

public interface ListResultCallback extends ResultCallback {
    void onListResult(int i, RequestInfo requestInfo, ArrayList<ItemRecord> arrayList);
}

package com.telsarix.enginesdk.remotecheck;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Outcome of RootCheckEngine.getAppList: package names by type.
 */
public interface AppListCallback {
    void onListResult(int resultCode, HashMap<Integer, ArrayList<String>> appsByType);
}

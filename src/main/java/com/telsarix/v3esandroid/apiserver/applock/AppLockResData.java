package com.telsarix.v3esandroid.apiserver.applock;

import com.telsarix.v3esandroid.apiserver.applock.array.Apps;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;

import java.util.List;

/**
 * App-lock response: the sent apps whose icon the server still lacks (APP_LOCK_INSERT_LIST) or
 * the apps to lock (APP_LOCK_INQ_LIST).
 */
public class AppLockResData extends CommonResData {
    private List<Apps> noIcons = null;
    private List<Apps> apps = null;

    public List<Apps> getNoIcons() {
        return noIcons;
    }

    public List<Apps> getApps() {
        return apps;
    }
}

/*
 * Runs the antivirus engine's SDK initialization on AsyncTask's worker thread and passes initSdk's
 * return code to onPostExecute on the UI thread. A code equal to INIT_STATE (0) stores
 * "product_init_state" as true in SettingsStore.
 */
package com.telsarix.v3esandroid.main.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

public class ProductInitTask extends AsyncTask<String, Integer, Integer> {

    private final int INIT_STATE = 0;
    private Context context;
    public ProductInitTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        AntiVirusScanner engine = AntiVirusScanner.getInstance(context);
        return engine.initSdk();
    }

    @Override
    protected void onPostExecute(Integer result){
        // Any nonzero code leaves the stored flag untouched, so this task never writes false.
        if (result == INIT_STATE) {
            new SettingsStore(context).setBoolean("product_init_state", true);
        }
    }

}

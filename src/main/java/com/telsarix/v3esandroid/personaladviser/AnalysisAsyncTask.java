/*
 * Runs the rule-based privacy analysis of installed apps on a background thread and reports
 * progress and a final count. doInBackground first loads the rules through the shared AppAnalysis
 * instance and stops with its nonzero code on failure. It then clears earlier results, reads a
 * package-to-signature map from remote config, and passes each app it does not skip to
 * AppAnalysis.analysis. Progress goes to the progress bar and callback on the UI thread, and
 * onPostExecute gives the callback the result code and the number of flagged apps.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.utils.PackageSignatureUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import remoteconfig.RemoteConfigHandler;

public class AnalysisAsyncTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Static, so every task shares it; the constructor sets it to the same AppAnalysis singleton
     * each time.
     */
    private static AppAnalysis mAnalysis;
    private OnAnalysisCallback mFinished;
    private ProgressBar mProgress;
    /**
     * Scales progress to a percentage: with 40 apps, the 10th one handled gives 100 * 10 / 40 =
     * 25.
     */
    private int FinishPercent = 100;
    /**
     * Counts skipped and analyzed apps alike, so the last app handled always publishes 100.
     */
    private int done_app_cnt;

    private Context mCtx;

    @Override
    protected Integer doInBackground(Void... params) {
        // Rule(json) 파싱
        int result = mAnalysis.parseRule(mCtx);
        // A nonzero code from parseRule goes straight to onPostExecute, and no app is analyzed.
        if (result != 0) return result;
        AppAnalysis.needToUpdate = false;

        PackageManager pm = mCtx.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        // Used only as a divisor inside the loop, so an empty list never divides by zero.
        int total_app_cnt = appList.size();

        // 결과 저장 해시 맵 Clear
        mAnalysis.clearResult();

        // JSON object from remote config mapping a package name to its expected SHA-256 signature
        // string.
        String productJsonString = RemoteConfigHandler.INSTANCE.getProductList(mCtx);
        Gson gson = new Gson();
        Map<String, String> productMap = new HashMap<>();
        try {
            Type productRcType = new TypeToken<Map<String, String>>() {}.getType();
            Map<String, String> parsed = gson.fromJson(productJsonString, productRcType);
            // An empty list (the default before any fetch) parses to null: keep the empty map.
            if (parsed != null) productMap = parsed;
        } catch (JsonSyntaxException e) {
            AppLogger.error("Invalid remote config data");
        } catch (Exception e) {
            AppLogger.error("Unknown Json parsing Error: " + e.getMessage());
        }

        for (ApplicationInfo app_info : appList) {
            boolean doAnalysis = true;
            // An app is skipped only when its package is in the map and its current signature
            // equals the mapped one. For example, with map {"a.b": "X"} and a signature of "Y",
            // doAnalysis stays true and the app is analyzed.
            if (app_info.flags == 1 || productMap.containsKey(app_info.packageName)) {
                if (productMap.containsKey(app_info.packageName)) {
                    String signature = PackageSignatureUtil.getPackageSignature(app_info.packageName, mCtx, PackageSignatureUtil.HashAlgorithm.SHA256);
                    String productSignatureSHA256 = productMap.get(app_info.packageName);
                    if (signature.equals(productSignatureSHA256)) {
                        doAnalysis = false;
                    }
                }
            }

            if (app_info.flags == 1 || !doAnalysis) {
                // Do not analyze system-apps
                // 분석 대상에서 제외 (시스템 앱, 내부 패키지 이름)
                publishProgress(FinishPercent * (++done_app_cnt) / total_app_cnt);
                continue;
            }

            // Adds the app's matched categories to the shared result maps.
            mAnalysis.analysis(mCtx, app_info);
            publishProgress(FinishPercent * (++done_app_cnt) / total_app_cnt);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The count is the size of the package-to-categories map, which holds only apps that
        // matched at least one category.
        if (mFinished != null)
            mFinished.onAnalysisFinished(result, mAnalysis.getAppplicationInfo().size());
    }

    @Override
    protected void onProgressUpdate(Integer... args) {
        if (mProgress != null) {
            mProgress.setProgress(args[0]);
            // Reports the number of apps flagged so far, read from the shared result map.
            mFinished.onAnalysisProgress(mAnalysis.getAppplicationInfo().size());
        }
    }

    public AnalysisAsyncTask(Context context) {
        mCtx = context;
        mAnalysis = AppAnalysis.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setOnAnalysisFinished(OnAnalysisCallback finished) {
        mFinished = finished;
    }

    public void setProgressBar(ProgressBar newProgress) {
        mProgress = newProgress;
    }
}

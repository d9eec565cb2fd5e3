/*
 * Shows the apps in one category, whose rule name arrives in the launching intent. The package
 * list is read from the AppAnalysis singleton's category map into mPkgInfo and handed to a
 * CategoryDetailAdapter, and the header icon, count and description are filled in. A runtime
 * receiver for package removal sets the update flags and starts an AnalysisAsyncTask, whose finish
 * callback refreshes the list and count. Adapter callbacks route delete to an uninstall request,
 * info to the system app details screen, and a row tap to AppDetailActivity. On back,
 * RESULT_NEED_TO_UPDATE is returned if a removal was seen.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.utils.application.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryDetailActivity extends AppCompatActivity implements CategoryDetailAdapter.OnCategoryItemClickListener {
    private ListView mListView;
    private CategoryDetailAdapter mAdapter;
    private String mRuleName = "";
    /**
     * Positions from the adapter's view tags index into this list, so it must hold the same order
     * as the adapter's copy; setView and updateView refill both together.
     */
    private ArrayList<String> mPkgInfo = new ArrayList<>();

    private BroadcastReceiver mReceiver;

    /**
     * Static, so once the guide animation has run, it is not shown again in any later instance
     * until setShowAni resets it.
     */
    private static boolean mDoShowAni = false;

    /**
     * Set when a package removal is received and read in onBackPressed to choose the result code.
     */
    private boolean mNeedToUpdate = false;
    private AnalysisAsyncTask mAnalysisTask;

    // 어플리케이션 분석이 끝난 후 호출되는 리스너
    private OnAnalysisCallback mAnalysisFinished = new OnAnalysisCallback() {
        @Override
        public void onAnalysisProgress(int procAppCnt) {
        }

        @Override
        public void onAnalysisFinished(int result, int analysisAppCnt) {
            // The global flag is cleared first, then the list is reloaded and the adapter is told
            // to redraw.
            AppAnalysis.needToUpdate = false;
            updateView();
            mAdapter.notifyDataSetChanged();
        }
    };

    private void initToolbar()  {
        Toolbar toolbar = (Toolbar)findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)  {
            // rule name에서 category name을 얻어옴.
            String title = CategorySet.getCategoryNameFromRuleName(this, mRuleName);
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // 어플리케이션 제거에 대한 이벤트를 수신할 receiver 등록
    private void registerEventReceiver()  {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter only admits package removal with the package scheme, so this branch
                // is the only work done.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))   {
                    // 어플리케이션 제거 이벤트가 들어오면 분석 수행.
                    AppAnalysis.needToUpdate = true;
                    mNeedToUpdate = true;
                    startAnalysis();
                }
            }
        };

        // Registered as not exported; package removal is a system broadcast and still reaches it.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void setShowAni(boolean doShow) {
        mDoShowAni = doShow;
    }

    private void setView()  {
        // A rule name with no entry in the category map yields null, which leaves the list empty.
        mPkgInfo.clear();

        AppAnalysis analysis = AppAnalysis.getInstance(this);
        HashMap<String, ArrayList<String>> categoryInfo = analysis.getCategoryInfo();
        ArrayList<String> array = categoryInfo.get(mRuleName);
        if (array != null) {
            mPkgInfo.addAll(array);
        }
        // A new adapter is built on each call, and the activity registers itself as its click
        // listener.
        mAdapter = new CategoryDetailAdapter(this, mPkgInfo);
        mAdapter.setOnCategoryItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // The 400 ms delay gives the ListView time to bind its rows, so the adapter has recorded
        // firstView; if it has not, showGuideAnimation returns without animating.
        if (mDoShowAni == false)    {
            // 첫번째로 접근한 경우에만 보여주는 애니메이션
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 애니메이션은 한번만!
                    mDoShowAni = true;
                    mAdapter.showGuideAnimation(new CategoryDetailAdapter.OnGuideAnimationFinish() {
                        @Override
                        public void onAnimationFinish() {
                            // 애니메이션 끝나고 무언가 필요하면 사용
                        }
                    });
                }
            }, 400);
        }

        // 카테고리 아이콘 설정
        int iconIndex = RuleConst.CategoryName.valueOf(mRuleName).getIndex();
        ImageView mIcon = (ImageView)findViewById(AppResources.ViewIds.icon);
        TypedArray resId = getResources().obtainTypedArray(AppResources.ArrayRes.category_icons);
        mIcon.setImageDrawable(resId.getDrawable(iconIndex));
        resId.recycle();

        // category 갯수 표시
        String categoryNum = String.format(getString(AppResources.StringIds.categoryAppCount), mPkgInfo.size());
        TextView num = (TextView)findViewById(AppResources.ViewIds.categoryCount);
        num.setText(categoryNum);

        // category 설명 표시
        TextView desc = (TextView)findViewById(AppResources.ViewIds.categoryDesc);
        desc.setText(CategorySet.getCategoryDescFromRuleName(this, mRuleName));
    }

    private void startAnalysis() {
        AnalysisAsyncTask asyncTask = new AnalysisAsyncTask(this);
        asyncTask.setOnAnalysisFinished(mAnalysisFinished);
        mAnalysisTask = asyncTask;
        asyncTask.execute();
    }

    /**
     * Reuses the existing adapter through updateArray and refreshes only the count; the icon and
     * description are left as they are.
     */
    private void updateView()   {
        AppAnalysis analysis = AppAnalysis.getInstance(this);
        HashMap<String, ArrayList<String>> categoryInfo = analysis.getCategoryInfo();
        ArrayList<String> array = categoryInfo.get(mRuleName);
        mPkgInfo.clear();
        if (array != null) {
            mPkgInfo.addAll(array);
        }

        mAdapter.updateArray(mPkgInfo);

        // category 갯수 표시
        String categoryNum = String.format(getString(AppResources.StringIds.categoryAppCount), mPkgInfo.size());
        TextView num = (TextView)findViewById(AppResources.ViewIds.categoryCount);
        num.setText(categoryNum);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit);

        // Both finish and onDestroy try to unregister; the second attempt throws for a receiver
        // that is already unregistered, which this catch absorbs.
        try {
            // receiver가 있으면 해제.
            if (mReceiver != null)  {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e)   {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancels any analysis still running before the activity is torn down.
        if (mAnalysisTask != null) {
            mAnalysisTask.cancel(true);
        }
        try {
            // receiver가 있으면 해제.
            if (mReceiver != null)  {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e)   {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();

        // The result is set only after a removal; otherwise the caller receives the default
        // result.
        if (mNeedToUpdate == true)  {
            // 값 update 필요한 경우 정보 전달
            setResult(PersonalAdviserConst.RESULT_NEED_TO_UPDATE, resultIntent);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so the same result is set; every item
        // reports handled by returning true.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home)  {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onCategoryDelClickListener(View v) {
        if (mPkgInfo != null)   {
            // Button tags are Integer positions set by the adapter in getView.
            int position = (int)v.getTag();
            String pkg_name = mPkgInfo.get(position);
            // 제거 다이얼로그 생성
            AppInfo.uninstallPackage(this, pkg_name);
        }
    }

    @Override
    public void onCategoryInfoClickListener(View v) {
        // 어플리케이션 정보 보기 화면으로 이동.
        if (mPkgInfo != null)   {
            int position = (int)v.getTag();
            String pkg_name = mPkgInfo.get(position);
            Intent intent = new Intent();
            // Opens the system app details screen for a package: URI such as
            // package:com.example.app.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.parse("package:" + pkg_name);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onCategoryItemClickListener(View v) {
        // 어플리케이션 상세 화면으로 이동.
        CategoryDetailAdapter.DataTag tag = (CategoryDetailAdapter.DataTag)v.getTag();

        if (mPkgInfo != null)   {
            String pkg_name = mPkgInfo.get(tag.position);
            Intent intent = new Intent(getApplicationContext(), AppDetailActivity.class);
            intent.putExtra(PersonalAdviserConst.SelectedApp, pkg_name);
            // The request code is passed, but onActivityResult only calls the superclass.
            startActivityForResult(intent, PersonalAdviserConst.REQ_ACT_SATUS);
            overridePendingTransition(AppResources.AnimIds.open_enter, AppResources.AnimIds.open_exit);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activityCategoryDetail);

        Intent intent = getIntent();
        // Without an intent, no rule name, list or toolbar is set up, yet the receiver is still
        // registered below.
        if (intent != null) {
            // intent로 넘어온 rule name을 얻어온다.
            mRuleName = intent.getStringExtra(PersonalAdviserConst.SelectedCategory);
            mListView = (ListView)findViewById(AppResources.ViewIds.categoryList);

            // category name이 들어오는 toolbar 초기화.
            initToolbar();
            setView();
        }

        // delete 이벤트에 대한 receiver 등록
        registerEventReceiver();
    }

}

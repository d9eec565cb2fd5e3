/*
 * Shows one app's analysis result: its label, icon and version, plus an expandable list with one
 * group for each matched category and a single description row under each group. onCreate reads
 * the package name from the launching intent, looks up that package's category names in the shared
 * AppAnalysis result map, and keeps the ones CategorySet can name. onResume rebuilds the toolbar,
 * header and list adapter. Two buttons open the system app-details settings or the store page. A
 * package-removal receiver closes the screen when this app is uninstalled.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.utils.application.AppInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Package name from the launching intent; the header, the buttons and the removal receiver all
     * use it.
     */
    private String mAppPkgName;
    private ExpandableListView mListView;
    private ArrayList<CategoryInfo> categoryArray;
    private AppDetailExpandableAdapter mAdapter;
    private HashMap<String, ArrayList<String>> mAppInfo;
    private BroadcastReceiver mReceiver;

    /**
     * ruleName is the rule's internal category name, used to pick the icon; categoryName and
     * categoryDesc are the texts shown.
     */
    class CategoryInfo {
        String ruleName;
        String categoryName;
        String categoryDesc;

        CategoryInfo(String n, String c, String d) {
            ruleName = n;
            categoryName = c;
            categoryDesc = d;
        }
    }

    class AppDetailExpandableAdapter extends BaseExpandableListAdapter {
        ArrayList<CategoryInfo> categoryInfo;
        LayoutInflater inflater;

        public AppDetailExpandableAdapter(ArrayList<CategoryInfo> info_array) {
            // The adapter copies the list, so later changes to categoryArray do not reach it.
            categoryInfo = new ArrayList<CategoryInfo>(info_array);
            inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getChild(int groupPostion, int childPostion) {
            // Each group has exactly one child, so the child position is ignored.
            return categoryInfo.get(groupPostion).categoryDesc;
        }

        @Override
        public long getChildId(int groupPostion, int childPostion) {
            return childPostion;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Inflates only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.child_app_details_activity, parent, false);
            }

            TextView txt = (TextView) convertView.findViewById(R.id.category_desc_id);
            txt.setText(categoryInfo.get(groupPosition).categoryDesc);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1; // categoty,desc 1:1로 대응되니까 무조건 1개
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categoryInfo.get(groupPosition).categoryName;
        }

        @Override
        public int getGroupCount() {
            return categoryInfo.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.parent_app_details_activity, parent, false);
            }

            ImageView imgView = (ImageView) convertView.findViewById(R.id.category_img_id);
            // ruleName must match a RuleConst.CategoryName constant, because enum valueOf throws
            // IllegalArgumentException otherwise. Its index selects the icon from
            // category_list_icon.
            int id = RuleConst.CategoryName.valueOf(categoryInfo.get(groupPosition).ruleName).getIndex();
            TypedArray typeArray = getResources().obtainTypedArray(R.array.category_list_icon);
            imgView.setImageDrawable(typeArray.getDrawable(id));
            // Returns the TypedArray to the system once the drawable has been read.
            typeArray.recycle();

            TextView categoryName = (TextView) convertView.findViewById(R.id.category_name_id);

            ImageView imgArrow = (ImageView) convertView.findViewById(R.id.ArrowImage);
            View divider = convertView.findViewById(R.id.bottom_line_id);

            // An expanded group shows the collapse arrow and hides its bottom line; a collapsed
            // group shows the expand arrow and the line.
            if (isExpanded) {
                imgArrow.setImageResource(R.drawable.ic_collapse_more_info);
                divider.setVisibility(View.INVISIBLE);
            } else {
                imgArrow.setImageResource(R.drawable.ic_expand_more_info);
                divider.setVisibility(View.VISIBLE);
            }

            categoryName.setText(categoryInfo.get(groupPosition).categoryName);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    private void registerEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The filter names no package, so the receiver compares the removed package with the app
        // shown here.
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                Uri data = intent.getData();
                // For a "package:" URI, getSchemeSpecificPart is the bare package name, which is
                // compared with the app shown here.
                if (action.equals("android.intent.action.PACKAGE_REMOVED") && data != null
                        && data.getSchemeSpecificPart().equals(mAppPkgName)) {
                    finish();
                }
            }
        };
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void finish() {
        // The close animation must be set right after finish to apply to this transition.
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        try {
            // Unregistered here and again in onDestroy; the second call throws
            // IllegalArgumentException, which is ignored.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {

        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_detail);

        Intent intent = getIntent();
        // Null when the extra is missing.
        mAppPkgName = intent.getStringExtra(PersonalAdviserConst.SelectedApp);
        ApplicationInfoMgr appInfoMgr = new ApplicationInfoMgr(this);

        String pkgVersion = appInfoMgr.getPackageVersion(mAppPkgName);

        TextView letter_version = (TextView) findViewById(R.id.app_version_id);
        letter_version.setText(String.format(getString(R.string.StrVer), pkgVersion));
        categoryArray = new ArrayList<CategoryInfo>();

        HashMap<String, ArrayList<String>> mapInfo;

        // The shared live result map; if no analysis has run, it is empty and the list shows no
        // groups.
        mapInfo = AppAnalysis.getInstance(this).getAppplicationInfo();
        mAppInfo = mapInfo;

        if (mAppInfo != null) {
            ArrayList<String> array = mAppInfo.get(mAppPkgName);

            if (array != null) {
                for (String curCategoryName : array) {
                    // Categories with no public name are left out of the list.
                    String publicName = CategorySet.getCategoryNameFromRuleName(this, curCategoryName);

                    if (publicName != null) {
                        categoryArray.add(new CategoryInfo(curCategoryName,
                                publicName,
                                CategorySet.getCategoryDescFromRuleName(this, curCategoryName)));
                    }
                }
            }
        }
        registerEventReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu selection counts as handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header and a fresh adapter are rebuilt each time the screen
        // returns.
        setView();
    }

    private void setView() {
        PackageManager pm = getPackageManager();
        ApplicationInfo app_info;
        Toolbar toolbar = (Toolbar) findViewById((R.id.toolbar));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.StrTitle);
        ab.setDisplayHomeAsUpEnabled(true);

        ImageView img_view = (ImageView) findViewById(R.id.item_app_logo);
        TextView txt_view = (TextView) findViewById(R.id.tvTitle);

        String txt_selected_app = mAppPkgName;
        try {
            // If the package is gone, the title and icon keep their layout defaults.
            app_info = pm.getApplicationInfo(txt_selected_app, 0);
            txt_view.setText(app_info.loadLabel(pm));
            img_view.setImageDrawable(pm.getApplicationIcon(txt_selected_app));

        } catch (PackageManager.NameNotFoundException e) {

        }

        mListView = (ExpandableListView) findViewById(R.id.expand_view);
        mAdapter = new AppDetailExpandableAdapter(categoryArray);
        mListView.setAdapter(mAdapter);

        Button btn;

        btn = findViewById(R.id.update_btn);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.detail_btn);
        btn.setOnClickListener(this);
    }

    private void startAppDetailPage(String pkgName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen expects a "package:" URI naming the app.
        Uri uri = Uri.parse("package:" + pkgName);
        intent.setData(uri);

        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.detail_btn) {
            startAppDetailPage(mAppPkgName);
        } else if (id == R.id.update_btn) {
            try {
                // If no activity can open the store page, the exception is recorded to Crashlytics
                // instead of crashing the screen.
                AppInfo.openStorePage(this, mAppPkgName);
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}

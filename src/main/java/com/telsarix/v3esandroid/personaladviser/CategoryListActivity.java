/*
 * Shows a list of privacy categories, each with the number of apps the analysis placed in it, and
 * opens a detail screen for a tapped category. On creation the list is built with zero counts and
 * an analysis task is started. Both onStart and the task's finish callback re-read the category
 * map from AppAnalysis, rebuild the rows and notify the adapter. Rows are keyed by display name,
 * which CategorySet maps to a rule name; that rule name looks up the app list and is passed to the
 * detail screen. Leaving the screen cancels the task and clears the shared result.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3esandroid.AppResources.AnimIds;
import com.telsarix.v3esandroid.AppResources.ArrayRes;
import com.telsarix.v3esandroid.AppResources.LayoutIds;
import com.telsarix.v3esandroid.AppResources.StringIds;
import com.telsarix.v3esandroid.AppResources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Adapter that holds its own copy of the rows. replaceItems only swaps the contents, so the
     * caller must then call notifyDataSetChanged, as both refresh paths do.
     */
    class CategoryListAdapter extends BaseAdapter {

        ArrayList<CategoryListItems> mItemArray = new ArrayList<>();

        LayoutInflater mInflater;

        public CategoryListAdapter(Context c, ArrayList<CategoryListItems> cat_list) {
            this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mItemArray.addAll(cat_list);
        }

        @Override
        public int getCount() {
            return this.mItemArray.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mItemArray.get(position);
        }

        /**
         * Every row reports id 0, so clicks identify the row through the view tag rather than the
         * id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when one is given. The icon is picked by row position from the
         * category_icons array, and row order comes from category_names, so the icon array must
         * list one icon per category in the same order.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.mInflater.inflate(LayoutIds.category_list_item, parent, false);
            }

            ((TextView) convertView.findViewById(ViewIds.category_name)).setText(CategoryListActivity.CategoryListItems.getCaName(this.mItemArray.get(position)));

            ImageView icon = (ImageView) convertView.findViewById(ViewIds.category_icon);
            TypedArray iconArray = CategoryListActivity.this.getResources().obtainTypedArray(ArrayRes.category_icons);
            icon.setImageDrawable(iconArray.getDrawable(position));
            // The TypedArray is obtained and released again on every bind.
            iconArray.recycle();

            ((TextView) convertView.findViewById(ViewIds.category_count)).setText("" + CategoryListActivity.CategoryListItems.getCount(this.mItemArray.get(position)));

            // The row object is stored as the tag so onItemClick can read its display name back.
            convertView.setTag(this.mItemArray.get(position));

            return convertView;
        }

        public void replaceItems(ArrayList<CategoryListItems> cat_list) {
            this.mItemArray.clear();
            this.mItemArray.addAll(cat_list);
        }
    }

    /**
     * Fixed pair of display name and app count, read through the static accessors.
     */
    class CategoryListItems {
        private String ca_name;
        private int count;

        public CategoryListItems(String ca_name, int count) {
            this.ca_name = ca_name;
            this.count = count;
        }

        static String getCaName(CategoryListItems item) {
            return item.ca_name;
        }

        static int getCount(CategoryListItems item) {
            return item.count;
        }
    }

    private CategoryListAdapter mAdapter;
    /**
     * Maps a rule name to its list of app entries, as read from AppAnalysis. It is null until
     * first read, which makes every count zero.
     */
    private HashMap<String, ArrayList<String>> mCategoryMap;
    /**
     * Maps a display name to its rule name, as built by CategorySet.
     */
    private HashMap<String, String> mCategorySet;
    private ListView mListView;
    private ProgressBar mProgress;
    private AnalysisAsyncTask mAnalysisTask;

    /**
     * Registered on each analysis task in startAnalysis.
     */
    private OnAnalysisCallback mAnalysisFinished = new OnAnalysisCallback() {
        @Override
        public void onAnalysisFinished(int ret, int en_app_cnt) {
            final ProgressBar progress = CategoryListActivity.this.mProgress;
            // Fades the progress bar out over 800 ms. Fill-after leaves it transparent once the
            // fade ends.
            progress.startAnimation(CategoryListActivity.this.hide(800));
            CategoryListActivity.this.mCategoryMap = AppAnalysis.getInstance(CategoryListActivity.this).getCategoryInfo();
            // A nonzero ret is shown as a toast, but the list is still refreshed with whatever map
            // was returned.
            if (ret != 0) {
                Toast.makeText(CategoryListActivity.this.getApplicationContext(), "Parse Error : " + ret, Toast.LENGTH_SHORT).show();
            }
            CategoryListActivity.this.mAdapter.replaceItems(CategoryListActivity.this.getCategoryListItem());
            CategoryListActivity.this.mAdapter.notifyDataSetChanged();

            // Cleared only after the list has been refreshed.
            AppAnalysis.needToUpdate = false;
        }

        @Override
        public void onAnalysisProgress(int i) {
            ((TextView) CategoryListActivity.this.findViewById(ViewIds.analyzed_app_count)).setText("" + i);
        }
    };

    /**
     * Builds one row per entry of category_names, in that order. Each display name is mapped to
     * its rule name, and the count is the size of that rule's app list. For example, if "X" maps
     * to rule "R" and mCategoryMap holds three apps under "R", the row shows 3. A missing list or
     * a null map gives 0. mCategorySet must already be set; initView sets it before creating the
     * adapter.
     */
    private ArrayList<CategoryListItems> getCategoryListItem() {
        ArrayList<CategoryListItems> item_list = new ArrayList<>();
        String[] cat_name_list = getResources().getStringArray(ArrayRes.category_names);

        for (int i = 0; i < cat_name_list.length; i++) {
            String cat = cat_name_list[i];
            String cat2 = this.mCategorySet.get(cat);
            ArrayList<String> app_list;
            if (mCategoryMap == null) {
                item_list.add(new CategoryListItems(cat, 0));
            } else {
                app_list = this.mCategoryMap.get(cat2);
                if (app_list == null) {
                    item_list.add(new CategoryListItems(cat, 0));
                } else {
                    item_list.add(new CategoryListItems(cat, mCategoryMap.get(cat2).size()));
                }
            }
        }
        return item_list;
    }

    /**
     * Returns a fade from fully opaque to transparent lasting ms milliseconds.
     */
    private Animation hide(int ms) {
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration((long) ms);
        anim.setFillAfter(true);
        return anim;
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringIds.category_list_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The order matters: mCategorySet must exist before the adapter builds its rows, and the
     * adapter must exist before updateView or the callback replaces them.
     */
    private void initView() {
        initToolbar();
        this.mProgress = (ProgressBar) findViewById(ViewIds.progress);

        this.mCategorySet = CategorySet.get(this);

        this.mListView = (ListView) findViewById(ViewIds.category_list);
        this.mListView.setOnItemClickListener(this);
        this.mAdapter = new CategoryListAdapter(getApplicationContext(), getCategoryListItem());
        this.mListView.setAdapter(this.mAdapter);
    }

    /**
     * Reads the current app count and category map from AppAnalysis, then rebuilds the rows and
     * shows the count.
     */
    private void updateView() {
        int app_cnt = AppAnalysis.getInstance(this).getAppplicationInfo().size();
        this.mCategoryMap = AppAnalysis.getInstance(this).getCategoryInfo();
        this.mAdapter.replaceItems(getCategoryListItem());
        this.mAdapter.notifyDataSetChanged();
        ((TextView) findViewById(ViewIds.analyzed_app_count)).setText("" + app_cnt);
    }

    /**
     * Plays the close transition after finishing, so every path that calls finish uses it.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the screen with the same close transition.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * onCreate runs before onStart, so the adapter already exists when updateView runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_category_list);
        initView();
        startAnalysis();
    }

    @Override
    protected void onDestroy() {
        // Stops a running analysis and drops the shared analysis result when this screen goes away.
        if (this.mAnalysisTask != null) {
            // cancel(true) also allows the running task's thread to be interrupted.
            this.mAnalysisTask.cancel(true);
            this.mAnalysisTask = null;
        }
        AppAnalysis.getInstance(this).clearResult();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If the tapped row's display name has no rule name, nothing opens.
        String moveCategory = CategorySet.getRuleNameFromCategoryName(this, CategoryListItems.getCaName((CategoryListItems) view.getTag()));
        if (moveCategory != null) {
            Intent intent = new Intent(getApplicationContext(), CategoryDetailActivity.class);
            intent.putExtra(PersonalAdviserConst.SelectedCategory, moveCategory);
            // Sends the rule name, not the display name, to the detail screen.
            startActivityForResult(intent, PersonalAdviserConst.REQ_ACT_SATUS);
            overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
        }
    }

    /**
     * Home (the up arrow) acts as back. Returning true marks every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateView();
    }

    /**
     * The task gets the callback and the progress bar. Its reference is kept so onDestroy can
     * cancel it, and new Void[0] passes no parameters.
     */
    public void startAnalysis() {
        AnalysisAsyncTask ac = new AnalysisAsyncTask(this);
        ac.setOnAnalysisFinished(this.mAnalysisFinished);
        ac.setProgressBar(this.mProgress);
        this.mAnalysisTask = ac;
        ac.execute(new Void[0]);
    }
}

/*
 * Adapter that lists package names, showing each app's label, icon and the number of other
 * categories it belongs to. Each row's item layout listens for touches. Swiping left past a
 * threshold slides the row by the width of the buttons to reveal delete and info buttons. A
 * shorter swipe snaps it back, and a tap with no movement reports an item click or collapses an
 * open row. At most one row is left open through expandedView. The gesture fields are shared by
 * all rows and reset at the end of each gesture. Button clicks are forwarded to the listener with
 * an Integer position tag, and firstView holds the position-0 row for the guide animation.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryDetailAdapter extends BaseAdapter implements View.OnTouchListener, View.OnClickListener {
    private Context context;
    private ArrayList<String> mPkgArray;
    private LayoutInflater mInflater;
    private PackageManager mPkgMgr;
    /**
     * Lists keyed by package name; the list size minus one is shown as the count of other
     * categories.
     */
    private HashMap<String, ArrayList<String>> mAppInfoMap;

    // item을 옆으로 밀 때 사용하는 변수들
    private float originX = 0;
    private float moveX = 0;
    private float totalMoved = 0;
    private float underBtnPix = 0;
    /**
     * The row layout currently slid open, or null when none is.
     */
    private View expandedView = null; // 현재 확장된 view를 기억

    // 처음 나오는 view 정보 저장(애니메이션 구현용)
    private View firstView = null;

    /**
     * Both constants are compared against raw pixel coordinates, so the distance they represent in
     * dp varies with screen density.
     */
    private static final float MINIMUM_MOVEMENT = 10;   // item 흔들림 최소치로 판단하는 movement 값(이보다 작으면 움직이지 않은 것으로 판단)
    private static final float THRESHOLD_MOVEMENT = 100;    // delete, info 버튼 나오게 하는 임계치

    // 클릭 리스너
    private OnCategoryItemClickListener mListener = null;

    // view를 Holding 하는 view holder
    class ViewHolder    {
        ImageView icon;
        TextView appName;
        TextView info;

        ViewHolder(ImageView icon_img, TextView name_tv, TextView info_tx)   {
            icon = icon_img;
            appName = name_tv;
            info = info_tx;
        }
    }

    /**
     * Stored on each row layout: its list position and whether it is currently slid open.
     */
    class DataTag   {
        public int position;
        public boolean expanded;

        DataTag(int pos, boolean exp)   {
            position = pos;
            expanded = exp;
        }
    }

    // 클릭 이벤트를 처리하기 위한 인터페이스(버튼 포함)
    public interface OnCategoryItemClickListener {
        void onCategoryItemClickListener(View v);

        void onCategoryDelClickListener(View v);

        void onCategoryInfoClickListener(View v);
    }

    // 애니메이션 완료 callback
    interface OnGuideAnimationFinish {
        void onAnimationFinish();
    }

    public CategoryDetailAdapter(Context context, ArrayList<String> pkg_array) {
        this.context = context;
        mPkgMgr = context.getPackageManager();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the list, so later changes to the caller's list only take effect through
        // updateArray.
        mPkgArray = new ArrayList<>(pkg_array);
        mAppInfoMap = AppAnalysis.getInstance(context).getAppplicationInfo();

        // item 아래 버튼 영역 너비(126dp)를 pixel로 변환
        underBtnPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 126, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return mPkgArray.size();
    }

    @Override
    public Object getItem(int i) {
        return mPkgArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView icon;
        TextView appName;
        TextView info;
        View rootView;

        // A holder is built only when a row is inflated; recycled rows reuse the one in their tag.
        if (view == null)    {
            rootView = mInflater.inflate(AppResources.LayoutIds.categoryDetailItem, viewGroup, false);
            icon = rootView.findViewById(AppResources.ViewIds.icon);
            appName = rootView.findViewById(AppResources.ViewIds.appName);
            info = rootView.findViewById(AppResources.ViewIds.info);

            rootView.setTag(new ViewHolder(icon, appName, info));
        }   else {
            rootView = view;
        }

        ViewHolder holder = (ViewHolder)rootView.getTag();
        icon = holder.icon;
        appName = holder.appName;
        info = holder.info;

        String pkg_name = mPkgArray.get(i);
        try {
            ApplicationInfo appInfo = mPkgMgr.getApplicationInfo(pkg_name, 0);
            appName.setText(appInfo.loadLabel(mPkgMgr));
            icon.setImageDrawable(mPkgMgr.getApplicationIcon(pkg_name));

            ArrayList<String> categoryArray = mAppInfoMap.get(pkg_name);
            if (categoryArray != null)  {
                // The current category is excluded: an app in 3 categories shows 2, and an app in
                // one shows empty text.
                int count = categoryArray.size() - 1;
                if (count > 0) {
                    // 해당 앱이 몇개의 카테고리에 포함되어 있는지 표시.
                    String fmt_num_category = String.format(context.getString(AppResources.StringIds.otherCategoryCount), count);
                    info.setText(fmt_num_category);
                }   else    {
                    info.setText("");
                }
            }   else    {
                info.setText("");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // An app that is no longer installed falls back to its package name with no icon.
            appName.setText(pkg_name);
            icon.setImageDrawable(null);
            info.setText("");
        }

        // info 버튼에 클릭 리스너 설정
        ImageView infoBtn = (ImageView)rootView.findViewById(AppResources.ViewIds.infoButton);
        infoBtn.setOnClickListener(this);
        // The position is read back by the listener to index its package list.
        infoBtn.setTag(Integer.valueOf(i));

        // delete 버튼에 클릭 리스너 설정
        ImageView delBtn = (ImageView)rootView.findViewById(AppResources.ViewIds.deleteButton);
        delBtn.setOnClickListener(this);
        delBtn.setTag(Integer.valueOf(i));

        // 옆으로 밀리는 item layout에 터치 리스너 설정
        View indicator = rootView.findViewById(AppResources.ViewIds.itemLayout);
        indicator.setOnTouchListener(this);
        // A recycled view that was slid open now shows another package, so it is snapped back and
        // no longer tracked as expanded.
        if (expandedView == indicator)  {
            indicator.animate().cancel();
            indicator.setTranslationX(0);
            expandedView = null;
        }
        // Each bind resets the tag to collapsed with the new position.
        indicator.setTag(new DataTag(i, false));

        // Whichever view is bound at position 0 replaces the previous firstView.
        if (i == 0) {
            // 처음 불러질 view는 따로 기억해둠.
            firstView = rootView;
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by id; mListener is called without a
        // null check, so setOnCategoryItemClickListener must run first.
        int viewID = view.getId();
        if (viewID == AppResources.ViewIds.infoButton)   {
            // info 버튼 클릭시 처리
            mListener.onCategoryInfoClickListener(view);

            // 버튼이 클릭되면 expanded view를 원위치로 되돌려 놓음.
            if (expandedView != null) {
                expandedView.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(0)
                        .setDuration(200);

                DataTag tag = (DataTag)expandedView.getTag();
                tag.expanded = false;
                expandedView.setTag(tag);
            }
        }   else if (viewID == AppResources.ViewIds.deleteButton) {
            // delete 버튼 클릭시 처리
            mListener.onCategoryDelClickListener(view);

            // 버튼이 클릭되면 expanded view를 원위치로 되돌려 놓음.
            if (expandedView != null) {
                expandedView.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(0)
                        .setDuration(200);

                DataTag tag = (DataTag)expandedView.getTag();
                tag.expanded = false;
                expandedView.setTag(tag);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction())  {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                DataTag tag = (DataTag)v.getTag();

                // Equal values mean the row never followed the finger, because moveX only changes
                // on a leftward follow.
                if (originX == moveX)   {
                    // movement이 없으면 item 선택으로 처리
                    if (tag.expanded == false && mListener != null && event.getAction() == MotionEvent.ACTION_UP)  {
                        // 원위치 상태인 view touch는 그냥 item 선택 처리
                        mListener.onCategoryItemClickListener(v);
                    }   else if (tag.expanded == true)    {
                        // 밀려난 상태 view 클릭했을 경우
                        v.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .translationX(0)
                                .setDuration(200);

                        tag.expanded = false;
                        v.setTag(tag);
                    }   else {
                        // 이거는 밀려난 이웃 view가 있을 때 클릭된 경우임
                        if (expandedView != null)   {
                            expandedView.animate()
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .translationX(0)
                                    .setDuration(200);

                            DataTag otherTag = (DataTag)expandedView.getTag();
                            otherTag.expanded = false;
                            expandedView.setTag(otherTag);
                        }

                    }
                }   else if (totalMoved > THRESHOLD_MOVEMENT && tag.expanded == false) {
                    if (expandedView != null)   {
                        expandedView.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .translationX(0)
                                .setDuration(200);

                        DataTag otherTag = (DataTag)expandedView.getTag();
                        otherTag.expanded = false;
                        expandedView.setTag(otherTag);
                    }

                    // 임계치가 넘었다고 판단해서 delete, info 버튼 있는 쪽에 고정. expanded 값 변경
                    v.animate()
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(-underBtnPix)
                            .setDuration(200);

                    tag.expanded = true;
                    expandedView = v;
                    v.setTag(tag);
                }   else    {
                    // 임계치가 넘지 않았으면 원위치
                    v.animate()
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(0)
                            .setDuration(200);

                    tag.expanded = false;
                    v.setTag(tag);
                }

                // Resets the shared gesture state so the next row's gesture starts clean.
                originX = moveX = totalMoved = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                moveX = originX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the row has followed once, moves under 10 px left of the origin are
                // ignored; from an origin of 300, x=295 is skipped and x=288 proceeds.
                if (moveX == originX && originX - event.getX() < MINIMUM_MOVEMENT)  {
                    // 움직임이 일정치 이상 되어야 총 변화값을 그려줌
                    break;
                }

                // Positive when the finger moved left of the last followed position.
                float delta = moveX - event.getX();

                // Only leftward progress is followed, so the row never slides right during a drag;
                // setX shifts it by delta.
                if (originX > event.getX() && moveX > event.getX()) {
                    // 왼쪽으로 움직이는 경우에만 따라오도록 함.
                    v.setX(v.getX() - delta);
                    moveX = event.getX();
                    totalMoved += delta;
                }
                break;
        }

        return false;
    }

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener listener)    {
        mListener = listener;
    }

    public void showGuideAnimation(OnGuideAnimationFinish cb) {
        if (firstView == null)  {
            // 첫번째 view를 저장 못했으면 애니메이션 하지 않음.
            return;
        }

        // Slides the first row left by the button width after 200 ms over 400 ms, then slides it
        // back over 400 ms.
        final View layout = firstView.findViewById(AppResources.ViewIds.itemLayout);

        // view move to left
        layout.animate()
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setStartDelay(200)
                .translationX(-underBtnPix)
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // view move to right, end route
                        layout.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .translationX(0)
                                .setDuration(400);

                        // The animator keeps its listener for later animations on the same view,
                        // so it is cleared to stop later swipe animations from rerunning this
                        // handler.
                        layout.animate()
                                .setListener(null);

                        // The callback fires as the return slide starts, not when it ends.
                        if (cb != null) {
                            // callback 있으면 호출해줌.
                            cb.onAnimationFinish();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

    }

    /**
     * Only the contents are replaced; the caller must call notifyDataSetChanged to redraw.
     */
    public void updateArray(ArrayList<String> array)    {
        // array update
        mPkgArray.clear();
        if (array != null)  {
            mPkgArray.addAll(array);
        }
    }

}

package com.telsarix.v3esandroid.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telsarix.v3esandroid.R;

/**
 * The main screen's licence banner (its text is the child banner_text): premium style for a
 * licensed device, plain style for a notice such as the days left to pay.
 */
public class Banner extends LinearLayout {
    public Banner(Context context) {
        super(context);
        setPremium(false);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPremium(false);
    }

    public void setPremium(boolean premium) {
        setBackgroundColor(getContext().getColor(premium ? R.color.banner_premium : R.color.banner_safe));
    }
}

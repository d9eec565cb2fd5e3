/*
 * Shows the protected-state screen. onCreateView inflates the layout and caches its child views,
 * and the host then fills the last-update and last-scan texts (setTimes), routes clicks to one
 * listener (setClickListeners) and shows or hides the payment banner from a result code
 * (applyResultCode). The view fields are assigned only in onCreateView, so the other public
 * methods work only after it has run. onDestroyView detaches the root from its parent and clears
 * it, so the next onCreateView inflates a fresh layout.
 */
package com.telsarix.v3esandroid.main.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.main.Banner;
import com.telsarix.v3esandroid.main.WarningBannerView;

import java.util.Locale;

public class FragmentSafe
  extends Fragment
{
  /**
   * Null before inflation and after onDestroyView. It is returned by onCreateView and detached in
   * onDestroyView.
   */
  private View rootView = null;
  private long lastUpdate = 0L;
  private long lastScan = 0L;
  private RelativeLayout layoutFirst;
  private RelativeLayout layoutFifth;
  private TextView updateTimeText;
  private TextView scanTimeText;
  private TextView statusText;
  private TextView detailText;
  private ImageView statusImage;
  private ImageView imgCrown;
  private Banner banner;
  private WarningBannerView warningBanner;
  /**
   * Last code given to applyResultCode.
   */
  private int m_nResultCode = 0;
  /**
   * Days left from AuthState, set only for code 52 and shown in the banner countdown.
   */
  private int m_nDueDate = 0;
  private RelativeLayout layoutSecond;
  private RelativeLayout layoutThird;
  private RelativeLayout layoutFourth;
  
  private void setLastUpdate(long lastUpdate)
  {
    // The text is the localized label, a space, and formatElapsedTime's text, which needs the
    // fragment to be attached to an activity.
    String strUpdateTime = getResources().getString(AppResources.StringIds.last_update) + " " + AppConstants.formatElapsedTime(lastUpdate, getActivity());
    updateTimeText.setText(strUpdateTime);
  }
  
  private void setLastScan(long lastScan)
  {
    String strScanTime = getResources().getString(AppResources.StringIds.last_scan) + " " + AppConstants.formatElapsedTime(lastScan, getActivity());
    scanTimeText.setText(strScanTime);
  }
  
  public void applyResultCode(Context context, int resultCode)
  {
    // The code is stored before the switch, so even unhandled codes are remembered.
    m_nResultCode = resultCode;
    switch (resultCode) {		
		case 52 :
		{
			banner.setPremium(true);
			// The day count is logged here and used in both the visibility check and the banner
			// text below.
			m_nDueDate = AuthState.getRemainingDays(context);
			AppLogger.debug("dueDate = " + m_nDueDate);
			boolean m_bPaymentEnabled = AuthState.isPaymentEnabled(context);
			// This reduces to: payment enabled, or fewer than 0 days, or more than 30 days. For
			// example, with payment disabled, 12 days shows the countdown, while 45 or -1 days
			// hides the banner.
			if ((m_bPaymentEnabled)||((!m_bPaymentEnabled) && (m_nDueDate > 30 || m_nDueDate < 0)))
			{
				banner.setVisibility(View.GONE);
			}
			else
			{
				// The banner is set to premium above, then switched back to non-premium before the
				// countdown text is shown.
				banner.setPremium(false);
				String s = String.format(context.getResources().getString(AppResources.StringIds.payment_due_days), m_nDueDate);
				TextView tv = (TextView) banner.findViewById(AppResources.ViewIds.banner_text);
				tv.setText(s);
			    banner.setVisibility(View.VISIBLE);
			}
		}
		break;
		case 70 :
		case 71 :
			// Codes 70 and 71 hide the banner. Any other code besides 52 leaves it as it was.
			banner.setVisibility(View.GONE);
			break;
		default: 
			break;
    }
    // This runs for every code, including the default case.
    warningBanner.updateVisibility();
  }

  public void setTimes(long lastUpdate, long lastScan)
  {
    this.lastUpdate = lastUpdate;
    this.lastScan = lastScan;
    setLastUpdate(lastUpdate);
    setLastScan(lastScan);
  }
  
  /**
   * One listener serves every area, so it must tell the clicks apart by view id.
   */
  public void setClickListeners(View.OnClickListener listener)
  {
    layoutFirst.setOnClickListener(listener);
    layoutThird.setOnClickListener(listener);
    layoutFourth.setOnClickListener(listener);
    banner.setOnClickListener(listener);
    warningBanner.setOnClickListener(listener);
    detailText.setOnClickListener(listener);
    layoutSecond.setOnClickListener(listener);
  }
  
  @SuppressLint("InflateParams")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    try
    {
    	// Inflating with a null parent means layout_ attributes on the root element do not become
    	// LayoutParams. The lint warning for this is suppressed above.
    	rootView = inflater.inflate(AppResources.LayoutIds.fragment_safe, null);
    	layoutFirst = rootView.findViewById(AppResources.ViewIds.layout_first);
		layoutSecond = rootView.findViewById(AppResources.ViewIds.layout_second);
		layoutThird = rootView.findViewById(AppResources.ViewIds.layout_third);
		layoutFourth = rootView.findViewById(AppResources.ViewIds.layout_fourth);
		layoutFifth = rootView.findViewById(AppResources.ViewIds.layout_fifth);
		updateTimeText = rootView.findViewById(AppResources.ViewIds.text_update_time);
		scanTimeText = rootView.findViewById(AppResources.ViewIds.text_scan_time);
		statusText = rootView.findViewById(AppResources.ViewIds.text_status);
		detailText = rootView.findViewById(AppResources.ViewIds.text_detail);
		statusImage = rootView.findViewById(AppResources.ViewIds.img_status);
		imgCrown = rootView.findViewById(AppResources.ViewIds.img_crown);
		banner = rootView.findViewById(AppResources.ViewIds.banner);
		warningBanner = rootView.findViewById(AppResources.ViewIds.warning_banner);
		// Under a Japanese locale, three title texts drop to size 12. setTextSize(float) uses sp
		// units.
		if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage()))
		{
			TextView textView = (TextView)rootView.findViewById(AppResources.ViewIds.text_safe_title);
			textView.setTextSize(12);
			textView = (TextView)rootView.findViewById(AppResources.ViewIds.text_status_title);
		  	textView.setTextSize(12);
		  	textView = (TextView)rootView.findViewById(AppResources.ViewIds.text_menu_title);
			textView.setTextSize(12);
		 }
    }
    catch (InflateException e)
    {    	
      // On failure, only the stack trace is printed. rootView keeps its prior value, which is null
      // on the first creation, and that value is returned.
      e.printStackTrace();
    }
    return this.rootView;
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    // Detaching the root from any parent and clearing it means a later onCreateView never returns
    // a view that is still attached elsewhere.
    if (this.rootView != null)
    {
      ViewGroup parent = (ViewGroup)this.rootView.getParent();
      if (parent != null) {
        parent.removeView(this.rootView);
      }
      this.rootView = null;
    }
  }
}

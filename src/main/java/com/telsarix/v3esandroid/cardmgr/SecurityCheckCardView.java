/*
 * Shows one security card from a CardEntity, choosing a layout and texts by its category and type,
 * and acts on the card's buttons. bind() calls inflateCard() to build the layout, then wires
 * listeners. For file-scan types 100 to 103 it also fills in detail fields and an expand/collapse
 * toggle. The toggle's animation needs the details layout measured first: bind posts MSG_LAYOUT,
 * measureDetailsLayout builds expandAnimator at the next pre-draw, and expand retries through
 * MSG_EXPAND until that has happened. Button clicks start uninstall, file deletion, device-admin
 * release, settings screens, update or scan, and several paths cast the Context to Activity. An
 * uninstall registers a one-shot package-removal receiver, which is also dropped when the view is
 * detached.
 */
package com.telsarix.v3esandroid.cardmgr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.antivirus.scanlog.LogWriter;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.common.dialog.DialogHelper;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.main.ActivityLauncher;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.utils.NetworkUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.entity.CardEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * bind can run again on the same instance, because inflateCard first clears the previous card's
 * children and touch listener.
 */
@SuppressLint("ClickableViewAccessibility")
public class SecurityCheckCardView extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Message codes that CardHandler hands to processMessage on the handler's thread.
	 */
	private static final int MSG_ANIMATE = 1000;
	private static final int MSG_LAYOUT = 1001;
	private static final int MSG_EXPAND = 1002;
	/**
	 * Duration, in milliseconds, of the slide-and-fade run for MSG_ANIMATE.
	 */
	private static final int ANIMATION_DURATION_MS = 600;
	
	/**
	 * Context given to the constructor, used for inflation, resources and receivers. The
	 * startActivityForResult and overridePendingTransition calls cast it to Activity, so those
	 * paths need an Activity here.
	 */
	private Context context = null;
	
	/**
	 * List position stored by bind and returned by getPosition; nothing else in this class reads
	 * it.
	 */
	private int position = 0;
	
	/**
	 * Entity from the last bind, null before that; only updateTimestamp checks for null, so other
	 * methods assume bind has run.
	 */
	private CardEntity info = null;
	
	/**
	 * Set by measureDetailsLayout from card_lower_layout; the height animators write its layout
	 * height frame by frame.
	 */
	private RelativeLayout detailsLayout = null;
	/**
	 * Animator from 0 to the measured details height, built at pre-draw. expand treats null as not
	 * measured yet.
	 */
	private Animator expandAnimator = null;
    /**
     * Handler created with the view, so its messages run on the thread that constructed the view;
     * it holds the view only weakly.
     */
    private final CardHandler handler = new CardHandler(this);
    
    /**
     * At most one receiver is registered at a time: registerRemovalReceiver unregisters any
     * earlier one first.
     */
    private BroadcastReceiver removalReceiver;
    
    /**
     * Maps the toggle state to expand or collapse. bind detaches it while restoring the checked
     * state, so a rebind does not play an animation.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if ( isChecked ) {
				expand();
			} else {
				collapse();
			}
		}
    	
    };
    
	public SecurityCheckCardView(Context context) {
		super(context);
		
		this.context = context;
	}
    
    /**
     * Clears the expanded flag first, so a later bind restores the card collapsed. It then
     * animates the details height from its current value down to 0.
     */
    private void collapse() {
    	info.setExpanded(false);
        ValueAnimator animator = createHeightAnimator(detailsLayout.getHeight(), 0);
        animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
			
		});
        animator.start();
    }
    
    /**
     * Once measured, marks the entity expanded, makes the details visible and replays the stored
     * animator from 0 to the measured height. The added listener removes itself when the animation
     * ends.
     */
    private void expand() {
    	if ( expandAnimator != null ) {
    		info.setExpanded(true);
        	detailsLayout.setVisibility(View.VISIBLE);
        	
        	expandAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeListener(this);
				}
        		
			});
        	expandAnimator.start();
    	} else {
    		// the details layout has not been measured yet, retry shortly
    		handler.sendEmptyMessageDelayed(MSG_EXPAND, 100);
    	}
    }
    
    /**
     * Unknown message codes fall through the switch and are ignored.
     */
    private void processMessage(Message msg) {
        switch (msg.what) {
        case MSG_ANIMATE:
        	// Brings the card to rest from whatever offset and alpha were set before.
        	// setListener(null) clears any listener left on the view's shared property animator.
        	animate().translationY(0).alpha(1).setDuration(ANIMATION_DURATION_MS).setListener(null);
        	break;
        
        case MSG_LAYOUT:
        	// Posted from bind, so the pre-draw listener is added after inflation, in a later pass
        	// of the message loop.
        	measureDetailsLayout();
        	break;
        
        case MSG_EXPAND:
        	expand();
        	break;
        }
    }
    
	public int getPosition() {
		return this.position;
	}
	
	/**
	 * Picks the layout from category and type and sets the static texts. A pair not matched here
	 * leaves the card with no inflated layout.
	 */
	private void inflateCard(CardEntity info) {
		this.info = info;
		
		// Removes the previous card's children without requesting a layout; the inflate below adds
		// the new children.
		removeAllViewsInLayout();
		
		// Drops any touch listener set on this reused view from outside.
		setOnTouchListener(null);
		
		switch ( info.getCategory() ) {
		// Types 100 to 103 share the file-scan layout and suspicious background and differ in
		// title. Types 102 and 103 hide the uninstall button, so onClick's uninstall branch is
		// reached only for 100 and 101.
		case 0:
			switch ( info.getType() ) {
			case 100:
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_filescan_warn, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_suspicious);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_SUSPICION_CODE);
				break;
				
			case 101:
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_filescan_warn, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_suspicious);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_SUSPICION_CODE);
				((TextView)findViewById(R.id.card_filescan_warn_content)).setText(R.string.SEC_CARD_SUBTITLE_ATTACK_CODE);
				break;
				
			case 102:
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_filescan_warn, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_suspicious);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SCM_FILE_SCAN);
				findViewById(R.id.main_warning_uninstall_btn).setVisibility(View.GONE);
				break;
				
			case 103:
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_filescan_warn, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_suspicious);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_DANGEROUS_INSTALLATIONFILE);
				findViewById(R.id.main_warning_uninstall_btn).setVisibility(View.GONE);
				break;
				
			// Types 109 to 112 share the admin-setting layout and its four texts. Their setting
			// button leads to the type switch in onClick.
			case 109:
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_admin_set, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_warn_setting);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_UNKNOWN_SOURCES);
				((TextView)findViewById(R.id.card_setting_warn_text)).setText(R.string.SEC_CARD_SUBTITLE_UNKNOWN_SOURCES);
				((TextView)findViewById(R.id.main_security_warn_text)).setText(R.string.SEC_CARD_DESC_UNKNOWN_SOURCES);
				((TextView)findViewById(R.id.card_filescan_warn_content)).setText(R.string.SEC_CARD_SETTINGBTN_UNKNOWN_SOURCES);
				
				findViewById(R.id.card_setting_warn_setting_btn).setOnClickListener(this);
				break;
				
			case 110:
				{
					SettingsStore sps = new SettingsStore(context);
					// safe is true when preference_rooted_use is unset or "M". It chooses
					// text_warn_1 or text_warn_2 for the button text; showRootedUseDialog tests
					// the same value.
					boolean safe = sps.getString("preference_rooted_use", "M").equals("M");
					
					LayoutInflater.from(this.context).inflate(R.layout.layout_card_admin_set, this);
					findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_warn_setting);
					
					((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_ROOTED_DEVICE);
					((TextView)findViewById(R.id.card_setting_warn_text)).setText(R.string.SEC_CARD_SUBTITLE_ROOTED_DEVICE);
					((TextView)findViewById(R.id.main_security_warn_text)).setText(R.string.SEC_CARD_DESC_ROOTED_DEVICE);
					((TextView)findViewById(R.id.card_filescan_warn_content)).setText(R.string.SEC_CARD_SETTINGBTN_ROOTED_DEVICE);
					((TextView)findViewById(R.id.card_filescan_warn_content)).setTextColor(getResources().getColor(safe?R.color.text_warn_1:R.color.text_warn_2));
					
					findViewById(R.id.card_setting_warn_setting_btn).setOnClickListener(this);
				}
				break;
				
			case 111:
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_admin_set, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_warn_setting);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_UNUSED_APP);
				((TextView)findViewById(R.id.card_setting_warn_text)).setText(R.string.SEC_CARD_SUBTITLE_UNUSED_APP);
				((TextView)findViewById(R.id.main_security_warn_text)).setText(R.string.SEC_CARD_DESC_UNUSED_APP);
				((TextView)findViewById(R.id.card_filescan_warn_content)).setText(R.string.SEC_CARD_SETTINGBTN_UNUSED_APP);
				
				findViewById(R.id.card_setting_warn_setting_btn).setOnClickListener(this);
				break;
				
			case 112:
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_admin_set, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_warn_setting);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_DEVELOPER_MODE);
				((TextView)findViewById(R.id.card_setting_warn_text)).setText(R.string.SEC_CARD_SUBTITLE_DEVELOPER_MODE);
				((TextView)findViewById(R.id.main_security_warn_text)).setText(R.string.SEC_CARD_DESC_DEVELOPER_MODE);
				((TextView)findViewById(R.id.card_filescan_warn_content)).setText(R.string.SEC_CARD_SETTINGBTN_DEVELOPER_MODE);
				
				findViewById(R.id.card_setting_warn_setting_btn).setOnClickListener(this);
				break;
			}
			
			break;
			
		case 1:
			// Only type 203 is drawn in category 1; any other type leaves this card without a
			// layout.
			if ( info.getType() == 203 ) {
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_update_fail, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_warn_update);
				
				// A positive last time shows the days since then; zero or less shows the failure
				// texts with the kind number.
				if ( info.getLastTime() > 0 ) {
					((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SCM_LAST_UPDATE);
					// If the clock is behind the stored time, diff is negative and the loop below
					// leaves days at 0.
					long diff = System.currentTimeMillis() - info.getLastTime();
					
					// count the whole days since the last update
					int days = 0;
					// Counts whole multiples of AppConstants.ONE_DAY_MILLIS. For example, a diff
					// of 2.5 times that constant runs the loop twice, giving days = 2 and dropping
					// the rest.
					while ( diff >= AppConstants.ONE_DAY_MILLIS ) {
						diff -= AppConstants.ONE_DAY_MILLIS;
						days++;
					}
					((TextView)findViewById(R.id.main_warn_update_date)).setText(String.format(getResources().getString(R.string.CARD_VENDER_UPDATE_SOON), days));
				} else {
					((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_UPDATE_FAILED);
					((TextView)findViewById(R.id.main_warn_update_date)).setText(String.format(getResources().getString(R.string.CARD_VENDER_UPDATE_FAIL), String.valueOf(info.getKind())));
					((TextView)findViewById(R.id.main_security_warn_text)).setText(R.string.CARD_VENDER_SUBTITLE_OFFLINE_FAIL);
					((TextView)findViewById(R.id.card_filescan_warn_content)).setText(R.string.SCS_MSG_UNKNOWN_LATEST_UPDATE);
				}
			} 
			
			break;
			
		case 2:
			if ( info.getType() == 801 ) {
				LayoutInflater.from(this.context).inflate(R.layout.layout_card_scan, this);
				findViewById(R.id.main_warning_layout).setBackgroundResource(R.drawable.bg_card_suspicious);
				
				((TextView)findViewById(R.id.card_filescan_warn_title)).setText(R.string.SEC_CARD_TITLE_SCAN);
			}
			
			break;
		}
		
		// Run last, so each inflated layout's main_time gets the elapsed-time text.
		updateTimestamp();
	}

	/**
	 * Waits for the next pre-draw, when the parent has a measured width. It then measures the
	 * details at the parent's content width with unbounded height, so the full natural height is
	 * known even while the layout is GONE, and builds expandAnimator from it.
	 */
	private void measureDetailsLayout() {
    	detailsLayout = (RelativeLayout)findViewById(R.id.card_lower_layout);
        try {
            detailsLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				// Measure the height of detailsLayout with the updated texts.
                @Override
                public boolean onPreDraw() {
                	try {
                		// Removed first, so the measurement runs once for each call of this
                		// method.
                		detailsLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                		View parent = (View) detailsLayout.getParent();
                		// For example, a parent measured at 1080 with 32 padding on each side
                		// gives 1016.
                		int parentWidth = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();

                		// AT_MOST lets the texts wrap at that width, and UNSPECIFIED height lets
                		// the layout report the height the wrapped texts need.
                		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
                		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                		detailsLayout.measure(widthMeasureSpec, heightMeasureSpec);

                		// Any exception before this line leaves expandAnimator as it was.
                		expandAnimator = createHeightAnimator(0, detailsLayout.getMeasuredHeight());
                	} catch (Exception e) {
                	}
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
        } catch (Exception e) {
        }
	}
	
	/**
	 * Each frame writes the animated value into the details layout's height, and setLayoutParams
	 * requests a new layout. No duration is set here, so the animator's default applies. For
	 * example, ofInt(0, 240) grows the layout from 0 to 240 pixels.
	 */
	protected ValueAnimator createHeightAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
            	Object value = valueAnimator.getAnimatedValue();
            	if ( value == null ) return;
                int height = (Integer) value;

                ViewGroup.LayoutParams lp = detailsLayout.getLayoutParams();
                lp.height = height;
                detailsLayout.setLayoutParams(lp);
            }
        });
        return animator;
    }
	
	/**
	 * Builds an explicit intent for the class and returns true when at least one activity
	 * resolves. MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT.
	 */
	public boolean isActivityAvailable(String pkg, String actv) {
		Intent i = new Intent();
		i.setClassName(pkg, actv);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	/**
	 * Registered before the uninstall screen opens, so the removal broadcast cannot arrive before
	 * the receiver exists.
	 */
	private void registerRemovalReceiver(){
		unregisterRemovalReceiver();
		IntentFilter removalFilter = new IntentFilter();
		removalFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// PACKAGE_REMOVED broadcasts carry a package: URI, and the filter needs the scheme to
		// match intents with data.
		removalFilter.addDataScheme("package");

		removalReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A removal that is not for all users, on a device where the app is not profile
				// owner, is recorded as a failed deletion.
				if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !DeviceInfo.isMdmProfileOwner(context)&& !intent.getBooleanExtra("android.intent.extra.REMOVED_FOR_ALL_USERS", false)){
					int orgType = info.getType();
					// The type is swapped to 102 with state 103 only for the modifyCard call, then
					// the in-memory type is restored; the state stays 103. onClick uses the same
					// sequence.
					info.setType(102);
					info.setState(103);
					CardManager.getInstance().modifyCard(info, true);
					info.setType(orgType);
					// -1 is saved here and on the failed-delete path; 1 is saved after a
					// successful delete.
					LogWriter.saveFileState(-1, info.getPath());
					ActivityLauncher.startFileDeleteError(SecurityCheckCardView.this.context);
				}
				// Unregisters after the first broadcast whatever its outcome. The field is cleared
				// only if it still points here, so a newer registration is not lost.
				SecurityCheckCardView.this.context.unregisterReceiver(this);
				if (removalReceiver == this) removalReceiver = null;

			}
		};
		ContextCompat.registerReceiver(context, removalReceiver, removalFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	/**
	 * Safe to call repeatedly; the null check and reset make a second call do nothing.
	 */
	private void unregisterRemovalReceiver() {
		if (removalReceiver != null) {
			context.unregisterReceiver(removalReceiver);
			removalReceiver = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Runs before super so the receiver does not outlive the view's attachment.
		unregisterRemovalReceiver();
		super.onDetachedFromWindow();
	}

	/**
	 * Each id is tested in a separate if, and a click matches at most one of them.
	 */
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.main_warning_uninstall_btn ) {
			if ( info.getType() == 100 ) {
				// A null package name, or the literal "null", means there is no package to
				// uninstall, so the file at the card's path is deleted directly.
				if (info.getPackageName() != null && !info.getPackageName().equals("null")) {
					Intent intent = new Intent(Intent.ACTION_DELETE);
					// ACTION_DELETE with a package: URI opens the system uninstall confirmation.
					intent.setData(Uri.fromParts("package", info.getPackageName(), null));
					registerRemovalReceiver();
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// With no handler for the intent, the receiver is removed at once and the
						// exception is reported to Crashlytics.
						unregisterRemovalReceiver();
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				} else {
					File f = new File(info.getPath());
					// Failure only when delete returns false and the file still exists; a file
					// that was already gone counts as removed.
					if (!f.delete() && f.exists()) {
						int orgType = info.getType();
						info.setType(102);
						info.setState(103);
						CardManager.getInstance().modifyCard(info, true);
						info.setType(orgType);
						LogWriter.saveFileState(-1, info.getPath());
						ActivityLauncher.startFileDeleteError(context);
					} else {
						// On success the card is updated and a toast confirms the removal.
						CardManager.getInstance().updateCard(info, true);
						LogWriter.saveFileState(1, info.getPath());
						Toast.makeText(context, context.getResources().getString(R.string.SEC_MSG_MDM_UNINSTALL_SUCCESS), Toast.LENGTH_SHORT).show();
					}
				}
			} else if ( info.getType() == 101 ) {
				String packageName = info.getPackageName();
				// Type 101 sends the user to release the package's device-admin rights.
				requestDeviceAdmin(context, packageName);
			}
		} 
		
		if ( v.getId() == R.id.card_vubtn ) {
			// A network type of -1 opens the update popup with argument 1 instead of starting the
			// update.
			if (NetworkUtils.getNetworkType(getContext().getApplicationContext()) == -1) {
			    ActivityLauncher.startUpdatePopup(getContext(), 1);
			} else {
			    ActivityLauncher.startUpdate(getContext());
			}
		}
		
		if ( v.getId() == R.id.card_bcbtn ) {
			// Starts the scan with argument 13 and a fade transition; the cast needs an Activity
			// context.
			ActivityLauncher.startScan(getContext(), 13);
			((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		
		if ( v.getId() == R.id.card_setting_warn_setting_btn ) {
			switch ( info.getType() ) {
			// The request codes below are passed as they stand to the hosting activity's
			// onActivityResult.
			case 109:
				Intent securityIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
				((Activity)context).startActivityForResult(securityIntent, 26);
				break;
				
			case 110:
				showRootedUseDialog();
				break;
				
			case 111:
				// This action string is the platform's set-new-password action.
				Intent passwordIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
				((Activity)context).startActivityForResult(passwordIntent, 27);
				break;
				
			case 112:
				Intent developIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				((Activity)context).startActivityForResult(developIntent, 28);
				break;
			}
		}
	}

	/**
	 * Asks for confirmation only while the preference is unset or "M". Confirming calls
	 * applyRootCheck(false, false) and deletes every type-110 card; other dialog buttons do
	 * nothing.
	 */
	private void showRootedUseDialog() {
		SettingsStore sps = new SettingsStore(context);
		if ( sps.getString("preference_rooted_use", "M").equals("M") ) {
			DialogHelper.showTwoButtonDialog(context,
					context.getString(R.string.SCM_ROOTING), 
					context.getString(R.string.SEC_DIALOG_CONTENT_ROOTED_UNSAFE), 
					new OnClickListener() { 
						@Override
						public void onClick(View v) {
							if ( v.getId() == R.id.dialog_confirm_btn ) {
								GuardGuideSettings settings = new GuardGuideSettings(context);
					    		settings.applyRootCheck(false, false);
								
								CardManager.getInstance().deleteCardsByType(110, true);
							}
						}
			});
		} else {
			Toast.makeText(context, R.string.SEC_MSG_ROOTED_USE_ALREADY_SET, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * If the scanner finds no admin component for the package, devadminapk is cleared and no
	 * screen opens. Otherwise the package name is saved and its background processes are killed.
	 * Then a settings screen is chosen from a fallback chain.
	 */
	private void requestDeviceAdmin(Context context, String packageName) {
		AntiVirusScanner instance = AntiVirusScanner.getInstance(context);
		String className = "com.android.settings.DeviceAdminAdd";
		final ComponentName compName = instance.findAdminComponent(packageName);
		SettingsStore settings = new SettingsStore(context.getApplicationContext());
		if (compName == null) {
			settings.putString("devadminapk", null);
			return;
		}
		settings.putString("devadminapk", packageName);

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(packageName);

		// On devices whose brand or manufacturer matches this string, ignoring case, a
		// vendor-specific activity name is tried first.
		if(Build.BRAND.equalsIgnoreCase("Xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
			className = "com.android.settings.MiuiDeviceAdminAdd";
		}
		Intent oIntent = new Intent();

		// Only the first candidate receives EXTRA_DEVICE_ADMIN. The later fallbacks open admin
		// lists, and finally the security settings screen.
		if (isActivityAvailable("com.android.settings", className) == true) {
			oIntent.setComponent(new ComponentName("com.android.settings", className));
			oIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName);
		} else if (isActivityAvailable("com.android.settings", "com.android.settings.DeviceAdminSettings") == true) {
			oIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
		} else if(isActivityAvailable("com.android.settings", "com.android.settings.DeviceAdminSettingsActivity") == true) {
			oIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettingsActivity"));
		} else {
			oIntent.setAction("android.settings.SECURITY_SETTINGS");	
		}

		// NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
		oIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			((Activity) context).startActivityForResult(oIntent, 29);
			// The toast shows only if starting the activity did not throw. Any exception,
			// including a failed Activity cast, goes to Crashlytics.
			Toast.makeText(context, context.getString(R.string.SEC_MSG_MDM_DEVICE_ADMIN_RELEASE), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}
	
	/**
	 * Inflates first, then wires the listeners and dynamic texts that the chosen layout's views
	 * need.
	 */
	public void bind(CardEntity info, int position) {
		this.position = position;
		
		inflateCard(info);
		
		switch ( info.getCategory() ) {
		case 0:
			switch ( info.getType() ) {
			case 100:
			case 101:
			case 102:
			case 103:
				ImageView iconImageView = AntiVirusScanner.getInstance(context).getPackageIcon(info.getPackageName());
				
				// A null icon keeps the layout's default thumbnail.
				if(iconImageView != null){
					((ImageView)findViewById(R.id.main_thumb)).setImageDrawable(iconImageView.getDrawable());
				}
				
				String label = AntiVirusScanner.getInstance(context).getAppLabel(info.getPackageName());
				
				// Without a usable label, the file name from the path is shown; for example,
				// "/sdcard/Download/x.apk" gives "x.apk".
				if ( label != null && !label.equals("null") ) {
					((TextView)findViewById(R.id.main_filename)).setText(label);
				} else {
					((TextView)findViewById(R.id.main_filename)).setText(new File(info.getPath()).getName());
				}
				
				String virus_name = String.format(getResources().getString(R.string.SCM_VIRUS_NAME), info.getResult());
				((TextView)findViewById(R.id.main_virusname)).setText(virus_name);

				String title_format = getResources().getString(R.string.SCM_WARNING_TITLE);
				String text_format = getResources().getString(R.string.SCM_FILESCAN_DETAIL_WARNING);
				
				switch ( info.getType() ) {
				case 100:
					((TextView)findViewById(R.id.main_warning_title2)).setText(R.string.SCM_SEC_SUSPICION_CODE);
					break;
					
				case 101:
					((TextView)findViewById(R.id.main_warning_title2)).setText(R.string.SCM_SEC_ATTACK_CODE);
					break;
					
				case 102:
					((TextView)findViewById(R.id.main_warning_title2)).setText(R.string.SCM_SEC_DAMAGED_FILE);
					break;
					
				case 103:
					((TextView)findViewById(R.id.main_warning_title2)).setText(R.string.SCM_SEC_DANGEROUS_INSTALLATIONFILE);
					break;
				}
				
				String warning_title;
				String warning_text;
				// Kinds 103 and 105 share the same texts, and any unlisted kind leaves both
				// summaries blank.
				switch ( info.getKind() ) {
				case 100:
					warning_title = String.format(title_format, getResources().getString(R.string.SCM_KIND_NAME_100));
					warning_text = String.format(text_format, getResources().getString(R.string.SCM_KIND_NAME_100), getResources().getString(R.string.SCM_KIND_DESC_100));
					break;
				case 101:
					warning_title = String.format(title_format, getResources().getString(R.string.SCM_KIND_NAME_101));
					warning_text = String.format(text_format, getResources().getString(R.string.SCM_KIND_NAME_101), getResources().getString(R.string.SCM_KIND_DESC_101));
					break;
				case 102:
					warning_title = String.format(title_format, getResources().getString(R.string.SCM_KIND_NAME_102));
					warning_text = String.format(text_format, getResources().getString(R.string.SCM_KIND_NAME_102), getResources().getString(R.string.SCM_KIND_DESC_102));
					break;
				case 103:
				case 105:
					warning_title = String.format(title_format, getResources().getString(R.string.SCM_KIND_NAME_103));
					warning_text = String.format(text_format, getResources().getString(R.string.SCM_KIND_NAME_103), getResources().getString(R.string.SCM_KIND_DESC_103));
					break;
				case 104:
					warning_title = String.format(title_format, getResources().getString(R.string.SCM_KIND_NAME_104));
					warning_text = String.format(text_format, getResources().getString(R.string.SCM_KIND_NAME_104), getResources().getString(R.string.SCM_KIND_DESC_104));
					break;
				case 106:
					warning_title = String.format(title_format, getResources().getString(R.string.SCM_KIND_NAME_106));
					warning_text = String.format(text_format, getResources().getString(R.string.SCM_KIND_NAME_106), getResources().getString(R.string.SCM_KIND_DESC_106));
					break;
				case 107:
					warning_title = String.format(title_format, getResources().getString(R.string.SCM_KIND_NAME_107));
					warning_text = String.format(text_format, getResources().getString(R.string.SCM_KIND_NAME_107), getResources().getString(R.string.SCM_KIND_DESC_107));
					break;
				default:
					warning_title = "";
					warning_text = "";
					break;
				}
				
				((TextView)findViewById(R.id.main_warning_summary)).setText(warning_title);
				((TextView)findViewById(R.id.main_virus_text)).setText(warning_text);
				
				String t2 = "";
				// A state outside 100 to 104 leaves the state line empty.
				switch ( info.getState() ) {
				case 100:
					t2 = String.format(getResources().getString(R.string.SCM_STATE), getResources().getString(R.string.NOTV3_STATE_1));
					break;
					
				case 101:
					t2 = String.format(getResources().getString(R.string.SCM_STATE), getResources().getString(R.string.NOTV3_STATE_2));
					break;
					
				case 102:
					t2 = String.format(getResources().getString(R.string.SCM_STATE), getResources().getString(R.string.NOTV3_STATE_3));
					break;
					
				case 103:
					t2 = String.format(getResources().getString(R.string.SCM_STATE), getResources().getString(R.string.NOTV3_STATE_4));
					break;
					
				case 104:
					t2 = String.format(getResources().getString(R.string.SCM_STATE), getResources().getString(R.string.NOTV3_STATE_5));
					break;
				}
				((TextView)findViewById(R.id.main_status_title2)).setText(t2);
				
				String t3 = String.format(getResources().getString(R.string.SCM_DETECT_PATH), info.getPath());
				((TextView)findViewById(R.id.main_path)).setText(t3);
				((ToggleButton)findViewById(R.id.card_more_detail_btn)).setOnCheckedChangeListener(null);
				
				// Tapping the results row flips the toggle, which then runs checkedListener.
				findViewById(R.id.main_results_toggle_layout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
	    				ToggleButton tb = (ToggleButton)findViewById(R.id.card_more_detail_btn);
	    				tb.setChecked(!tb.isChecked());
					}
					
				});
			
				findViewById(R.id.main_warning_uninstall_btn).setOnClickListener(SecurityCheckCardView.this);
				
				// The saved expanded state is applied through visibility alone, with no animation.
				if ( this.info.isExpanded() ) {
					((ToggleButton)findViewById(R.id.card_more_detail_btn)).setChecked(true);
					findViewById(R.id.card_lower_layout).setVisibility(View.VISIBLE);
				} else {
					((ToggleButton)findViewById(R.id.card_more_detail_btn)).setChecked(false);
					findViewById(R.id.card_lower_layout).setVisibility(View.GONE);
				}
				
				((ToggleButton)findViewById(R.id.card_more_detail_btn)).setOnCheckedChangeListener(checkedListener);
				// Schedules measurement, so expand can animate to this card's details height.
				handler.sendEmptyMessage(MSG_LAYOUT);
				break;
			}
			break;
			
		case 1:
			// Category 1 type 203 gets the update button, and category 2 type 801 the scan button;
			// other pairs get no listener.
			if ( info.getType() == 203 ) {
				findViewById(R.id.card_vubtn).setOnClickListener(SecurityCheckCardView.this);
			}
			break;
			
		case 2:
			if ( info.getType() == 801 ) {
				findViewById(R.id.card_bcbtn).setOnClickListener(SecurityCheckCardView.this);
			}
			break;
		}
	}
	
	/**
	 * Does nothing before the first bind; otherwise shows the time elapsed since getUtc, formatted
	 * by AppConstants.
	 */
	public void updateTimestamp() {
		if ( info != null ) {
			((TextView)findViewById(R.id.main_time)).setText(AppConstants.formatElapsedTime(info.getUtc(), context));
		}
	}
    
    /**
     * The weak reference keeps pending messages, such as MSG_EXPAND retries, from holding the view
     * in memory. Messages that arrive after the view is collected are dropped.
     */
    private static class CardHandler extends Handler {
        private final WeakReference<SecurityCheckCardView> activityRef;

        CardHandler(SecurityCheckCardView activity) {
            activityRef = new WeakReference<SecurityCheckCardView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SecurityCheckCardView activity = activityRef.get();
            if (activity != null) {
                activity.processMessage(msg);
            }
        }
    }
}

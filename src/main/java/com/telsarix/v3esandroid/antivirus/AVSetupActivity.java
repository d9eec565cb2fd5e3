/*
 * Shows a setup screen where the user switches detail, PUA and cloud scanning and mobile-data use
 * on or off, saving each change to SettingsStore the moment it happens. onCreate first writes a
 * fixed set of defaults, then looks up the views and registers this activity as click and check
 * listener. Tapping a row calls onClick, which flips that row's non-clickable toggle; the check
 * change then reaches onCheckedChanged, which restyles the row and stores the flag. The submit
 * button slides the rows away and finishes with RESULT_OK, while back opens a confirmation whose
 * OK button finishes without calling setResult.
 */
package com.telsarix.v3esandroid.antivirus;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.common.dialog.CustomDialog;
import com.telsarix.v3esandroid.common.dialog.DialogHelper;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.Locale;

public class AVSetupActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row containers whose background onCheckedChanged swaps between the on and off drawables;
     * they are also the tap targets that flip the toggles in onClick.
     */
    private RelativeLayout detailLayout = null;
    private RelativeLayout puaLayout = null;
    private RelativeLayout cloudLayout = null;

    private TextView detailTitle = null;
    private TextView detailSummary = null;
    private TextView puaTitle = null;
    private TextView puaHint = null;
    private TextView cloudTitle = null;
    private TextView cloudSummary = null;
    private TextView networkSummary = null;

    /**
     * onCreate makes these toggles non-clickable, so their state changes only through a tap on the
     * row that holds them.
     */
    private ToggleButton detailToggle = null;
    private ToggleButton puaToggle = null;
    private ToggleButton cloudToggle = null;

    /**
     * Unlike the toggles, the checkbox keeps its own clickability, so the user checks it directly.
     */
    private CheckBox networkCheckBox = null;

    /**
     * Holds the four scan and network flags; it is created in onCreate before applyDefaultSettings
     * runs, so the setters below need onCreate to have run first.
     */
    private SettingsStore settings = null;

    /**
     * Row clicks are switched off first so that no toggle can flip while the exit animation runs.
     */
    private void slideOutAndFinish() {
        findViewById(AppResources.ViewIds.detail_layout).setClickable(false);
        findViewById(AppResources.ViewIds.pua_layout).setClickable(false);
        findViewById(AppResources.ViewIds.cloud_layout).setClickable(false);

        // The content fades out over 500 ms while each row slides right by the content width; the
        // start delays stagger them as cloud at 0 ms, pua at 150 ms and detail at 300 ms.
        View clContent = (ConstraintLayout) findViewById(AppResources.ViewIds.content_layout);
        clContent.animate().alpha(0.f).setDuration(500);

        // The result is set and the activity finished from the start callback of the detail row's
        // animation, not its end, so finishing begins while the slide is still under way.
        findViewById(AppResources.ViewIds.detail_layout).animate()
            .setDuration(500)
            .setStartDelay(300)
            .translationX(clContent.getWidth())
            .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onAnimationEnd(Animator animator) {}

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });

        findViewById(AppResources.ViewIds.pua_layout).animate()
                .setDuration(500)
                .setStartDelay(150)
                .translationX(clContent.getWidth());

        findViewById(AppResources.ViewIds.cloud_layout).animate()
                .setDuration(500)
                .translationX(clContent.getWidth());
    }

    /**
     * Runs on every onCreate, so whatever was saved before is overwritten with these values each
     * time the screen opens.
     */
    private void applyDefaultSettings() {
        /**
         * 1. 상세검사, 잠재악성 검사, 클라우드 검사를 끈다.
         */
        settings.putBoolean("preference_scan_detail", false);
        settings.putBoolean("preference_scan_pua", false);
        settings.putBoolean("preference_scan_cloud", false);


        /**
         * 2. 모바일 데이터 네트워크를 통한 통신 허용
         */
        settings.putBoolean("preference_data_network", true);


        /**
         * 3. 가드 가이드의 외부출처 앱 설치, 루팅탐지, 시스템잠금, 개발자옵션 항목 설정
         */
        GuardGuideSettings guardGuideSettings = new GuardGuideSettings(this);
        // These four checks are written through GuardGuideSettings instead of the SettingsStore
        // that holds the scan flags.
        guardGuideSettings.savePreference("preference_unknown_src_on", true);           // 외부출처 앱 설치
        guardGuideSettings.savePreference("preference_rooted", true);                   // 루팅단말 탐지
        guardGuideSettings.savePreference("preference_system_lock", true);              // 시스템 잠금 감지
        guardGuideSettings.savePreference("preference_dev_mode_on", true);              // 개발자용 설정 켜짐
    }

    /**
     * The click listener is handed the button that was pressed; only the OK id finishes the
     * activity, and any other id is ignored here.
     */
    private void confirmExit()
    {
        DialogHelper.showTwoButtonDialog(
            this,
            getString(AppResources.StringIds.setup_exit_title),
            getString(AppResources.StringIds.setup_exit_message),
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if(view.getId() == AppResources.ViewIds.two_button_ok)
                    {
                        finish();
                    }
                }
            });
    }

    private void showInfoDialog()
    {
        // A one-button dialog; its single button is registered as BUTTON_NEGATIVE and does nothing
        // but dismiss the dialog.
        new CustomDialog(this, CustomDialog.ButtonType.eOneButton, false, false)
                .setIcon( AppResources.DrawableIds.dialog_info_icon )
                .setTitleText( getString(AppResources.StringIds.setup_info_title) )
                .setDescription(getString(AppResources.StringIds.setup_info_message))
                .setButton(DialogInterface.BUTTON_NEGATIVE, getString(AppResources.StringIds.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .displayDialog();
    }

    /**
     * Each setter writes its one key at once, using the same keys that applyDefaultSettings resets
     * on every launch.
     */
    public void setCloudScanEnabled(boolean check) {
        settings.putBoolean("preference_scan_cloud", check);
    }

    public void setDataNetworkEnabled(boolean check) {
        settings.putBoolean("preference_data_network", check);
    }

    public void setDetailScanEnabled(boolean check) {
        settings.putBoolean("preference_scan_detail", check);
    }

    public void setPuaScanEnabled(boolean check) {
        settings.putBoolean("preference_scan_pua", check);
    }

    /* ---------------------------------------------------------------------------------------------
        ------------------------------------- Override methods -------------------------------------
        --------------------------------------------------------------------------------------------*/

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen on its own; only OK in the
        // confirmation dialog does.
        confirmExit();
    }

    /**
     * Each branch is picked by view id, restyles its row and then persists the new state. Example:
     * tapping the detail row while it is off makes onClick check the toggle, which lands here with
     * isChecked true, sets the on background, primary title colour and on summary, then stores
     * preference_scan_detail as true.
     */
    @Override
    public void onCheckedChanged( CompoundButton view, boolean isChecked ) {
        if( view.getId() == AppResources.ViewIds.detail_toggle ) {
            // 관리대상 전체(상세검사) 스위치를 제어한다.
            if( isChecked ) {
                detailLayout.setBackgroundResource( AppResources.DrawableIds.option_bg_on );
                detailTitle.setTextColor( getResources().getColor( AppResources.ColorIds.primary ) );
                detailSummary.setText( AppResources.StringIds.detail_scan_on_summary );
            } else {
                detailLayout.setBackgroundResource( AppResources.DrawableIds.option_bg_off );
                detailTitle.setTextColor( getResources().getColor( AppResources.ColorIds.inactive ) );
                detailSummary.setText( AppResources.StringIds.scan_off_summary );
            }

            setDetailScanEnabled(isChecked);
        } else if( view.getId() == AppResources.ViewIds.pua_toggle ) {
            // 잠재악성 스위치를 제어한다.
            if( isChecked ) {
                puaLayout.setBackgroundResource( AppResources.DrawableIds.option_bg_on );
                puaTitle.setTextColor( getResources().getColor( AppResources.ColorIds.primary ) );
                // The PUA hint shows only while PUA scanning is off.
                puaHint.setVisibility( View.GONE );
            } else {
                puaLayout.setBackgroundResource( AppResources.DrawableIds.option_bg_off );
                puaTitle.setTextColor( getResources().getColor( AppResources.ColorIds.inactive ) );
                puaHint.setVisibility( View.VISIBLE );
            }

            setPuaScanEnabled(isChecked);
        } else if( view.getId() == AppResources.ViewIds.cloud_toggle ) {
            // 클라우드 스위치를 제어한다.
            if( isChecked ) {
                cloudLayout.setBackgroundResource( AppResources.DrawableIds.option_bg_on );
                cloudTitle.setTextColor( getResources().getColor( AppResources.ColorIds.primary ) );
                cloudSummary.setText( AppResources.StringIds.cloud_scan_on_summary );
                // The cloud summary text is 10 dip when on and 12 dip when off.
                cloudSummary.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 10 );
            } else {
                cloudLayout.setBackgroundResource( AppResources.DrawableIds.option_bg_off );
                cloudTitle.setTextColor( getResources().getColor( AppResources.ColorIds.inactive ) );
                cloudSummary.setText( AppResources.StringIds.scan_off_summary );
                cloudSummary.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
            }
            setCloudScanEnabled(isChecked);
        } else if( view.getId() == AppResources.ViewIds.network_check_box ) {
            // 모바일 데이터 스위치를 제어한다.
            if( isChecked ) {
                networkSummary.setText(AppResources.StringIds.data_network_on_summary);
                // Both branches set 13 dip, so the first change replaces the smaller size that
                // onCreate gives the network summary in a Japanese locale.
                networkSummary.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 13 );
            } else {
                networkSummary.setText(AppResources.StringIds.data_network_off_summary);
                networkSummary.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 13 );

                // A short toast appears only when mobile data is turned off, not when it is turned
                // on.
                Toast.makeText( this, getString( AppResources.StringIds.data_network_off_toast ), Toast.LENGTH_SHORT ).show();
            }
            setDataNetworkEnabled(isChecked);
        }
    }

    @Override
    public void onClick( View v ) {
        // setChecked fires onCheckedChanged only when the state actually changes, and flipping the
        // current state always changes it, so each row tap both restyles and saves.
        if( v.getId() == AppResources.ViewIds.detail_layout ) {
            detailToggle.setChecked( !detailToggle.isChecked() );
        } else if( v.getId() == AppResources.ViewIds.pua_layout ) {
            puaToggle.setChecked( !puaToggle.isChecked() );
        } else if( v.getId() == AppResources.ViewIds.cloud_layout ) {
            cloudToggle.setChecked( !cloudToggle.isChecked() );
        } else if( v.getId() == AppResources.ViewIds.help_button ) {
            showInfoDialog();
        } else if( v.getId() == AppResources.ViewIds.submit_button ) {
            // 화면을 밀어내며 결과를 설정하고 닫는다.
            slideOutAndFinish();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( AppResources.LayoutIds.activity_av_setup );

        // The store has to exist before applyDefaultSettings, which writes to it straight away.
        settings = new SettingsStore(this);
        applyDefaultSettings();

        detailToggle = findViewById(AppResources.ViewIds.detail_toggle);
        puaToggle = findViewById(AppResources.ViewIds.pua_toggle);
        cloudToggle = findViewById(AppResources.ViewIds.cloud_toggle);
        networkCheckBox = findViewById(AppResources.ViewIds.network_check_box);


        // With the toggles unclickable, the row's onClick is the only path that changes them.
        detailToggle.setClickable( false );
        puaToggle.setClickable( false );
        cloudToggle.setClickable( false );

        detailToggle.setOnCheckedChangeListener( this );
        puaToggle.setOnCheckedChangeListener( this );
        cloudToggle.setOnCheckedChangeListener( this );
        networkCheckBox.setOnCheckedChangeListener( this );

        detailLayout = findViewById( AppResources.ViewIds.detail_layout );
        puaLayout = findViewById( AppResources.ViewIds.pua_layout );
        cloudLayout = findViewById( AppResources.ViewIds.cloud_layout );

        detailLayout.setOnClickListener( this );
        puaLayout.setOnClickListener( this );
        cloudLayout.setOnClickListener( this );

        detailTitle = findViewById( AppResources.ViewIds.detail_title );
        detailSummary = findViewById( AppResources.ViewIds.detail_summary );
        puaTitle = findViewById( AppResources.ViewIds.pua_title );
        puaHint = findViewById( AppResources.ViewIds.pua_hint );
        cloudTitle = findViewById( AppResources.ViewIds.cloud_title );
        cloudSummary = findViewById( AppResources.ViewIds.cloud_summary );
        networkSummary = findViewById( AppResources.ViewIds.network_summary );

        ImageButton btnHelp = findViewById( AppResources.ViewIds.help_button );
        btnHelp.setOnClickListener( this );

        Button btnSubmit = findViewById( AppResources.ViewIds.submit_button );
        btnSubmit.setOnClickListener( this );

        // In a Japanese locale the guide text is shrunk to 12 dip and the network summary to 10
        // dip.
        if( Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage() )) {
            TextView guidText = findViewById(AppResources.ViewIds.guide_text);
            guidText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.f);
            networkSummary.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 10 );
        }
    }
}

/*
 * Shows one log entry as a row. setLog clears the row, picks a layout from the entry's level and
 * its status or result code, inflates that layout into this RelativeLayout, and fills its text and
 * icon views from the entry. Level 0 entries become either a detection row or, for status 13, an
 * update notice. Level 1 entries are routed by result code and then by event type. After filling
 * the row, setLog writes the date if the layout has a date view. The first time an entry is shown,
 * it shifts the row down and posts a message to animHandler, which slides the row back into place.
 */
package com.telsarix.v3esandroid.antivirus.scanlog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.entity.BaseLogEntity;
import app.entity.EventLogEntity;
import app.entity.ScanLogEntity;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.utils.application.AppInfo;

import java.io.File;

/**
 * Keeps no entry data between calls: each setLog call rebuilds the children from the entry it is
 * given, so one instance can be bound to different entries in turn. Only the stored context and
 * the handler carry across calls. Whether the entrance animation runs depends on the flagged field
 * of each entry, not on the view.
 */
public class ScanLogView extends RelativeLayout {

    /**
     * The what code of the only message animHandler reacts to; its switch ignores any other code.
     */
    private final static int MSG_SHOW_ANIMATION = 1000;

    /**
     * Used by setLog for LayoutInflater.from, getPackageManager and the label and dp helpers. Only
     * the constructor sets it.
     */
    private Context context = null;
    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * builds the view. The animation therefore runs on that thread, in a later message, after
     * setLog has returned.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SHOW_ANIMATION:
                    // Animates from whatever offset setLog gave the row back to zero over 500 ms,
                    // and to full opacity. animate() returns the view's shared
                    // ViewPropertyAnimator, so setListener(null) drops any listener attached to it
                    // earlier.
                    animate().translationY(0f).alpha(1.0f).setDuration(500).setListener(null);
                    break;
            }
        }
    };

    /**
     * The only constructor takes just a context, so the view is built in code. It has no children
     * until setLog inflates a layout into it.
     */
    public ScanLogView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Writes the scan-type line of the detection row. It must run after setLog has inflated that
     * layout, because it looks up scan_type_text among the current children. Scan types fall into
     * two label groups. Any other type leaves fileStatus empty, and the line is hidden rather than
     * shown with an empty value.
     */
    private void showFileDetails(ScanLogEntity log) {
        TextView fileDetail = (TextView)findViewById(AppResources.ViewIds.scan_type_text);
        String fileStatus = "";

        // For example, type 4 selects scan_type_alt_label and type 100 selects scan_type_label.
        // Type 9 is in neither group, so the line is hidden.
        switch(log.getScanType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 100:
            case 101:
            case 102:
            case 104:
            case 106:
            case 107:
                fileStatus = getResources().getString(AppResources.StringIds.scan_type_label);
                break;
            case 4:
            case 7:
            case 103:
            case 105:
                fileStatus = getResources().getString(AppResources.StringIds.scan_type_alt_label);
                break;
        }

        // An empty fileStatus means no case matched or the chosen resource is empty. The label
        // otherwise becomes the single argument of scan_type_format.
        if( fileStatus.length() != 0) {
            fileDetail.setText(String.format(getResources().getString(AppResources.StringIds.scan_type_format), fileStatus));
        }
        else{
            fileDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the row for one entry. Level 0 requires a ScanLogEntity and level 1 an
     * EventLogEntity; each branch casts without checking, so a mismatch throws ClassCastException.
     * Any other level inflates nothing and leaves the row empty. Each path inflates at most one
     * layout and then fills views by id, so every lookup below depends on the layout chosen just
     * before it.
     */
    public void setLog(BaseLogEntity log) {

        // Clears the previous entry's children. Inflating with this view as root attaches the new
        // layout here, and findViewById returns the first match in the tree. Leftover children
        // would therefore shadow the new ones when the view is rebound. The layout request that
        // this call skips is triggered by the following inflate, which adds children.
        removeAllViewsInLayout();

        // Stays empty when no branch sets it, for example for a level other than 0 or 1.
        String dateText = "";

        switch (log.level) {

            case 0: {

                ScanLogEntity scanLog = (ScanLogEntity) log;
                // Formatted from the entry's UTC value by AppConstants. It is written to date_text
                // only after the outer switch, once the layout is known.
                dateText = AppConstants.formatDateTime(scanLog.getUtc());
                // Status 13 marks a notice entry and uses the notice layout. Every other status,
                // including unknown ones, gets the full detection layout.
                if (scanLog.getMalStatus() != 13) {
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.scan_log_item, this);

                    // The name comes from the threat name first. Without one, it comes from the
                    // file name of the detected path, which also fills the path line. With
                    // neither, the name line is hidden. The literal text "null" is rejected the
                    // same way as a null reference.
                    String threatName = scanLog.getMalName();
                    if (threatName != null && !threatName.equals("null")) {
                        ((TextView) findViewById(AppResources.ViewIds.malware_name_text))
                                .setText(String.format(
                                        getResources().getString(AppResources.StringIds.malware_name_format),
                                        threatName));
                    } else {
                        // Example: a malFile of "/sdcard/Download/a.apk" gives the name "a.apk"
                        // through File.getName, and the path line shows the full path.
                        if (scanLog.getMalFile() != null) {
                            ((TextView) findViewById(AppResources.ViewIds.malware_name_text))
                                    .setText(String.format(
                                            getResources().getString(AppResources.StringIds.malware_name_format),
                                            new File(scanLog.getMalFile()).getName()));
                            ((TextView) findViewById(AppResources.ViewIds.file_path_text))
                                    .setText(String.format(
                                            getResources().getString(AppResources.StringIds.file_path_format),
                                            scanLog.getMalFile()));
                        } else {
                            findViewById(AppResources.ViewIds.malware_name_text).setVisibility(View.GONE);
                        }
                    }

                    // A usable package name makes this an app row: the title comes from the app
                    // label and the icon from the package manager. Its path line overwrites any
                    // path written by the name block above, since both write file_path_text.
                    // Without a package name, the row is a file row titled by the file name.
                    String packName = scanLog.getPackageName();
                    if (!TextUtils.isEmpty(packName) && !packName.equals("null")) {
                        ((TextView) findViewById(AppResources.ViewIds.package_name_text))
                                .setText(String.format(
                                        getResources().getString(AppResources.StringIds.package_name_format),
                                        packName));

                        // The one-element array is passed as String.format's varargs, so the label
                        // fills the format's first argument.
                        Object[] args = {AppInfo.getAppLabel(context, packName)};
                        ((TextView) findViewById(AppResources.ViewIds.title_text))
                                .setText(String.format(
                                        getResources().getString(AppResources.StringIds.app_name_format),
                                        args));
                        ((TextView) findViewById(AppResources.ViewIds.file_path_text))
                                .setText(String.format(
                                        getResources().getString(AppResources.StringIds.file_path_format),
                                        scanLog.getMalFile()));

                        // getApplicationIcon throws NameNotFoundException when no installed
                        // package has that name. The row then falls back to the default icon and
                        // hides the package line, while the title and path stay as already set.
                        PackageManager pm = context.getPackageManager();
                        try {
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageDrawable(pm.getApplicationIcon(packName));
                        } catch (PackageManager.NameNotFoundException e) {
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_app_default);
                            findViewById(AppResources.ViewIds.package_name_text).setVisibility(View.GONE);
                        }
                    }else{
                        ((TextView) findViewById(AppResources.ViewIds.title_text))
                                .setText((new File(scanLog.getMalFile()).getName()));
                        // File rows never show a package line. The title set above is the last
                        // path segment of the detected file, and the icon is the generic file
                        // drawable.
                        findViewById(AppResources.ViewIds.package_name_text).setVisibility(View.GONE);
                        ((TextView) findViewById(AppResources.ViewIds.file_path_text))
                                .setText(String.format(
                                        getResources().getString(AppResources.StringIds.file_path_format),
                                        scanLog.getMalFile()));
                        ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_file);
                    }

                    // A null or empty engine version is shown as "-", so the formatted line never
                    // carries an empty value.
                    String engine = scanLog.getEngineVersion();
                    if (TextUtils.isEmpty(engine)) {
                        engine = "-";
                    }

                    ((TextView) findViewById(AppResources.ViewIds.engine_version_text))
                            .setText(String.format(getResources().getString(AppResources.StringIds.engine_version_format), engine));

                    // Called after the common fields are filled, while the detection layout is the
                    // current child, so scan_type_text can be found.
                    showFileDetails(scanLog);

                    // Only statuses -1, 0, 1, 2 and 15 have a text; any other status hides the
                    // status line. For example, status 2 fills status_format with the quarantined
                    // text, while status 7 leaves no status line.
                    switch (scanLog.getMalStatus()) {
                        case -1:
                            ((TextView) findViewById(AppResources.ViewIds.status_text))
                                    .setText(String.format(
                                            getResources().getString(AppResources.StringIds.status_format),
                                            getResources().getString(AppResources.StringIds.status_none)));
                            break;
                        case 0:
                            ((TextView) findViewById(AppResources.ViewIds.status_text))
                                    .setText(String.format(
                                            getResources().getString(AppResources.StringIds.status_format),
                                            getResources().getString(AppResources.StringIds.status_removed)));
                            break;
                        case 1:
                            ((TextView) findViewById(AppResources.ViewIds.status_text))
                                    .setText(String.format(
                                            getResources().getString(AppResources.StringIds.status_format),
                                            getResources().getString(AppResources.StringIds.status_remove_failed)));
                            break;
                        case 2:
                            ((TextView) findViewById(AppResources.ViewIds.status_text))
                                    .setText(String.format(
                                            getResources().getString(AppResources.StringIds.status_format),
                                            getResources().getString(AppResources.StringIds.status_quarantined)));
                            break;
                        case 15:
                            ((TextView) findViewById(AppResources.ViewIds.status_text))
                                    .setText(String.format(
                                            getResources().getString(AppResources.StringIds.status_format),
                                            getResources().getString(AppResources.StringIds.status_suspicious)));
                            break;
                        default:
                            findViewById(AppResources.ViewIds.status_text).setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // Notice rows get a fixed title and detail for scan types 16 to 19.
                    // setText(int) resolves the string resource itself. Other scan types keep
                    // whatever texts the notice layout defines.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.scan_log_notice_item, this);
                    switch (scanLog.getScanType()) {
                        case 16:
                            ((TextView) findViewById(AppResources.ViewIds.title_text))
                                    .setText(AppResources.StringIds.update_complete_title);
                            ((TextView) findViewById(AppResources.ViewIds.file_path_text))
                                    .setText(AppResources.StringIds.update_complete_detail);
                            break;
                        case 17:
                            ((TextView) findViewById(AppResources.ViewIds.title_text))
                                    .setText(AppResources.StringIds.update_failed_title);
                            ((TextView) findViewById(AppResources.ViewIds.file_path_text))
                                    .setText(AppResources.StringIds.update_failed_detail);
                            break;
                        case 18:
                            ((TextView) findViewById(AppResources.ViewIds.title_text))
                                    .setText(AppResources.StringIds.app_update_complete_title);
                            ((TextView) findViewById(AppResources.ViewIds.file_path_text))
                                    .setText(AppResources.StringIds.app_update_complete_detail);
                            break;
                        case 19:
                            ((TextView) findViewById(AppResources.ViewIds.title_text))
                                    .setText(AppResources.StringIds.app_update_failed_title);
                            ((TextView) findViewById(AppResources.ViewIds.file_path_text))
                                    .setText(AppResources.StringIds.app_update_failed_detail);
                            break;
                        default:
                            break;
                    }
                }
                // Ends the level 0 branch; the date and the entrance animation below apply to both
                // levels.
                break;
            }
            case 1: {

                // Event rows are chosen first by result code and then by event type. Codes 0 and 1
                // build count or message rows. The negative codes handled below build rows with an
                // icon and an error or notice line. Any remaining code goes to the last branch.
                EventLogEntity eventLog = (EventLogEntity) log;
                dateText = AppConstants.formatDateTime(eventLog.getUtc());

                // The event type picks one of three layouts here. Types not listed in this switch
                // inflate nothing, which leaves an empty row.
                if (eventLog.getResultCode() == 0 || eventLog.getResultCode() == 1) {

                    switch (eventLog.getEventType()) {
                        case 0:
                        case 1:
                        case 15:
                            // Scan events 0, 1 and 15 use the count layout: a label, the sub text
                            // passed to getString as a format argument, and the infected and
                            // scanned totals.
                            LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_count_item, this);

                            ((TextView) findViewById(AppResources.ViewIds.event_type_text))
                                    .setText(getResources().getString(AppResources.StringIds.event_label_scan));
                            ((TextView) findViewById(AppResources.ViewIds.sub_text))
                                    .setText(getResources().getString(AppResources.StringIds.sub_text_format,
                                            eventLog.getSubTextOrDefault()));
                            ((TextView) findViewById(AppResources.ViewIds.infected_count_text))
                                    .setText(String.format(getResources().getString(
                                            AppResources.StringIds.infected_count_format),
                                            eventLog.getInfectedCount()));
                            ((TextView) findViewById(AppResources.ViewIds.scanned_count_text))
                                    .setText(String.format(getResources().getString(
                                            AppResources.StringIds.scanned_count_format),
                                            eventLog.getScannedCount()));
                            break;

                        case 2:
                        // For app events, the message depends on which data the entry carries.
                        // Both count lines are hidden whenever a single app or file is named.
                        case 11: {
                            LayoutInflater.from(context).
                                    inflate(AppResources.LayoutIds.event_log_message_item, this);
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(
                                    getResources().getString(AppResources.StringIds.event_label_app));
                            ((TextView) findViewById(AppResources.ViewIds.sub_text)).setVisibility(View.GONE);

                            // Three-way choice. An app event (type 2) with usable display text
                            // names the app by its label. Otherwise, a single scanned item with
                            // usable display text names the sub text. Otherwise only the result
                            // word is shown, together with both counts. For example, type 11 with
                            // scanned 1, display text present and infected 0 gives
                            // file_result_format with result_clean and the sub text. Type 2 with
                            // empty display text, scanned 5 and infected 2 gives result_infected
                            // plus count lines for 2 and 5.
                            String displayText = eventLog.getDisplayText();
                            String mText;

                            if (displayText != null && !displayText.equals("null") && !displayText.equals("") &&
                                    eventLog.getEventType() == 2) {
                                // The display text is passed to AppInfo.getAppLabel in the same
                                // way the package name is in the scan branch.
                                String appName = AppInfo.getAppLabel(context, displayText);

                                // Any positive infected count makes the message read infected;
                                // zero or a negative count reads clean.
                                if (eventLog.getInfectedCount() > 0) {
                                    mText = String.format(
                                            getResources().getString(AppResources.StringIds.app_result_format),
                                            getResources().getString(AppResources.StringIds.result_infected),
                                            appName);

                                } else {
                                    mText = String.format(
                                            getResources().getString(AppResources.StringIds.app_result_format),
                                            getResources().getString(AppResources.StringIds.result_clean),
                                            appName);
                                }

                                ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setVisibility(View.GONE);
                                ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setVisibility(View.GONE);

                            } else if (eventLog.getScannedCount() == 1 &&
                                    displayText != null && !displayText.equals("null") && !displayText.equals("")) {

                                // The text shown is getSubText; the display text only decides
                                // whether this branch is taken.
                                if (eventLog.getInfectedCount() > 0) {
                                    mText = String.format(
                                            getResources().getString(AppResources.StringIds.file_result_format),
                                            getResources().getString(AppResources.StringIds.result_infected),
                                            eventLog.getSubText());

                                } else {
                                    mText = String.format(
                                            getResources().getString(AppResources.StringIds.file_result_format),
                                            getResources().getString(AppResources.StringIds.result_clean),
                                            eventLog.getSubText());
                                }

                                ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setVisibility(View.GONE);
                                ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setVisibility(View.GONE);

                            } else {

                                // Several items, or no usable display text: the message is just
                                // the result word, and the count lines carry the detail.
                                if (eventLog.getInfectedCount() > 0) {
                                    mText = getResources().getString(AppResources.StringIds.result_infected);

                                } else {
                                    mText = getResources().getString(AppResources.StringIds.result_clean);
                                }

                                ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setText(
                                        String.format(
                                                getResources().getString(
                                                        AppResources.StringIds.infected_count_format), eventLog.getInfectedCount()));
                                ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setText(
                                        String.format(
                                                getResources().getString(
                                                        AppResources.StringIds.scanned_count_format), eventLog.getScannedCount()));

                            }

                            ((TextView) findViewById(AppResources.ViewIds.message_text)).setText(mText);

                            break;
                        }

                        // Scheduled scans share the count layout with scan events but use their
                        // own label.
                        case 3:
                            LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_count_item, this);

                            ((TextView) findViewById(AppResources.ViewIds.event_type_text))
                                    .setText(getResources().getString(AppResources.StringIds.event_label_schedule));
                            ((TextView) findViewById(AppResources.ViewIds.sub_text))
                                    .setText(getResources().getString(AppResources.StringIds.sub_text_format, eventLog.getSubTextOrDefault()));
                            ((TextView) findViewById(AppResources.ViewIds.infected_count_text))
                                    .setText(String.format(getResources().getString(AppResources.StringIds.infected_count_format), eventLog.getInfectedCount()));
                            ((TextView) findViewById(AppResources.ViewIds.scanned_count_text))
                                    .setText(String.format(getResources().getString(AppResources.StringIds.scanned_count_format), eventLog.getScannedCount()));
                            break;

                        // Install, SD card, download and storage events use the icon layout with
                        // the warning icon. The inner switch has a label for exactly these four
                        // types, so every path through here sets one.
                        case 5:
                        case 6:
                        case 10:
                        case 256:
                            LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_icon_item, this);
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_warning);

                            switch (eventLog.getEventType()) {
                                case 5:
                                    ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_install));
                                    break;
                                case 6:
                                    ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_sdcard));
                                    break;
                                case 10:
                                    ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_download));
                                    break;
                                case 256:
                                    ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_storage));
                                    break;
                            }

                            ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(
                                    String.format(
                                            getResources().getString(AppResources.StringIds.event_title_format),
                                            eventLog.getSubTextOrDefault()));
                            break;

                        // Protection events 8 and 9 build the same count row as scans 0, 1 and 15,
                        // under the protection label.
                        case 8:
                        case 9:
                            LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_count_item, this);

                            ((TextView) findViewById(AppResources.ViewIds.event_type_text))
                                    .setText(getResources().getString(AppResources.StringIds.event_label_protection));
                            ((TextView) findViewById(AppResources.ViewIds.sub_text))
                                    .setText(getResources().getString(AppResources.StringIds.sub_text_format,
                                            eventLog.getSubTextOrDefault()));
                            ((TextView) findViewById(AppResources.ViewIds.infected_count_text))
                                    .setText(String.format(getResources().getString(
                                            AppResources.StringIds.infected_count_format), eventLog.getInfectedCount()));
                            ((TextView) findViewById(AppResources.ViewIds.scanned_count_text))
                                    .setText(String.format(getResources().getString(
                                            AppResources.StringIds.scanned_count_format), eventLog.getScannedCount()));
                            break;

                        // Real-time events use the message layout. The message line shows the weak
                        // count instead of a result word, and both count lines are filled.
                        case 12:
                        case 13:
                            LayoutInflater.from(context).
                                    inflate(AppResources.LayoutIds.event_log_message_item, this);

                            ((TextView) findViewById(AppResources.ViewIds.event_type_text))
                                    .setText(
                                            getResources().getString(AppResources.StringIds.event_label_realtime));
                            ((TextView) findViewById(AppResources.ViewIds.sub_text))
                                    .setText(getResources().getString(AppResources.StringIds.sub_text_format,
                                            eventLog.getSubTextOrDefault()));
                            ((TextView) findViewById(AppResources.ViewIds.message_text)).setText(
                                    String.format(
                                            getResources().getString(AppResources.StringIds.weak_count_format), eventLog.getWeakCount()));
                            ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setText(
                                    String.format(
                                            getResources().getString(AppResources.StringIds.infected_count_format), eventLog.getInfectedCount()));
                            ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setText(
                                    String.format(
                                            getResources().getString(AppResources.StringIds.scanned_count_format), eventLog.getScannedCount()));
                            break;

                        // Type 14 builds the same message row as 12 and 13, but under the
                        // protection label.
                        case 14:
                            LayoutInflater.from(context).
                                    inflate(AppResources.LayoutIds.event_log_message_item, this);

                            ((TextView) findViewById(AppResources.ViewIds.event_type_text))
                                    .setText(
                                            getResources().getString(AppResources.StringIds.event_label_protection));
                            ((TextView) findViewById(AppResources.ViewIds.sub_text))
                                    .setText(getResources().getString(AppResources.StringIds.sub_text_format,
                                            eventLog.getSubTextOrDefault()));
                            ((TextView) findViewById(AppResources.ViewIds.message_text)).setText(
                                    String.format(
                                            getResources().getString(AppResources.StringIds.weak_count_format), eventLog.getWeakCount()));
                            ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setText(
                                    String.format(
                                            getResources().getString(AppResources.StringIds.infected_count_format), eventLog.getInfectedCount()));
                            ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setText(
                                    String.format(
                                            getResources().getString(AppResources.StringIds.scanned_count_format), eventLog.getScannedCount()));
                            break;

                        // An unlisted type inflates nothing, so date_text is not found later; the
                        // null check after the switch handles that.
                        default:
                            break;
                    }

                } else if (eventLog.getResultCode() == -2 ||
                        eventLog.getResultCode() == -4 ||
                        eventLog.getResultCode() == -5) {
                    // Codes -2, -4 and -5 show a warning row with a numeric code. The code is the
                    // entry's sub integer value when present, and otherwise the result code
                    // itself. For example, a null sub value with result -4 prints "-4" through
                    // error_code_format.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_icon_item, this);

                    ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_warning);

                    Integer subValue = eventLog.getSubIntegerValue();
                    if (subValue == null) {
                        subValue = eventLog.getResultCode();
                    }
                    // code -1001 has its own message instead of the generic code format
                    if (subValue.intValue() == -1001) {
                        ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(
                                AppResources.StringIds.code_1001_message);
                    } else {
                        ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(
                                String.format(
                                        getResources().getString(AppResources.StringIds.error_code_format),
                                        subValue.toString()));
                    }
                    // Only the four file-source types get a label here. Other types keep the
                    // layout's default label text.
                    switch (eventLog.getEventType()) {
                        case 5:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_install));
                            break;
                        case 6:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_sdcard));
                            break;
                        case 10:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_download));
                            break;
                        case 256:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_storage));
                            break;
                    }

                } else if (eventLog.getResultCode() == -1) {
                    // Code -1 uses the normal icon and the same code fallback as above. It labels
                    // most event types, grouped as in the success branch, except that 12 counts as
                    // a scan here.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_icon_item, this);

                    ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_normal);

                    Integer subValue = eventLog.getSubIntegerValue();
                    if (subValue == null) {
                        subValue = eventLog.getResultCode();
                    }
                    ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(
                            String.format(
                                    getResources().getString(AppResources.StringIds.error_code_format),
                                    subValue.toString()));

                    // Types 5, 6, 10 and 256 are not listed here, so their rows keep the layout's
                    // default label.
                    switch (eventLog.getEventType()) {
                        case 0:
                        case 1:
                        case 12:
                        case 15:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_scan));
                            break;
                        case 2:
                        case 11:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_app));
                            break;
                        case 3:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_schedule));
                            break;
                        case 8:
                        case 9:
                        case 14:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_protection));
                            break;
                        case 13:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_realtime));
                            break;
                        default:
                            break;
                    }

                } else if (eventLog.getResultCode() == -9 || eventLog.getResultCode() == -8) {
                    // Codes -9 and -8 show the stopped-scan message. The icon is set only inside
                    // the switch below, so a type outside its groups keeps the layout's own icon.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_icon_item, this);
                    ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(getResources().getString(AppResources.StringIds.approved_app_message));

                    // All four file-source types share the install label here, while the -2, -4
                    // and -5 branch labels each one separately. Types 12 to 14 read as real-time.
                    switch (eventLog.getEventType()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 8:
                        case 9:
                        case 11:
                        case 15:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_scan));
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_normal);
                            break;
                        case 5:
                        case 6:
                        case 10:
                        case 256:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_install));
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_warning);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_realtime));
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_normal);
                            break;
                        default:
                            break;
                    }

                } else if (eventLog.getResultCode() == -7) {
                    // Codes -7 and -3 differ only in the message. Both use the warning icon and
                    // label only the four file-source types.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_icon_item, this);
                    ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_warning);
                    ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(getResources().getString(AppResources.StringIds.trial_none_message));
                    switch (eventLog.getEventType()) {
                        case 5:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_install));
                            break;
                        case 6:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_sdcard));
                            break;
                        case 10:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_download));
                            break;
                        case 256:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_storage));
                            break;
                    }

                } else if (eventLog.getResultCode() == -3) {
                    // The expired-trial counterpart of the -7 row; labels follow the same four
                    // types.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_icon_item, this);
                    ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_warning);
                    ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(getResources().getString(AppResources.StringIds.trial_expired_message));
                    switch (eventLog.getEventType()) {
                        case 5:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_install));
                            break;
                        case 6:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_sdcard));
                            break;
                        case 10:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_download));
                            break;
                        case 256:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_storage));
                            break;
                    }

                } else if (eventLog.getResultCode() == -6) {
                    // Code -6 prints the code with the same sub-value fallback as -1, but only the
                    // switch sets the icon, so only listed types get one. Type 12 is not listed
                    // and keeps the layout's own icon and label.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_icon_item, this);

                    Integer subValue = eventLog.getSubIntegerValue();
                    if (subValue == null) {
                        subValue = eventLog.getResultCode();
                    }
                    ((TextView) findViewById(AppResources.ViewIds.result_text)).setText(
                            String.format(
                                    getResources().getString(AppResources.StringIds.error_code_format),
                                    subValue.toString()));

                    switch (eventLog.getEventType()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 8:
                        case 9:
                        case 11:
                        case 15:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_scan));
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_normal);
                            break;
                        case 5:
                        case 6:
                        case 10:
                        case 256:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_install));
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_warning);
                            break;
                        case 13:
                        case 14:
                            ((TextView) findViewById(AppResources.ViewIds.event_type_text)).setText(getResources().getString(AppResources.StringIds.event_label_realtime));
                            ((ImageView) findViewById(AppResources.ViewIds.icon_image)).setImageResource(AppResources.DrawableIds.ic_log_normal);
                            break;
                        default:
                            break;
                    }

                } else { //scan fail
                    // Every result code not matched above, positive or negative, lands here. It
                    // builds the app message row with the app label and the same three-way text
                    // choice as event types 2 and 11, whatever the event type is.
                    LayoutInflater.from(context).inflate(AppResources.LayoutIds.event_log_message_item, this);

                    ((TextView) findViewById(AppResources.ViewIds.event_type_text))
                            .setText(getResources().getString(AppResources.StringIds.event_label_app));
                    ((TextView) findViewById(AppResources.ViewIds.sub_text)).setVisibility(View.GONE);

                    String displayText = eventLog.getDisplayText();
                    String mText;
                    // Only event type 2 can take the app-label path. For example, result code 7
                    // with type 0, scanned 1 and display text present gives the file form with the
                    // sub text.
                    if (displayText != null && !displayText.equals("null") && !displayText.equals("") &&
                            eventLog.getEventType() == 2) {
                        String appName = AppInfo.getAppLabel(context, displayText);

                        if (eventLog.getInfectedCount() > 0) {
                            mText = String.format(
                                    getResources().getString(AppResources.StringIds.app_result_format),
                                    getResources().getString(AppResources.StringIds.result_infected),
                                    appName);

                        } else {
                            mText = String.format(
                                    getResources().getString(AppResources.StringIds.app_result_format),
                                    getResources().getString(AppResources.StringIds.result_clean),
                                    appName);
                        }

                        ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setVisibility(View.GONE);
                        ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setVisibility(View.GONE);

                    } else if (eventLog.getScannedCount() == 1 &&
                            displayText != null && !displayText.equals("null") && !displayText.equals("")) {

                        if (eventLog.getInfectedCount() > 0) {
                            mText = String.format(
                                    getResources().getString(AppResources.StringIds.file_result_format),
                                    getResources().getString(AppResources.StringIds.result_infected),
                                    eventLog.getSubText());

                        } else {
                            mText = String.format(
                                    getResources().getString(AppResources.StringIds.file_result_format),
                                    getResources().getString(AppResources.StringIds.result_clean),
                                    eventLog.getSubText());
                        }

                        ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setVisibility(View.GONE);
                        ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setVisibility(View.GONE);

                    } else {

                        if (eventLog.getInfectedCount() > 0) {
                            mText = getResources().getString(AppResources.StringIds.result_infected);

                        } else {
                            mText = getResources().getString(AppResources.StringIds.result_clean);
                        }

                        ((TextView) findViewById(AppResources.ViewIds.infected_count_text)).setText(
                                String.format(
                                        getResources().getString(
                                                AppResources.StringIds.infected_count_format), eventLog.getInfectedCount()));
                        ((TextView) findViewById(AppResources.ViewIds.scanned_count_text)).setText(
                                String.format(
                                        getResources().getString(
                                                AppResources.StringIds.scanned_count_format), eventLog.getScannedCount()));
                    }

                    ((TextView) findViewById(AppResources.ViewIds.message_text)).setText(mText);
                }
                break;
            }
        }

        // Looked up after the switch because the inflated layout may or may not contain date_text.
        // Null means nothing with that id was inflated, as for an unknown level or event type.
        TextView dateView = (TextView) findViewById(AppResources.ViewIds.date_text);
        if (dateView != null) {
            dateView.setText(dateText);
        }

        // slide the item in the first time this log is shown
        if (!log.flagged) {
            // Set before the animation starts, so a later rebind of the same entry shows it in
            // place without sliding in again.
            log.flagged = true;
            // Starts the row 50 dp below its slot, converted to pixels by AppConstants.dpToPx. The
            // handler message then animates translationY back to 0.
            setTranslationY(AppConstants.dpToPx(context, 50.0F));
            // Sending a message instead of animating at once defers the start until this call has
            // returned and the looper reaches the message.
            animHandler.sendEmptyMessage(MSG_SHOW_ANIMATION);
        }
    }
}

/*
 * Builds and shows the app's permission prompts in three forms from one stateless object. A
 * warning dialog lists the labels of missing permissions, opens the app settings screen and then
 * starts SystemGuideToggleActivity with those labels. A CustomDialog prompt picks its title, icon,
 * text and buttons by the ordinal of a single PermissionType, and its buttons mostly hand off to
 * PermissionRequester. A request dialog shows up to four permission icons and either opens app
 * settings or calls requestPermissions with code 102. The two Dialog-based methods report only a
 * cancel (back key or outside touch) through CancelListener, and a button tap never reaches it.
 */
package com.telsarix.v3esandroid.permission

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.auth.AuthState
import com.telsarix.v3esandroid.common.dialog.CustomDialog
import com.telsarix.v3esandroid.common.dialog.DialogHelper
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity

object PermissionDialog {
    const val BASE_CODE = 7000

    /**
     * Shows a warning listing which permissions are still missing; it shows nothing at all when
     * the list holds a type that has no label branch.
     */
    fun showMissingPermissionsWarning(
        activity: Activity,
        missingPermissions: List<PermissionType>,
        listener: CancelListener?
    ) {
        // name collects "label, " pieces in list order; permName is set only after the loop has
        // finished.
        var name = ""
        var permName = ""
        for (permission in missingPermissions) {
            when (permission) {
                // Background location adds the location label only when LOCATION is absent, so the
                // two together yield one label: [LOCATION, BACKGROUND_LOCATION, STORAGE] gives
                // "<location>, <storage>, ".
                PermissionType.BACKGROUND_LOCATION -> if (!missingPermissions.contains(PermissionType.LOCATION)) {
                    name += activity.getString(AppResources.StringIds.permissionLocationLabel) + ", "
                }
                PermissionType.STORAGE -> name += activity.getString(AppResources.StringIds.permissionStorageLabel) + ", "
                PermissionType.LOCATION -> name += activity.getString(AppResources.StringIds.permissionLocationLabel) + ", "
                PermissionType.RECORD_AUDIO -> name += activity.getString(AppResources.StringIds.permissionRecordAudioLabel) + ", "
                PermissionType.PHONE_STATE -> name += activity.getString(AppResources.StringIds.permissionPhoneStateLabel) + ", "
                PermissionType.NOTIFICATION -> name += activity.getString(AppResources.StringIds.permissionNotificationLabel) + ", "
                else -> {
                    // Any other type logs and returns from the whole method, so no dialog appears
                    // even if earlier entries already added labels.
                    AppLogger.log("NO TYPE FOR PERMISSION : " + permission.name)
                    return
                }
            }
        }
        // Cuts the trailing ", " left by the last piece. An empty list leaves name empty, and
        // substring(0, -2) then throws StringIndexOutOfBoundsException.
        permName = name.substring(0, name.length - 2)
        val dlg = Dialog(activity, AppResources.StyleIds.dialogTheme)
        dlg.setContentView(AppResources.LayoutIds.permissionWarningDialog)

        // The !! calls require these view ids in the inflated layout; a missing id throws
        // NullPointerException here.
        val title = dlg.findViewById<TextView>(AppResources.ViewIds.warningTitle)!!
        title.setText(AppResources.StringIds.permissionWarningTitle)

        val message = dlg.findViewById<TextView>(AppResources.ViewIds.warningMessage)!!
        message.setText(AppResources.StringIds.permissionWarningMessage)

        val btn = dlg.findViewById<Button>(AppResources.ViewIds.warningButton)!!
        btn.setText(AppResources.StringIds.permissionWarningButton)

        val permissionName = permName
        // The tap opens app settings first, then starts the guide activity on top of it with the
        // joined label text. dismiss() does not fire the cancel listener, so listener hears
        // nothing on this path.
        btn.setOnClickListener {
            PermissionUtils.openAppSettings(activity)
            dlg.dismiss()
            SystemGuideToggleActivity.startWithText(activity, permissionName)
        }
        // Runs only when the dialog is cancelled, such as by the back key, letting the caller
        // react to the user backing out.
        dlg.setOnCancelListener {
            listener?.onCancel()
        }
        dlg.show()
    }

    /**
     * Passes no button listener and no back-key listener, so for ordinal 5, which uses the
     * caller's listener, the button gets null.
     */
    fun showPermissionDialog(type: PermissionType, activity: Activity) {
        showPermissionDialogWithListener(type, activity, null, null)
    }

    /**
     * Each branch sets title and description and usually a button listener that calls
     * PermissionRequester.request and then dismisses. Icon, button texts, second listener and
     * layout keep their defaults (default icon, confirm/cancel, one button) unless a branch
     * overrides them.
     */
    fun showPermissionDialogWithListener(
        type: PermissionType, activity: Activity,
        listener: DialogInterface.OnClickListener?, backKeyListener: CustomDialog.BackKeyListener?
    ) {
        var icon: Int = AppResources.DrawableIds.permissionIconDefault
        var title: String
        var description: String
        var buttonText: String = activity.getString(AppResources.StringIds.buttonConfirm)
        var secondButtonText: String = activity.getString(AppResources.StringIds.buttonCancel)
        var buttonType: CustomDialog.ButtonType = CustomDialog.ButtonType.eOneButton
        // Has no initial value; Kotlin's definite-assignment check forces every branch that
        // reaches the builder to set it, and the else branch returns instead.
        var buttonListener: DialogInterface.OnClickListener?
        var secondButtonListener: DialogInterface.OnClickListener? = null
        // Branches are selected by the ordinal of the permission type
        when (type.ordinal) {
            0 -> {
                title = activity.getString(AppResources.StringIds.permissionRequestFormat)
                // The format string takes one argument, here the storage title label.
                title = String.format(title, activity.getString(AppResources.StringIds.permissionStorageTitleLabel))
                icon = AppResources.DrawableIds.permissionIconStorage
                description = activity.getString(AppResources.StringIds.permissionWarningMessage)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.STORAGE)
                    dialog.dismiss()
                }
            }
            // Ordinals 1 and 6 share one prompt, and its button requests BACKGROUND_LOCATION
            // whichever of the two was passed.
            1, 6 -> {
                title = activity.getString(AppResources.StringIds.permissionRequestFormat)
                title = String.format(title, activity.getString(AppResources.StringIds.permissionLocationLabel))
                icon = AppResources.DrawableIds.permissionIconLocation
                // Android 12 (API 31, S) and later get their own description text.
                description =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) activity.getString(AppResources.StringIds.locationDescriptionAndroid12) else activity.getString(
                        AppResources.StringIds.locationDescription
                    )
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.BACKGROUND_LOCATION)
                    dialog.dismiss()
                }
            }
            // Uses the checkbox two-button layout; the second button only shows a short toast
            // naming the service and closes without requesting anything.
            12 -> {
                val name2: String = activity.getString(AppResources.StringIds.accessibilityServiceName)
                icon = AppResources.DrawableIds.accessibilityIcon
                title = activity.getString(AppResources.StringIds.accessibilityTitle)
                description = activity.getString(AppResources.StringIds.accessibilityDescription, name2)
                buttonText = activity.getString(AppResources.StringIds.accessibilityButton)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.ACCESSIBILITY)
                    dialog.dismiss()
                }
                secondButtonText = activity.getString(AppResources.StringIds.accessibilitySecondButton)
                secondButtonListener = DialogInterface.OnClickListener { dialog, _ ->
                    Toast.makeText(
                        activity,
                        activity.getString(AppResources.StringIds.accessibilityToast, activity.getString(AppResources.StringIds.accessibilityServiceName)),
                        Toast.LENGTH_SHORT
                    ).show()
                    dialog.dismiss()
                }
                buttonType = CustomDialog.ButtonType.eCheckBoxTwoButton
            }
            // Requests nothing itself: the confirm button runs the caller's listener, which may be
            // null.
            5 -> {
                title = activity.getString(AppResources.StringIds.permissionGuideTitle)
                buttonText = activity.getString(AppResources.StringIds.buttonConfirm)
                description = activity.getString(AppResources.StringIds.permissionGuideDescription)
                description = String.format(description, activity.getString(AppResources.StringIds.permissionGuideTarget))
                // The legacy text replaces the default only when authentication succeeded and the
                // device is below Android 9 (API 28, P); otherwise the default formatted text
                // stays.
                if (AuthState.isAuthSuccessful(activity) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    description = activity.getString(AppResources.StringIds.permissionGuideDescriptionLegacy)
                    description = String.format(description, activity.getString(AppResources.StringIds.permissionGuideTarget))
                }
                buttonListener = listener
            }
            10 -> {
                title = activity.getString(AppResources.StringIds.notiPolicyTitle)
                description = activity.getString(AppResources.StringIds.notiPolicyDescription)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.ACCESS_NOTI_POLICY)
                    dialog.dismiss()
                }
            }
            9 -> {
                title = activity.getString(AppResources.StringIds.adminTitle)
                description = activity.getString(AppResources.StringIds.adminDescription)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.ADMIN)
                    dialog.dismiss()
                }
            }
            8 -> {
                title = activity.getString(AppResources.StringIds.overlayTitle)
                val productName: String = activity.getString(AppResources.StringIds.appName)
                description = activity.getString(AppResources.StringIds.overlayDescription)
                // The overlay description is formatted with the app name as its single argument.
                description = String.format(description, productName)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.OVERLAY)
                    dialog.dismiss()
                }
            }
            11 -> {
                title = activity.getString(AppResources.StringIds.usageAccessTitle)
                description = activity.getString(AppResources.StringIds.usageAccessDescription)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.USAGE_ACCESS)
                    dialog.dismiss()
                }
            }
            14 -> {
                title = activity.getString(AppResources.StringIds.vpnStartTitle)
                description = activity.getString(AppResources.StringIds.vpnDescription)
                buttonText = activity.getString(AppResources.StringIds.buttonConfirm)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.VPN_START)
                    dialog.dismiss()
                }
            }
            // The prepare prompt shares its description with the start prompt but adds a second
            // button for declining.
            13 -> {
                title = activity.getString(AppResources.StringIds.vpnPrepareTitle)
                description = activity.getString(AppResources.StringIds.vpnDescription)
                buttonText = activity.getString(AppResources.StringIds.buttonConfirm)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.VPN_PREPARE)
                    dialog.dismiss()
                }
                // Dismisses this dialog before showing the decline message, so the message appears
                // once the prompt has closed.
                secondButtonListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    DialogHelper.showMessage(
                        activity,
                        activity.getString(AppResources.StringIds.vpnPrepareDeclinedMessage)
                    )
                }
                buttonType = CustomDialog.ButtonType.eTwoButton
            }
            // Two buttons; the second one only closes the dialog and requests nothing.
            7 -> {
                icon = AppResources.DrawableIds.batteryIcon
                title = activity.getString(AppResources.StringIds.batteryTitle)
                description = activity.getString(AppResources.StringIds.batteryDescription)
                buttonText = activity.getString(AppResources.StringIds.batteryButton)
                buttonListener = DialogInterface.OnClickListener { dialog, _ ->
                    PermissionRequester.request(activity, PermissionType.BATTERY)
                    dialog.dismiss()
                }
                secondButtonText = activity.getString(AppResources.StringIds.batterySecondButton)
                secondButtonListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }
                buttonType = CustomDialog.ButtonType.eTwoButton
            }
            else -> {
                // Unhandled ordinals are logged and no dialog is shown.
                AppLogger.log("NO TYPE FOR PERMISSION : $type")
                return
            }
        }
        // The fourth argument is true only when the caller passed no back-key listener.
        val builder = CustomDialog(activity, buttonType, false, backKeyListener == null)
            .setIcon(icon)
            .setTitleText(title)
            .setDescription(description)
        // The single button is registered under BUTTON_NEGATIVE, while its primary colors are set
        // through the positive-side setters.
        if (buttonType == CustomDialog.ButtonType.eOneButton) {
            builder
                .setPositiveBackgroundColor(AppResources.ColorIds.primaryButtonBackground)
                .setPositiveTextColor(AppResources.ColorIds.primaryButtonText)
                .setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, buttonListener)
                .setBackKeyListener(backKeyListener)
        } else if (buttonType == CustomDialog.ButtonType.eTwoButton) {
            // Puts confirm under BUTTON_POSITIVE and the second button under BUTTON_NEGATIVE with
            // the primary colors; this layout does not attach backKeyListener.
            builder
                .setNegativeBackgroundColor(AppResources.ColorIds.primaryButtonBackground)
                .setNegativeTextColor(AppResources.ColorIds.primaryButtonText)
                .setButton(DialogInterface.BUTTON_POSITIVE, buttonText, buttonListener)
                .setButton(DialogInterface.BUTTON_NEGATIVE, secondButtonText, secondButtonListener)
        } else if (buttonType == CustomDialog.ButtonType.eCheckBoxTwoButton) {
            // The negative button gets a drawable background and the positive one the secondary
            // colors; backKeyListener is attached here as in the one-button layout.
            builder
                .setNegativeBackground(AppResources.DrawableIds.negativeButtonBackground)
                .setNegativeTextColor(AppResources.ColorIds.primaryButtonText)
                .setPositiveBackgroundColor(AppResources.ColorIds.secondaryButtonBackground)
                .setPositiveTextColor(AppResources.ColorIds.secondaryButtonText)
                .setButton(DialogInterface.BUTTON_POSITIVE, buttonText, buttonListener)
                .setButton(DialogInterface.BUTTON_NEGATIVE, secondButtonText, secondButtonListener)
                .setBackKeyListener(backKeyListener)
        }
        builder.displayDialog()
    }

    /**
     * Shows one icon slot per requested permission plus a single button that either opens settings
     * or asks the system for the permissions.
     */
    fun showPermissionRequestDialog(
        activity: Activity, listener: CancelListener?,
        permissions: List<PermissionType>
    ) {
        // type holds the drawable id of the latest icon, with -1 meaning none yet. It is not reset
        // per entry, so an entry that sets no icon shows the previous one: [STORAGE, PHONE_STATE]
        // puts the storage icon in slots 0 and 1.
        var type = -1
        var name = ""
        // Four fixed slots: a list with more than four entries makes ivPermissions[4] throw
        // ArrayIndexOutOfBoundsException.
        val ivPermissions = arrayOfNulls<ImageView>(4)
        val dlg = Dialog(activity, AppResources.StyleIds.dialogTheme)
        dlg.setContentView(AppResources.LayoutIds.permissionRequestDialog)

        val mainImageView = dlg.findViewById<ImageView>(AppResources.ViewIds.mainImage)!!
        // INVISIBLE hides the main image but keeps its space in the layout.
        mainImageView.visibility = View.INVISIBLE

        ivPermissions[0] = dlg.findViewById(AppResources.ViewIds.permissionIcon1)
        ivPermissions[1] = dlg.findViewById(AppResources.ViewIds.permissionIcon2)
        ivPermissions[2] = dlg.findViewById(AppResources.ViewIds.permissionIcon3)
        ivPermissions[3] = dlg.findViewById(AppResources.ViewIds.permissionIcon4)
        val imageCount = permissions.size
        val tv_desc = dlg.findViewById<TextView>(AppResources.ViewIds.requestDescription)!!
        // Slot i matches list position i, so icons appear in the order of permissions.
        for (i in permissions.indices) {
            when (permissions[i]) {
                PermissionType.BACKGROUND_LOCATION -> if (!permissions.contains(PermissionType.LOCATION)) {
                    name += activity.getString(AppResources.StringIds.permissionLocationLabel) + ", "
                    type = AppResources.DrawableIds.permissionIconLocation
                }
                PermissionType.STORAGE -> {
                    name += activity.getString(AppResources.StringIds.permissionStorageLabel) + ", "
                    type = AppResources.DrawableIds.permissionIconStorage
                }
                PermissionType.LOCATION -> {
                    name += activity.getString(AppResources.StringIds.permissionLocationLabel) + ", "
                    type = AppResources.DrawableIds.permissionIconLocation
                }
                PermissionType.RECORD_AUDIO -> {
                    name += activity.getString(AppResources.StringIds.permissionRecordAudioLabel) + ", "
                    type = AppResources.DrawableIds.permissionIconRecordAudio
                }
                // Phone state adds a label but no icon of its own; like other unlisted types
                // below, it does not abort the method.
                PermissionType.PHONE_STATE -> name += activity.getString(AppResources.StringIds.permissionPhoneStateLabel) + ", "
                else -> AppLogger.log("NO TYPE FOR PERMISSION : " + permissions[i].name)
            }
            if (type != -1) {
                ivPermissions[i]!!.setImageResource(type)
                ivPermissions[i]!!.visibility = View.VISIBLE
            }
        }
        // Same trimming as the warning dialog; if no entry added a label, substring(0, -2) throws.
        val permName = name.substring(0, name.length - 2)
        // [STORAGE, LOCATION] places "<storage>, <location>" into the one-argument request format.
        var desc = activity.getString(AppResources.StringIds.permissionRequestFormat)
        desc = String.format(desc, permName)
        tv_desc.text = desc
        val btn = dlg.findViewById<Button>(AppResources.ViewIds.requestButton)!!
        btn.setOnClickListener {
            // Dismisses first, so the dialog is gone before app settings or the system prompt
            // appears.
            dlg.dismiss()
            // When a rationale should be shown for the mapped Android permissions, the user is
            // sent to app settings instead of the system prompt.
            if (PermissionUtils.shouldShowRationale(
                    activity,
                    PermissionUtils.toAndroidPermissions(
                        permissions.toTypedArray<PermissionType>()
                    )
                )
            ) {
                PermissionUtils.openAppSettings(activity)
            } else {
                // Code 102 is what the activity's onRequestPermissionsResult receives. The
                // "permission_asked" flag is stored as soon as the request is issued, before the
                // user answers.
                activity.requestPermissions(PermissionUtils.toAndroidPermissions(permissions.toTypedArray<PermissionType>()), 102)
                val settingsStore = SettingsStore(activity)
                settingsStore.putBoolean("permission_asked", true)
            }
        }
        // Fires only on cancel; the button's dismiss() above does not trigger it.
        dlg.setOnCancelListener {
            listener?.onCancel()
        }
        dlg.show()
    }

    /**
     * Callback for a user cancelling the warning or request dialog.
     */
    interface CancelListener {
        fun onCancel()
    }
}

/*
 * Shows a one-button dialog that explains the accessibility permission. Its button opens the
 * system accessibility settings screen for a result and then closes the dialog. The result returns
 * to the caller's activity under ACCESSIBILITY_REQUEST_CODE, so that activity must check this code
 * in onActivityResult.
 */
package com.telsarix.v3esandroid.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.common.dialog.CustomDialog

/**
 * 접근성 권한 안내 다이얼로그
 */
class AccessibilityGuideDialog {
    companion object {
        const val ACCESSIBILITY_REQUEST_CODE = 1000 // 접근성 설정 화면 요청 코드
    }

    /*
     * 접근성 권한 안내 다이얼로그 보여주기
     */
    fun showAccessibilityGuide(activity: Activity) {
        CustomDialog(activity, CustomDialog.ButtonType.eOneButton, false, false)
            .setIcon(AppResources.DrawableIds.accessibility_guide_icon)
            .setTitleText(activity.getString(AppResources.StringIds.accessibility_guide_title))
            .setDescription(activity.getString(AppResources.StringIds.accessibility_guide_message))
            .setPositiveBackgroundColor(AppResources.ColorIds.dialog_button_background)
            .setPositiveTextColor(AppResources.ColorIds.dialog_button_text)
            .setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(AppResources.StringIds.accessibility_settings_button)) { di, _ ->
                openAccessibilitySettings(activity, di)
            }
            .displayDialog()
    }

    /**
     * 접근성 권한 설정 페이지로 이동 후, 다이얼로그 닫기
     */
    private fun openAccessibilitySettings(activity: Activity, di: DialogInterface) {
        val dialogIntent = Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS)
        // The result is delivered to the passed activity's onActivityResult with request code
        // 1000, not to this class.
        activity.startActivityForResult(dialogIntent, ACCESSIBILITY_REQUEST_CODE)

        di.dismiss()
    }
}

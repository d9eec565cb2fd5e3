package com.telsarix.v3esandroid.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;


import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update popup's three types, each answering its caller through setResult. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePopupActivityTest {

    private UpdatePopupActivity open(int type, int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePopupActivity.class)
                .putExtra(UpdatePopupActivity.EXTRA_POPUP_TYPE, type)
                .putExtra(UpdatePopupActivity.EXTRA_POPUP_CODE, code);
        return Robolectric.buildActivity(UpdatePopupActivity.class, intent).setup().get();
    }

    @Test
    public void threeTypes() {
        // 1: update prompt (no network), "later"
        UpdatePopupActivity prompt = open(UpdatePopupActivity.POPUP_TYPE_UPDATE, -1);
        prompt.findViewById(AppResources.ViewIds.laterButton).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(UpdatePopupActivity.RESULT_LATER, shadowOf(prompt).getResultCode());

        // 2: notice (network not allowed), "cancel"
        UpdatePopupActivity notice = open(UpdatePopupActivity.POPUP_TYPE_NOTICE, -1);
        notice.findViewById(AppResources.ViewIds.cancelButton).performClick();
        assertEquals(UpdatePopupActivity.RESULT_CANCEL, shadowOf(notice).getResultCode());

        // 3: error with its code; closing answers "update now"
        UpdatePopupActivity error = open(UpdatePopupActivity.POPUP_TYPE_ERROR, -19);
        TextView msg = error.findViewById(AppResources.ViewIds.messageText);
        assertEquals(error.getString(AppResources.StringIds.messageErrorCode, "-19"), msg.getText().toString());
        error.findViewById(AppResources.ViewIds.closeButton).performClick();
        assertEquals(UpdatePopupActivity.RESULT_UPDATE_NOW, shadowOf(error).getResultCode());
    }
}

package dalbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import patch.PatchHelper;

/** The app patch notice (PatchHelper.showDalbeBex): update, later and back each reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class PatchNoticeDialogTest {

    @Test
    public void updateLaterAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SettingsStore(activity).putString("patch_optionYN", "N");
        List<Integer> clicks = new ArrayList<>();

        PatchHelper.showDalbeBex(activity, clicks::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button yes = dialog.findViewById(AppResources.ViewIds.patch_yes_button);
        assertEquals(activity.getString(AppResources.StringIds.patch_update_optional), yes.getText().toString());
        yes.performClick();
        assertFalse(dialog.isShowing());

        PatchHelper.showDalbeBex(activity, clicks::add);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(AppResources.ViewIds.patch_later_button).performClick();

        PatchHelper.showDalbeBex(activity, clicks::add);
        dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        assertEquals(List.of(DalbeBex.RESULT_YES, DalbeBex.RESULT_LATER, DalbeBex.RESULT_BACK), clicks);
    }

    @Test
    public void onlyPlayStoreUrlIsOpened() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsStore settings = new SettingsStore(activity);

        settings.putString("patch_url", "https://patch.loopback.test/app.apk");
        PatchHelper.openPatchUrl(activity, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        settings.putString("patch_url", "https://play.google.com/store/apps/details?id=com.telsarix.v3esandroid");
        PatchHelper.openPatchUrl(activity, true);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().contains("play.google.com/store"));
        assertTrue(activity.isFinishing());
    }
}

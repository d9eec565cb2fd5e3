package com.telsarix.v3esandroid.main.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FileDeleteErrDialogTest {
    @Test
    public void okClosesTheNotice() {
        ActivityController<FileDeleteErrDialog> controller = Robolectric.buildActivity(FileDeleteErrDialog.class).setup();
        FileDeleteErrDialog dialog = controller.get();

        assertFalse(dialog.isFinishing());
        dialog.findViewById(AppResources.ViewIds.btn_ok).performClick();

        assertTrue(dialog.isFinishing());
    }
}

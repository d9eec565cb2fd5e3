package com.telsarix.v3esandroid.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Engine update screen: progress from the update manager's callbacks, then the result layout. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Test
    public void showsProgressThenEngineErrorResult() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView text = activity.findViewById(AppResources.ViewIds.progressText);
        ProgressBar bar = activity.findViewById(AppResources.ViewIds.progressBar);
        assertEquals("0%", text.getText().toString());

        activity.onStart(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5%", text.getText().toString());

        activity.onProgress(40, 1);
        // Progress never goes back, and updates without the screen's type bit are not shown.
        activity.onProgress(30, 1);
        activity.onProgress(90, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, bar.getProgress());
        assertEquals("40%", text.getText().toString());

        // -6: the engine-error layout with the hint text.
        activity.onFinish(-6, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = activity.findViewById(AppResources.ViewIds.errorText);
        assertNotNull(error);
        assertEquals(activity.getString(AppResources.StringIds.engineHintText), error.getText().toString());
        assertNotNull(activity.findViewById(AppResources.ViewIds.engineVersionText));
    }

    @Test
    public void otherResultCodeShowsTheCodeAndCloses() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        activity.onFinish(-1101, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView msg = activity.findViewById(AppResources.ViewIds.messageText);
        assertEquals(activity.getString(AppResources.StringIds.messageErrorCode, "-1101"), msg.getText().toString());
        activity.findViewById(AppResources.ViewIds.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, activity.isFinishing());
    }
}

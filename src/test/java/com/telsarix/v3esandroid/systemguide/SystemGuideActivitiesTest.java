package com.telsarix.v3esandroid.systemguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The guides shown over the system settings screens while a permission is asked for. */
@RunWith(RobolectricTestRunner.class)
public class SystemGuideActivitiesTest {

    @Test
    public void toastGuideShowsTheMessageAndClosesAfterFiveSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SystemGuideToastActivity.Companion.startWithMessage(caller, "Turn on the service");
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(SystemGuideToastActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<SystemGuideToastActivity> c = Robolectric.buildActivity(SystemGuideToastActivity.class, started).setup();
        TextView text = c.get().findViewById(com.telsarix.v3esandroid.R.id.guide_text);
        assertEquals("Turn on the service", text.getText().toString());
        assertNotNull(((android.widget.ImageView) c.get().findViewById(com.telsarix.v3esandroid.R.id.check_icon)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void toggleGuideWithTextHidesTheSwitchAndClosesOnTheButton() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SystemGuideToggleActivity.Launcher.startWithText(caller, "Usage access");
        Intent started = shadowOf(caller).getNextStartedActivity();

        ActivityController<SystemGuideToggleActivity> c = Robolectric.buildActivity(SystemGuideToggleActivity.class, started).setup();
        SystemGuideToggleActivity a = c.get();
        assertEquals(View.GONE, a.findViewById(com.telsarix.v3esandroid.R.id.toggle_switch).getVisibility());
        TextView permText = a.findViewById(com.telsarix.v3esandroid.R.id.guide_permission_text);
        assertEquals(app.getString(AppResources.StringIds.guidePermissionFormat, "Usage access"), permText.getText().toString());
        a.findViewById(com.telsarix.v3esandroid.R.id.close_button).performClick();
        assertTrue(a.isFinishing());
    }
}

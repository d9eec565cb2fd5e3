package com.telsarix.enginesdk.remotecheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote-support agent's status: the codes for a missing agent and for one of the wrong version. */
@RunWith(RobolectricTestRunner.class)
public class RemoteStatusCheckerTest {

    @Test
    public void aMissingAgentAndAnAgentOfTheWrongVersionAreTold() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("not installed", 9004, new RemoteStatusChecker().checkRemoteService(app, "", 100L));

        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.rsupport.mobile.agent";
        agent.setLongVersionCode(701085);
        shadowOf(app.getPackageManager()).installPackage(agent);
        assertEquals("version excluded", 9005, new RemoteStatusChecker().checkRemoteService(app, "", 100L));
    }
}

package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telsarix.enginesdk.remotecheck.ItemRecord;
import com.telsarix.enginesdk.remotecheck.RequestInfo;
import com.telsarix.enginesdk.remotecheck.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RootCheckEngineTest {

    @Test
    public void rootCheckFindsNothingOnACleanDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKManagerTest.forgetEarlierReceiver();
        try {
            SDKManager.initialize(app, "TEST-LICENSE");
        } catch (IllegalArgumentException refusedLicence) {
            // the updater stays unloaded; the root check does not need it
        }
        RootCheckEngine engine = (RootCheckEngine) SDKManager.getInstance().getEngine(2);
        RequestInfo request = new RequestInfo.RequestInfoBuilder(app).addCheckFlags(1).build();
        final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        final AtomicReference<ItemRecord> found = new AtomicReference<>();

        int started = engine.check(request, new ResultCallback() {
            @Override
            public void onCancel() {
                code.set(-100);
            }

            @Override
            public void onResult(int resultCode, RequestInfo info, ItemRecord record) {
                found.set(record);
                code.set(resultCode);
            }
        });
        SDKManagerTest.waitFor(code);

        assertTrue("start result " + started, started >= 0);
        assertEquals(0, code.get());
        assertNotNull(found.get());
        assertEquals(0, found.get().getResult());

        AtomicInteger done = new AtomicInteger(Integer.MIN_VALUE);
        SDKManager.getInstance().unloadAll(done::set);
        SDKManagerTest.waitFor(done);
    }
}

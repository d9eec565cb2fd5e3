package com.telsarix.v3esandroid.appblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.google.gson.JsonArray;
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.appblock.applist.AppListCache;
import com.telsarix.v3esandroid.appblock.service.LockServiceHolder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import apiserverstub.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Locked-list sync: AppLockEntryWorker types 0 (init), 1 (inquiry) and 2 (add). */
@RunWith(RobolectricTestRunner.class)
public class AppLockEntryWorkerTest {
    private final AppLockFixture f = new AppLockFixture();

    @Before
    public void setUp() throws Exception {
        f.setUp();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    private ListenableWorker.Result run(int type, String pkgName) throws Exception {
        Data.Builder input = new Data.Builder().putInt("PARAM_TYPE", type);
        if (pkgName != null) input.putString("PARAM_PKG_NAME", pkgName);
        ListenableWorker worker = TestListenableWorkerBuilder.from(f.context, AppLockEntryWorker.class)
                .setInputData(input.build()).build();
        return worker.startWork().get();
    }

    private AppListCache cache() {
        return AppListCache.Companion.getInstance(f.context);
    }

    @Test
    public void initUploadsInstalledAppsInBatchesWithIconsAndFetchesTheLockedList() throws Exception {
        f.settings.putBoolean("preference_app_control_use_yn", true);
        Set<String> installed = new HashSet<>();
        for (int i = 0; i < 21; i++) {
            String pkg = String.format("com.example.app%02d", i);
            f.install(pkg, "App " + i);
            installed.add(pkg);
        }

        assertEquals(ListenableWorker.Result.success(), run(AppLockEntryWorker.TYPE_INIT, null));

        assertTrue(LockServiceHolder.Companion.getOrCreate(f.context).getService().isLockActive());
        assertTrue(AppLockFixture.await(() -> f.received(APIServerUrl.APP_LOCK_ICON).size() == 21
                && cache().getLockedAppList().contains(AppLockFixture.LOCKED)));
        // 21 apps go as a batch of 20 and one of 1
        assertEquals(2, f.received(APIServerUrl.APP_LOCK_INSERT_LIST).size());
        Set<String> listed = new HashSet<>();
        for (ManagementServer.Received r : f.received(APIServerUrl.APP_LOCK_INSERT_LIST)) {
            JsonArray apps = r.json.getAsJsonArray("apps");
            apps.forEach(a -> listed.add(a.getAsJsonObject().get("package").getAsString()));
        }
        assertEquals(installed, listed);
        ManagementServer.Received icon = f.received(APIServerUrl.APP_LOCK_ICON).get(0);
        assertFalse(icon.json.getAsJsonArray("apps").get(0).getAsJsonObject().get("icon").getAsString().isEmpty());
        assertEquals(1, f.received(APIServerUrl.APP_LOCK_INQ_LIST).size());
    }

    @Test
    public void inquiryReplacesTheLockedListAndRegistersIt() throws Exception {
        f.settings.putBoolean("preference_app_control_use_yn", true);
        cache().getLockedAppList().add("com.example.unlockedsince");
        cache().save();

        assertEquals(ListenableWorker.Result.success(), run(AppLockEntryWorker.TYPE_INQUIRY, null));

        assertTrue(AppLockFixture.await(() -> cache().getLockedAppList().contains(AppLockFixture.LOCKED)));
        assertEquals(Collections.singletonList(AppLockFixture.LOCKED), cache().getLockedAppList());
        assertNotNull(AppBlockManager.Companion.getInstance(f.context).getListForPackage(AppLockFixture.LOCKED));
        // saved, so a list read afresh has it too
        assertEquals(Collections.singletonList(AppLockFixture.LOCKED),
                AppListCache.Companion.create(f.context).getLockedAppList());
        assertEquals(0, f.received(APIServerUrl.APP_LOCK_INSERT_LIST).size());
    }

    @Test
    public void addLocksAndUploadsTheNewApp() throws Exception {
        f.settings.putBoolean("preference_app_control_use_yn", true);
        f.install("com.example.newgame", "New Game");

        assertEquals(ListenableWorker.Result.success(), run(AppLockEntryWorker.TYPE_ADD, "com.example.newgame"));

        assertTrue(cache().getLockedAppList().contains("com.example.newgame"));
        assertTrue(AppBlockManager.Companion.getInstance(f.context).containsPackage("com.example.newgame"));
        assertTrue(AppLockFixture.await(() -> f.received(APIServerUrl.APP_LOCK_ICON).size() == 1));
        ManagementServer.Received listed = f.received(APIServerUrl.APP_LOCK_INSERT_LIST).get(0);
        assertEquals("com.example.newgame", listed.json.getAsJsonArray("apps").get(0).getAsJsonObject().get("package").getAsString());
        assertEquals("MainActivity", listed.json.getAsJsonArray("apps").get(0).getAsJsonObject().get("activityName").getAsString());
        assertEquals(0, f.received(APIServerUrl.APP_LOCK_INQ_LIST).size());
    }

    @Test
    public void nothingRunsWhileAppControlIsOffAndAddNeedsAPackage() throws Exception {
        f.install("com.example.newgame", "New Game");
        for (int type = 0; type <= 2; type++) {
            assertEquals(ListenableWorker.Result.success(), run(type, "com.example.newgame"));
        }
        Thread.sleep(200);
        AppLockFixture.await(() -> true);
        assertTrue(f.server.received().isEmpty());
        assertFalse(LockServiceHolder.Companion.getOrCreate(f.context).getService().isLockActive());
        assertTrue(cache().getLockedAppList().isEmpty());

        f.settings.putBoolean("preference_app_control_use_yn", true);
        assertEquals(ListenableWorker.Result.failure(), run(AppLockEntryWorker.TYPE_ADD, null));
    }
}

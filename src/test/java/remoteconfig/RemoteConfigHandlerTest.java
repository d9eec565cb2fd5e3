package remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telsarix.v3esandroid.common.dialog.ProgressDialog;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remote config: the fetched values are stored (API server URL, DNS list, patch notice, product list,
 * CS-report recipient). Google cannot be reached here, so the "fetched" values are put in as the
 * active config's defaults and the fetch's completion is handed to the handler's own completion step.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHandlerTest {
    private Application app;
    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();
    private final InitializationListener listener = results::add;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setApiKey("placeholder").setProjectId("placeholder").build());
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void await(Task<?> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void complete(FirebaseRemoteConfig rc, Task<?> fetch) throws Exception {
        Method m = RemoteConfigHandler.class.getDeclaredMethod("onFetchComplete", boolean.class, ProgressDialog.class,
                Activity.class, FirebaseRemoteConfig.class, InitializationListener.class, Task.class);
        m.setAccessible(true);
        m.invoke(RemoteConfigHandler.INSTANCE, false, new ProgressDialog(activity), activity, rc, listener, fetch);
    }

    @Test
    public void fetchedValuesAreStored() throws Exception {
        new SettingsStore(app).putString("preference_cust_seq", "77");
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        Map<String, Object> fetched = new HashMap<>();
        fetched.put("v3es_android_apiserver_url", "https://api.loopback.test");
        fetched.put("v3es_android_vpn_dns_address", " 1.1.1.1;9.9.9.9 ");
        fetched.put("v3es_android_patch_notice_state", "2");
        fetched.put("v3es_android_patch_notice_url", "https://play.google.com/store/apps/details?id=x");
        fetched.put("v3es_android_patch_notice_version", "300");
        fetched.put("v3es_android_telsarix_product_list", "A;B");
        fetched.put("esand_android_csreport", "{\"cs_email\":\"cs@loopback.test\",\"customer_sequence_list\":[\"77\"]}");
        await(rc.setDefaultsAsync(fetched));

        complete(rc, Tasks.forResult(true));

        assertEquals(List.of(true), results);
        assertEquals("https://api.loopback.test", RemoteConfigHandler.INSTANCE.getApiServerUrl(app));
        assertEquals("1.1.1.1;9.9.9.9", RemoteConfigHandler.INSTANCE.getDnsAddress(app));
        assertEquals("2", RemoteConfigHandler.INSTANCE.getPatchNoticeState(app));
        assertEquals("https://play.google.com/store/apps/details?id=x", RemoteConfigHandler.INSTANCE.getPatchNoticeUrl(app));
        assertEquals("300", RemoteConfigHandler.INSTANCE.getPatchNoticeVersion(app));
        assertEquals("A;B", RemoteConfigHandler.INSTANCE.getProductList(app));
        SettingsStore settings = new SettingsStore(app);
        assertEquals("cs@loopback.test", settings.getString("preference_report_recipient", null));
        assertEquals(true, settings.getBoolean("preference_report", false));

        // The server URL is taken only once: a later fetch keeps the first one.
        await(rc.setDefaultsAsync(Map.of("v3es_android_apiserver_url", "https://other.loopback.test")));
        complete(rc, Tasks.forResult(true));
        assertEquals("https://api.loopback.test", RemoteConfigHandler.INSTANCE.getApiServerUrl(app));
    }

    @Test
    public void failedFetchKeepsTheDefaults() throws Exception {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        await(rc.setDefaultsAsync(com.telsarix.v3esandroid.R.xml.remote_config_defaults));

        complete(rc, Tasks.forException(new java.io.IOException("no network")));

        assertEquals(List.of(false), results);
        assertEquals("8.8.8.8;4.4.4.4", RemoteConfigHandler.INSTANCE.getDnsAddress(app));
        assertEquals(RemoteConfigHandler.STATE_ZERO, RemoteConfigHandler.INSTANCE.getPatchNoticeState(app));
        assertEquals(RemoteConfigHandler.NOT_AVAILABLE, RemoteConfigHandler.INSTANCE.getPatchNoticeUrl(app));
        assertEquals(2L, RemoteConfigHandler.INSTANCE.getRemoteLicenseVersion());
    }
}

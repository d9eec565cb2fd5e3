package com.telsarix.v3esandroid.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telsarix.v3esandroid.apiserver.antivirus.AVAsyncTask;
import com.telsarix.v3esandroid.apiserver.antivirus.array.logs;
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData;
import com.telsarix.v3esandroid.apiserver.applock.AppLockResData;
import com.telsarix.v3esandroid.apiserver.applock.array.Apps;
import com.telsarix.v3esandroid.apiserver.auth.AuthAsyncTask;
import com.telsarix.v3esandroid.apiserver.auth.AuthReqData;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.apiserver.auth.RegReqData;
import com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability;
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.eula.EulaReqData;
import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.apiserver.remote.RCAsyncTask;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.apiserver.remote.array.position;
import com.telsarix.v3esandroid.apiserver.twilio.RegistReqData;
import com.telsarix.v3esandroid.apiserver.twilio.TokenReqData;
import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;
import com.telsarix.v3esandroid.apiserver.url.UrlReqData;
import com.telsarix.v3esandroid.apiserver.url.UrlResData;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserverstub.ManagementServer;
import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each request type goes out through the app's API client to the management-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ManagementServer server;
    private BaseApiHelper helper;

    @Before
    public void startServer() throws Exception {
        server = ManagementServer.start();
        new SettingsStore(context).putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        helper = new BaseApiHelper(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the async result arrives. */
    private static <T> T await(AtomicReference<T> box) throws InterruptedException {
        for (int i = 0; i < 1000 && box.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return box.get();
    }

    private ManagementServer.Received last() {
        List<ManagementServer.Received> all = server.received();
        return all.get(all.size() - 1);
    }

    @Test
    public void registrationIsRefusedAndTravelsEncoded() {
        RegReqData reg = new RegReqData();
        reg.setEmail("user@example.com");
        reg.setInstallKey("ANY-KEY-1234");
        reg.setDeviceSeq(0L);

        CommonResData res = (CommonResData) helper.requestSyncApiServer(BaseApiHelper.REG, reg, CommonResData.class);

        assertEquals("3101", res.getCode());
        ManagementServer.Received got = last();
        assertEquals(APIServerUrl.REG, got.api);
        assertEquals("POST", got.method);
        assertEquals("android_v3_mobile", got.headers.get("user-agent"));
        assertEquals("text/plain; charset=UTF-8", got.headers.get("content-type"));
        assertEquals("no-cache", got.headers.get("cache-control"));
        assertEquals("user%40example.com", got.json.get("email").getAsString());
        assertEquals("ANY-KEY-1234", got.json.get("installKey").getAsString());

        CommonResData verify = (CommonResData) helper.requestSyncApiServer(BaseApiHelper.VERIFY, reg, CommonResData.class);
        assertEquals("3101", verify.getCode());
        assertEquals(APIServerUrl.VERIFY, last().api);
    }

    @Test
    public void authenticationRefusalReachesTheListener() throws Exception {
        AuthReqData auth = new AuthReqData();
        auth.setCustSeq(11L);
        auth.setDeviceSeq(22L);
        auth.setInstallKey("ANY-KEY-1234");
        AtomicReference<AuthResData> result = new AtomicReference<>();
        int[] type = new int[1];

        new AuthAsyncTask(context, helper.getHttpReqData(BaseApiHelper.AUTH, auth), (reqType, resData) -> {
            type[0] = reqType;
            result.set(resData);
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        assertEquals("3101", await(result).getCode());
        assertEquals(BaseApiHelper.AUTH, type[0]);
        assertEquals(APIServerUrl.AUTH, last().api);
        assertEquals(22L, last().json.get("deviceSeq").getAsLong());
    }

    @Test
    public void scanInfoIsAcceptedAndEchoed() throws Exception {
        InfoReqData info = new InfoReqData();
        info.setCustSeq(11L);
        info.setDeviceSeq(22L);
        info.setClientSeq(33L);
        info.setScanType("4");
        info.setInfectCount(1);
        logs entry = new logs();
        entry.setPackageName("com.example.bad");
        entry.setCategory(1);
        info.setLogs(Collections.singletonList(entry));
        deviceVulnerability vulnerability = new deviceVulnerability();
        vulnerability.setRootingYn("N");
        info.setDeviceVulnerability(vulnerability);
        AtomicReference<CommonResData> result = new AtomicReference<>();

        new AVApiHelper(context).requestAsyncInfo(BaseApiHelper.INFO, info, (reqType, resData) -> result.set(resData));

        CommonResData res = await(result);
        assertEquals("1000", res.getCode());
        assertEquals(Long.valueOf(33L), res.getClientSeq());
        JsonObject sent = last().json;
        assertEquals(APIServerUrl.INFO, last().api);
        assertEquals("com.example.bad", sent.getAsJsonArray("logs").get(0).getAsJsonObject().get("packageName").getAsString());
        assertEquals("N", sent.getAsJsonObject("deviceVulnerability").get("rootingYn").getAsString());
    }

    @Test
    public void remoteControlResultIsAccepted() throws Exception {
        RCReqData rc = new RCReqData();
        rc.setControlSeq(77L);
        rc.setResult(0);
        position pos = new position();
        pos.setLatitude("37.5");
        pos.setLongitude("127.0");
        rc.setPosition(pos);
        AtomicReference<CommonResData> result = new AtomicReference<>();

        new RCAsyncTask(context, helper.getHttpReqData(BaseApiHelper.FEEDBACK, rc), (reqType, resData) -> result.set(resData))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        assertEquals("1000", await(result).getCode());
        assertEquals(APIServerUrl.FEEDBACK, last().api);
        assertEquals(77L, last().json.get("controlSeq").getAsLong());
        assertEquals("37.5", last().json.getAsJsonObject("position").get("latitude").getAsString());
    }

    @Test
    public void urlScanJudgesByTheList() throws Exception {
        UrlReqData req = new UrlReqData();
        req.setCustSeq(11L);
        req.setDeviceSeq(22L);
        req.setUrls(new ArrayList<>(Collections.singletonList("https://login.phishing.test/account")));
        AtomicReference<UrlResData> result = new AtomicReference<>();
        int[] err = {99};

        new UrlApiHelper(context).requestAsyncUrlScan(BaseApiHelper.URL_SCAN, req, (errcode, res) -> {
            err[0] = errcode;
            result.set(res);
            return Unit.INSTANCE;
        });

        UrlResData res = await(result);
        assertEquals(BaseApiHelper.SUCCESS, err[0]);
        assertEquals("1000", res.getCode());
        assertEquals(1, res.getData().getVerify().get(0).getResult());
        assertEquals("phishing", res.getData().getVerify().get(0).getCategory());
        assertTrue(res.getData().getRedirectUrl().startsWith(server.url() + "/blocked"));

        req.setUrls(new ArrayList<>(Collections.singletonList("https://www.example.org/")));
        result.set(null);
        new UrlApiHelper(context).requestAsyncUrlScan(BaseApiHelper.URL_SCAN, req, (errcode, r) -> {
            result.set(r);
            return Unit.INSTANCE;
        });
        assertEquals(0, await(result).getData().getVerify().get(0).getResult());
    }

    @Test
    public void twilioTokenAndRegistrationResult() {
        TokenReqData token = new TokenReqData();
        token.setCustSeq(11L);
        token.setDeviceSeq(22L);
        token.setPushToken("fcm-token");

        TokenResData res = (TokenResData) helper.requestSyncApiServer(BaseApiHelper.REQUEST_TOKEN, token, TokenResData.class);

        assertEquals("1000", res.getCode());
        assertEquals("standin-11-22", res.getData().getAccessToken());

        RegistReqData regist = new RegistReqData();
        regist.setCustSeq(11L);
        regist.setDeviceSeq(22L);
        regist.setResultCode("-1");
        regist.setResultMessage("RegistrationException");
        CommonResData sent = (CommonResData) helper.requestSyncApiServer(BaseApiHelper.SEND_REGIST_RESULT, regist, TokenResData.class);
        assertEquals("1000", sent.getCode());
        assertEquals("-1", last().json.get("resultCode").getAsString());
    }

    @Test
    public void appLockListsIconsAndInquiry() throws Exception {
        AppLockApiHelper appLock = new AppLockApiHelper(context);
        AppLockReqData req = new AppLockReqData();
        req.setCustSeq(11L);
        req.setDeviceSeq(22L);
        req.setPushToken("fcm-token");
        Apps app = new Apps();
        app.setPackageName("com.example.game");
        app.setActivityName("MainActivity");
        req.setApps(new ArrayList<>(Collections.singletonList(app)));

        AppLockResData listed = appLock.requestSync(BaseApiHelper.APP_LOCK_INSERT_LIST, req);
        assertEquals("1000", listed.getCode());
        assertEquals("com.example.game", listed.getNoIcons().get(0).getPackageName());
        assertNotNull(listed.getNoIcons().get(0).getAppSeq());
        assertEquals("com.example.game", last().json.getAsJsonArray("apps").get(0).getAsJsonObject().get("package").getAsString());

        app.setIcon("aWNvbg==");
        assertEquals("1000", appLock.requestSync(BaseApiHelper.APP_LOCK_ICON, req).getCode());
        assertTrue(appLock.requestSync(BaseApiHelper.APP_LOCK_INSERT_LIST, req).getNoIcons().isEmpty());

        AtomicReference<AppLockResData> result = new AtomicReference<>();
        int[] type = new int[1];
        req.setApps(null);
        appLock.requestAsync(BaseApiHelper.APP_LOCK_INQ_LIST, req, (reqType, data) -> {
            type[0] = reqType;
            result.set(data);
        });
        assertEquals("com.example.lockedgame", await(result).getApps().get(0).getPackageName());
        assertEquals(BaseApiHelper.APP_LOCK_INQ_LIST, type[0]);
    }

    @Test
    public void eulaVersionAndTextsComeFromTheShippedFiles() {
        EulaApiHelper eula = new EulaApiHelper(context);

        EulaResData version = eula.requestSyncEula(BaseApiHelper.EULA_VERSION, new EulaReqData());
        assertEquals("1000", version.getCode());
        assertEquals("EULA", version.getData().getVersions().getTermId());
        assertEquals("GET", last().method);
        assertEquals("", last().rawBody);

        EulaResData texts = eula.requestSyncEula(BaseApiHelper.EULA_GET_DATA, new EulaReqData());
        assertTrue(texts.getData().getProvisions().getSoftwareTerm().contains("End User License Agreement"));
        assertTrue(texts.getData().getProvisions().getPrivacyStat().contains("Privacy Statement"));
    }

    @Test
    public void serverDownGives1100() throws Exception {
        server.stop();
        AtomicReference<AuthResData> auth = new AtomicReference<>();
        new AuthAsyncTask(context, helper.getHttpReqData(BaseApiHelper.AUTH, new AuthReqData()), (t, r) -> auth.set(r))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals("1100", await(auth).getCode());

        AtomicReference<CommonResData> info = new AtomicReference<>();
        new AVApiHelper(context).requestAsyncInfo(BaseApiHelper.INFO, new InfoReqData(), (t, r) -> info.set(r));
        assertEquals("1100", await(info).getCode());

        assertNull(helper.requestSyncApiServer(BaseApiHelper.REG, new RegReqData(), CommonResData.class));
    }

    @Test
    public void noStoredServerUrlGives1100() throws Exception {
        new SettingsStore(context).remove(PreferenceKeys.V3ES_API_SERVER_URL);
        AtomicReference<CommonResData> result = new AtomicReference<>();
        new RCAsyncTask(context, helper.getHttpReqData(BaseApiHelper.FEEDBACK, new RCReqData()), (t, r) -> result.set(r))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals("1100", await(result).getCode());
        assertTrue(server.received().isEmpty());
    }
}

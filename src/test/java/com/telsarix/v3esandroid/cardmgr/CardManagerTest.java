package com.telsarix.v3esandroid.cardmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3esandroid.database.CardDatabase;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import app.entity.CardEntity;
import app.entity.ScanLogEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job: CardManager turns the guard states and the malware / update-failed events into cards stored
 * in CardDatabase, telling its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<CardEntity> added = new ArrayList<>();
    private final CardManager.CardListener listener = new CardManager.CardListener() {
        @Override public void onCardChanged(CardEntity data) { }
        @Override public void onCardAdded(CardEntity data) { added.add(data); }
    };

    @Before
    public void setUp() {
        CardManager.getInstance().addListener(listener);
    }

    private boolean enginesLoaded;

    @After
    public void tearDown() throws InterruptedException {
        CardManager.getInstance().removeListener(listener);
        if (enginesLoaded) {
            AtomicReference<Integer> done = new AtomicReference<>();
            SDKManager.getInstance().unloadAll(done::set);
            for (int i = 0; i < 200 && done.get() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Loads the engines (the stand-in native engine finds no rooting). */
    private void loadEngines() throws Exception {
        com.telsarix.enginesdk.SDKManagerTest.forgetEarlierReceiver();
        try {
            SDKManager.initialize(context, "TEST-LICENSE");
        } catch (IllegalArgumentException refusedLicence) {
            // the updater stays unloaded; the root check does not need it
        }
        enginesLoaded = true;
    }

    /** Runs a guard check and waits for the engine's root-check answer on the main looper. */
    private int checkGuards(boolean isListenerCall, AtomicReference<Boolean> rooted) throws InterruptedException {
        int flags = CardManager.getInstance().checkGuardStatus(isListenerCall, rooted::set, context);
        for (int i = 0; i < 200 && rooted.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return flags;
    }

    private static List<Integer> types(List<CardEntity> cards) {
        List<Integer> types = new ArrayList<>();
        for (CardEntity card : cards) types.add(card.getType());
        java.util.Collections.sort(types);
        return types;
    }

    private void deviceWeakPoints(boolean on) {
        ContentResolver cr = context.getContentResolver();
        Settings.Secure.putInt(cr, Settings.Secure.INSTALL_NON_MARKET_APPS, on ? 1 : 0);
        Settings.Global.putInt(cr, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, on ? 1 : 0);
    }

    @Test
    public void guardStatesBecomeCardsAndEvents() throws Exception {
        loadEngines();
        deviceWeakPoints(true);   // and no screen lock: Robolectric's keyguard is not secure
        AtomicReference<Boolean> rooted = new AtomicReference<>();

        int flags = checkGuards(false, rooted);

        assertEquals(1 | 4 | 8, flags);
        assertEquals(Boolean.FALSE, rooted.get());   // the engine's root check ran: not rooted
        assertEquals(List.of(109, 111, 112), types(CardManager.getInstance().getAllCards()));
        List<Integer> events = new ArrayList<>();
        for (ScanLogEntity log : new CardDatabase().getScanLogs()) {
            assertEquals(13, (int) log.getMalStatus());
            events.add(log.getScanType());
        }
        java.util.Collections.sort(events);
        assertEquals(List.of(16, 18, 19), events);
    }

    @Test
    public void malwareAndUpdateFailureBecomeCardsAndListenersHear() {
        new SettingsStore(context).putLong("lastupdate", System.currentTimeMillis() - 86_400_000L);

        CardManager.getInstance().addMalwareCard("EICAR-Test-File", 100, 101, 100,
                "/sdcard/Download/eicar.com", null, true, false);
        CardManager.reportUpdateFailure(true, -1001, context);

        List<CardEntity> malware = CardManager.loadCardsByType(100);
        assertEquals(1, malware.size());
        assertEquals("EICAR-Test-File", malware.get(0).getResult());
        assertEquals("/sdcard/Download/eicar.com", malware.get(0).getPath());
        assertEquals(101, malware.get(0).getKind());
        List<CardEntity> update = CardManager.loadCardsByType(203);
        assertEquals(1, update.size());
        assertEquals(-1001, update.get(0).getKind());
        assertEquals(2, added.size());
        assertEquals(100, added.get(0).getType());
        assertEquals(203, added.get(1).getType());
    }
    @Test
    public void guardCardsFollowTheDeviceAndTheSettings() throws Exception {
        loadEngines();
        deviceWeakPoints(true);
        new CardDatabase().saveCard(CardManager.createCard(0, 110));   // from an earlier rooted check
        checkGuards(false, new AtomicReference<>());
        checkGuards(false, new AtomicReference<>());
        // a second check keeps one card per weak point and logs nothing again; the clean root
        // check removed the old rooting card
        assertEquals(List.of(109, 111, 112), types(CardManager.getInstance().getAllCards()));
        assertEquals(3L, new CardDatabase().getLogCount(CardDatabase.LOG_TYPE_SCAN));

        // the weak point goes: its card goes
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        // the setting is turned off: the card goes though the device still allows unknown sources
        new GuardGuideSettings(context).applyUnknownSource(false, false);
        int flags = checkGuards(false, new AtomicReference<>());

        assertEquals(4, flags);
        assertEquals(List.of(111), types(CardManager.getInstance().getAllCards()));

        // a secure screen lock is set: the last card goes
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        assertEquals(0, checkGuards(false, new AtomicReference<>()));
        assertTrue(CardManager.getInstance().getAllCards().isEmpty());
        assertTrue(added.isEmpty());
    }

    @Test
    public void duplicateMalwareIsSkippedUnlessIgnored() {
        CardManager manager = CardManager.getInstance();
        manager.addMalwareCard("EICAR-Test-File", 100, 101, 100, "/sdcard/a.com", null, true, false);
        manager.addMalwareCard("EICAR-Test-File", 100, 101, 100, "/sdcard/a.com", null, true, false);
        manager.addMalwareCard("Trojan", 100, 101, 102, "/data/app/x.apk", "com.example.x", true, false);
        manager.addMalwareCard("Trojan", 100, 101, 102, "/data/app/other.apk", "com.example.x", true, false);
        assertEquals(2, CardManager.loadCardsByType(100).size());

        manager.addMalwareCard("EICAR-Test-File", 100, 101, 100, "/sdcard/a.com", null, true, true);
        assertEquals(3, CardManager.loadCardsByType(100).size());
        assertEquals(3, added.size());
    }

    @Test
    public void updateFailureCardIsKeptOnceAndWaitsForTheNextUpdateTime() {
        SettingsStore settings = new SettingsStore(context);
        settings.putLong("nextupdate", System.currentTimeMillis() + 3_600_000L);
        CardManager.reportUpdateFailure(true, -1, context);
        assertTrue(CardManager.loadCardsByType(203).isEmpty());

        settings.putLong("nextupdate", 0L);
        CardManager.reportUpdateFailure(true, -1, context);
        CardManager.reportUpdateFailure(true, -2, context);
        List<CardEntity> cards = CardManager.loadCardsByType(203);
        assertEquals(1, cards.size());
        assertEquals(-1, cards.get(0).getKind());
        assertEquals(1, added.size());
    }
}

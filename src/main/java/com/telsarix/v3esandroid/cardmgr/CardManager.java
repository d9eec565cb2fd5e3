/*
 * Keeps cards in CardDatabase and tells registered CardListener objects when cards are added or
 * changed. Cards include threat cards from addMalwareCard, device-setting warning cards,
 * update-failure cards and notice cards. Each card is built by createCard with a category, a type
 * code and the current time, then saved by storeCard, which notifies listeners only when
 * isListenerCall is true. One instance reached through getInstance creates the shared static
 * listener list, and the static helpers notify that same list, so getInstance must have run before
 * any call that asks for notification. checkGuardStatus turns four device checks into cards plus a
 * bit mask.
 */
package com.telsarix.v3esandroid.cardmgr;

import android.content.Context;

import com.telsarix.enginesdk.remotecheck.ItemRecord;
import com.telsarix.enginesdk.remotecheck.RequestInfo;
import com.telsarix.enginesdk.remotecheck.ResultCallback;
import com.telsarix.v3esandroid.antivirus.scanlog.LogWriter;
import com.telsarix.v3esandroid.database.CardDatabase;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.notimgr.NotificationHelper2;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import app.entity.CardEntity;

import java.util.ArrayList;
import java.util.List;

public class CardManager {

    /**
     * Set once by getInstance.
     */
    private static CardManager instance;
    /**
     * Static, but created by the private constructor, so it stays null until getInstance first
     * runs.
     */
    private static ArrayList<CardListener> listeners;
    /**
     * Bit mask built by checkGuardStatus: 1 for unknown sources trusted, 2 for a nonzero
     * root-check result, 4 for system lock not passed, 8 for developer mode allowed.
     */
    private int guardFlags = 0;

    private CardManager() {
        listeners = new ArrayList<>();
    }

    /**
     * Two cards count as the same card when their ids match; no other field is compared.
     */
    public static boolean isSameCard(CardEntity origin, CardEntity data) {
        return origin.getId() == data.getId();
    }

    /**
     * Writes through a fresh CardDatabase and sends onCardAdded only if isListenerCall; the calls
     * inside checkGuardStatus pass false, so those saves are silent.
     */
    private static void storeCard(CardEntity card, boolean isListenerCall) {
        (new CardDatabase()).saveCard(card);
        if (isListenerCall) {
            notifyAdded(card);
        }
    }

    /**
     * Keeps at most one update-failure card of type 203. With none stored, nothing happens before
     * the stored nextupdate time; a missing key reads as 0, so it never blocks. From then on the
     * method stores a category-1 card with lastupdate as its last time and errorId as its kind,
     * and shows the update notification only if lastupdate is positive. If such a card exists,
     * only the notification is shown. Example: nextupdate 5000 at clock 4000 returns at once; at
     * 6000 with lastupdate 0, a card is stored and no notification appears.
     */
    public static void reportUpdateFailure(boolean isListenerCall, int errorId, Context context) {
        if (loadCardsByType(203).size() == 0) {
            SettingsStore settingsStore = new SettingsStore(context);
            if (System.currentTimeMillis() < settingsStore.getLong("nextupdate", 0L)) {
                return;
            }

            long lastupdate = settingsStore.getLong("lastupdate", 0L);
            CardEntity card = createCard(1, 203);
            card.setLastTime(lastupdate);
            card.setKind(errorId);
            storeCard(card, isListenerCall);

            if (lastupdate > 0L) {
                NotificationHelper2 helper = new NotificationHelper2(context);
                helper.showRecommendedUpdate();
            }
        } else {
            NotificationHelper2 notificationHelper2 = new NotificationHelper2(context);
            notificationHelper2.showRecommendedUpdate();
        }
    }

    /**
     * Calls onCardAdded on each listener in list order and passes a null card through unchanged.
     */
    private static void notifyAdded(CardEntity data) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCardAdded(data);
        }
    }

    /**
     * Same loop as notifyAdded but calls onCardChanged; deleteCardsByType passes null here when it
     * clears a whole type.
     */
    private void notifyChanged(CardEntity data) {
        for(int i=0;i<listeners.size();i++) {
            CardListener listener = listeners.get(i);
            listener.onCardChanged(data);
        } 
    }

    /**
     * Stamps utc with the current wall-clock time, so a card recreated later carries a newer time;
     * category and type are the only other fields set.
     */
    public static CardEntity createCard(int category, int type) {
        CardEntity card = new CardEntity();
        card.setCategory(category);
        card.setType(type);
        card.setUtc(System.currentTimeMillis());
        return card;
    }

    /**
     * Each lookup opens a new CardDatabase and returns its list as given.
     */
    private static List<CardEntity> loadCardsByCategory(int category) {
        CardDatabase cardDatabase = new CardDatabase();
        return cardDatabase.getCardsByCategory(category);
    }

    public static List<CardEntity> loadCardsByType(int type) {
        CardDatabase cardDatabase = new CardDatabase();
        return cardDatabase.getCardsByType(type);
    }

    /**
     * The second null check inside the lock makes the constructor run only once, which matters
     * because it also replaces the static listener list.
     */
    public static CardManager getInstance() {
        if (instance == null) {
            synchronized (CardManager.class) {
                if (instance == null)
                    instance = new CardManager();

            }
        }
        return instance;
    }

    /**
     * Stores the cards of a scan's new threats; listeners then get onCardAdded(null), so
     * onCardAdded must accept a null card.
     */
    public void deleteCards(List<CardEntity> cards, boolean isListenerCall) {
        (new CardDatabase()).deleteCards(cards);
        if (isListenerCall)
            notifyAdded(null);

    }

    /**
     * Adds the listener only if no equal one (by equals) is already registered. Null listeners are
     * ignored, and so is every call made while the list is still null.
     */
    public void addListener(CardListener listener) {
        if (listeners != null && listener != null) {
            boolean isContain = false;
            int i;
            for (i = 0; i < listeners.size(); i++) {
                if (listeners.get(i).equals(listener)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain)
                listeners.add(listener);
        }
    }

    /**
     * Checks four device settings and keeps or removes one category-0 warning card for each: type
     * 110 for the root check, 111 for the system lock, 109 for unknown sources and 112 for
     * developer mode. When a condition holds and a card exists, the card is replaced by a fresh
     * one only if isListenerCall. When no card exists, one is stored and a log event is saved.
     * When the condition does not hold, cards of that type are deleted. None of these writes
     * notify listeners. Example: unknown sources trusted, developer mode on, lock passed and
     * isRooted false give 1 | 8 = 9.
     */
    public int checkGuardStatus(final boolean isListenerCall, final GuardGuideSettings.SettingChangeCallback callback, Context context) {
        GuardGuideSettings guardGuideSettings = new GuardGuideSettings(context);
        // Reset so that bits from an earlier call do not carry into this result.
        guardFlags = 0;

        if (!guardGuideSettings.isRooted()) {
            deleteCardsByType(110, false);
        } else {
            // Bit 2 is set inside this callback, so the returned value includes it only if
            // requestRootCheck delivers its result before checkGuardStatus returns. callback is
            // invoked only from here, so it never runs when isRooted is false.
            guardGuideSettings.requestRootCheck(new ResultCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(int code, RequestInfo requestInfo, ItemRecord itemRecord) {
                    boolean result = false;
                    // Any nonzero record result counts as a detection.
                    if (itemRecord.getResult() != 0) {
                        result = true;
                    }

                    if (result) {
                        guardFlags |= 2;
                        // An existing card is recreated, which refreshes its utc, only on a
                        // listener call; otherwise it is left as it is.
                        if (loadCardsByType(110).size() > 0) {
                            if (isListenerCall) {
                                deleteCardsByType(110, false);
                                storeCard(createCard(0, 110), false);
                            }
                        } else {
                            storeCard(createCard(0, 110), false);
                            // The log event is saved only when the card first appears, not when an
                            // existing card is refreshed.
                            LogWriter.saveEvent(17);
                        }
                    } else {
                        deleteCardsByType(110, false);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }

        // Unlike the other three checks, this one raises its flag when the check returns false.
        if (!guardGuideSettings.isSystemLockPassed()) {
            guardFlags |= 4;
            if (loadCardsByType(111).size() > 0) {
                if (isListenerCall) {
                    deleteCardsByType(111, false);
                    storeCard(createCard(0, 111), false);
                }
            } else {
                storeCard(createCard(0, 111), false);
                LogWriter.saveEvent(18);
            }
        } else {
            deleteCardsByType(111, false);
        }

        if (guardGuideSettings.isUnknownSourceTrusted()) {
            guardFlags |= 1;
            if (loadCardsByType(109).size() > 0) {
                if (isListenerCall) {
                    deleteCardsByType(109, false);
                    storeCard(createCard(0, 109), false);
                }
            } else {
                storeCard(createCard(0, 109), false);
                LogWriter.saveEvent(16);
            }
        } else {
            deleteCardsByType(109, false);
        }

        if (guardGuideSettings.isDevModeAllowed()) {
            guardFlags |= 8;
            if (loadCardsByType(112).size() > 0) {
                if (isListenerCall) {
                    deleteCardsByType(112, false);
                    storeCard(createCard(0, 112), false);
                }
            } else {
                storeCard(createCard(0, 112), false);
                LogWriter.saveEvent(19);
            }
        } else {
            deleteCardsByType(112, false);
        }
        return guardFlags;
    }

    /**
     * Stores a category-0 threat card: threat goes into result, databaseVersion into kind and
     * heuristicLevel into state. Unless isIgnoreDuplicated is set, it first scans the existing
     * category-0 cards and returns without storing if one matches. The match is by package name
     * when packageName is non-null and by path otherwise. So path must be non-null when
     * packageName is null and there are cards to compare.
     */
    public void addMalwareCard(String threat, int type, int databaseVersion, int heuristicLevel, String path, String packageName, boolean isListenerCall, boolean isIgnoreDuplicated) {
        if (!isIgnoreDuplicated) {
            List<CardEntity> cards = loadCardsByCategory(0);
            if (cards != null && cards.size() > 0) {
                for (int i = 0; i < cards.size(); i++) {
                    CardEntity card = cards.get(i);
                    // Limiting the match to type 103 or lower skips the checkGuardStatus warning
                    // cards (109 to 112), which share category 0.
                    if (card.getType() <= 103) {
                        if (packageName != null) {
                            if (packageName.equals(card.getPackageName())) return;
                        } else if (path.equals(card.getPath())) {
                            return;
                        }
                    }
                }
            }
        }
        CardEntity newCard = createCard(0, type);
        newCard.setResult(threat);
        newCard.setKind(databaseVersion);
        newCard.setState(heuristicLevel);
        newCard.setPath(path);
        newCard.setPackageName(packageName);
        storeCard(newCard, isListenerCall);
    }

    /**
     * Keeps at most one notice card of type 801 in category 2; while one exists, a call does
     * nothing and sends no notification.
     */
    public void addNoticeCard(boolean isListenerCall) {
        if ((loadCardsByType(801)).size() == 0) {
            CardEntity card = createCard(2, 801);
            storeCard(card, isListenerCall);
        }
    }

    public List<CardEntity> getAllCards() {
        CardDatabase cardDatabase = new CardDatabase();
        return cardDatabase.getAllCards();
    }

    /**
     * Listeners, if asked, get onCardChanged with the same object that was written.
     */
    public void updateCard(CardEntity data, boolean isListenerCall) {
        (new CardDatabase()).updateCard(data);
        if (isListenerCall)
            notifyChanged(data);
    }

    /**
     * Deletes every card of the given type; listeners, if asked, get onCardChanged(null) rather
     * than the removed cards.
     */
    public void deleteCardsByType(int internalFlag, boolean isListenerCall) {
        (new CardDatabase()).deleteCardsByType(internalFlag);
        if (isListenerCall)
            notifyChanged(null);
    }

    /**
     * Removes only the first listener equal to the argument; addListener keeps duplicates out, so
     * there is at most one.
     */
    public void removeListener(CardListener listener) {
        if (listeners != null && listener != null)
            for(int i=0;i<listeners.size();i++) {
                CardListener current = listeners.get(i);
                if (current.equals(listener)) {
                    listeners.remove(i);
                    break;
                }
            }

    }

    /**
     * Listeners, if asked, receive the deleted card through onCardChanged, the same callback used
     * for updates.
     */
    public void removeCard(CardEntity data, boolean isListenerCall) {
        (new CardDatabase()).deleteCard(data);
        if (isListenerCall)
            notifyChanged(data);
    }

    public void removeNoticeCard(boolean isListenerCall) {
        deleteCardsByType(801, isListenerCall);
    }

    /**
     * Unlike updateCard, this reports the write through onCardAdded.
     */
    public void modifyCard(CardEntity data, boolean isListenerCall) {
        (new CardDatabase()).modifyCard(data);
        if (isListenerCall)
            notifyAdded(data);
    }

    /**
     * Both callbacks run synchronously on the thread that made the card call, and either may
     * receive null after a batch delete or a whole-type delete.
     */
    public interface CardListener {
        void onCardChanged(CardEntity data);
        void onCardAdded(CardEntity data);
    }
}

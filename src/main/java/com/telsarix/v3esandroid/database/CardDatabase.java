package com.telsarix.v3esandroid.database;

import android.content.Context;

import com.telsarix.v3esandroid.main.V3EndpointSecurityApp;

import app.entity.CardEntity;
import app.entity.EventLogEntity;
import app.entity.ScanLogEntity;
import app.entity.WebFilterBrowserData;

import java.util.List;

/**
 * The app's card, log and browser store: each call goes straight to SecurityLogDao of the
 * application's SecurityLogDatabase.
 */
public class CardDatabase {
    /** getLogCount: the threat (scan) log table. */
    public static final int LOG_TYPE_SCAN = 0;
    /** getLogCount: the scan-result (event) log table. */
    public static final int LOG_TYPE_EVENT = 1;

    private final SecurityLogDao dao;

    public CardDatabase() {
        this(V3EndpointSecurityApp.getInstance());
    }

    public CardDatabase(Context context) {
        this.dao = SecurityLogDatabase.getInstance(context).securityLogDao();
    }

    // ================= Card =================

    public void saveCard(CardEntity card) {
        dao.insertCards(card);
    }

    /** Stores the card over the row with its id, or as a new row. */
    public void modifyCard(CardEntity card) {
        dao.insertCards(card);
    }

    public void updateCard(CardEntity card) {
        dao.updateCards(card);
    }

    public List<CardEntity> getCardsByCategory(int category) {
        return dao.getCardsByCategory(category);
    }

    public List<CardEntity> getCardsByType(int type) {
        return dao.getCardsByType(type);
    }

    public List<CardEntity> getAllCards() {
        return dao.getAllCards();
    }

    /** Stores the new threats' cards: its one caller, CardManager.deleteCards, then tells onCardAdded. */
    public void deleteCards(List<CardEntity> cards) {
        for (CardEntity card : cards) {
            dao.insertCards(card);
        }
    }

    public void deleteCard(CardEntity card) {
        dao.deleteCard(card);
    }

    public void deleteCardsByType(int type) {
        dao.deleteCardsByType(type);
    }

    // ================= Logs =================

    public void addScanLog(ScanLogEntity log) {
        dao.insertScanLogs(log);
    }

    public void addScanLogs(List<ScanLogEntity> logs) {
        dao.insertScanLogList(logs);
    }

    public void addEventLog(EventLogEntity log) {
        dao.insertEventLogs(log);
    }

    /** Every threat log, newest first. */
    public List<ScanLogEntity> getScanLogs() {
        return dao.getLatestScanLogs(-1);
    }

    /** Every scan-result log, newest first. */
    public List<EventLogEntity> getEventLogs() {
        return dao.getLatestEventLogs(-1);
    }

    /** Rows of the threat log (LOG_TYPE_SCAN) or of the scan-result log (LOG_TYPE_EVENT). */
    public long getLogCount(int logType) {
        return logType == LOG_TYPE_SCAN ? dao.getScanLogCount() : dao.getEventLogCount();
    }

    /** Sets the status of every threat log of this file. */
    public void updateFileState(String path, int state) {
        dao.updateScanStatusByPath(state, path);
    }

    /** Sets the removed count of the newest scan-result log of this event type. */
    public void updateRemovedCount(int count, int eventType) {
        dao.updateLatestRemovedCount(count, eventType);
    }

    /** Sets the infected count of the newest scan-result log of this event type. */
    public void updateInfectedCount(int infected, int eventType) {
        dao.updateLatestInfectedCount(infected, eventType);
    }

    /** Sets the removed count of the scan-result logs of this event type stored with this time. */
    public void updateRemoved(int removed, int eventType, String time) {
        dao.updateRemovedCountByTime(removed, eventType, time);
    }

    // ================= Browser =================

    public List<WebFilterBrowserData> loadWebFilterBrowsers() {
        return dao.getAllBrowsers();
    }

    public void saveBrowsers(List<WebFilterBrowserData> browsers) {
        dao.insertBrowserList(browsers);
    }

    /** Deletes the stored web filter browsers. */
    public void clear() {
        dao.deleteAllBrowsers();
    }
}

/*
 * Declares the Room queries for five tables: antivirus scan logs, antivirus event logs, cards, the
 * web-filter browser list and URL scan results. Both log tables treat rows as newest first by
 * ordering on utc and then time. That same ordering drives reading the latest rows, updating the
 * latest event row and trimming old rows, so a change to it must be made in all of them together.
 * Every insert uses REPLACE, so a row whose key already exists overwrites the stored one instead
 * of failing.
 */
package com.telsarix.v3esandroid.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.entity.CardEntity;
import app.entity.EventLogEntity;
import app.entity.ScanLogEntity;
import app.entity.UrlScanEntity;
import app.entity.WebFilterBrowserData;

/**
 * 보안 로그 통합 Dao
 */
@Dao
public interface SecurityLogDao {

    // ================= ScanLog =================

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertScanLogs(ScanLogEntity... logs);

    /**
     * Newest first; rows with equal utc are ordered by time, and at most limit rows come back.
     */
    @Query("SELECT * FROM tbl_av_scanlog ORDER BY utc DESC, time DESC LIMIT :limit")
    List<ScanLogEntity> getLatestScanLogs(int limit);

    /**
     * Returns only the newest row for that exact path, or null when the path has no row.
     */
    @Query("SELECT * FROM tbl_av_scanlog WHERE mal_file = :filePath ORDER BY utc DESC, time DESC LIMIT 1")
    ScanLogEntity getLatestScanLogByFile(String filePath);

    /**
     * Matches time as an exact string, so the argument must be in the same format as the stored
     * column.
     */
    @Query("SELECT * FROM tbl_av_scanlog WHERE time = :timeString")
    List<ScanLogEntity> getScanLogsByTime(String timeString);

    /**
     * Sets the status on every row with that path, not just the newest one.
     */
    @Query("UPDATE tbl_av_scanlog SET mal_status = :status WHERE mal_file = :path")
    void updateScanStatusByPath(int status, String path);

    /**
     * Returns the number of rows removed.
     */
    @Query("DELETE FROM tbl_av_scanlog")
    int deleteAllScanLogs();

    /**
     * Room finds the row by the entity's primary key; other fields are not compared.
     */
    @Delete
    void deleteScanLog(ScanLogEntity log);

    @Query("DELETE FROM tbl_av_scanlog WHERE id = :id")
    int deleteScanLogById(long id);

    @Query("SELECT COUNT(*) FROM tbl_av_scanlog")
    int getScanLogCount();

    /**
     * Keeps the limit newest rows and deletes the rest: with 120 rows and limit 100, the 20 oldest
     * by utc then time are removed, and limit 0 empties the table.
     */
    @Query("DELETE FROM tbl_av_scanlog WHERE id NOT IN (SELECT id FROM tbl_av_scanlog ORDER BY utc DESC, time DESC LIMIT :limit)")
    void deleteOldScanLogs(long limit);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertScanLogList(java.util.List<ScanLogEntity> logs);

    // ================= EventLog =================

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEventLogs(EventLogEntity... logs);

    @Query("SELECT * FROM tbl_av_eventlog ORDER BY utc DESC, time DESC LIMIT :limit")
    List<EventLogEntity> getLatestEventLogs(int limit);

    @Query("SELECT * FROM tbl_av_eventlog WHERE time = :timeString")
    List<EventLogEntity> getEventLogsByTime(String timeString);

    /**
     * Changes only the single newest row of the given event type; if that type has no rows,
     * nothing is updated.
     */
    @Query("UPDATE tbl_av_eventlog SET infected_count = :infectedCount WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = :eventType ORDER BY utc DESC, time DESC LIMIT 1)")
    void updateLatestInfectedCount(int infectedCount, int eventType);

    @Query("UPDATE tbl_av_eventlog SET removed_count = :removedCount WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = :eventType ORDER BY utc DESC, time DESC LIMIT 1)")
    void updateLatestRemovedCount(int removedCount, int eventType);

    /**
     * Unlike the two updates above, this touches every row of the type whose time string matches,
     * which can be more than one.
     */
    @Query("UPDATE tbl_av_eventlog SET removed_count = :removedCount WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = :eventType and time = :time)")
    void updateRemovedCountByTime(int removedCount, int eventType, String time);

    @Query("DELETE FROM tbl_av_eventlog")
    int deleteAllEventLogs();

    @Query("DELETE FROM tbl_av_eventlog WHERE id = :id")
    int deleteEventLogById(long id);

    @Query("SELECT COUNT(*) FROM tbl_av_eventlog")
    int getEventLogCount();

    /**
     * Same trimming rule as the scan log: the limit newest rows by utc then time survive.
     */
    @Query("DELETE FROM tbl_av_eventlog WHERE id NOT IN (SELECT id FROM tbl_av_eventlog ORDER BY utc DESC, time DESC LIMIT :limit)")
    void deleteOldEventLogs(long limit);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEventLogList(java.util.List<EventLogEntity> logs);

    // ================= Card =================

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCards(CardEntity... cards);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCardList(java.util.List<CardEntity> cards);

    @Query("SELECT * FROM tbl_card WHERE category = :category ORDER BY utc DESC")
    List<CardEntity> getCardsByCategory(int category);

    @Query("SELECT * FROM tbl_card WHERE type = :type ORDER BY utc DESC")
    List<CardEntity> getCardsByType(int type);

    @Query("DELETE FROM tbl_card WHERE type = :type")
    void deleteCardsByType(int type);

    @Query("DELETE FROM tbl_card WHERE category = :category")
    void deleteCardsByCategory(int category);

    @Query("DELETE FROM tbl_card WHERE state = :state")
    void deleteCardsByState(int state);

    @Delete
    void deleteCard(CardEntity card);

    /**
     * Rows are matched by primary key; an entity with no stored row changes nothing.
     */
    @Update
    void updateCards(CardEntity... cards);

    @Query("SELECT * FROM tbl_card")
    List<CardEntity> getAllCards();

    // ================= Browser =================

    @Query("SELECT * FROM webfilter_browser")
    List<WebFilterBrowserData> getAllBrowsers();

    /**
     * Returns null when no browser has that package name.
     */
    @Deprecated
    @Query("SELECT * FROM webfilter_browser WHERE package_name = :packageName")
    WebFilterBrowserData getBrowserByPackage(String packageName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBrowserList(java.util.List<WebFilterBrowserData> browsers);

    @Query("DELETE FROM webfilter_browser")
    int deleteAllBrowsers();

    // ================= UrlScan =================

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUrlScans(UrlScanEntity... items);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUrlScanList(java.util.List<UrlScanEntity> items);

    /**
     * Orders by RESULT before TIME, so a higher RESULT comes ahead of a newer row.
     */
    @Query("SELECT * FROM tbl_urlscan WHERE TYPE = :type ORDER BY RESULT DESC, TIME DESC")
    List<UrlScanEntity> getUrlScansByType(int type);

    /**
     * Only the first row of this ordering is returned, so it is the highest RESULT rather than
     * necessarily the newest. With limit 0 no row qualifies and the result is null.
     */
    @Query("SELECT * FROM tbl_urlscan WHERE TYPE = :type ORDER BY RESULT DESC, TIME DESC LIMIT :limit")
    UrlScanEntity getLatestUrlScanByType(int type, long limit);

    @Query("DELETE FROM tbl_urlscan WHERE TYPE = :type")
    void deleteUrlScansByType(int type);

    @Query("SELECT COUNT(*) FROM tbl_urlscan WHERE TYPE = :type")
    int getUrlScanCountByType(int type);
}

/*
 * Room entity for tbl_urlscan holding one URL check: the URL, a long time, a type code and a
 * result code. An in-memory expanded flag is kept for display. New rows default to type KIND_20
 * and result KIND_0.
 */
package app.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_urlscan")
public class UrlScanEntity {
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_10 = 10;
    public static final int KIND_11 = 11;

    public static final int KIND_20 = 20;
    public static final int KIND_21 = 21;

    // SEQ 자동 생성
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    private long id = 0L;

    // URL
    @ColumnInfo(name = "URL")
    private String url = null;

    @ColumnInfo(name = "TIME")
    private long time = 0L;

    // TYPE
    @ColumnInfo(name = "TYPE")
    private int type = KIND_20;

    @ColumnInfo(name = "RESULT")
    private int result = KIND_0;

    @Ignore
    private boolean expanded = false;

    public UrlScanEntity() {
    }

    /**
     * Sets only the type through setType; result, time and url keep their defaults of KIND_0, 0L
     * and null.
     */
    @Ignore
    public UrlScanEntity(int aType) {
        this.setType(aType);
    }

    public long getId() {
        return id;
    }

    public int getResult() {
        return result;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Keep id at 0 on a new row so autoGenerate assigns the key on insert.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

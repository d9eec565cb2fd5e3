/*
 * Room entity for tbl_av_eventlog. Each row is one event with a time string, an epoch-millisecond
 * utc, an event type, a result code and scanned, infected, weak, removed and cured counts. It also
 * has one generic integer slot and one generic text slot. Several named methods only route into
 * those slots: setEngineVersion and setPackageName write subText, and setSubStatus writes
 * subInteger. The inherited level and flagged fields are not stored.
 */
package app.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_av_eventlog")
public class EventLogEntity extends BaseLogEntity {
    /**
     * Nothing in this class compares against these codes; they run from -9 to 1 and are declared
     * for callers.
     */
    public static final int VALUE_MINUS_5 = -5;
    public static final int VALUE_MINUS_6 = -6;
    public static final int VALUE_0_A = 0;
    public static final int VALUE_MINUS_1 = -1;
    public static final int VALUE_MINUS_2 = -2;
    public static final int VALUE_MINUS_3 = -3;
    public static final int VALUE_MINUS_7 = -7;
    public static final int VALUE_MINUS_8 = -8;
    public static final int VALUE_MINUS_9 = -9;
    public static final int VALUE_1_A = 1;
    public static final int VALUE_MINUS_4 = -4;
    /**
     * The boxed id stays null on a new object, which Room's autoGenerate treats as unset, so the
     * database assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;

    /**
     * This column is non-null and defaults to the empty string, so setTime must not be given null.
     */
    @ColumnInfo(name = "time")
    @NonNull
    private String time = "";

    /**
     * The constructor overwrites this 0L default with the current time.
     */
    @ColumnInfo(name = "utc")
    private Long utc = 0L;
    /**
     * The value -1 marks an event whose type was never set.
     */
    @ColumnInfo(name = "event_type")
    private int eventType = -1;

    /**
     * This field has no initializer, so it is null and stored as NULL until setResultCode runs.
     */
    @ColumnInfo(name = "result_code")
    private Integer resultCode;

    /**
     * The counts start at 0 but are boxed, so passing null to a count setter stores NULL.
     */
    @ColumnInfo(name = "scanned_count")
    private Integer scannedCount = 0;

    @ColumnInfo(name = "infected_count")
    private Integer infectedCount = 0;

    @ColumnInfo(name = "weak_count")
    private Integer weakCount = 0;

    @ColumnInfo(name = "removed_count")
    private Integer removedCount = 0;

    @ColumnInfo(name = "cured_count")
    private Integer curedCount = 0;

    // SUB_INTEGER
    @ColumnInfo(name = "sub_integer")
    private Integer subInteger;

    // SUB_TEXT
    @ColumnInfo(name = "sub_text")
    private String subText = "";

    /**
     * Stamps utc with the creation time in epoch milliseconds and lowers the inherited level from
     * 3 to 1. When Room loads a row, the stored utc then replaces this stamp.
     */
    public EventLogEntity() {
        super();
        this.utc = System.currentTimeMillis();
        this.level = 1;
    }

    public void setSubText(String aSubText) {
        this.subText = aSubText;
    }

    public void setTime(@NonNull String time) {
        this.time = time;
    }

    public void setUtc(Long utc) {
        this.utc = utc;
    }

    public void setWeakCount(Integer weakCount) {
        this.weakCount = weakCount;
    }

    public Integer getCuredCount() {
        return this.curedCount;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both show as "-". For example, "" gives "-"
     * while "v1" stays "v1".
     */
    public String getSubTextOrDefault() {
        String subText = getSubText();
        return TextUtils.isEmpty(subText) ? "-" : subText;
    }

    public int getEventType() {
        return eventType;
    }

    public Long getId() {
        return id;
    }

    public Integer getInfectedCount() {
        return infectedCount;
    }

    /**
     * Returns subText as it is, unlike getSubTextOrDefault, so the result may be null or empty.
     */
    public String getDisplayText() {
        return this.getSubText();
    }

    public Integer getRemovedCount() {
        return removedCount;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public Integer getScannedCount() {
        return scannedCount;
    }

    public Integer getSubInteger() {
        return subInteger;
    }

    /**
     * Same value as getSubInteger, including null when nothing was set.
     */
    public Integer getSubIntegerValue() {
        return this.getSubInteger();
    }

    public String getSubText() {
        return subText;
    }

    public String getTime() {
        return time;
    }

    public Long getUtc() {
        return utc;
    }

    public Integer getWeakCount() {
        return weakCount;
    }

    public void setCuredCount(Integer curedCount) {
        this.curedCount = curedCount;
    }

    /**
     * Shares the sub_text column with setPackageName and setSubText, so whichever is called last
     * decides the stored text.
     */
    public void setEngineVersion(String engineVersion) {
        this.setSubText(engineVersion);
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInfectedCount(Integer infectedCount) {
        this.infectedCount = infectedCount;
    }

    /**
     * Writes sub_text, not a package column; this entity has no separate package_name field.
     */
    public void setPackageName(String packageName) {
        this.setSubText(packageName);
    }

    public void setRemovedCount(Integer removedCount) {
        this.removedCount = removedCount;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public void setScannedCount(Integer scannedCount) {
        this.scannedCount = scannedCount;
    }

    public void setSubInteger(Integer subInteger) {
        this.subInteger = subInteger;
    }

    /**
     * Stores into sub_integer, read back by getSubInteger or getSubIntegerValue.
     */
    public void setSubStatus(Integer bhSubStatus) {
        this.setSubInteger(bhSubStatus);
    }
}

/*
 * Room entity for tbl_av_scanlog, one row per scan finding. It stores time text, an
 * epoch-millisecond utc, a scan type, the malware name and file, the package name, the engine
 * version, and nullable status and level codes. Unlike EventLogEntity, the package name and engine
 * version have their own columns. The constructor stamps utc and sets the inherited, unstored
 * level.
 */
package app.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_av_scanlog")
public class ScanLogEntity extends BaseLogEntity {
    /**
     * Only VALUE_0_C is used in this class, as the constructor's level. Several constants repeat
     * values; for example, VALUE_2_A and VALUE_2_B are both 2.
     */
    public static final int VALUE_1_C = 1;
    public static final int VALUE_0_C = 0;

    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int VALUE_0_D = 0;
    public static final int VALUE_1_D = 1;
    public static final int VALUE_2_A = 2;
    public static final int VALUE_3_A = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;

    public static final int VALUE_MINUS_1_B = -1;
    public static final int VALUE_2_B = 2;

    /**
     * The boxed id is null on a new object, so autoGenerate has the database assign it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;

    @NonNull
    @ColumnInfo(name = "time")
    private String time = "";

    @ColumnInfo(name = "utc")
    private Long utc = 0L;

    /**
     * The value -1 stays until setScanType runs.
     */
    @ColumnInfo(name = "scan_type")
    private int scanType = -1;

    @NonNull
    @ColumnInfo(name = "mal_name")
    private String malName = "";

    @NonNull
    @ColumnInfo(name = "mal_file")
    private String malFile = "";

    @ColumnInfo(name = "package_name")
    private String packageName = "";

    @ColumnInfo(name = "engine_version")
    private String engineVersion = "";

    /**
     * Status and level have no initializer, so they hold NULL in the table until set.
     */
    @ColumnInfo(name = "mal_status")
    private Integer malStatus;

    @ColumnInfo(name = "mal_level")
    private Integer malLevel;

    /**
     * Room fills loaded fields after this constructor runs, so a stored utc replaces the stamp.
     * Level becomes 0, while EventLogEntity uses 1 and the base default is 3.
     */
    public ScanLogEntity() {
        utc = System.currentTimeMillis();
        level = VALUE_0_C;
    }

    public Integer getMalLevel() {
        return malLevel;
    }

    public String getMalName() {
        return malName;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public Long getId() {
        return id;
    }

    public int getScanType() {
        return scanType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMalFile() {
        return malFile;
    }

    public Integer getMalStatus() {
        return malStatus;
    }

    public String getTime() {
        return time;
    }

    public Long getUtc() {
        return utc;
    }

    public void setMalLevel(Integer bhScanLevel) {
        this.malLevel = bhScanLevel;
    }

    public void setMalName(@NonNull String detectedName) {
        this.malName = detectedName;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setScanType(int kind) {
        this.scanType = kind;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setMalFile(@NonNull String path) {
        this.malFile = path;
    }

    public void setMalStatus(Integer status) {
        this.malStatus = status;
    }

    public void setTime(@NonNull String time) {
        this.time = time;
    }

    public void setUtc(Long utc) {
        this.utc = utc;
    }
}

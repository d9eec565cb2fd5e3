package app.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_card")
public class CardEntity {
    /**
     * Several codes share values across groups; CODE_100_A, CODE_100_B and CODE_100_C are all 100,
     * so a stored 100 matches each of them.
     */
    public static final int CODE_100_A = 100;
    public static final int CODE_101_A = 101;
    public static final int CODE_102_A = 102;
    public static final int CODE_103_A = 103;
    public static final int CODE_104_A = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_110_A = 110;
    public static final int CODE_100_B = 100;
    public static final int CODE_101_B = 101;
    public static final int CODE_102_B = 102;
    public static final int CODE_103_B = 103;
    public static final int CODE_104_B = 104;
    /**
     * FLAG_1 to FLAG_8 are distinct powers of two, so they can be OR-ed into one int and tested
     * with AND. For example, FLAG_2 | FLAG_8 is 10.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    /**
     * VALUE_0 doubles as the default for every numeric column below.
     */
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int CODE_100_C = 100;
    public static final int CODE_101_C = 101;
    public static final int CODE_102_C = 102;
    public static final int CODE_103_C = 103;
    public static final int CODE_109 = 109;
    public static final int CODE_110_B = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_112 = 112;
    public static final int CODE_203 = 203;
    public static final int CODE_801 = 801;
    public static final int CODE_901 = 901;

    // TBL_CARD 시퀀스
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    // 메인 카테고리
    @ColumnInfo(name = "category")
    private int category = VALUE_0;

    /**
     * The int constant VALUE_0 widens to 0L here.
     */
    @ColumnInfo(name = "utc")
    private long utc = VALUE_0;
    @ColumnInfo(name = "type")
    private int type = VALUE_0;

    @ColumnInfo(name = "kind")
    private int kind = VALUE_0;

    @ColumnInfo(name = "state")
    private int state = VALUE_0;

    @ColumnInfo(name = "weak_point")
    private int weakPoint = VALUE_0;

    @ColumnInfo(name = "last_time")
    private long lastTime = VALUE_0;

    // PKG_NAME
    @ColumnInfo(name = "package_name")
    private String packageName = null;

    /**
     * Path and result have no default text, so these columns hold NULL until they are set.
     */
    @ColumnInfo(name = "path")
    private String path = null;

    @ColumnInfo(name = "result")
    private String result = null;

    @Ignore
    private boolean expanded = false;

    /**
     * Room needs this no-argument constructor to build rows when reading; each field starts at its
     * declared default.
     */
    public CardEntity() {
    }

    public int getCategory() {
        return category;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public long getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getResult() {
        return result;
    }

    public int getState() {
        return state;
    }

    public long getUtc() {
        return utc;
    }

    public int getType() {
        return type;
    }

    public int getWeakPoint() {
        return weakPoint;
    }

    public void setCategory(int aCategory) {
        this.category = aCategory;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Leave id at 0 on a new card so autoGenerate assigns the key on insert.
     */
    public void setId(long aID) {
        this.id = aID;
    }

    public void setKind(int aKind) {
        this.kind = aKind;
    }

    public void setLastTime(long aLastTime) {
        this.lastTime = aLastTime;
    }

    public void setPackageName(String aPackageName) {
        this.packageName = aPackageName;
    }

    public void setPath(String aPath) {
        this.path = aPath;
    }

    public void setResult(String aResult) {
        this.result = aResult;
    }

    public void setState(int aState) {
        this.state = aState;
    }

    public void setUtc(long aTime) {
        this.utc = aTime;
    }

    public void setType(int aType) {
        this.type = aType;
    }

    public void setWeakPoint(int aWeakPoint) {
        this.weakPoint = aWeakPoint;
    }
}

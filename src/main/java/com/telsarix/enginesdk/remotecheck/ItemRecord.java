package com.telsarix.enginesdk.remotecheck;

/**
 * One root-check finding: the rule that matched (0: none), its description, detect type, level
 * and extra text. The native engine fills the fields (symbols 46-49, 133, 242).
 */
public class ItemRecord {
    int id;
    String name;
    int type;
    int flags;
    String detail;

    public ItemRecord() {
    }

    public ItemRecord(int ruleId, String description, int detectType, int level, String extra) {
        this.id = ruleId;
        this.name = description;
        this.type = detectType;
        this.flags = level;
        this.detail = extra;
    }

    public int getRuleId() {
        return id;
    }

    /** The rule that matched; 0 when nothing was found. */
    public int getResult() {
        return id;
    }

    public String getDescription() {
        return name;
    }

    public int getDetectType() {
        return type;
    }

    public int getLevel() {
        return flags;
    }

    public String getExtra() {
        return detail;
    }

    @Override
    public String toString() {
        return "ItemRecord{rule=" + id + ", description=" + name + ", type=" + type + ", level=" + flags + ", extra=" + detail + "}";
    }
}

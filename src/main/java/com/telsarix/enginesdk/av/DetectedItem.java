package com.telsarix.enginesdk.av;

/**
 * One detection reported by the antivirus engine, for a file (sourceType 0) or an installed app
 * (sourceType 1, sourceName = package name). The native engine fills the fields (symbols 19-29,
 * 249-254). description holds the detection's policy tags, comma-separated; extra holds an error
 * message when the item could not be scanned.
 */
public class DetectedItem {
    int id;
    String name;
    String path;
    long timestamp;
    int priority;
    int threatLevel;
    int category;
    String description;
    String signature;
    int flags;
    int status;
    String checksum;
    long fileSize;
    int sourceType;
    String sourceName;
    long modifiedTime;
    String extra;

    public DetectedItem() {
    }

    public int getDetectedId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMalwareName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDetectedPath() {
        return path;
    }

    /** The package name for an app detection, else null. */
    public String getPackageName() {
        return sourceType == 1 ? sourceName : null;
    }

    /** 1 for an installed app, 0 for a file. */
    public int getScanType() {
        return sourceType;
    }

    public int getKind() {
        return category;
    }

    public String getErrorMessage() {
        return extra;
    }

    /** True when tag is one of the detection's policy tags. */
    public boolean matchesCategory(String tag) {
        if (tag == null || description == null) {
            return false;
        }
        for (String t : description.split(",")) {
            if (t.trim().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesPolicy(String tag) {
        return matchesCategory(tag);
    }

    /** A detection the user can act on: it names a threat at a path and carries no error. */
    public boolean isActionable() {
        return id != 0 && path != null && !path.isEmpty() && extra == null;
    }

    @Override
    public String toString() {
        return "DetectedItem{id=" + id + ", name=" + name + ", path=" + path + ", category=" + category
                + ", type=" + sourceType + ", source=" + sourceName + ", size=" + fileSize + "}";
    }
}

/*
 * Immutable record of one scanned file, holding its path, file type, depth, scan result and task
 * result. Instances are created only through ScanItemBuilder, whose setters each return the
 * builder so calls can be chained before build.
 */
package com.telsarix.enginesdk.av;

public class ScanItem {

    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;
    public final String path;
    public final int fileType;
    public final int depth;
    public final int scanResult;
    public final int taskResult;

    /**
     * Copies the builder's fields once; fields never set keep the builder's defaults, null for
     * path and 0 for the numbers.
     */
    private ScanItem(final ScanItemBuilder scanItemBuilder) {
        this.path = scanItemBuilder.path;
        this.depth = scanItemBuilder.depth;
        this.fileType = scanItemBuilder.fileType;
        this.scanResult = scanItemBuilder.scanResult;
        this.taskResult = scanItemBuilder.taskResult;
    }

    @Override
    public String toString() {
        // Ends with Object's toString, which adds the class name and hash code.
        return "file path: " + path + ", file type: " + fileType + ", current depth: " + depth + ", scan result: " + scanResult
                + ", task result: " + taskResult+", "+super.toString();
    }

    public static class ScanItemBuilder {
        private String path;
        private int depth;
        private int fileType;
        private int scanResult;
        private int taskResult;

        /**
         * Each call makes a new ScanItem from the builder's current values, so one builder can
         * produce several items.
         */
        public ScanItem build() {
            return new ScanItem(this);
        }

        public ScanItemBuilder setDepth(int depth) {
            this.depth = depth;

            return this;
        }

        public ScanItemBuilder setFileType(int fileType) {
            this.fileType = fileType;

            return this;
        }

        public ScanItemBuilder setPath(String path) {
            this.path = path;

            return this;
        }

        public ScanItemBuilder setScanResult(int scanResult) {
            this.scanResult = scanResult;

            return this;
        }

        public ScanItemBuilder setTaskResult(int taskResult) {
            this.taskResult = taskResult;

            return this;
        }
    }
}

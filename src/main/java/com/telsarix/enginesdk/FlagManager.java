/*
 * Process-wide holder for an operation bitmask. initFlags seeds the mask and marks it initialized,
 * enableFlag and disableFlag change it and push the whole mask to EngineUpdater, and isFlagAllowed
 * and isFlagSet answer queries. Every read and write of the mask locks on FlagManager.class, so
 * the single instance stays consistent across threads.
 */
package com.telsarix.enginesdk;

import android.content.Context;

class FlagManager {
    private static final String TAG = "O";
    // on / off operation flag
    private int flags;
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static FlagManager instance = new FlagManager();

    /**
     * Until initFlags runs, isFlagAllowed permits every operation.
     */
    private boolean initialized = false;

    /**
     * One bit each, from 1 (bit 0) up to 1024 (bit 10).
     */
    protected static class OperationFlagBits {
        protected static final int OP_FLAG_BIT0 = 1 << 0;
        protected static final int OP_FLAG_BIT1 = 1 << 1;
        protected static final int OP_FLAG_BIT2 = 1 << 2;
        protected static final int OP_FLAG_BIT3 = 1 << 3;
        protected static final int OP_FLAG_BIT4 = 1 << 4;

        protected static final int OP_FLAG_BIT5 = 1 << 5;
        protected static final int OP_FLAG_BIT6 = 1 << 6;
        protected static final int OP_FLAG_BIT7 = 1 << 7;
        protected static final int OP_FLAG_BIT8 = 1 << 8;
        protected static final int OP_FLAG_BIT9 = 1 << 9;

        protected static final int OP_FLAG_BIT10 = 1 << 10;
    }

    protected static FlagManager getInstance() {
        return instance;
    }

    /**
     * Returns -1 when there is no updater or anything throws, and otherwise the updater's own
     * result. On success, the output is parsed as a decimal int only for the log line. Text that
     * does not parse throws NumberFormatException, which is caught, so the method returns -1 even
     * though the read itself returned 0.
     */
    private int readFlags(Context context, StringBuffer output) {
        try {
            EngineUpdater updater = EngineUpdater.getInstance();
            if (updater == null) {
                return -0x01;
            }

            int result = updater.getAlacInfo(context, output);
            if (result != 0) {
                SDKLogger.log(TAG, "Failed to read operation flag on alac.");
            } else {
                SDKLogger.log(TAG, "read operation flag on alac. flag: " + String.format("0x%08x", Integer.parseInt(output.toString())));
            }
            return result;
        } catch (Exception e) {
            SDKLogger.log(TAG, "Exception occurred( " + e.getMessage() + " )");
        }
        return -0x01;
    }

    /**
     * Failures are only logged: the caller is not told, and the in-memory mask stays changed.
     */
    private void writeFlags(Context context, int flag) {
        try {
            EngineUpdater updater = EngineUpdater.getInstance();
            if (updater == null) {
                return;
            }

            if (updater.getAlacInfoById(context, flag) == 0) {
                SDKLogger.log(TAG, "write operation flag on alac. flag: " + String.format("0x%08x", flag));
            } else {
                SDKLogger.log(TAG, "Failed to write operation flag on alac.");
            }
        } catch (Exception e) {
            SDKLogger.log(TAG, "Exception occurred( " + e.getMessage() + " )");
        }
    }

    /**
     * Clears every bit of the mask argument, then writes the full resulting mask rather than just
     * the change.
     */
    void disableFlag(Context context, int flag) {
        synchronized (FlagManager.class) {
            this.flags &= ~flag;
            SDKLogger.log(TAG, "disable operation flag: " + String.format("0x%08x", flag));
            this.writeFlags(context, this.flags);
        }
    }

    void enableFlag(Context context, int flag) {
        synchronized (FlagManager.class) {
            SDKLogger.log(TAG, "enable operation flag: " + String.format("0x%08x", flag));
            this.flags |= flag;
            this.writeFlags(context, this.flags);
        }
    }

    /**
     * Any-bit test that ignores the initialized state, so before initFlags it sees an empty mask
     * and returns false.
     */
    protected boolean isFlagSet(int flag) {
        synchronized (FlagManager.class) {
            if ((flag & this.flags) > 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Before initFlags every operation is allowed; afterwards it behaves like isFlagSet, so mask
     * 0x5 allows 0x4 but not 0x2.
     */
    boolean isFlagAllowed(int flag) {
        synchronized (FlagManager.class) {
            if (this.initialized) {
                if ((flag & this.flags) > 0) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Replaces the mask without writing it to the updater, and may be called again to reseed it.
     */
    protected void initFlags(Context context, int flags) {
        synchronized (FlagManager.class) {
            this.flags = flags;
            this.initialized = true;
        }
    }
}

/*
 * Holds a context and an integer level. The builder rejects a null context at build time, and the
 * package-private constructor sets both fields directly.
 */
package com.telsarix.enginesdk.remotecheck;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class ScanParams {
    final Context context;
    final int level;

    private ScanParams(ScanParamsBuilder builder) {
        this.context = builder.context;
        this.level = builder.level;
    }

    ScanParams(Context ctx, int level) {
        this.context = ctx;
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public Context getContext() {
        return this.context;
    }

    public static class ScanParamsBuilder {
        private Context context;
        private int level = 0;

        public ScanParamsBuilder(@NonNull Context context) {
            this.context = context;
        }

        public ScanParamsBuilder setLevel(@IntRange(from = 1) int level) {
            this.level = level;
            return this;
        }

        public ScanParams build() {
            if (this.context != null) {
                return new ScanParams(this);
            }
            throw new IllegalStateException("context null");
        }
    }
}

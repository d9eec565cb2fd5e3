/*
 * Wraps an Android Context in an object made through a builder that rejects null. The
 * package-private no-arg constructor leaves the field null so it can be filled reflectively.
 */
package com.telsarix.enginesdk.remotecheck;

import android.content.Context;

import androidx.annotation.NonNull;

public class ContextHolder {
    Context context;

    ContextHolder() {
    }

    private ContextHolder(ContextHolderBuilder contextHolderBuilder) {
        this.context = contextHolderBuilder.context;
    }

    public Context getContext() {
        return this.context;
    }

    public static class ContextHolderBuilder {
        private Context context;

        public ContextHolderBuilder(@NonNull Context context) throws IllegalArgumentException {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null.");
            }
            this.context = context;
        }

        public ContextHolder build() {
            return new ContextHolder(this);
        }
    }
}

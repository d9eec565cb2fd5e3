/*
 * Declares host whitelist operations keyed by WhitelistScope, each taking an Android Context: a
 * membership check, single and bulk add and remove, filtering a collection, and clearing a scope.
 * A nested Companion holds the limit constant 100, which the interface re-exports as LIMIT along
 * with the Companion instance. DefaultImpls has a static helper for each operation that lets a
 * caller leave out the scope: the mask says which arguments were left out, the helper fills in
 * BOTH for the scope, and then it calls the same operation on the store it was given.
 */
package com.telsarix.mobileurldetection.whitelist;

import app.annotation.NonNull;

import android.content.Context;

import java.util.Collection;
import java.util.List;

public interface WhitelistStore {

    /**
     * Holder for the shared constant that cannot be instantiated from outside; its single instance
     * is created eagerly when the class loads.
     */
    final class Companion {
        static final Companion INSTANCE = new Companion();
        /**
         * Compile-time constant, so WhitelistStore.LIMIT and any reader get the literal 100
         * inlined.
         */
        public static final int LIMIT = 100;

        private Companion() {
        }
    }

    int LIMIT = Companion.LIMIT;
    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * Companion reference.
     */
    @NonNull Companion companion = Companion.INSTANCE;

    boolean exist(@NonNull Context context, @NonNull String host, @NonNull WhitelistScope whitelistScope);

    void add(@NonNull Context context, @NonNull String host, @NonNull WhitelistScope whitelistScope);

    void addAll(@NonNull Context context, @NonNull Collection<String> collection, @NonNull WhitelistScope whitelistScope);

    void remove(@NonNull Context context, @NonNull String host, @NonNull WhitelistScope whitelistScope);

    void removeAll(@NonNull Context context, @NonNull Collection<String> collection, @NonNull WhitelistScope whitelistScope);

    /**
     * Takes a collection of hosts and a scope and returns a List; which entries are kept is up to
     * the implementation.
     */
    @NonNull List<String> filter(@NonNull Context context, @NonNull Collection<String> collection, @NonNull WhitelistScope whitelistScope);

    void clear(@NonNull Context context, @NonNull WhitelistScope whitelistScope);

    // A set bit in the mask means the scope argument was omitted, so BOTH is used.
    public final class DefaultImpls {
        /**
         * Bits follow parameter order after the receiver: 1 is context, 2 is host, 4 is the scope.
         * A non-null last argument always throws.
         */
        public static boolean exist$default(WhitelistStore whitelistStore, Context context, String host, WhitelistScope whitelistScope, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: exist");
            }
            // Only bit 4 is checked: mask 4 or 7 replaces a passed scope with BOTH, while mask 1
            // or 2 leaves context, host and scope exactly as given.
            if ((mask & 4) != 0) {
                whitelistScope = WhitelistScope.BOTH;
            }
            // Dispatches through the interface, so the concrete store's own exist decides the
            // answer.
            return whitelistStore.exist(context, host, whitelistScope);
        }

        public static void add$default(WhitelistStore whitelistStore, Context context, String host, WhitelistScope whitelistScope, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: add");
            }
            if ((mask & 4) != 0) {
                whitelistScope = WhitelistScope.BOTH;
            }
            whitelistStore.add(context, host, whitelistScope);
        }

        /**
         * The raw Collection passes any element type on to addAll without a compile-time check.
         */
        public static void addAll$default(WhitelistStore whitelistStore, Context context, Collection collection, WhitelistScope whitelistScope, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addAll");
            }
            if ((mask & 4) != 0) {
                whitelistScope = WhitelistScope.BOTH;
            }
            whitelistStore.addAll(context, collection, whitelistScope);
        }

        public static void remove$default(WhitelistStore whitelistStore, Context context, String host, WhitelistScope whitelistScope, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: remove");
            }
            if ((mask & 4) != 0) {
                whitelistScope = WhitelistScope.BOTH;
            }
            whitelistStore.remove(context, host, whitelistScope);
        }

        public static void removeAll$default(WhitelistStore whitelistStore, Context context, Collection collection, WhitelistScope whitelistScope, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeAll");
            }
            if ((mask & 4) != 0) {
                whitelistScope = WhitelistScope.BOTH;
            }
            whitelistStore.removeAll(context, collection, whitelistScope);
        }

        /**
         * Returns the store's list unchanged, typed as a raw List.
         */
        public static List filter$default(WhitelistStore whitelistStore, Context context, Collection collection, WhitelistScope whitelistScope, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: filter");
            }
            if ((mask & 4) != 0) {
                whitelistScope = WhitelistScope.BOTH;
            }
            return whitelistStore.filter(context, collection, whitelistScope);
        }

        public static void clear$default(WhitelistStore whitelistStore, Context context, WhitelistScope whitelistScope, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: clear");
            }
            // Here the scope is the second parameter after the receiver, so its bit is 2; bit 4
            // has no meaning for clear.
            if ((mask & 2) != 0) {
                whitelistScope = WhitelistScope.BOTH;
            }
            whitelistStore.clear(context, whitelistScope);
        }
    }
}

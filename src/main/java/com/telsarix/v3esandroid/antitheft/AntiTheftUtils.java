/*
 * Declares an empty final class whose only member is its public constructor.
 */
package com.telsarix.v3esandroid.antitheft;

public final class AntiTheftUtils {
    public AntiTheftUtils() {
    }
}

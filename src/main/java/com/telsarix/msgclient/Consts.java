/*
 * Holds no members; the private constructor prevents instantiation.
 */
package com.telsarix.msgclient;

public final class Consts {

    private Consts() {
    }
}

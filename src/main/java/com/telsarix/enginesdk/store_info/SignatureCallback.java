/*
 * Declares two callbacks, one taking a string message and one an integer result.
 */
package com.telsarix.enginesdk.store_info;

interface SignatureCallback {
    void onMessage(String s);

    void onResult(int i);
}

/*
 * Callback interface that receives a single integer result code.
 */
package com.telsarix.enginesdk;

public interface ResultCallback {
    public void onResult(int result);
}

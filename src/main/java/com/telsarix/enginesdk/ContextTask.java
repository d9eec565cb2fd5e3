package com.telsarix.enginesdk;

import android.content.Context;

/**
 * Work the native engine runs through Java: execute is called with a context and the statements
 * to run (symbol 156).
 */
abstract class ContextTask {
    abstract void execute(Context context, String[] statements);
}

package com.telsarix.enginesdk;

/**
 * The symbol table the native engine reads: slot i holds the Java class, field or method name it
 * needs, filled once by the SymbolRegistry classes.
 */
public final class ST {
    public static String[] n;

    private ST() {
    }
}

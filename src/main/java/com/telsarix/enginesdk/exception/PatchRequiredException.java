package com.telsarix.enginesdk.exception;

/**
 * Thrown when an engine refuses to load until the SDK itself is patched (engine code -401).
 */
public class PatchRequiredException extends RuntimeException {
    public PatchRequiredException(String message) {
        super(message);
    }
}

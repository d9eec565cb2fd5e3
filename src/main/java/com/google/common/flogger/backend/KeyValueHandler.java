/*
 * Callback that takes one key/value pair at a time, where the value may be null, and returns a
 * handler so calls can be chained.
 */
package com.google.common.flogger.backend;

import lib.annotation.MaybeNull;

/**
 * Receives key/value pairs.
 */
public interface KeyValueHandler {
    KeyValueHandler handle(String key, @MaybeNull Object value);
}

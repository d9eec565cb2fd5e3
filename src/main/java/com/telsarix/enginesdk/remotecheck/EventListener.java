package com.telsarix.enginesdk.remotecheck;

/**
 * Receives the root-check engine's events (EventDispatcher).
 */
public interface EventListener {
    void onEvent(int event);
}

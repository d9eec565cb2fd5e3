package urifilter;

/**
 * Receives the state changes of a ScanHandler; for STATE_DETACH_FD, data is an int[] of file
 * descriptors that the receiver takes over.
 */
public interface StateCallback {
    int onState(int state, Object data);
}

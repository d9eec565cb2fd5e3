package com.telsarix.mobileurldetection.vpn.data.model;

/**
 * pair 전달 콜백.
 */
public interface PairCallback<T, R> {
    /**
     * Both items arrive in one call; their order follows the type parameters.
     */
    void onPair(T item1, R item2);
}

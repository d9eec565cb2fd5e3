package com.telsarix.enginesdk.store_info;

import java.util.List;

/**
 * Outcome of the store-app verdict pass: trusted and untrusted package names, or an error.
 */
public interface PackageScanListener {
    void onResult(List<String> trusted, List<String> untrusted);

    void onError(String message);
}

package com.telsarix.v3esandroid.listener;

/** Told the result code of sending a diagnostic report mail. */
public interface ReportListener {
    void onMailSent(int code);
}

/*
 * Single-method interface, so a lambda can implement it; both arguments are annotated non-null.
 */
package com.telsarix.mobileurldetection.vpn.data.model;

import org.jetbrains.annotations.NotNull;

import android.content.Context;

/**
 * 컨텍스트와 메시지 쌍 콜백.
 */
public interface MessageCallback{
    void onMessage(@NotNull Context context, @NotNull String message);
}

package com.renvotro.renvotroCamera.internal.ui.utils;

/**
 * Callback the adapters use to report a tapped item to the screen that owns them.
 */
public interface SingleCallback<A, B, C> {
    void onSingleCallback(A a, B b, C c);
}

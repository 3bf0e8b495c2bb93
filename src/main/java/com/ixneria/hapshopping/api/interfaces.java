package com.ixneria.hapshopping.api;

/**
 * Callback types shared by the dialogs.
 */
public class interfaces {

    /** The two answers of a confirm dialog. */
    public interface OnAlterListener {
        void positive();

        void nagative();
    }
}

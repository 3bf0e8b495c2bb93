/*
 * A callback pair that InteractiveDialog invokes just before it dismisses itself, one method for
 * the ok button and one for every other click.
 */
package com.ixneria.hapshopping.dialog;

public interface OnDialogClickListener {
    void onOk();
    void onCancel();
}

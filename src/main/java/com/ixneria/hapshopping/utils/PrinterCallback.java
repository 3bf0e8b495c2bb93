/*
 * A callback that receives a result string and returns a result string on request.
 */
package com.ixneria.hapshopping.utils;

public interface PrinterCallback {
    public void onReturnString(String result);
    public String getResult();
}

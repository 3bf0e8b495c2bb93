/*
 * Screen whose getConentLayout returns 0 and whose ininlayout builds nothing.
 */
package com.ixneria.hapshopping.activity;

public class RegisterActivity extends BaseActivity{
    @Override
    public int getConentLayout() {
        return 0;
    }

    @Override
    public void ininlayout() {
    }
}

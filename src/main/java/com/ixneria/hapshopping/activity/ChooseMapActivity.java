/*
 * Lets the user pick a preferred navigation app, stored as the int "naviType" in UserStore. On
 * creation it shows the check image for the stored choice and hides the rows of the two external
 * map apps whose packages are not installed. Tapping a row moves the check mark and saves that
 * row's index. The back button finishes the screen.
 */
package com.ixneria.hapshopping.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.store.UserStore;

/**导航/路线选择*/

public class ChooseMapActivity extends BaseActivityForSwipeBack implements View.OnClickListener{

    private ImageView img_xunwen,img_baidu,img_gaode;
    UserStore userStore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosemap);
        ((TextView)findViewById(R.id.title)).setText("导航/路线选择");
        findViewById(R.id.top_backs).setOnClickListener(this);
        findViewById(R.id.re_xunwen).setOnClickListener(this);
        findViewById(R.id.re_baidu).setOnClickListener(this);
        findViewById(R.id.re_gaode).setOnClickListener(this);
        //0 讯闻1 百度2高德
        userStore = new UserStore(getApplicationContext());
        img_xunwen = (ImageView) findViewById(R.id.img_xunwen);
        img_baidu = (ImageView) findViewById(R.id.img_baidu);
        img_gaode = (ImageView) findViewById(R.id.img_gaode);
        // Reads 0 when nothing is stored; any value other than 0, 1 or 2 changes no image, so the
        // images keep the visibility they have from the layout.
        int type = userStore.getInt("naviType", 0);
        switch (type) {
            case 0:
                img_xunwen.setVisibility(View.VISIBLE);
                break;
            case 1:
                img_baidu.setVisibility(View.VISIBLE);
                break;
            case 2:
                img_gaode.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Only the row is hidden; the stored naviType is left untouched.
        if (!isInstallByread("com.baidu.BaiduMap")) {
            findViewById(R.id.re_baidu).setVisibility(View.GONE);
        }
        if (!isInstallByread("com.autonavi.minimap")) {
            findViewById(R.id.re_gaode).setVisibility(View.GONE);
        }
    }



    /**
     * Treats the app as installed exactly when the package manager knows it.
     */
    private boolean isInstallByread(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_backs:

                finish();
                break;

            // Each choice makes exactly one check image visible, hides the other two, and then
            // saves the matching index 0, 1 or 2.
            case R.id.re_xunwen:
                img_xunwen.setVisibility(View.VISIBLE);
                img_baidu.setVisibility(View.GONE);
                img_gaode.setVisibility(View.GONE);
                userStore.putInt("naviType", 0);
                userStore.commit();


                break;
            case R.id.re_baidu:

                img_gaode.setVisibility(View.GONE);
                img_xunwen.setVisibility(View.GONE);
                img_baidu.setVisibility(View.VISIBLE);
                userStore.putInt("naviType", 1);
                userStore.commit();
                break;
            case R.id.re_gaode:

                img_baidu.setVisibility(View.GONE);
                img_xunwen.setVisibility(View.GONE);
                img_gaode.setVisibility(View.VISIBLE);
                userStore.putInt("naviType", 2);
                userStore.commit();
                break;
        }

    }
}

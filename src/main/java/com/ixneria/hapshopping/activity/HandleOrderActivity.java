/*
 * Order handling screen with three tabs (to pick up, to deliver, delivering) in a ViewPager bound
 * to a PagerSlidingTabStrip. ininlayout is called by the base class after the layout is set. It
 * attaches the pager adapter, styles the tabs and colors the status bar. The adapter creates each
 * tab's fragment the first time it is asked for and caches it in a field of the activity, keyed by
 * positions 0 to 2.
 */
package com.ixneria.hapshopping.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.fragmengt.DGetGoodsFragment;
import com.ixneria.hapshopping.fragmengt.DSendGoodsFragment;
import com.ixneria.hapshopping.fragmengt.SendGoodsIngFragment;
import com.ixneria.hapshopping.userdefinedview.PagerSlidingTabStrip;

/**订单处理中心**/

public class HandleOrderActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DGetGoodsFragment dGetGoodsFragment;   ///待取货
    private DSendGoodsFragment dSendGoodsFragment;   ///待配送
    private SendGoodsIngFragment sendGoodsIngFragment;  ///配送中

    @Override
    public void ininlayout() {
        findViewById(R.id.top_backs).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("订单处理中心");
        pager= (ViewPager) findViewById(R.id.pager);
        tabs= (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // With three pages, a limit of 3 keeps every other page within range, so all three
        // fragments stay alive while switching tabs.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        setTabsValue();
        changeToolsBarBackGround("#289ffd");

    }

    private void changeToolsBarBackGround(String toolsBarBackgroundColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(toolsBarBackgroundColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes are given in dp or sp and converted to pixels with the current display metrics; the
     * int cast truncates. At density 3.0, the 1dp underline is 3px and the 4dp indicator is 12px.
     * At scaledDensity 3.0, the 16sp text is 48px.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.colorMain));
        tabs.setSelectedTextColor(getResources().getColor(R.color.colorMain));
        tabs.setTabBackground(0);
    }
    @Override
    public int getConentLayout() {
        return R.layout.activty_handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_backs:
                finish();
                break;
        }

    }
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * getCount is the length of this array, so every added title also needs a matching case in
         * getItem.
         */
        private final String[] titles = { "待取货", "待配送", "配送中" };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already attached, so after the activity is recreated the cached fields can stay null
            // while the restored fragments are shown. A position outside 0 to 2 returns null.
            Fragment fragment=null;
            switch (position){
                case 0:
                    if (dGetGoodsFragment==null){
                        dGetGoodsFragment=new DGetGoodsFragment();
                    }
                    fragment=dGetGoodsFragment;
                    break;
                case 1:
                    if (dSendGoodsFragment==null){
                        dSendGoodsFragment=new DSendGoodsFragment();
                    }
                    fragment=dSendGoodsFragment;
                    break;
                case 2:
                    if (sendGoodsIngFragment==null){
                        sendGoodsIngFragment=new SendGoodsIngFragment();
                    }
                    fragment=sendGoodsIngFragment;
                    break;

            }
            return fragment;
        }

    }


}

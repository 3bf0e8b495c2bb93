/*
 * Shows a Baidu map centred on the app-wide location, with three markers: the current position,
 * the pickup site from the intent (z-index 1) and the delivery target (z-index 2). Tapping a
 * tagged marker, or a delayed handler message when type is 2, stores the target in index and opens
 * a confirm dialog. On confirm, onOk copies that target's coordinates and name into longs, lat and
 * _sjName. It then either launches Baidu or Amap by URI or shows a popup of installed map apps,
 * chosen by the stored naviType preference. The map view's lifecycle is forwarded from onResume,
 * onPause and onDestroy.
 */
package com.ixneria.hapshopping.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.dialog.InteractiveDialog;
import com.ixneria.hapshopping.dialog.OnDialogClickListener;
import com.ixneria.hapshopping.store.UserStore;

import java.net.URISyntaxException;

/**
 * 导航入口页面
 */

public class NavigateActivity extends BaseActivityForProgressDialog implements View.OnClickListener {

    private MapView mMapView = null;
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    private BaiduMap mBaiduMap;
    /**
     * Target selector shared by the marker listener, the handler and showDialog: 1 picks the
     * from_* pickup values, and any other value picks the aim_* values; -1 means nothing has been
     * chosen yet.
     */
    private int index = -1;
    private String mSDCardPath = null;
    private String from_site, aim_site;
    /**
     * Each coordinate falls back to 0 when the intent lacks that extra, which puts its marker at
     * latitude and longitude 0.
     */
    private double from_lat, from_lnt, aim_lnt, aim_lat;
    protected InteractiveDialog mInteractiveDlg;
    private PopupWindow popupWindow;
    private UserStore userStore;
    /**
     * Written in onOk before any navigation is started, and read again later by the popup rows
     * built in getChooseMapView, so they hold the last confirmed target.
     */
    double longs, lat;
    private LinearLayout li_choosemap;
    private LayoutInflater inflater;
    String _sjName;
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    private int type;//导航类型 1配送导航2取货导航
    String cityName = SMApp.cityName;

    /**
     * Message what 2 selects the pickup target (index 1) and what 3 selects the delivery target
     * (index 2). Each then opens the same confirm dialog as a marker tap.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    index = 1;
                    showDialog();
                    break;
                case 3:
                    index = 2;
                    showDialog();
                    break;
            }
        }
    };

    @Override
    public void ininlayout() {
        ((TextView) findViewById(R.id.title)).setText("查看路线");
        findViewById(R.id.top_backs).setOnClickListener(this);

        from_site = getIntent().getStringExtra("from_site");
        from_lnt = getIntent().getDoubleExtra("from_lnt", 0);
        from_lat = getIntent().getDoubleExtra("from_lat", 0);
        aim_site = getIntent().getStringExtra("aim_site");
        aim_lnt = getIntent().getDoubleExtra("aim_lnt", 0);
        aim_lat = getIntent().getDoubleExtra("aim_lat", 0);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(1);
        userStore = new UserStore(getApplicationContext());

        // The camera and the first marker use SMApp's stored location, not the coordinates passed
        // in the intent.
        LatLng point = new LatLng(SMApp.lat, SMApp.lng);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(15.0f)
                .build();//定义地图状态
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus
                (mMapStatus);//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        mBaiduMap.setMapStatus(mMapStatusUpdate);//改变地图状态
        //隐藏缩放控件
        mMapView.showZoomControls(false);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {

                // The marker's z-index doubles as the target id, so 1 means pickup and 2 means
                // delivery. A marker reporting 0 still overwrites index but opens no dialog.
                index = m.getZIndex();
                if (index != 0) showDialog();
                // Returning false leaves the map's default marker-click handling in place.
                return false;
            }
        });

        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.dingwei3);

        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);

        mBaiduMap.addOverlay(option);

        // One options object is reconfigured and added twice. Each addOverlay call comes right
        // after its own zIndex, position and icon are set, so the order of these steps matters.
        MarkerOptions marker = new MarkerOptions();

        //构建sj图标
        BitmapDescriptor bitmapSJ = BitmapDescriptorFactory
                .fromResource(R.drawable.locate_sj);

        LatLng pointSJ = new LatLng(from_lat, from_lnt);


        // Z-index 1 tags the pickup marker so that a tap on it yields index 1 and the pickup
        // prompt.
        marker.zIndex(1);
        OverlayOptions optionSj = marker.position(pointSJ).icon(bitmapSJ);
        mBaiduMap.addOverlay(optionSj);

        //构建用户图标
        LatLng pointUser = new LatLng(aim_lat, aim_lnt);
        BitmapDescriptor bitmapUser = BitmapDescriptorFactory
                .fromResource(R.drawable.locate_user);

        // Z-index 2 tags the user marker, which leads to the delivery prompt and the aim_*
        // coordinates.
        marker.zIndex(2);
        OverlayOptions optionUser = marker.position(pointUser).icon(bitmapUser);
        mBaiduMap.addOverlay(optionUser);
        type = getIntent().getIntExtra("type", 1);
        // With type 2 the dialog opens by itself after 400 ms. The message what equals type, so
        // what 2 sets index to 1 and asks about navigating to pickup. Type 1, the default, waits
        // for a marker tap instead.
        if (type == 2) mHandler.sendEmptyMessageDelayed(type, 400);
        // Must be set before any path reaches showMapPupopWindow or getChooseMapView, which both
        // inflate with it.
        inflater = LayoutInflater.from(getApplicationContext());
    }

    @Override
    public int getConentLayout() {
        return R.layout.activity_navigate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_backs:
                finish();
                break;

            default:
                break;
        }

    }

    public void onDestroy() {
        super.onDestroy();
        //activity 销毁时同时销毁地图控件
        if (mHandler != null) {
            // Dropping pending messages stops the delayed dialog from being posted after the
            // activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        mMapView.onDestroy();
    }

    public void onResume() {
        super.onResume();
        //activity 恢复时同时恢复地图控件
        mMapView.onResume();
    }

    public void onPause() {
        super.onPause();
        //activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }

    /**
     * 交互对话框
     *
     * @param hint     标题
     * @param desc     描述信息
     * @param callBack 回调函数
     */
    protected void interactiveDialog(String hint, String desc,
                                     OnDialogClickListener callBack) {
        // No dialog is shown once the activity is finishing, because the window it would attach to
        // is being torn down.
        if (isFinishing()) {
            return;
        }
        // A single dialog instance is reused: it is created once, closed if still visible, and
        // then given the new title, text and listener.
        if (mInteractiveDlg == null) {
            mInteractiveDlg = new InteractiveDialog(this);
        } else if (mInteractiveDlg.isShowing()) {
            mInteractiveDlg.dismiss();
        }
        mInteractiveDlg.setTitle(hint);
        mInteractiveDlg.setSummary(desc);
        mInteractiveDlg.setOnDialogClickListener(callBack);
        mInteractiveDlg.show();
    }

    private void showDialog() {
        // Any index other than 1, including 2 and -1, gets the delivery wording.
        interactiveDialog("导航开始", index == 1 ? "确定要导航去取货吗?" : "确定要导航去送货吗?",
                new OnDialogClickListener() {

                    @Override
                    public void onOk() {
                        // A naviType of 0 (the default when unset) shows the app chooser popup, 1
                        // goes straight to Baidu Map, and any other value goes straight to Amap.
                        int naviType = userStore.getInt(
                                "naviType", 0);
                        // For example, after a tap on the pickup marker index is 1, so lat becomes
                        // from_lat, longs becomes from_lnt and _sjName becomes from_site. With
                        // index 2 all three come from the aim_* fields.
                        longs = index == 1 ? from_lnt : aim_lnt;
                        lat = index == 1 ? from_lat : aim_lat;
                        _sjName = index == 1 ? from_site : aim_site;
                        if (naviType == 0) {
                            showMapPupopWindow();
                        } else if (naviType == 1) {
                            Intent intent = null;
                            // 百度地图
                            if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
                                try {
                                    // The Baidu route URI puts latitude before longitude, asks for
                                    // riding mode and limits the search region to cityName.
                                    intent = Intent
                                            .getIntent("intent://map/direction?"
                                                    + "destination=latlng:"
                                                    + lat
                                                    + ","
                                                    + longs
                                                    + "|name:"
                                                    + _sjName
                                                    + "&mode=riding"
                                                    + "&region="
                                                    + cityName
                                                    + "&src="
                                                    + "示例CMS"
                                                    + "|"
                                                    + "示例配送中心"
                                                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            } else {
                                Toast("您还没有安装百度地图!");
                            }
                        } else {
                            Intent intent = null;
                            // 高德地图
                            if (SMApp.isInstallByread("com.autonavi.minimap")) {
                                try {
                                    // The Amap route URI gives the destination as dlat and dlon.
                                    // Here startActivity sits inside the try, so it runs only when
                                    // the URI parsed.
                                    intent = Intent.getIntent("androidamap://route?"
                                            + "sourceApplication="
                                            + "softname"
                                            + "&dlat="
                                            + lat
                                            + "&dlon="
                                            + longs
                                            + "&dname="
                                            + _sjName
                                            + "&dev=0&m=0&t=4");
                                    startActivity(intent);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast("您还没有安装高德地图!");
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 选择 高德地图 百度地图
     */
    private void showMapPupopWindow() {
        // The popup layout is inflated again on every call, so rows added on earlier calls are not
        // carried over.
        View contentView = inflater.inflate(R.layout.baidu_popupwindow2, null);
        boolean isHaveMapInstalled = false;
        li_choosemap = (LinearLayout) contentView.findViewById(R.id.li_choosemap);
        // One row is added per installed map app. The row tag 1 means Baidu and 2 means Amap,
        // matching the checks in getChooseMapView.
        if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
            isHaveMapInstalled = true;
            li_choosemap.addView(getChooseMapView(R.drawable.bddt, "百度地图", 1));
        }
        if (SMApp.isInstallByread("com.autonavi.minimap")) {
            isHaveMapInstalled = true;
            li_choosemap.addView(getChooseMapView(R.drawable.gddt, "高德地图", 2));

        }
        // With neither app installed the user only sees a toast, and popupWindow keeps its
        // previous value, or null.
        if (!isHaveMapInstalled) {
            Toast.makeText(this, "请安装高德地图或百度地图！", Toast.LENGTH_SHORT).show();
        } else {
            // The popup fills the screen and takes focus; its translucent dark background dims the
            // map behind the row list.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setAnimationStyle(R.style.AnimBottom);
            // The back button is used only as an anchor to reach the activity window;
            // Gravity.CENTER with 0 offsets centres the popup.
            popupWindow.showAtLocation((View) findViewById(R.id.top_backs), Gravity.CENTER, 0, 0);
            // 点击选择区域以外时关闭弹窗
            contentView.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The bounds of li come from its position within its parent. They match the
                    // touch coordinates, which are relative to contentView, only while li is a
                    // direct child of contentView.
                    int height = contentView.findViewById(R.id.li).getTop();
                    int bottoms = contentView.findViewById(R.id.li).getBottom();
                    int x1 = contentView.findViewById(R.id.li).getLeft();
                    int x2 = contentView.findViewById(R.id.li).getRight();
                    int y = (int) event.getY();
                    int x = (int) event.getX();
                    // Only a finger lifted outside the row area closes the popup; every touch is
                    // consumed by returning true.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height || y > bottoms || x < x1 || x > x2) {
                            pdisMiss();
                        }
                    }
                    return true;
                }
            });

        }
    }

    /**
     * This relies on popupWindow having been created, which holds on its only call path from the
     * touch listener set up after creation.
     */
    private void pdisMiss() {
        popupWindow.dismiss();
    }

    @TargetApi(16)
    private View getChooseMapView(int iconRes, String name, final int type) {
        View v = inflater.inflate(R.layout.choosemap, null);
        final ImageView imageView = (ImageView) v.findViewById(R.id.checked);
        TextView mapName = (TextView) v.findViewById(R.id.name);
        mapName.setText(name);
        ImageView mapIcon = (ImageView) v.findViewById(R.id.mapIcon);
        // The row icon is set as the view background. View.setBackground is available only from
        // API 16, which is why the method carries the TargetApi marker.
        mapIcon.setBackground(getResources().getDrawable(iconRes));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is marked selected and the popup closed before the map app is started,
                // so the popup is not still showing when the user comes back.
                imageView.setSelected(true);
                popupWindow.dismiss();
                if (type == 1) {
                    Intent intent = null;
                    try {
                        // 百度地图
                        if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
                            intent = Intent
                                    .getIntent("intent://map/direction?"
                                            + "destination=latlng:"
                                            + lat
                                            + ","
                                            + longs
                                            + "|name:"
                                            + _sjName
                                            + "&mode=riding"
                                            + "&region="
                                            + cityName
                                            + "&src="
                                            + "示例CMS"
                                            + "|"
                                            + "示例配送中心"
                                            + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (type == 2) {
                    Intent intent = null;
                    // 高德地图
                    if (SMApp.isInstallByread("com.autonavi.minimap")) {
                        // Same Amap URI as in onOk, so both paths send the user to the same
                        // destination.
                        try {
                            intent = Intent.getIntent("androidamap://route?"
                                    + "sourceApplication="
                                    + "softname"
                                    + "&dlat="
                                    + lat
                                    + "&dlon="
                                    + longs
                                    + "&dname="
                                    + _sjName
                                    + "&dev=0&m=0&t=4");
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The caller adds the returned row to li_choosemap; the row's click handler keeps its own
        // type and reads the shared target fields when clicked.
        return v;
    }
}

/*
 * Home screen for a delivery rider: it shows the rider's live position on a Baidu map, loads the
 * rider's profile and order counts from the server, and opens the order screens. onCreateView
 * inflates the layout and calls init, which binds the views and starts a LocationClient that
 * reports a fix every 10 seconds. Each fix moves the map marker, stores the coordinates in SMApp
 * and posts them through updataLoaction. onResume and pull-to-refresh both call doAction, which
 * fills the header, caches profile fields in UserStore for UserCenterFragment, starts
 * MainActivity's poll service and may schedule an update prompt through mHandler. onDestroy
 * cancels both requests, stops location and releases the map.
 */
package com.ixneria.hapshopping.fragmengt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.activity.GrabActivity;
import com.ixneria.hapshopping.activity.HandleOrderActivity;
import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.activity.OrderCompletedActivity;
import com.ixneria.hapshopping.model.DeliverInfoModel;
import com.ixneria.hapshopping.model.ShouYeContentModel;
import com.ixneria.hapshopping.store.UserStore;
import com.ixneria.hapshopping.userdefinedview.FrescoImageView;

import java.util.HashMap;
import java.util.Map;

public class ShouYeFragment extends BaseFragment implements
        View.OnClickListener ,CanRefreshLayout.OnRefreshListener{
    /**
     * TAG marks the index request and TAG2 the location upload, so each kind can be cancelled on
     * its own; every new request first cancels its own tag, leaving at most one of each pending.
     */
    private static final String TAG = "shouyedataee";
    private static final String TAG2 = "shouyedata";
    private View rootView;
    private UserStore userStore;
    MainActivity mainActivity;
    private  FrescoImageView topImg;
    private  TextView name;
    private  TextView sendtype;
    private TextView  store_name;
    private TextView  gray_count;
    private TextView  finish_count;
    private TextView  deliver_count;
    private CanRefreshLayout refresh;

    /**
     * Factory that stores arg in the fragment's arguments under BaseFragment's ARG key.
     */
    public static BaseFragment builder(String arg) {
        BaseFragment f = new ShouYeFragment();
        Bundle b = new Bundle();
        b.putString(ARG, arg);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shouye, container, false);
        // Created here for doAction's cache writes; doAction rebuilds it if it is ever null.
        userStore= new UserStore(getActivity().getApplicationContext());
        init();
        return rootView;
    }
    @Override
    public void onResume() {
    	// Reloads the index on every resume without the spinner or toast; the map calls need init
    	// to have run, which onCreateView does before any resume.
    	doAction(false);
        mMapView.onResume();
        super.onResume();
    }
    

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }
    

    /**
     * Hook from BaseFragment that pushes new counts into the badges; the null checks let it run
     * before onCreateView has bound the views, in which case only the superclass sees the values.
     */
    @Override
    public void uodate(int gray,int deliver,int finish) {
        super.uodate(gray,deliver,finish);
        if(gray_count!=null){
            gray_count.setText(""+gray);
        }
        if (deliver_count!=null){
            deliver_count.setText(""+deliver);
        }
        if(finish_count!=null){
            finish_count.setText(""+finish);
        }
    }

    private TextureMapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Created with the fragment and registered with mLocClient in init; its callbacks read
     * mMapView and mBaiduMap.
     */
    public MyLocationListener myListener = new MyLocationListener();

    private void init() {
        mMapView = (TextureMapView) rootView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        center=(ImageView)rootView.findViewById(R.id.center);
        center.setOnClickListener(this);

         topImg=(FrescoImageView) rootView.findViewById(R.id.topImg);
         name=(TextView)rootView.findViewById(R.id.name);
         sendtype=(TextView)rootView.findViewById(R.id.sendtype);
         store_name=(TextView)rootView.findViewById(R.id.store_name);
        rootView.findViewById(R.id.re_handle).setOnClickListener(this);
        rootView.findViewById(R.id.re_completed).setOnClickListener(this);
        gray_count=(TextView)rootView.findViewById(R.id.gray_count);
        finish_count=(TextView)rootView.findViewById(R.id.finish_count);
        deliver_count=(TextView)rootView.findViewById(R.id.deliver_count);
        refresh=(CanRefreshLayout)rootView.findViewById(R.id.refresh);

        refresh.setOnRefreshListener(this);
        refresh.setLoadMoreEnabled(false);
        refresh.setStyle(1, 1);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        rootView.findViewById(R.id.re_daiqiangdan).setOnClickListener(this);
        // The listener must be registered before start so the first fix is not missed.
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll gives coordinates in Baidu's own system, so they can go straight to the map
        // without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // 10*1000 = 10000 ms, so a fix, and with it a location upload, arrives about every 10
        // seconds.
        option.setScanSpan(10*1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mMapView.showZoomControls(false);

        ViewTreeObserver vto = mMapView.getViewTreeObserver();

        // Keep the refresh layout as tall as the map view
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is never removed, so this runs before every frame of the map;
                // returning true lets the draw go ahead.
                int height = mMapView.getMeasuredHeight();
                refresh. setHeight(height);
                return true;
            }
        });



    }

    private ImageView center;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center:
                // Switching to FOLLOWING makes the map track the marker again; the null marker
                // keeps the default icon.
                mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
                break;
            case R.id.re_daiqiangdan:
                Intent intent = new Intent(getActivity(), GrabActivity.class);
                startActivity(intent);
                break;
            case R.id.re_handle:
                Intent intent1 = new Intent(getActivity(), HandleOrderActivity.class);
                startActivity(intent1);
                break;
            case R.id.re_completed:
                Intent intent2 = new Intent(getActivity(), OrderCompletedActivity.class);
                startActivity(intent2);
                break;

            default:
                break;
        }
    }
  /**
   * Only the first fix moves the camera (to zoom 18); later fixes move just the marker, so the
   * rider's own panning is kept.
   */
  boolean isFirstLoc=true;
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is set to null in onDestroy, so a fix that arrives after destruction is
            // dropped here.
            if (location == null || mMapView == null)
                return;

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);
            if(isFirstLoc) {
                isFirstLoc=false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }

            // These shared fields must be written before updataLoaction, whose getParams reads
            // them when the request is built.
            SMApp.lat = location.getLatitude();
            SMApp.lng = location.getLongitude();
            SMApp.cityName = location.getCity();
            updataLoaction();
        }

		/**
		 * Required by the listener interface; hotspot messages are ignored.
		 */
		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}

    }

    private MyLocationConfiguration.LocationMode mCurrentMode;
    private LocationClient mLocClient;
    @Override
    public void onRefresh() {
    	doAction(true);
    }

    	@Override
    	public void onAttach(Activity act) {
    	    super.onAttach(act);
    	    mainActivity = (MainActivity) act;
    	}

    /**
     * Sends the latest SMApp coordinates to the server. Cancelling TAG2 first drops any upload
     * still queued, so only the newest position goes out. Replies and failures are both ignored.
     */
    private void updataLoaction() {
        SMApp.getHttpQueue().cancelAll(TAG2);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.shop.example/appapi.php?c=Deliver&a=location", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Device-Id", SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)) {
                    map.put("ticket", SMApp.ticket);
                }
                map.put("app_type", "2");
                map.put("lat",""+SMApp.lat);
                map.put("lng",""+SMApp.lng);
                return map;
            }
        };
        stringRequest.setTag(TAG2);
        SMApp.getHttpQueue().add(stringRequest);
    }


    /**
     * Loads the rider's profile and counts. isRefresh is true only for a pull, and then the
     * spinner must be stopped on every outcome: success, server error, or network error.
     */
    private void doAction(final boolean isRefresh) {
        SMApp.getHttpQueue().cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.shop.example/appapi.php?c=Deliver&a=new_index", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ShouYeContentModel	model=SMApp.fromJson(response, ShouYeContentModel.class);
                // Success needs both code 0 and the message "success". Any other parsed reply
                // toasts the server message; a null model shows nothing. Either way a pull's
                // spinner stops.
                if (model != null && model.getErrorCode() == 0 &&model.getErrorMsg().equals("success")) {
                    DeliverInfoModel   deliverInfoModel =model.getResult().getDeliver_info();
                    name.setText(deliverInfoModel.getName());
                    // A system rider gets the system avatar and no store name. A store rider gets
                    // the store avatar and name. An empty image URL leaves the current image in
                    // place.
                    if(deliverInfoModel.is_system()){
                        sendtype.setText("系统配送员");
                        if(!TextUtils.isEmpty(deliverInfoModel.getSystem_image()))
                        topImg.setImageURI(Uri.parse(deliverInfoModel.getSystem_image()));
                        store_name.setVisibility(View.GONE);
                    }else {
                        sendtype.setText("商家配送员");
                        if(!TextUtils.isEmpty(deliverInfoModel.getStore_image()))
                        topImg.setImageURI(Uri.parse(deliverInfoModel.getStore_image()));
                        store_name.setText(deliverInfoModel.getStore_name());

                    }
                    gray_count.setText(model.getResult().getGray_count());
                    finish_count.setText(model.getResult().getFinish_count());
                    deliver_count.setText(model.getResult().getDeliver_count());

                    // These keys are what UserCenterFragment reads to build its header, so
                    // renaming one here breaks that screen.
                    if(userStore==null){
                        userStore=new UserStore(getActivity().getApplication());
                    }
                    userStore.putString("store_image",deliverInfoModel.getStore_image() );
                    userStore.putString("name",deliverInfoModel.getName());
                    userStore.putString("store_name",deliverInfoModel.getStore_name());
                    userStore.putBoolean( "is_system",deliverInfoModel.is_system());
                    userStore.putString("system_image",deliverInfoModel.getSystem_image());
                    userStore.commit();

                   // mainActivity is set in onAttach; the check skips the call while detached.
                   if(mainActivity!=null){
                       mainActivity.startPollService();
                   }
                    if (isRefresh) {

                        refresh.refreshComplete();
                        Toast.makeText(getActivity(), "刷新成功!",
                                Toast.LENGTH_SHORT).show();
                    }

                    // The prompt is scheduled only while about is still empty, so at most once per
                    // instance. For example, with versionCode 5 and server version 6, message 1
                    // fires after 2000 ms. The fields are set just after scheduling, but the
                    // handler runs later on the main thread, so it sees them. If the server's
                    // description is empty, about stays empty and a later load schedules it again.
                    if (TextUtils.isEmpty(about)&&SMApp.versionCode<model.getResult().getDeliver_android_version()) {
                        mHandler.sendEmptyMessageDelayed(1, 2000);
                        about =model.getResult().getDeliver_android_vdes();
                        versionName =model.getResult().getDeliver_android_vcode();
                        android_download_url =model.getResult().getDeliver_android_url();
                    }

                } else {
                    if (isRefresh) {
                        refresh.refreshComplete();
                    }
                    if (model != null) {
                        Toast.makeText(getActivity(), model.getErrorMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the pull spinner; no message is shown.
                if (isRefresh) {

                    refresh.refreshComplete();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Device-Id", SMApp.getInstance().deviceUuid);
                if (!TextUtils.isEmpty(SMApp.getInstance().ticket)) {
                    map.put("ticket", SMApp.getInstance().ticket);
                }
                map.put("app_type", "2");
                return map;
            }
        };
        stringRequest.setTag(TAG);
        SMApp.getHttpQueue().add(stringRequest);
    }


    private String	about;
    private String	versionName;
    private String	android_download_url;
    /**
     * Message 1 passes the saved description, version name and download URL to MainActivity's
     * update dialog; onDestroy clears pending messages so this never runs after destruction.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                                mainActivity.UpdateVersion(about, versionName,
                                        android_download_url);

                    break;
            }
        }
    };
    /**
     * The requests are cancelled first so no reply touches views being torn down. Location is
     * stopped before mMapView is cleared, and after that any late fix is dropped by the listener's
     * null check. Removing handler messages cancels a pending update prompt.
     */
    @Override
    public void onDestroy() {
        SMApp.getHttpQueue().cancelAll(TAG);
        SMApp.getHttpQueue().cancelAll(TAG2);
        Log.i("KKK", "shouye-->onDestroy");
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

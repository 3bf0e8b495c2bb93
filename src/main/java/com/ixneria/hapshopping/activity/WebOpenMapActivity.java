/*
 * Store map screen that shows a destination with a marker, tracks the device location and starts
 * driving navigation in an installed map app. ininlayout reads the PointModel extra, centers the
 * map on it, starts the Baidu LocationClient and posts the destination to the server through
 * getGpsLocation. callBack replaces newLat and newLng with the returned coordinates, which the
 * Gaode and Tencent routes use; the Baidu route keeps the model's own values. With no
 * navigationType, the location_aim button opens a popup that lists each installed map app, built
 * by chooseNavMap and getChooseMapView; otherwise it goes straight to the named app.
 */
package com.ixneria.hapshopping.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.model.LocateChangeContentModel;
import com.ixneria.hapshopping.model.LocateChangeResultModel;
import com.ixneria.hapshopping.model.PointModel;
import com.ixneria.hapshopping.utils.UrlUtil;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/** 门店地图 */
public class WebOpenMapActivity extends WebBaseActivity implements
		View.OnClickListener {
	// 地图相关
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	/**
	 * Marker icon loaded once in ininlayout and used for the destination marker.
	 */
	private BitmapDescriptor bitmap;// 坐标图片

	private LinearLayout li_choosemap;
	PopupWindow popupWindow;
	private LayoutInflater inflater;
	/**
	 * Device coordinates from the latest location fix. They stay 0.0 until the first fix arrives,
	 * and the popup's Tencent route uses them as its start.
	 */
	private double cLng;
	private double cLat;
	/**
	 * Destination name and coordinates saved by chooseNavMap for the popup's click handlers.
	 */
	private String _sjName;
	private String _lng;
	private String _lat;

	private PointModel model;
	private String navigationType;

	private static final String TAG = "LOCTIONCH333";
	/**
	 * Destination coordinates for the Gaode and Tencent routes. They start as the model's values
	 * and are replaced by the server's values in callBack.
	 */
	private String newLat;
	private String newLng;

	@Override
	public void ininlayout() {
		findViewById(R.id.top_backs).setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);

		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.locate);// 加载图片

		// The intent must carry a PointModel under model. Its type selects the navigation app, and
		// its coordinates place the map and the marker.
		model = (PointModel) this.getIntent().getSerializableExtra("model");
		navigationType = model.getType();
		// 1.首先显示该地图所在位置
		LatLng ll = new LatLng(model.getLat(), model.getLng());
		MapStatus.Builder builder = new MapStatus.Builder();
		// Zoom 16 is the same level the listener uses when the location button recenters on the
		// device.
		builder.target(ll).zoom(16.0f);

		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
		// 2.显示自定义图标
		// 构建Marker图标
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions marker = new MarkerOptions();
		marker.zIndex(1);
		// 在地图上添加Marker
		OverlayOptions optionOverlayOptions = marker.position(ll).icon(bitmap);
		mBaiduMap.addOverlay(optionOverlayOptions);

		// 3.开启定位
		mBaiduMap.setMyLocationEnabled(true);
		// The listener is registered before start, so the first fix reaches it.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll requests latitude and longitude in Baidu's coordinate type, which is the type the
		// map view draws.
		option.setCoorType("bd09ll");

		// The 5000 ms interval would repeat fixes, but the listener stops the client after the
		// first fix it receives.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		findViewById(R.id.location_aim).setOnClickListener(this);
		findViewById(R.id.location_from).setOnClickListener(this);

		// Defaults that give the routes a destination if the conversion request fails or has not
		// yet returned.
		newLat = model.getLat() + "";
		newLng = model.getLng() + "";

		getGpsLocation(model.getLat(), model.getLng());

		if (!TextUtils.isEmpty(model.getTitle())) {
			((TextView) findViewById(R.id.title)).setText(model.getTitle());
		} else {
			((TextView) findViewById(R.id.title)).setText("查看地图");
		}

	}

	// 获取转换后的位置
	public void getGpsLocation(final double lat, final double lng) {
		// Any earlier conversion request still queued under TAG is cancelled, so only the latest
		// response can update newLat and newLng.
		SMApp.getHttpQueue().cancelAll(TAG);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlUtil.locationChange(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						callBack(response);
					}
				}, new Response.ErrorListener() {

					// On failure, newLat and newLng keep their current values.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Device-Id", SMApp.deviceUuid);
				map.put("app_type", "2");
				map.put("baidu_lng", lng + "");
				map.put("baidu_lat", lat + "");
				return map;
			};
		};
		stringRequest.setTag(TAG);
		SMApp.getHttpQueue().add(stringRequest);
	}

	// volley的返回回调
	private void callBack(String response) {

		// Gson returns null for an empty body, and that case is ignored, as is a body that is not
		// JSON. Values change only when errorCode is 0 and errorMsg is "success".
		LocateChangeContentModel changeContentModel = SMApp.fromJson(
				response, LocateChangeContentModel.class);
		if (changeContentModel == null) {
			return;
		}

		if (changeContentModel.getErrorCode() == 0
				&& changeContentModel.getErrorMsg().equals("success")) {
			LocateChangeResultModel resultModel = changeContentModel
					.getResult();
			// The result's coordinates are kept as strings and put into the route URIs unchanged.
			newLat = resultModel.getLat();
			newLng = resultModel.getLng();
		}
		

	}

	@Override
	public int getConentLayout() {
		return R.layout.activity_openmap_web;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:
			finish();
			break;
		case R.id.location_from:
			// The next fix received recenters the map at zoom 16 and switches the location layer
			// to FOLLOWING. The client stopped after its last fix, so it is started again for one.
			isFirstLoc = true;
			mLocClient.start();
			mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
			// 设置定位数据
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true,
							null));
			break;
		case R.id.location_aim:
			// chooseNavMap and getChooseMapView use inflater, so it must be set before either runs.
			if (inflater == null) {
				inflater = LayoutInflater.from(this);
			}

			// 选择导航地图
			if (TextUtils.isEmpty(navigationType)) {
				chooseNavMap(model.getLng() + "", model.getLat() + "", "目的地");
			} else {
				if (navigationType.equals("baidu")) {// 百度
					if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
						try {
							// The Baidu route uses the model's coordinates directly, not the
							// converted newLat and newLng.
							Intent intent = Intent.getIntent("intent://map/"
									+ "direction?destination=latlng:" + model.getLat()
									+ "," + model.getLng()
									+ "|name:目的地&mode=driving&"
									+ "src=示例应用|锁群管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				} else if (navigationType.equals("gaode")) {// 高德
					if (SMApp.isInstallByread("com.autonavi.minimap")) {
						try {
							Intent intent = Intent
									.getIntent("androidamap://route?sourceApplication=softname&"
											+ "dlat="
											+ newLat
											+ "&dlon="
											+ newLng
											+ "&dname=目的地&dev=0&m=0&t=2");
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				} else if (navigationType.equals("qqmap")) {// 腾讯地图
					if (SMApp.isInstallByread("com.tencent.map")) {// 如果安装了腾讯地图
						// This route starts from SMApp.gLat and SMApp.gLng, whereas the popup's
						// Tencent item starts from cLat and cLng.
						try {
							// 通过URL Scheme的方式进行路线规划
							Intent intent = Intent
									.getIntent("qqmap://map/routeplan?type=drive&from=我的位置"
											+ "&fromcoord="
											+ SMApp.gLat
											+ ","
											+ SMApp.gLng
											+ "&to=目的地"
											+ "&tocoord="
											+ newLat
											+ "," + newLng);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			}

			break;

		default:
			break;
		}
	}

	/** 选择导航地图 **/
	private void chooseNavMap(String lng, String lat, String sjName) {
		_lng = lng;
		_lat = lat;
		_sjName = sjName;

		// The layout is inflated again on each call, so the list holds only the items added in
		// this call.
		View contentView = inflater.inflate(R.layout.baidu_popupwindow2, null);

		boolean isHaveMapInstalled = false;// 是否安装了地图
		li_choosemap = (LinearLayout) contentView
				.findViewById(R.id.li_choosemap);

		if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
			isHaveMapInstalled = true;
			// Item types are 1 Baidu, 2 Gaode and 3 Tencent. getChooseMapView treats any type other
			// than 1 or 2 as Tencent.
			li_choosemap.addView(getChooseMapView(R.drawable.bddt, "百度地图", 1));

		}
		if (SMApp.isInstallByread("com.autonavi.minimap")) {
			isHaveMapInstalled = true;
			li_choosemap.addView(getChooseMapView(R.drawable.gddt, "高德地图", 2));

		}

		if (SMApp.isInstallByread("com.tencent.map")) {
			isHaveMapInstalled = true;
			li_choosemap.addView(getChooseMapView(R.drawable.txdt, "腾讯地图", 3));

		}

		// With no map app found, only a toast appears and popupWindow keeps any earlier instance.
		if (!isHaveMapInstalled) {
			Toast.makeText(this, "你还未安装地图组件！", Toast.LENGTH_SHORT).show();
		} else {
			// 需要指定宽、高，不然屏幕点击无效
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
			// 设置背景颜色变暗，画面变灰
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setAnimationStyle(R.style.AnimBottom);

			// The map view serves as the anchor; the full-screen size and CENTER gravity make the
			// popup cover the whole screen.
			popupWindow.showAtLocation(mMapView, Gravity.CENTER, 0, 0);

			// 点击选择区域以外时关闭弹窗
			contentView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// The bounds of the li view are read on each touch, so they match its current
					// laid-out position.
					int height = contentView.findViewById(R.id.li).getTop();
					int bottoms = contentView.findViewById(R.id.li)
							.getBottom();
					int x1 = contentView.findViewById(R.id.li).getLeft();
					int x2 = contentView.findViewById(R.id.li).getRight();

					int y = (int) event.getY();
					int x = (int) event.getX();
					// Only a finger lift outside those bounds closes the popup; returning true
					// consumes every touch on the dimmed background.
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
	 * popupWindow is set here because this is called only from the touch listener of a popup that
	 * is showing.
	 */
	private void pdisMiss() {

		popupWindow.dismiss();

	}

	@SuppressLint("NewApi")
	private View getChooseMapView(int iconRes, String name, final int type) {

		View v = inflater.inflate(R.layout.choosemap, null);
		TextView mapName = (TextView) v.findViewById(R.id.name);
		mapName.setText(name);
		ImageView mapIcon = (ImageView) v.findViewById(R.id.mapIcon);
		mapIcon.setBackground(this.getResources().getDrawable(iconRes));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before any app is launched, even when the chosen app is no
				// longer installed.
				popupWindow.dismiss();
				if (type == 1) {// 百度
					try {
						if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
							Intent intent = Intent.getIntent("intent://map/"
									+ "direction?destination=latlng:" + _lat
									+ "," + _lng
									+ "|name:目的地&mode=driving&"
									+ "src=示例应用|锁群管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent);
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (type == 2) {// 高德
					if (SMApp.isInstallByread("com.autonavi.minimap")) {
						try {
							Intent intent = Intent
									.getIntent("androidamap://route?sourceApplication=softname&"
											+ "dlat="
											+ newLat
											+ "&dlon="
											+ newLng
											+ "&dname=目的地&dev=0&m=0&t=2");
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (SMApp.isInstallByread("com.tencent.map")) {// 如果安装了腾讯地图
						try {
							// 通过URL Scheme的方式进行路线规划
							Intent intent = Intent
									.getIntent("qqmap://map/routeplan?type=drive&from=我的位置"
											+ "&fromcoord="
											+ cLat
											+ ","
											+ cLng
											+ "&to="
											+ _sjName
											+ "&tocoord="
											+ newLat
											+ "," + newLng);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		return v;
	}

	@Override
	public void onPause() {
		// The MapView is paused and resumed together with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * The client is stopped and pending requests are cancelled before the map view is destroyed.
	 * mMapView is then set to null, which the listener checks before handling any later fix.
	 */
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 取消网络请求
		SMApp.getHttpQueue().cancelAll(TAG);

		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * False at start, so the automatic first fix only updates the location layer and the map stays
	 * on the destination; location_from sets it so the next fix recenters the map once.
	 */
	boolean isFirstLoc = false;

	/**
	 * Stays null until location_from sets it to FOLLOWING.
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode;

	// 定位相关
	LocationClient mLocClient;
	/**
	 * Created when the field is initialized, before ininlayout registers it with mLocClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// The fix is recorded for the popup's Tencent route. The client is then stopped, so
			// tracking resumes only when location_from starts it again.
			cLat = location.getLatitude();
			cLng = location.getLongitude();

			// 人工停止
			mLocClient.stop();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// The flag is cleared before animating, so each press of the button recenters the map
			// once.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(16.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {

		}

	}
}

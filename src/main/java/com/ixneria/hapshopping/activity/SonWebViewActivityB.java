/*
 * Hosts a single web page in a WebView and exposes this activity to that page's JavaScript as
 * window.pigcmspackapp, so the page can reach camera, gallery, map apps, SMS, sound alerts and
 * device queries. Bridge calls arrive on a WebView background thread, so most of them store a
 * callback name or argument in a field or a Message and post it to the handler. The handler does
 * the UI work on the main thread and answers by loading "javascript:" plus the callback name.
 * Image upload runs from a page file input or uploadpic, through a picker dialog, the camera or
 * gallery, onActivityResult, optional crop and compression, and UploadUtil to onUploadDone. The
 * WebViewClient keeps other sites' http(s) links out of the WebView, and when offline it shows a
 * panel and saves the URL for the refresh button.
 */
package com.ixneria.hapshopping.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.baidu.location.LocationClientOption.LocationMode;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.dialog.InteractiveDialog;
import com.ixneria.hapshopping.dialog.OnDialogClickListener;
import com.ixneria.hapshopping.model.DYJModel;
import com.ixneria.hapshopping.model.IsExitAppModel;
import com.ixneria.hapshopping.model.LocateChangeContentModel;
import com.ixneria.hapshopping.model.LocateChangeResultModel;
import com.ixneria.hapshopping.model.PointModel;
import com.ixneria.hapshopping.model.ScanModel;
import com.ixneria.hapshopping.model.SmsModel;
import com.ixneria.hapshopping.service.DownLoadIntentService;
import com.ixneria.hapshopping.store.UserStore;
import com.ixneria.hapshopping.userdefinedview.MyWebView;
import com.ixneria.hapshopping.utils.Constant;
import com.ixneria.hapshopping.utils.FileUtils;
import com.ixneria.hapshopping.utils.JumpNewPageEvent;
import com.ixneria.hapshopping.utils.Strs;
import com.ixneria.hapshopping.utils.UploadCompleteEvent;
import com.ixneria.hapshopping.utils.UploadUtil;
import com.ixneria.hapshopping.utils.UploadUtil.OnUploadProcessListener;
import com.ixneria.hapshopping.utils.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 单一webview
 *
 */
public class SonWebViewActivityB extends WebBaseActivityForSwipeBack implements
		OnClickListener, OnUploadProcessListener {


	/**
	 * Appended to getFilesDir() by clearWebViewCache to locate the app cache directory that it
	 * deletes recursively.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	
	/** 扫码 */
	private static final int SACN_HANDLER = 4;
	/** 显示地图位置 */
	private static final int NAVIGATIONSHOW_HANDLER = 5;
	/** 清除webview缓存 */
	private final static int CLEARWEBVIEWCACHE_HANDLER = 6;
	/** 导航 */
	private final static int NAVIGATION_HANDLER = 7;
	/** 获取主页url handler */
	private final static int GET_HOME_URL = 8;
	/** 发送短信 handler */
	private final static int SENDSMS_HANDLER = 9;
	/** 获取定位handler */
	private final static int GETLOCATIONHANDLER = 10;
	/** 播放语音handler */
	private final static int VOICETIP_HANDLER = 11;
	/** 判断app是否存在handler */
	private final static int JUDGEAPPEXIST = 12;
	/** 获取网络状态handler */
	private final static int GETNETWORK = 13;
	/** 询问是否关闭webview */
	private final static int ASYWEBVIEW = 14;
	/** 关闭当前webview */
	private final static int CLOSEWEBVIEW = 15;
	/** 开启新的webview */
	private final static int OPENEWEBVIEW = 16;
	/** 停止语音 */
	private final static int VOICETIPSTOP = 17;
	/** 修改主色 */
	private final static int CHANGEMAINCOLOR = 18;
	/** 客显 */
	private final static int CUSTOMERSHOWIMG = 19;
	/** 获取打印机 */
	private final static int GETPRINTER = 20;
	/** 获取客显 */
	private final static int GETCUSTOMDISPLAY = 21;
	/** 打印机工作 */
	private final static int PRINTER_WORK = 22;
	/**
	 * Message codes posted by cut_page and feed_page. Every what value here must stay unique,
	 * because handleMessage also switches on the bare numbers 1, 2 and 3.
	 */
	private final static int CUT_PAGE = 23;
	private final static int FEED_PAGE = 24;

	
	/**
	 * Read by handler case 3: the loaded URL is saved to the store only when this equals 2.
	 */
	private int err_code;
	
	// 定位服务类
	LocationClient locationClient;
	/**
	 * Empty until onCreate sets it to the external-storage temp folder and creates that folder.
	 * Every generated image path is PATH, a separator, the current millisecond count and .jpg.
	 */
	private String PATH = "";
	/**
	 * Pending file-chooser callback from the page. The paths that consume it call onReceiveValue
	 * and then null it. While it is non-null, onActivityResult returns the image to the page
	 * instead of uploading it.
	 */
	protected ValueCallback<Uri> mUploadMessage;

	/**
	 * Camera target path set by openCarcme and read back once the REQ_CAMERA result arrives.
	 */
	public String imagePaths; // 存放图片的容器
	/**
	 * File URI of imagePaths, passed to the camera as EXTRA_OUTPUT. It is also handed to the page
	 * if the compressed copy does not exist.
	 */
	public Uri cameraUri; // 拍照图片存放的地址
	/**
	 * Destination of the latest compressed copy. Each compression step overwrites it with a fresh
	 * timestamped name.
	 */
	public String imageNewPaths;

	private boolean isfirstAdd = true;
	/**
	 * Built on the first ASYWEBVIEW message and reused for later ones.
	 */
	private InteractiveDialog askForCloseWebviewDialog;
	private int index = 0;
	int mProgress;

	/**
	 * 选取图片常量
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Request codes routed in onActivityResult, alongside the literal 100 for the scanner and
	 * PHOTO_REQUEST_CUT (30) for cropping. A new code must avoid 2, 3, 30 and 100.
	 */
	private static final int REQ_CAMERA = 2;
	private static final int REQ_CHOOSE = 3;
	/**是否裁切*/
	private boolean isCrop = true;
	/**是否压缩*/
	private boolean isCompress = true;
	/**裁切图片路径*/
	private String cropImgPath = Environment.getExternalStorageDirectory().getPath() + "/crop.png";
	private static final int PHOTO_REQUEST_CUT = 30;// 结果
	/** 照片存放的名字*/
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Created on the first chooseNavMap call. getChooseMapView uses it without a null check and is
	 * only reached from chooseNavMap, after it is set.
	 */
	private LayoutInflater inflater;
	private File tempFile;
	/**
	 * Static, so one player is shared by every instance of this activity. It is always read and
	 * written inside synchronized(SonWebViewActivityB.class), because playMp3 uses it from a
	 * worker thread while the completion listener, the handler and onDestroy use it on the main
	 * thread.
	 */
	private static MediaPlayer mediaPlayer;
	// 已播放次数与设定的播放次数
	private int playTimes;
	/**
	 * Repeat count from voicetip; playTimes counts plays done so far and starts at 1 for the first
	 * start. Example with 3: the first start counts 1, two completions restart it (playTimes
	 * becomes 2, then 3), and the third completion sees 3 < 3 fail and releases, giving three
	 * plays. A count of 0 loops instead.
	 */
	private int setUpTimes;
	private LinearLayout li_choosemap;
	/**
	 * Replaced on each chooseNavMap call. pdisMiss and the map rows dismiss whichever popup is
	 * current.
	 */
	private PopupWindow popupWindow;
	/**
	 * No-network panel. It is looked up in onCreate before the first loadUrl, which matters
	 * because the WebViewClient callbacks use it without a null check.
	 */
	private RelativeLayout li_no_data;
	// 主页URL
	private String homeUrl;
	// 重新加载URL
	private String reloadUrl;
	private String myUrl;
	// 导航的经纬度
	private double cLat;
	/**
	 * Destination set by navigation() in the coordinates the page sent. The direct launch, the
	 * conversion request and the fallback in error() all reuse it.
	 */
	private double cLng;
	// 地图种类
	private String navigationType;
	// 设置回调的JS方法
	private String callBackWithOutParameter;
	/**
	 * Cleared after GETLOCATIONHANDLER runs, so each getlocation call gets at most one reply.
	 */
	private String callBackForLocation;
	/**
	 * Shared by get_home_url, get_printer, get_custom_display, getnetwork and uploadpic, and read
	 * when the handler or onUploadDone runs. If two of these calls are pending, the later name
	 * receives both replies.
	 */
	private String callBackWithOneParameter;
	/**
	 * Anchor view for the map chooser popup.
	 */
	private ImageView top_backs;// 返回键
	private TextView te_titie;
	/**
	 * Upload endpoint set by uploadpic. It is null until then, and beginUpload sends to whatever
	 * it holds.
	 */
	private String loadImgUrl = null;
	/**
	 * Created in onCreate and destroyed in onDestroy, or earlier when back is pressed with no
	 * history left.
	 */
	private MyWebView mWebView;
	private UserStore store;

	BDLocationListener myListener = new MyLocationListener();
	SMApp app;
	/**
	 * Created with the main looper during construction, so handleMessage runs on the main thread.
	 * This is where bridge-thread calls become UI work.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Applies the static colour that changecolor parsed before it posted this message.
			case CHANGEMAINCOLOR:
				findViewById(R.id.re_top).setBackgroundColor(SMApp.mainColor);
				break;
			case 1:
				hideProgressDialog();
				break;
			// Shows the value of mProgress in the dialog text; for example, 40 gives 正在加载...(40%).
			case 2:
				updateProgressContent("正在加载..." + "(" + mProgress + "%)");
				break;
			case 3:
				mWebView.loadUrl(myUrl);
				// The URL is loaded in every case, but it is saved under the key url only when it
				// is non-empty and err_code is 2.
				if (myUrl != null && !myUrl.equals("") && err_code == 2) {
					store.putString("url", myUrl);
					store.commit();
				}
				break;
			case GETCUSTOMDISPLAY:
				if (!TextUtils.isEmpty(callBackWithOneParameter)) {
					// Replies with two fixed arguments chosen by SMApp.phoneModel. A model other
					// than these three gets no reply, so the page callback does not fire.
					if (SMApp.phoneModel.equals("M11")) {
						mWebView.loadUrl("javascript:"
								+ callBackWithOneParameter + "('1','1')");
					} else if (SMApp.phoneModel.equals("V1-N")) {
						mWebView.loadUrl("javascript:"
								+ callBackWithOneParameter + "(' ','1')");
					} else if (SMApp.phoneModel.equals("N910")) {
						mWebView.loadUrl("javascript:"
								+ callBackWithOneParameter + "(' ','1')");
					}
				}
				break;
			case GETPRINTER:
				if (!TextUtils.isEmpty(callBackWithOneParameter)) {
					// Same model switch as above, with three fixed strings per model; for example,
					// V1-N answers '600002','58','1'.
					if (SMApp.phoneModel.equals("M11")) {
						mWebView.loadUrl("javascript:"
								+ callBackWithOneParameter + "('600001','80','1')");
					} else if (SMApp.phoneModel.equals("V1-N")) {
						mWebView.loadUrl("javascript:"
								+ callBackWithOneParameter + "('600002','58','1')");
					} else if (SMApp.phoneModel.equals("N910")) {
						mWebView.loadUrl("javascript:"
								+ callBackWithOneParameter + "('600003','58','1')");
					}
				}
				break;
			case ASYWEBVIEW:
				// Confirmation path of closewebview("1"): OK finishes the activity and cancel
				// leaves it open.
				if (askForCloseWebviewDialog == null) {
					askForCloseWebviewDialog = new InteractiveDialog(
							SonWebViewActivityB.this);
					askForCloseWebviewDialog.setTitle("安全退出");
					askForCloseWebviewDialog.setSummary("确定退出吗？");
					askForCloseWebviewDialog
							.setOnDialogClickListener(new OnDialogClickListener() {

								@Override
								public void onOk() {
									finish();
								}

								@Override
								public void onCancel() {

								}
							});
				}
				askForCloseWebviewDialog.show();
				break;
			case CLOSEWEBVIEW:
				finish();
				break;
			case OPENEWEBVIEW:
				// 开启新的webview
				Intent intent = new Intent(SonWebViewActivityB.this,
						SonWebViewActivityA.class);
				// msg.obj is the string from createwebview. It is passed under the extra key url,
				// the same key onCreate reads for its start page.
				intent.putExtra("url", msg.obj.toString());
				startActivity(intent);
				break;
			case SACN_HANDLER:
				ScanModel scanModel = (ScanModel) msg.obj;
				Intent i = new Intent(SonWebViewActivityB.this,
						OpenErWeiMaActivity.class);
				i.putExtra("model", scanModel);
				// Request code 100 is matched in onActivityResult, which reads the scanned text
				// and this ScanModel back from the result to find the JS callback.
				startActivityForResult(i, 100);
				break;
			case NAVIGATION_HANDLER:
				// 导航
				if (!TextUtils.isEmpty(navigationType)) {
					if (navigationType.equals("baidu")) {
						if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
							try {
								// For the "baidu" type, the page's coordinates go straight into
								// the intent URI. The other two types first go through
								// getGpsLocation for conversion.
								intent = Intent
										.getIntent("intent://map/direction?destination=latlng:"
												+ cLat
												+ ","
												+ cLng
												+ "|name:目的地&mode=driving&src=小猪CMS|锁群管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								startActivity(intent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
								break;
							}
						}
					} else if (navigationType.equals("gaode")) {
						if (SMApp.isInstallByread("com.autonavi.minimap")) {
							// mapType 1 selects the route URI built for the "gaode" type in
							// callBack and error; 2 selects the "qqmap" one.
							getGpsLocation(cLat, cLng, 1);
						}
					} else if (navigationType.equals("qqmap")) {
						if (SMApp.isInstallByread("com.tencent.map")) {
							getGpsLocation(cLat, cLng, 2);
						}
					}
				} else {
					chooseNavMap();
				}
				// Cleared so that a later navigation call without a type shows the chooser instead
				// of reusing this type.
				navigationType = null;
				break;
			case CLEARWEBVIEWCACHE_HANDLER:
				clearWebViewCache();
				if (!TextUtils.isEmpty(callBackWithOutParameter)) {
					mWebView.loadUrl("javascript:" + callBackWithOutParameter
							+ "()");
				}
				// Cleared after use, so each clearcache call gets at most one reply.
				callBackWithOutParameter = null;
				break;
			case GET_HOME_URL:
				// Replies only when both the start intent's url and a callback name are present.
				if (!TextUtils.isEmpty(homeUrl)
						&& !TextUtils.isEmpty(callBackWithOneParameter)) {
					mWebView.loadUrl("javascript:" + callBackWithOneParameter
							+ "('" + homeUrl + "')");
				}
				break;
			case SENDSMS_HANDLER:
				SmsModel sms = (SmsModel) msg.obj;
				// ACTION_SENDTO with an smsto: URI opens a composer prefilled with the number and
				// body; the user still sends it.
				Uri smsToUri = Uri.parse("smsto:" + sms.getPhone());
				intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", sms.getContent());
				startActivity(intent);
				break;
			case GETLOCATIONHANDLER:
				// 回调
				if (SMApp.gLat != 0 && SMApp.gLng != 0
						&& callBackForLocation != null) {
					mWebView.loadUrl("javascript:" + callBackForLocation + "('"
							+ SMApp.locateName + "','" + SMApp.gLng + "','"
							+ SMApp.gLat + "')");
				}
				callBackForLocation = null;
				break;
			case GETNETWORK:
				// Refreshes wifiType. Only the five mapped values produce a reply, with no
				// connection reported as break. A mobile subtype outside getCurrentNetType's lists
				// leaves the previous value in place.
				getCurrentNetType(getApplicationContext());
				String n = null;
				if (wifiType.equals("null")) {
					n = "break";
				} else if (wifiType.equals("wifi")) {
					n = "wifi";
				} else if (wifiType.equals("2g")) {
					n = "2g";
				} else if (wifiType.equals("3g")) {
					n = "3g";
				} else if (wifiType.equals("4g")) {
					n = "4g";
				}
				if (n != null) {
					mWebView.loadUrl("javascript:" + callBackWithOneParameter
							+ "('" + n + "')");
				}
				break;
			case JUDGEAPPEXIST:
				IsExitAppModel isExitModel = (IsExitAppModel) msg.obj;
				if (isExitModel != null) {
					// Answers '1' when the named package is installed and '0' otherwise, using the
					// callback carried in the model rather than a shared field.
					int code = SMApp.isInstallByread(isExitModel.getName()) ? 1
							: 0;
					mWebView.loadUrl("javascript:" + isExitModel.getCallBack()
							+ "('" + code + "')");
				}
				break;
			case VOICETIP_HANDLER:
				String url = (String) msg.obj;
				// 固定使用新订单提示音
				url = "http://media.example/SMApp/storestaff/source/new_order.mp3";
				if (!TextUtils.isEmpty(url) && !url.equals("tinkle")
						&& !url.equals("order") && !url.equals("msg")) {
					// The loadUrl key remembers which URL was last downloaded. If it matches and
					// the file exists, the sound plays at once; otherwise DownLoadIntentService
					// fetches it again.
					String savedUrl = store.getString("loadUrl", null);
					if (!TextUtils.isEmpty(savedUrl) && savedUrl.equals(url)) {
						// Must match the path that createLocalMp3 reads.
						String filename = Environment.getExternalStorageDirectory()
								+ "/update/four.mp3";
						File file = new File(filename);
						if (file.exists()) {
							playMp3();
						} else {
							startDownMp3File(url);
						}
					} else {
						startDownMp3File(url);
						store.putString("loadUrl", url);
						store.commit();
					}
				}
				break;
			case VOICETIPSTOP:
				// Broadcasts Constant.broadCast_CloseMp3 first. The shared player is then stopped
				// and released under the class lock, but only if it is currently playing.
				Intent intentMp3 = new Intent();
				intentMp3.setAction(Constant.broadCast_CloseMp3);
				sendBroadcast(intentMp3);
				synchronized (SonWebViewActivityB.class) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
					}
				}
				break;
			case NAVIGATIONSHOW_HANDLER:
				PointModel point = (PointModel) msg.obj;
				intent = new Intent(SonWebViewActivityB.this,
						WebOpenMapActivity.class);
				// Passes the point from navigation_show to WebOpenMapActivity under the extra key
				// model.
				intent.putExtra("model", point);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Written by getCurrentNetType. It stays empty if the first check finds a mobile subtype
	 * outside the mapped lists.
	 */
	private String wifiType = "";

	/**
	 * Writes each described fix into the SMApp statics read by GETLOCATIONHANDLER and the "qqmap"
	 * route URIs. A fix without a location description is ignored, and the client keeps scanning.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 获取地址信息
			String addr = location.getLocationDescribe();
			if (!TextUtils.isEmpty(addr)) {
				// 停止定位服务
				locationClient.stop();
				SMApp.cityName = location.getCity();
				SMApp.gLat = location.getLatitude();
				SMApp.gLng = location.getLongitude();
				// Removes every 在 and 附近 from the description before storing it as the place name.
				SMApp.locateName = addr.replaceAll("在", "").replaceAll("附近",
						"");
			}
		}

		public void onConnectHotSpotMessage(String arg0, int arg1) {

		}

	}

	/**
	 * 初始化定位服务
	 */
	private void initLocation() {
		// 创建LocationClient对象
		locationClient = new LocationClient(this);
		// The listener must be registered before start() so that it receives the first fix.
		locationClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setOpenGps(true); // 打开gps

		option.setAddrType("all");
		option.disableCache(true);// 禁止启用缓存定位
		option.setCoorType("bd09ll"); // 返回百度经纬度
		option.setIsNeedAddress(true);
		// Asks for a fix every 5000 ms until MyLocationListener stops the client.
		option.setScanSpan(5000);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/**
	 * Routes results by request code: camera (2), gallery (3), scanner (100) and crop (30). For
	 * camera and gallery, a pending mUploadMessage means the page's own file input asked, so the
	 * image goes back to the page. Otherwise uploadpic started the flow, and the file is cropped
	 * or compressed and then uploaded. isCrop and isCompress start true and are not changed in
	 * this class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 拍照
		if (requestCode == REQ_CAMERA) {
			if (mUploadMessage != null) {// 网页选择文件
				if (mUploadMessage == null || resultCode != Activity.RESULT_OK) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					return;
				} else {
					// Compresses the shot into a new timestamped file. If that copy is missing,
					// the raw camera URI is returned instead.
					afterOpenCamera();
					File pic = new File(imageNewPaths);
					Uri newUri = cameraUri;
					if (pic.exists()) {
						newUri = Uri.fromFile(pic);
					}
					mUploadMessage.onReceiveValue(newUri);
					mUploadMessage = null;
				}
			} else if (resultCode == Activity.RESULT_OK) {
				if (isCrop) {
					// 裁切图片
					File f = new File(imagePaths);
					Uri uri = Uri.fromFile(f);
					crop(uri);
				} else {
					if (isCompress) {
						// 压缩图片
						imageNewPaths = PATH + File.separator
								+ System.currentTimeMillis() + ".jpg";
						FileUtils.compressFile(imagePaths, imageNewPaths);
						beginUpload(imageNewPaths);
					} else {
						// 不压缩图片
						beginUpload(imagePaths);
					}
				}

			}
		} else if (requestCode == REQ_CHOOSE) {
			Uri newUri = null;
			// A cancelled pick still answers a pending page callback with null, so the page
			// receives a reply even on cancel.
			if (resultCode != Activity.RESULT_OK || intent == null) {
				// 取消选择
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			} else if (mUploadMessage != null) {
				// Returns the URI of a compressed copy of the picked image, or null when its path
				// cannot be resolved.
				newUri = afterChosePic(intent);
				mUploadMessage.onReceiveValue(newUri);
				mUploadMessage = null;
			} else {
				// 选择本地图库上传图片
				if (isCrop) {
					// Crops the original picked file; its compressed form is produced later from
					// cropImgPath.
					newUri = afterChosePic2(intent);
					crop(newUri);
				} else {
					if (isCompress) {
						imageNewPaths = PATH + File.separator
								+ System.currentTimeMillis() + ".jpg";
						String filePath = getPicPath(intent);
						FileUtils.compressFile(filePath, imageNewPaths);
						beginUpload(imageNewPaths);
					} else {
						String filePath = getPicPath(intent);
						beginUpload(filePath);
					}
				}
			}
		} else if (requestCode == 100) {
			if (intent != null) {
				String str = intent.getStringExtra("str");
				// The model carried back from the scanner supplies the JS callback name. The
				// scanned text passes through Strs.js before it is spliced into the script.
				ScanModel model = (ScanModel) intent.getSerializableExtra("model");
				mWebView.loadUrl("javascript:" + model.getCallBack() + "("
						+ Strs.js(str) + ")");
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {//裁切图片
			// The crop activity wrote to cropImgPath, which crop passed as EXTRA_OUTPUT; that file
			// is compressed or uploaded as is.
			if (isCompress) {
				// 压缩图片
				imageNewPaths = PATH + File.separator
						+ System.currentTimeMillis() + ".jpg";
				FileUtils.compressFile(cropImgPath, imageNewPaths);
				beginUpload(imageNewPaths);
			} else {
				// 不压缩图片
				beginUpload(cropImgPath);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}


	private void beginUpload(String filePath) {
		// Shows a progress dialog that onUploadDone hides. The activity registers itself as the
		// upload listener on every call, and the file goes as form field file to loadImgUrl with
		// no extra parameters.
		showProgressDialog("正在上传...", true);
		if (uploadUtil == null) {
			uploadUtil = UploadUtil.getInstance();
		}
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		uploadUtil.uploadFile(filePath, "file", loadImgUrl, params);
	}

	// 选择图片
	public void selectImage() {
		// Picker for the page's own file input. It cannot be cancelled, so it is closed only
		// through its three buttons, and the cancel button answers mUploadMessage with null.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.selectimg);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.mystyle);
		window.setGravity(Gravity.BOTTOM); // 设置显示在底部
		LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
		LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
		LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
		//拍照
		paizhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				openCarcme();
			}
		});
		//相册
		xiangce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				chosePic();
			}
		});
		//取消
		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		});
	}


	/***
	 * 打开相机
	 * 
	 */
	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Uses a new timestamped name each time. A file already at that name is deleted; otherwise
		// its parent directory is created.
		imagePaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
		File vFile = new File(imagePaths);
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		cameraUri = Uri.fromFile(vFile);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Makes the camera write the full image to this file, which is later read through
		// imagePaths.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * 检测sd card是不是可用
	 * 
	 */
	public final boolean checkSDcard() {
		// Returns true only when external storage is mounted; otherwise it shows a toast.
		final boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(SonWebViewActivityB.this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/***
	 * 拍照之后，把照片压缩到新的路径
	 */
	private void afterOpenCamera() {
		// Compresses the camera file into a new timestamped path, which onActivityResult then
		// checks for.
		imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
		File f = new File(imagePaths);
		FileUtils.compressFile(f.getPath(),imageNewPaths);
	}

	/**
	 * 选择图片库图片
	 * 
	 */
	private void chosePic() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setAction(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		// REQ_CHOOSE routes this result to the gallery branch of onActivityResult.
		startActivityForResult(innerIntent, REQ_CHOOSE);
	}

	/***
	 * onactivityresult之后进行
	 * 
	 * @param data
	 * @return
	 */
	private Uri afterChosePic(Intent data) {
		// Resolves the picked URI to a file path through the media DATA column, using the URI's
		// own path when the resolver returns no cursor. An empty path shows a toast and returns
		// null; otherwise it returns the URI of a compressed copy.
		Uri newUri = null;
		imageNewPaths = PATH + File.separator
				+ System.currentTimeMillis() + ".jpg";
		final Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		final Cursor cursor = SonWebViewActivityB.this.getContentResolver().query(
				uri, proj, null, null, null);
		String path;
		if (cursor == null) {
			path = uri.getPath();
		} else {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(proj[0]);
			path = cursor.getString(columnIndex); // 图片在的路径
			cursor.close();
		}

		if (TextUtils.isEmpty(path)) {
			Toast.makeText(SonWebViewActivityB.this, "您选择的图片不存在！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 压缩的路径
			File newFile = FileUtils
					.compressFile(path, imageNewPaths);
			newUri = Uri.fromFile(newFile);
		}
		return newUri;
	}

	/***
	 * onactivityresult之后进行(不压缩)
	 * 
	 * @param data
	 * @return
	 */
	private Uri afterChosePic2(Intent data) {
		// Same lookup as afterChosePic, but it returns the original file's URI without compressing
		// it.
		Uri newUri = null;
		final Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		final Cursor cursor = SonWebViewActivityB.this.getContentResolver().query(
				uri, proj, null, null, null);
		String path;
		if (cursor == null) {
			path = uri.getPath();
		} else {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(proj[0]);
			path = cursor.getString(columnIndex); // 图片在的路径
			cursor.close();
		}

		if (TextUtils.isEmpty(path)) {
			Toast.makeText(SonWebViewActivityB.this, "您选择的图片不存在！", Toast.LENGTH_SHORT)
					.show();
		} else {
			File newFile = new File(path);
			newUri = Uri.fromFile(newFile);
		}
		return newUri;
	}

	/***
	 * onactivityresult之后进行(不压缩)
	 * 
	 * @param data
	 * @return
	 */
	private String getPicPath(Intent data) {
		// Same lookup again, returning the plain path, or null after the toast.
		String path = null;
		final Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		final Cursor cursor = SonWebViewActivityB.this.getContentResolver().query(
				uri, proj, null, null, null);
		if (cursor == null) {
			path = uri.getPath();
		} else {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(proj[0]);
			path = cursor.getString(columnIndex); // 图片在的路径
			cursor.close();
		}

		if (TextUtils.isEmpty(path)) {
			Toast.makeText(SonWebViewActivityB.this, "您选择的图片不存在！", Toast.LENGTH_SHORT)
					.show();
			path = null;
		}
		return path;
	}

	/**
	 * Reads the url key from the classpath resource /url.properties on every call. Its host
	 * decides which links stay in the WebView and which origins get geolocation.
	 */
	private String getUrl() {
		Properties prop = new Properties();
		InputStream in = SonWebViewActivityB.class
				.getResourceAsStream("/url.properties");
		try {
			prop.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop.getProperty("url").trim();
	}

	/**
	 * Returns isNavVisible from the same resource. It defaults to 0 when the resource or the key
	 * is missing, because both cases throw inside the try.
	 */
	private String getNav() {
		Properties prop = new Properties();
		String isNavVisible ="0";
		InputStream in = SonWebViewActivityB.class
				.getResourceAsStream("/url.properties");
		try {
			prop.load(in);
			in.close();
			 isNavVisible = prop.getProperty("isNavVisible").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNavVisible;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps one page through WebView history when possible. Otherwise the WebView is
		// destroyed and the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBackOrForward(-1);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null) {
				mWebView.destroy();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			// Calls the page's pageShow() on every resume, including the first one after onCreate.
			mWebView.loadUrl("javascript:pageShow()");
		}
	}

	/**
	 * Volley tag. getGpsLocation cancels pending requests with this tag, so only the latest
	 * conversion request can answer.
	 */
	private static final String TAG = "LOCTIONCHANGE222";

	/**
	 * 获取经纬度
	 */
	public void getGpsLocation(final double lat, final double lng, final int mapType) {
		// Posts the page's coordinates for conversion. Success and failure both end in launching a
		// map app, through callBack or error.
		SMApp.getHttpQueue().cancelAll(TAG);
		// 使用请求队列
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlUtil.locationChange(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						callBack(response, mapType);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error(mapType);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Form fields are the device id, app_type 2 and the coordinates as decimal
				// strings; for example, lng 116.4 becomes baidu_lng=116.4.
				Map<String, String> map = new HashMap<String, String>();
				map.put("Device-Id", SMApp.deviceUuid);
				map.put("app_type", "2");
				map.put("baidu_lng", "" + lng);
				map.put("baidu_lat", "" + lat);
				return map;
			}

		};
		stringRequest.setTag(TAG);
		SMApp.getHttpQueue().add(stringRequest);
	}

	private void callBack(String s, int mapType) {
		LocateChangeContentModel model = SMApp.fromJson(s,
				LocateChangeContentModel.class);
		// Any of these cases falls back to error(), so a failed conversion still opens the map
		// with the unconverted point: the JSON does not parse, errorCode is not 0, or errorMsg is
		// not success.
		if (model == null || model.getErrorCode() != 0
				|| !model.getErrorMsg().equals("success")) {
			error(mapType);
			return;
		}
		LocateChangeResultModel resultModel = model.getResult();
		String newLat = resultModel.getLat();
		String newLng = resultModel.getLng();
		Intent intent;
		// mapType 1 builds the "gaode" route with only the destination. Any other value builds the
		// "qqmap" route from SMApp's last fix to the converted point.
		if (mapType == 1) {
			try {
				// 使用转换后的经纬度
				intent = Intent
						.getIntent("androidamap://route?sourceApplication=softname&dlat="
								+ newLat
								+ "&dlon="
								+ newLng
								+ "&dname=目的地&dev=0&m=0&t=2");
				startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			try {
				intent = Intent
						.getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="
								+ SMApp.gLat
								+ ","
								+ SMApp.gLng
								+ "&to=目的地&tocoord="
								+ newLat + "," + newLng);
				startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the same two route intents as callBack, but uses the unconverted cLat and cLng from
	 * the page.
	 */
	private void error(int mapType) {
		Intent intent;
		// 失败直接打开高德或者腾讯地图
		if (mapType == 1) {
			try {
				intent = Intent
						.getIntent("androidamap://route?sourceApplication=softname&dlat="
								+ cLat
								+ "&dlon="
								+ cLng
								+ "&dname=目的地&dev=0&m=0&t=2");
				startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			try {
				intent = Intent
						.getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="
								+ SMApp.gLat
								+ ","
								+ SMApp.gLng
								+ "&to=目的地&tocoord=" + cLat + "," + cLng);
				startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays the downloaded alert when an UploadCompleteEvent is delivered to this method.
	 */
	public void onEventMainThread(UploadCompleteEvent msg) {
		playMp3();
	}

	/**
	 * Runs on a new thread that holds the class lock. If no sound is playing, it builds a fresh
	 * player from the downloaded file, releasing any idle one, then starts it and vibrates. A call
	 * while a sound is playing does nothing.
	 */
	private void playMp3() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (SonWebViewActivityB.class) {
					if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
						boolean isfirst = false;
						if (mediaPlayer == null) {
							mediaPlayer = createLocalMp3();
							isfirst = true;
						} else {
							mediaPlayer.release();
							mediaPlayer = null;
							mediaPlayer = createLocalMp3();
							isfirst = true;
						}
						// createLocalMp3 returns null when the file cannot be set as the data
						// source, and playback is then skipped.
						if (mediaPlayer == null) {
							return;
						}
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										synchronized (SonWebViewActivityB.class) {
											// 按设定次数重复播放
											if (setUpTimes != 0) {
												try {
													if (playTimes < setUpTimes) {
														mediaPlayer.start();
														playTimes++;
													} else {
														mp.release();
														mediaPlayer = null;
													}
												} catch (Exception e) {
													mp.release();
													mediaPlayer = null;
													e.printStackTrace();
												}
											}
										}
									}
								});
						mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								return false;
							}
						});

						try {
							if (isfirst) {
								// prepare() is the synchronous variant. It runs here on the worker
								// thread.
								mediaPlayer.prepare();
							}
							// 开始播放
							mediaPlayer.start();
							Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							// Alternating off and on durations in milliseconds; a repeat index of
							// -1 plays the pattern once.
							long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
							vibrator.vibrate(pattern, -1);
							if (setUpTimes == 0) {
								// Looping is set after start(). While it is on, the completion
								// listener does not fire, so the count logic stays idle.
								mediaPlayer.setLooping(true);
							}

						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/***
	 * 创建本地MP3
	 * 
	 * @return
	 */
	public MediaPlayer createLocalMp3() {
		// Returns a player with its data source set but not yet prepared, or null if setDataSource
		// fails.
		MediaPlayer mediaPlayer = new MediaPlayer();
		String filename = Environment.getExternalStorageDirectory()
				+ "/update/four.mp3";
		try {
			mediaPlayer.setDataSource(filename);
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}

	/***
	 * 启动服务
	 */
	private void startDownMp3File(String url) {
		Intent updateIntent = new Intent(SonWebViewActivityB.this,
				DownLoadIntentService.class);
		// DownLoadIntentService receives the URL under the key loadUrl.
		updateIntent.putExtra("loadUrl", url);
		startService(updateIntent);
	}

	/**
	 * Builds a full-screen popup that lists only the installed map apps, in a fixed order with
	 * types 1, 2 and 3. With none installed it only shows a toast. A touch released outside the
	 * inner view R.id.li dismisses it.
	 */
	private void chooseNavMap() {
		// 创建一个PopuFolwerWindow
		if (inflater == null) {
			inflater = LayoutInflater.from(SonWebViewActivityB.this);
		}
		View contentView = inflater.inflate(R.layout.baidu_popupwindow2, null);
		boolean isHaveMapInstalled = false;
		li_choosemap = (LinearLayout) contentView.findViewById(R.id.li_choosemap);
		if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
			isHaveMapInstalled = true;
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
		if (!isHaveMapInstalled) {
			Toast.makeText(SonWebViewActivityB.this, "你还未安装地图组件！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 设置PopuFolwerWindow的宽高
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		// 设置PopuFolwerWindow的窗体可以被触摸
		popupWindow.setOutsideTouchable(true);
		// 更换背景色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置动画
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		contentView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int top = contentView.findViewById(R.id.li).getTop();
				int bottom = contentView.findViewById(R.id.li).getBottom();
				int left = contentView.findViewById(R.id.li).getLeft();
				int right = contentView.findViewById(R.id.li).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Compares the release point with R.id.li's bounds in contentView coordinates;
					// for example, y above its top dismisses the popup.
					if (y < top || y > bottom || x < left || x > right) {
						pdisMiss();
					}
				}
				return true;
			}
		});
		popupWindow.showAtLocation(top_backs, Gravity.CENTER, 0, 0);
	}

	private void pdisMiss() {
		popupWindow.dismiss();
	}

	/**
	 * Each row dismisses the popup and then launches. Type 1 opens the "baidu" intent directly.
	 * Types 2 and 3 show a progress dialog, which onPause hides once the map app takes over, and
	 * call getGpsLocation with mapType 1 or 2.
	 */
	@SuppressLint("NewApi")
	private View getChooseMapView(int iconRes, String name, final int type) {
		View v = inflater.inflate(R.layout.choosemap, null);
		TextView title = (TextView) v.findViewById(R.id.name);
		title.setText(name);
		ImageView img = (ImageView) v.findViewById(R.id.mapIcon);
		img.setBackground(getResources().getDrawable(iconRes));
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (type == 1) {
					try {
						if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
							Intent intent = Intent
									.getIntent("intent://map/direction?destination=latlng:"
											+ cLat
											+ ","
											+ cLng
											+ "|name:目的地&mode=driving&src=小猪CMS|o2o管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent);
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (type == 2) {
					if (SMApp.isInstallByread("com.autonavi.minimap")) {
						showProgressDialog("正在打开地图...", true);
						getGpsLocation(cLat, cLng, 1);
					}
				} else {
					if (SMApp.isInstallByread("com.tencent.map")) {
						showProgressDialog("正在打开地图...", true);
						getGpsLocation(cLat, cLng, 2);
					}
				}
			}
		});
		return v;
	}

	@Override
	public void onPause() {
		// Hiding the dialog here also clears the 正在打开地图 dialog when a map app comes to the front.
		hideProgressDialog();
		super.onPause();
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		hideProgressDialog();
		// The reply reaches the page only on HTTP 200 with a registered callback. The response
		// body passes through Strs.js and becomes the single argument.
		if (responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(callBackWithOneParameter)) {
			mWebView.loadUrl("javascript:" + callBackWithOneParameter + "("
					+ Strs.js(message) + ")");
		}
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	/**
	 * Deletes two WebView database files and two cache directories. Each directory is deleted only
	 * if it exists, and a failure to delete a database is printed and ignored.
	 */
	@SuppressWarnings("deprecation")
	private void clearWebViewCache() {
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 清除数据缓存
		File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 删除文件，如果是文件夹则递归删除其中内容后再删除文件夹
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {
		// Depth-first: children are removed before their directory, because File.delete fails on a
		// directory that is not empty.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * 获取当前网络类型，结果保存在wifiType中
	 */
	public String getCurrentNetType(Context context) {
		// Maps the active network to null, wifi, 2g, 3g or 4g; for example, mobile HSDPA gives 3g
		// and LTE gives 4g. Any other type or subtype leaves wifiType unchanged.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			wifiType = "null";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			wifiType = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				wifiType = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				wifiType = "3g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				wifiType = "4g";
			}
		}
		return wifiType;
	}

	@Override
	public void onDestroy() {
		// Pending handler messages are dropped after the WebView is destroyed, so none of them
		// touch it later. The shared static player is released under the class lock.
		if (mWebView != null) {
			mWebView.destroy();
		}
		handler.removeCallbacksAndMessages(null);
		synchronized (SonWebViewActivityB.class) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The on-screen back button only steps back through history; unlike the hardware back key,
		// it never finishes the activity.
		case R.id.top_backs:
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.btn_refresh:
			if (SMApp.isNetworkConnected()) {
				// reloadUrl is set only after an offline error or an offline link click.
				// Refreshing before either has happened shows 刷新失败.
				if (TextUtils.isEmpty(reloadUrl)) {
					Toast("刷新失败");
					return;
				}
				if (mWebView != null) {
					mWebView.loadUrl(reloadUrl);
				}
			} else {
				Toast("网络未连接");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters here: PATH is created before any camera target, the bridge and both clients
	 * are installed before the first load, and li_no_data is found before loadUrl starts callbacks
	 * that use it.
	 */
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		ActionBar actionBar = getActionBar();
		app = (SMApp) getApplication();
		if (actionBar != null) {
			actionBar.hide();
			actionBar.setDisplayShowCustomEnabled(false);
		}

		PATH = Environment.getExternalStorageDirectory().getPath() + "/cloudpackage/temp";
		new File(PATH).mkdirs();

		te_titie = (TextView) this.findViewById(R.id.title);
		top_backs = (ImageView) findViewById(R.id.top_backs);
		findViewById(R.id.top_backs).setOnClickListener(this);
		store = new UserStore(this);
		mWebView = new MyWebView(this, true);
        FrameLayout layout = (FrameLayout) findViewById(R.id.container);   
        layout.addView(mWebView);
		// Exposes every @JavascriptInterface method of this activity to the page as
		// window.pigcmspackapp.
		mWebView.addJavascriptInterface(this, "pigcmspackapp");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				index++;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation, without remembering the choice, only when the requesting
				// origin has the same host as the configured url.
				callback.invoke(origin, Uri.parse(getUrl()).getHost().equals(Uri.parse(origin).getHost()), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			// 网页选择文件
			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				openFileChooser(uploadFile, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType) {

				// All three overloads end here. The page's callback is stored for
				// onActivityResult, and the non-cancelable picker opens.
				mUploadMessage = uploadFile;
				selectImage();
			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// When the device is online, the error only hides the panel. When it is offline,
				// the failing URL is kept for refresh and the panel is shown.
				if (SMApp.isNetworkConnected()) {
					if (li_no_data.getVisibility() != View.GONE) {
						li_no_data.setVisibility(View.GONE);
					}
				} else {
					reloadUrl = failingUrl;
					if (li_no_data.getVisibility() != View.VISIBLE) {
						li_no_data.setVisibility(View.VISIBLE);
					}
				}
			}

			// Returns true in every branch, so the WebView never navigates by itself; same-site
			// links are loaded explicitly through view.loadUrl.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 判断网络有没有连接成功
				if (SMApp.isNetworkConnected()) {
					if (li_no_data.getVisibility() != View.GONE) {
						li_no_data.setVisibility(View.GONE);
					}
					if (url != null && !url.equals("") && url.contains("tel:")) {
						// Any URL containing tel: dials from the text after its first colon, with
						// dashes removed; for example, tel:12-34 dials 1234.
						String numb = url.substring(url.indexOf(":") + 1,url.length());
						if (numb != null && !numb.equals("")) {
							if (numb.contains("-")) {
								numb = numb.replaceAll("-", "");
							}
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + numb));
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					} else if ((url.startsWith("http:") || url.startsWith("https:"))
							&& !Uri.parse(getUrl()).getHost().equals(Uri.parse(url).getHost())) {
						// 其他网站的链接交给系统打开，不在带有原生接口的WebView里加载
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
						}
					} else {
						view.loadUrl(url);
					}
				} else {
					// When offline, the link is not opened but kept as reloadUrl for the refresh
					// button.
					reloadUrl = url;

					if (li_no_data.getVisibility() != View.VISIBLE) {
						li_no_data.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String str = view.getTitle();
				if (str != null && !str.equals("")) {
					te_titie.setText(str);
				}
				// After the title is set, the page sends its own HTML back through the bridge to
				// showSource.
				view.loadUrl("javascript:window.pigcmspackapp.showSource('<head>'+"
						+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A new load hides the panel, including one started by the refresh button.
				if (li_no_data.getVisibility() != View.GONE) {
					li_no_data.setVisibility(View.GONE);
				}
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}
		});
		String nav =getNav();
		// The nav bar appears only when getNav returns exactly 1.
		if(nav!=null && !nav.equals("") &&nav.equals("1")){
			((RelativeLayout)findViewById(R.id.nav)).setVisibility(View.VISIBLE);
		}
		li_no_data = (RelativeLayout) this.findViewById(R.id.li_no_data);
		// The start page comes from the launching intent's url extra and is also the answer to
		// get_home_url.
		homeUrl = getIntent().getStringExtra("url");
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		mWebView.loadUrl(homeUrl);
	}

	@JavascriptInterface
	public void showSource(final String html) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sets isHasMonitorFunction according to whether the finished page's markup
				// contains appbackmonitor.
				if (html.contains("appbackmonitor")) {
					isHasMonitorFunction = true;
				} else {
					isHasMonitorFunction = false;
				}
			}
		}).start();
	}

	private boolean isHasMonitorFunction = false; // 是否有监控功能

	/**
	 * Picker variant for uploadpic. It can be cancelled, and its cancel button only dismisses,
	 * because no page file callback is waiting.
	 */
	public void selectImage2() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.selectimg);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.mystyle);
		window.setGravity(Gravity.BOTTOM); // 设置显示在底部
		LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
		LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
		LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
		//拍照
		paizhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				openCarcme();
			}
		});
		//相册
		xiangce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				chosePic();
			}
		});
		//取消
		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Set by uploadpic and passed to the crop intent as both aspect ratio and output size.
	 */
	private  int cropHeight;
	private int cropWidth;
	/**裁切图片*/
	private void crop(Uri uri) {  
		// An earlier crop output is deleted first, so it cannot be mistaken for this one.
		File f = new File(cropImgPath);
		if (f.exists()) {
			f.delete();
		}
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("outputFormat", "JPEG");// 图片格式  
        intent.putExtra("noFaceDetection", true);// 取消人脸识别  
        intent.putExtra("return-data", true);  
        Uri cropUri = Uri.fromFile(new File(cropImgPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);  
    } 

	@JavascriptInterface
	public void scan(String type, String title, String desc, String callBack) {
		// Packs the scanner options into a ScanModel for SACN_HANDLER, which opens the scanner
		// with request code 100.
		Message message = new Message();
		ScanModel model = new ScanModel();
		model.setCallBack(callBack);
		model.setDesc(desc);
		model.setTitle(title);
		model.setType(type);
		message.obj = model;
		message.what = SACN_HANDLER;
		handler.sendMessage(message);
	}

	/**
	 * The longitude comes before the latitude in the page's call, and the point is shown in
	 * WebOpenMapActivity.
	 */
	@JavascriptInterface
	public void navigation_show(double lng, double lat, String type, String title) {
		Message message = new Message();
		PointModel model = new PointModel();
		model.setLat(lat);
		model.setLng(lng);
		model.setTitle(title);
		model.setType(type);
		message.obj = model;
		message.what = NAVIGATIONSHOW_HANDLER;
		handler.sendMessage(message);
	}

	@JavascriptInterface
	public void clearcache(String callBack) {
		// The callback name is stored before posting, because the handler reads it when it runs.
		callBackWithOutParameter = callBack;
		handler.sendEmptyMessage(CLEARWEBVIEWCACHE_HANDLER);
	}

	@JavascriptInterface
	public void changecolor(String color) {
		// Color.parseColor throws IllegalArgumentException on an unknown string, so a bad value
		// fails before anything is posted; #FF8800 parses.
		SMApp.mainColor = Color.parseColor(color);
		handler.sendEmptyMessage(CHANGEMAINCOLOR);
	}

	@JavascriptInterface
	public void navigation(double lng, double lat, String type) {
		// Stored in fields, because the handler, the popup rows and the conversion fallback all
		// read them later.
		cLat = lat;
		cLng = lng;
		navigationType = type;
		handler.sendEmptyMessage(NAVIGATION_HANDLER);
	}

	@JavascriptInterface
	public void get_home_url(String callBack) {
		callBackWithOneParameter = callBack;
		handler.sendEmptyMessage(GET_HOME_URL);
	}

	@JavascriptInterface
	public void sendsms(String phone, String content) {
		// Carries the number and body to SENDSMS_HANDLER, which opens the composer.
		Message message = new Message();
		SmsModel model = new SmsModel();
		model.setContent(content);
		model.setPhone(phone);
		message.obj = model;
		message.what = SENDSMS_HANDLER;
		handler.sendMessage(message);
	}

	@JavascriptInterface
	public void getlocation(String callBack) {
		// Replies only if MyLocationListener has already stored a non-zero fix.
		callBackForLocation = callBack;
		handler.sendEmptyMessage(GETLOCATIONHANDLER);
	}

	private void checkNetWork() {
		boolean connected = SMApp.isNetworkConnected();
		if (!connected) {
			li_no_data.setVisibility(View.VISIBLE);
		}
	}

	@JavascriptInterface
	public void voicetip(String url, int times) {
		// 0 makes the sound loop; otherwise playTimes starts at 1 because the first start counts.
		setUpTimes = times;
		playTimes = 1;
		Message message = new Message();
		message.obj = url;
		message.what = VOICETIP_HANDLER;
		handler.sendMessage(message);
	}

	@JavascriptInterface
	public void voicetip_stop() {
		handler.sendEmptyMessage(VOICETIPSTOP);
	}

	@JavascriptInterface
	public void apppush_close() {
		handler.sendEmptyMessage(VOICETIPSTOP);
	}

	@JavascriptInterface
	public void judgeappexist(String packName, String callBack) {
		// The callback travels inside the model, so concurrent checks each answer their own
		// callback.
		IsExitAppModel model = new IsExitAppModel();
		model.setCallBack(callBack);
		model.setName(packName);
		Message message = new Message();
		message.obj = model;
		message.what = JUDGEAPPEXIST;
		handler.sendMessage(message);
	}
	
	@JavascriptInterface
	public void custom_display_work(String content, String imgUrl) {
		// Posted only when SMApp.ISCANSHOWCUSTOMERS is set.
		if (SMApp.ISCANSHOWCUSTOMERS) {
			DYJModel model = new DYJModel();
			model.setContent(content);
			model.setUrl(imgUrl);
			Message message = new Message();
			message.obj = model;
			message.what = CUSTOMERSHOWIMG;
			handler.sendMessage(message);
		}
	}
	
	@JavascriptInterface
	public void printer_work(String content, String imgUrl) {
		// Packs the content and image URL into a DYJModel posted as PRINTER_WORK.
		DYJModel model = new DYJModel();
		model.setContent(content);
		model.setUrl(imgUrl);
		Message message = new Message();
		message.obj = model;
		message.what = PRINTER_WORK;
		handler.sendMessage(message);
	}
	
	@JavascriptInterface
	public void get_printer(String callBack) {
		// The reply depends on SMApp.phoneModel; see the GETPRINTER case.
		callBackWithOneParameter = callBack;
		handler.sendEmptyMessage(GETPRINTER);
	}
	
	@JavascriptInterface
	public void cut_page() {
		handler.sendEmptyMessage(CUT_PAGE);
	}
	
	@JavascriptInterface
	public void feed_page() {
		handler.sendEmptyMessage(FEED_PAGE);
	}

	@JavascriptInterface
	public void get_custom_display(String callBack) {
		// The reply depends on SMApp.phoneModel; see the GETCUSTOMDISPLAY case.
		callBackWithOneParameter = callBack;
		handler.sendEmptyMessage(GETCUSTOMDISPLAY);
	}

	@JavascriptInterface
	public void createwebview(String url) {
		Message message = new Message();
		// The URL opens in a new SonWebViewActivityA above this one.
		message.obj = url;
		message.what = OPENEWEBVIEW;
		handler.sendMessage(message);
	}

	@JavascriptInterface
	public void getnetwork(String callBack) {
		// The reply is one of break, wifi, 2g, 3g or 4g.
		callBackWithOneParameter = callBack;
		handler.sendEmptyMessage(GETNETWORK);
	}

	@JavascriptInterface
	public void closewebview(String payload) {
		// "1" asks for confirmation first, any other non-empty payload closes at once, and an
		// empty or null payload does nothing.
		if (!TextUtils.isEmpty(payload)) {
			//如果是1
			if (payload.equals("1")) {
				handler.sendEmptyMessage(ASYWEBVIEW);
			} else {
				handler.sendEmptyMessage(CLOSEWEBVIEW);
			}
		}
	}

	/**
	 * 
	 * @param type
	 *            类型（未使用）
	 * @param imgUrl
	 *            用于上传
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片长度
	 * @param callBack
	 *            回调方法
	 */
	@JavascriptInterface
	public void uploadpic(String type, int width, int height, String imgUrl,
			String callBack) {
		//裁切后的宽高
		int temp = 0;
		// Divides both sides by one integer factor, the longer side divided by 200 with a minimum
		// of 1. For example, 800x600 gives a factor of 4 and a crop of 200x150, and 150x100 gives
		// 1 and stays 150x100.
		if (height > width) {
			temp = height / 200;
		} else {
			temp = width / 200;
		}
		if (temp == 0) {
			temp = 1;
		}
		cropHeight = height/temp;
		cropWidth = width/temp;
		// beginUpload sends every later image from this flow to this endpoint.
		loadImgUrl = imgUrl;
		// The dialog must be built on the UI thread, not on the bridge thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				selectImage2();
			}
		});
		// It is set after the dialog is posted, but the upload reply can only come after the user
		// has picked and uploaded an image.
		callBackWithOneParameter = callBack;
	}

	/**
	 * Fetched lazily from UploadUtil.getInstance in beginUpload.
	 */
	private UploadUtil uploadUtil;

	public void onEventMainThread(JumpNewPageEvent event) {
		// Forwards a push event to the page's apppush_open with title, message, URL and voice
		// seconds, each passed through Strs.js.
		mWebView.loadUrl("javascript:apppush_open(" + Strs.js(event.getTitle()) + ","
				+ Strs.js(event.getMsg()) + "," + Strs.js(event.getUrl()) + ","
				+ Strs.js(String.valueOf(event.getVoice_second())) + ")");
	}

}

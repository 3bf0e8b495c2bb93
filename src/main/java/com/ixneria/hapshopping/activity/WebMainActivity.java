/*
 * Hosts the app's web pages in a MyWebView and exposes this activity to page scripts as the
 * JavaScript object "pigcmspackapp". Bridge methods run off the main thread, so they store
 * callback names or models in fields and post a message to `handler`; its switch does the UI work
 * on the main thread and answers the page by loading "javascript:callback(...)" URLs. Image
 * uploads go from a file chooser or uploadpic through camera or gallery activities, optional crop
 * and compression, then UploadUtil, whose onUploadDone reports back to the page. Location fixes
 * from a LocationClient land in SMApp statics, and sound alerts share one static MediaPlayer
 * guarded by a lock on the class. ininlayout must run before the rest, because it creates the
 * WebView, the store, PATH and the views the other methods use.
 */
package com.ixneria.hapshopping.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.api.interfaces;
import com.ixneria.hapshopping.dialog.InteractiveDialog;
import com.ixneria.hapshopping.dialog.OnDialogClickListener;
import com.ixneria.hapshopping.dialog.UpDateDialog;
import com.ixneria.hapshopping.model.DYJModel;
import com.ixneria.hapshopping.model.IsExitAppModel;
import com.ixneria.hapshopping.model.LocateChangeContentModel;
import com.ixneria.hapshopping.model.LocateChangeResultModel;
import com.ixneria.hapshopping.model.PointModel;
import com.ixneria.hapshopping.model.ScanModel;
import com.ixneria.hapshopping.model.ShouYeContentModel;
import com.ixneria.hapshopping.model.SmsModel;
import com.ixneria.hapshopping.service.DownLoadIntentService;
import com.ixneria.hapshopping.service.UpdateIntentService;
import com.ixneria.hapshopping.store.UserStore;
import com.ixneria.hapshopping.userdefinedview.MyWebView;
import com.ixneria.hapshopping.utils.Constant;
import com.ixneria.hapshopping.utils.FileUtil;
import com.ixneria.hapshopping.utils.FileUtils;
import com.ixneria.hapshopping.utils.JumpNewPageEvent;
import com.ixneria.hapshopping.utils.Strs;
import com.ixneria.hapshopping.utils.UploadCompleteEvent;
import com.ixneria.hapshopping.utils.UploadUtil;
import com.ixneria.hapshopping.utils.UrlUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 
 *	主界面
 */
public class WebMainActivity extends WebBaseActivity implements OnClickListener, UploadUtil.OnUploadProcessListener {
	/**
	 * Volley tag for the request built in doAction; that method cancels it before queueing a new
	 * one, and onDestroy cancels it too.
	 */
	private static final String TAGUPDATE = "shouyedataee";
	/**
	 * Loaded by message 3, which also saves it in the store under "url", but only when err_code
	 * equals 2.
	 */
	private String myUrl;
	/**
	 * Overlay shown when a load fails or a link is tapped while offline, and hidden again when a
	 * page starts or the network is back.
	 */
	private RelativeLayout li_no_data;
	private UserStore store;
	private TextView te_titie;
	private ImageView top_backs;
	private MyWebView mWebView;
	private String homeUrl;
	/**
	 * Last URL that could not load offline; btn_refresh reloads it and shows "刷新失败" when it is
	 * still empty.
	 */
	private String reloadUrl;
	private InteractiveDialog askForCloseWebviewDialog;
	/**
	 * Shown as a percentage in the progress text that message 2 builds.
	 */
	int mProgress;
	/**
	 * Shared by the playback thread, its completion listener and the VOICETIPSTOP case; each of
	 * them reads or replaces it only inside synchronized (WebMainActivity.class), so one of them
	 * can't release the player while another starts it.
	 */
	private static MediaPlayer mediaPlayer = null;
	/**
	 * Time of the last unhandled back press, in milliseconds. It is static, so it outlives a
	 * single activity instance.
	 */
	private static long firstTime = 0L;
	/**
	 * Message codes for `handler`. Codes 1 to 3 appear as literals in the switch. Bridge methods
	 * post these codes so that their work runs on the main thread.
	 */
	private static final int SACN_HANDLER = 4;
	private static final int NAVIGATIONSHOW_HANDLER = 5;
	private static final int CLEARWEBVIEWCACHE_HANDLER = 6;
	private static final int NAVIGATION_HANDLER = 7;
	private static final int GET_HOME_URL = 8;
	private static final int SENDSMS_HANDLER = 9;
	private static final int GETLOCATIONHANDLER = 10;
	private static final int VOICETIP_HANDLER = 11;
	private static final int JUDGEAPPEXIST = 12;
	private static final int GETNETWORK = 13;
	private static final int ASYWEBVIEW = 14;
	private static final int CLOSEWEBVIEW = 15;
	private static final int OPENEWEBVIEW = 16;
	private static final int VOICETIPSTOP = 17;
	private static final int CHANGEMAINCOLOR=18;
	private static final int CUSTOMERSHOWIMG=19;
	private static final int GETPRINTER=20;
	private static final int GETCUSTOMDISPLAY=21;
	private static final int PRINTER_WORK=22;
	private static final int CUT_PAGE=23;
	private static final int FEED_PAGE=24;
	
	
	/**
	 * Name of the page function that clearcache asks to be called with no arguments. The handler
	 * clears it after use.
	 */
	private String callBackWithOutParameter;
	/**
	 * Callback name shared by get_home_url, getnetwork, get_printer, get_custom_display and
	 * uploadpic. Each of them overwrites it, so a reply goes to whichever name was stored last
	 * before the handler or the upload finished.
	 */
	private String callBackWithOneParameter;
	/**
	 * Update details from the launch intent. When all three are non-empty, ininlayout opens the
	 * update dialog.
	 */
	private String about;
	private String versionName;
	private String android_download_url;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private LinearLayout li_choosemap;
	private RelativeLayout re_bg;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so the
	 * handler uses the main Looper and every case below may touch views and the WebView.
	 */
	private Handler handler = new Handler() {
		Intent intent;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideProgressDialog();
				break;
			case 2:
				// Builds text such as "正在加载...(40%)" when mProgress is 40.
				updateProgressContent("正在加载...(" + mProgress + "%)");
				break;
			case 3:
				// Always loads myUrl. The store only keeps it when it is non-empty and err_code is
				// 2.
				mWebView.loadUrl(myUrl);
				if (myUrl != null && !myUrl.equals("") && err_code == 2) {
					store.putString("url", myUrl);
					store.commit();
				}
				break;
			case SACN_HANDLER:
				// Starts the scanner for request code 100. onActivityResult reads the "str" and
				// "model" extras back and calls the model's callback with the scanned text.
				ScanModel model1 = (ScanModel) msg.obj;
				Intent intent = new Intent(WebMainActivity.this,
						OpenErWeiMaActivity.class);
				intent.putExtra("model", model1);
				startActivityForResult(intent, 100);
				break;
			case NAVIGATIONSHOW_HANDLER:
				// Hands the PointModel that navigation_show built to the map activity. No reply
				// goes back to the page.
				PointModel modelPointModel = (PointModel) msg.obj;
				Intent intent2 = new Intent(WebMainActivity.this,
						WebOpenMapActivity.class);
				intent2.putExtra("model", modelPointModel);
				startActivity(intent2);
				break;
			case CLEARWEBVIEWCACHE_HANDLER:
				// Calls the page callback only after the cache files are deleted. Setting the
				// field to null means a later message without a new name calls nothing.
				clearWebViewCache();
				if (!TextUtils.isEmpty(callBackWithOutParameter)) {
					mWebView.loadUrl("javascript:" + callBackWithOutParameter
							+ "()");
				}
				callBackWithOutParameter = null;
				break;
			case NAVIGATION_HANDLER:
				// Uses cLat, cLng and navigationType stored by navigation(). "baidu" opens a
				// direction intent URI at once. "gaode" and "qqmap" first send the point to the
				// server through getGpsLocation with mapType 1 or 2. An empty type shows the
				// chooser popup. If the named app's package is not installed, nothing happens.
				if (!TextUtils.isEmpty(navigationType)) {
					if (navigationType.equals("baidu")) {
						// 百度
						if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
							try {
								Intent intent3 = Intent
										.getIntent("intent://map/direction?destination=latlng:"
												+ cLat
												+ ","
												+ cLng
												+ "|name:目的地&mode=driving&src=demo|锁群管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								startActivity(intent3);
							} catch (URISyntaxException e) {
								e.printStackTrace();
								break;
							}
						}

					} else if (navigationType.equals("gaode")) {
						// 高德
						if (SMApp.isInstallByread("com.autonavi.minimap")) {
							getGpsLocation(cLat, cLng, 1);
						}

					} else if (navigationType.equals("qqmap")) {
						// 腾讯
						if (SMApp.isInstallByread("com.tencent.map")) {
							getGpsLocation(cLat, cLng, 2);
						}
					}

				} else {
					chooseNavMap();
				}

				// Clears the type, so that the next navigation call without a type shows the
				// chooser.
				navigationType = null;
				break;
			case GET_HOME_URL:
				// Replies only when both the home URL and the callback name are set, passing the
				// URL as one quoted string.
				if (!TextUtils.isEmpty(homeUrl)
						&& !TextUtils.isEmpty(callBackWithOneParameter)) {
					mWebView.loadUrl("javascript:" + callBackWithOneParameter
							+ "('" + homeUrl + "')");
				}

				break;
			case SENDSMS_HANDLER:
				SmsModel sms = (SmsModel) msg.obj;
				// Opens the messaging app with the number and the text filled in through the
				// smsto: URI and the "sms_body" extra. The message is not sent from here.
				Uri smsToUri = Uri.parse("smsto:" + sms.getPhone());
				Intent intent4 = new Intent(Intent.ACTION_SENDTO, smsToUri);

				intent4.putExtra("sms_body", sms.getContent());
				startActivity(intent4);
				break;
			case GETLOCATIONHANDLER:
				// Replies only when MyLocationListener has already stored a non-zero latitude and
				// longitude. The arguments are the place name, then the longitude, then the
				// latitude. The callback is cleared either way, so a request made before the first
				// fix gets no answer.
				if (SMApp.gLat != 0.0 && SMApp.gLng != 0.0
						&& callBackForLocation != null) {
					mWebView.loadUrl("javascript:" + callBackForLocation + "('"
							+ SMApp.locateName + "','" + SMApp.gLng + "','"
							+ SMApp.gLat + "')");
				}
				callBackForLocation = null;

				break;
			case VOICETIP_HANDLER:
				// Keeps one downloaded sound file at external storage /update/four.mp3. It is
				// played only when the stored "loadUrl" equals this URL and the file exists;
				// otherwise DownLoadIntentService fetches it.
				String loadUrl = "http://media.example/SMApp/storestaff/source/new_order.mp3";
				if (!TextUtils.isEmpty(loadUrl) && !loadUrl.equals("tinkle")
						&& !loadUrl.equals("order") && !loadUrl.equals("msg")) {

					
					// When the URL matches but the file is gone, the file is downloaded again and
					// the stored URL is left as it is.
					String savedUrl = store.getString("loadUrl", null);
					if (!TextUtils.isEmpty(savedUrl) && savedUrl.equals(loadUrl)) {
						String path = Environment.getExternalStorageDirectory()
								+ "/update/four.mp3";
						File f = new File(path);
						if (f.exists()) {
							// 播放
							playMp3();
						} else {
							startDownMp3File(loadUrl);
						}
					} else {
						startDownMp3File(loadUrl);
						// Stores the URL when the download starts, so the next alert plays the
						// local file once it exists.
						store.putString("loadUrl", loadUrl);
						store.commit();
					}

				}
				break;
			case JUDGEAPPEXIST:
				// judgeExist
				IsExitAppModel isExitModel = (IsExitAppModel) msg.obj;
				// Replies '1' when the package named by the page is installed, and '0' when it is
				// not.
				if (isExitModel != null) {
					boolean isExit = SMApp.isInstallByread(isExitModel.getName());
					int power = 0;
					if (isExit) {
						power = 1;
					}
					mWebView.loadUrl("javascript:" + isExitModel.getCallBack()
							+ "('" + power + "')");
				}

				break;
			case GETNETWORK:
				// getCurrentNetType updates wifiType. "null" (no active network) is sent as
				// "break". wifiType is only set in the listed cases, so another link, such as a
				// mobile subtype outside the lists, keeps the previous value. If that value is
				// still the initial "", netType stays null and the page gets no reply.
				getCurrentNetType(getApplicationContext());
				String netType = null;
				if (wifiType.equals("null")) {
					netType = "break";
				} else if (wifiType.equals("wifi")) {
					netType = "wifi";
				} else if (wifiType.equals("2g")) {
					netType = "2g";
				} else if (wifiType.equals("3g")) {
					netType = "3g";
				} else if (wifiType.equals("4g")) {
					netType = "4g";
				}
				if(netType!=null){
					mWebView.loadUrl("javascript:"	+ callBackWithOneParameter+ "('" + netType + "')");
				}
				
				break;
			case ASYWEBVIEW:

				// Builds the confirm dialog on first use and reuses it afterwards. OK finishes the
				// activity and ends the process; Cancel only closes the dialog.
				if (askForCloseWebviewDialog == null) {
					askForCloseWebviewDialog = new InteractiveDialog(
							WebMainActivity.this);
					askForCloseWebviewDialog.setTitle("安全退出");
					askForCloseWebviewDialog.setSummary("确定退出吗？");
					askForCloseWebviewDialog
							.setOnDialogClickListener(new OnDialogClickListener() {

								@Override
								public void onOk() {
									finish();
									System.exit(0);

								}

								@Override
								public void onCancel() {

								}

							});
				}
				askForCloseWebviewDialog.show();
				break;
			case CLOSEWEBVIEW:
				// Ends the activity and the process at once, with no confirmation.
				finish();
				System.exit(0);
				break;
			case OPENEWEBVIEW:
				Intent intentA = new Intent(WebMainActivity.this,
						SonWebViewActivityA.class);
				// The URL the page passed to createwebview opens in a new SonWebViewActivityA.
				intentA.putExtra("url", msg.obj.toString());
				startActivity(intentA);
				break;
			case VOICETIPSTOP:
				// Broadcasts Constant.broadCast_CloseMp3 for any other listener first, then stops
				// and releases the shared player, but only while it is playing.
				Intent intentMp3 = new Intent();
				intentMp3.setAction(Constant.broadCast_CloseMp3);
				sendBroadcast(intentMp3);
				// 与播放线程共用同一个播放器，须同步
				synchronized (WebMainActivity.class) {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}
				}
				break;
			case CHANGEMAINCOLOR:
				// re_top comes from the base class. The color was already parsed and stored in
				// SMApp.mainColor by changecolor.
				if(re_top!=null){
					re_top.setBackgroundColor(SMApp.mainColor);
				}
				break;
			case PRINTER_WORK:
				break;
			case FEED_PAGE:				
				
				break;
			case CUT_PAGE:

				
				break;
			case GETPRINTER:
				// Replies with a fixed set of three values chosen by SMApp.phoneModel ("M11",
				// "V1-N" or "N910"). Any other model, or a missing callback name, gets no reply.
				if(!TextUtils.isEmpty(callBackWithOneParameter)){
					if(SMApp.phoneModel.equals("M11")){
						mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('600001','80','1')");
					}else if(SMApp.phoneModel.equals("V1-N")){
						mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('600002','58','1')");
					}else if(SMApp.phoneModel.equals("N910")){
						mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('600003','58','1')");
					}
					
				}
				break;
				
			case  GETCUSTOMDISPLAY:
				// Same pattern as GETPRINTER, with two values for each known model string; other
				// models get no reply.
				if(!TextUtils.isEmpty(callBackWithOneParameter)){
					if(SMApp.phoneModel.equals("M11")){
						mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('1','1')");
					}else if(SMApp.phoneModel.equals("V1-N")){
						mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(' ','1')");
					}else if(SMApp.phoneModel.equals("N910")){
						mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(' ','1')");
					}
					
				}
				break;
				
			case CUSTOMERSHOWIMG:
				
				break;
				
			}
		}
	};

	/**
	 * Folder under getFilesDir() that clearWebViewCache removes.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	/**
	 * Created and started in initLocation and stopped in onDestroy.
	 */
	private LocationClient locationClient;

	private BDLocationListener myListener = new MyLocationListener();

	public static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Pending WebView file-chooser callback. It must receive exactly one onReceiveValue, a URI or
	 * null, and then be set to null. While it is null, camera and gallery results go to the crop
	 * and upload path instead.
	 */
	protected ValueCallback<Uri> mUploadMessage;

	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Request codes: REQ_CAMERA for the camera, REQ_CHOOSE for the gallery, PHOTO_REQUEST_CUT for
	 * the crop activity, and the literal 100 for the scanner.
	 */
	private static final int REQ_CAMERA = 2;

	private static final int REQ_CHOOSE = 3;

	private File tempFile;

	/**
	 * File URI given to the camera as EXTRA_OUTPUT. It is returned to the chooser when the
	 * compressed copy was not created.
	 */
	public Uri cameraUri;

	/**
	 * Set in ininlayout to external storage /cloudpackage/temp. Camera shots and compressed copies
	 * go there, and the double-back exit deletes it.
	 */
	private String PATH = null;

	private boolean isfirstAdd = true;

	/**
	 * Path where the camera writes its picture. imageNewPaths holds the latest compressed copy,
	 * and each compression gives it a new timestamped name.
	 */
	public String imagePaths;

	public String imageNewPaths;

	// onProgressChanged 的调用次数
	private int index = 0;

	/**
	 * Set by uploadpic and passed to the crop activity as both the aspect ratio and the output
	 * size.
	 */
	private int cropHeight;

	private int cropWidth;
	/**
	 * Decide whether a picked image is cropped first and whether it is compressed before upload.
	 */
	private boolean isCrop = true;
	private boolean isCompress = true;

	private static final int PHOTO_REQUEST_CUT = 30; // 裁剪请求码

	/**
	 * Fixed crop output file. crop() deletes it before each run.
	 */
	private String cropImgPath = Environment.getExternalStorageDirectory()
			.getPath() + "/crop.png";

	private UploadUtil uploadUtil;

	/**
	 * Upload endpoint that uploadpic receives and beginUpload uses.
	 */
	private String loadImgUrl = null;

	private int err_code;

	/**
	 * Destination from navigation(). getGpsLocation sends it as baidu_lat and baidu_lng, and the
	 * map intents use it as it is when conversion fails.
	 */
	private double cLat;

	private double cLng;

	private String navigationType;

	private void initLocation() {
		// Asks for high-accuracy fixes with GPS, bd09ll coordinates, address, place description
		// and nearby POIs, every 5000 ms. Each fix refreshes the SMApp fields through
		// MyLocationListener until onDestroy stops the client.
		locationClient = new LocationClient(this); // 实例化LocationClient类
		locationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setOpenGps(true);
		option.setAddrType("all");
		option.disableCache(true);
		option.setCoorType("bd09ll");// 百度经纬度坐标
		option.setIsNeedAddress(true);
		option.setScanSpan(5000);// 扫描间隔，（即定位间隔）

		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 需要位置描述
		option.setIsNeedLocationPoiList(true);// 需要周边的poi点
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);

		locationClient.setLocOption(option);
		locationClient.start();
	}

	/**
	 * Stores a fix in SMApp only when it has a place description. It removes "在" and "附近" from
	 * that text, so "在X附近" becomes "X" as the locateName passed to getlocation callbacks.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String locationString = location.getLocationDescribe();
			if (!TextUtils.isEmpty(locationString)) {
				SMApp.cityName = location.getCity();
				SMApp.gLat = location.getLatitude();
				SMApp.gLng = location.getLongitude();
				SMApp.locateName = locationString.replaceAll("在", "");
				SMApp.locateName = SMApp.locateName.replaceAll("附近", "");

			}

		}

		public void onConnectHotSpotMessage(String s, int i) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result while a chooser is waiting: cancel returns null; OK compresses the shot
		// and returns the compressed file, or cameraUri if that file was not created.
		if (requestCode == REQ_CAMERA) {
			if (mUploadMessage != null) {
				if (null == mUploadMessage || resultCode != RESULT_OK) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					return;
				} else {
					afterOpenCamera();
					File f = new File(imageNewPaths);
					Uri result;
					if (f.exists()) {
						result = Uri.fromFile(f);
					} else {
						result = cameraUri;
					}
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			} else if (resultCode == RESULT_OK) {
				// 拍照之后事先裁剪
				File file = null;
				if (isCrop) {
					file = new File(imagePaths);
					Uri uri = Uri.fromFile(file);
					crop(uri);
				} else {
					if (isCompress) {
						imageNewPaths = PATH + File.separator
								+ System.currentTimeMillis() + ".jpg";

						FileUtils.compressFile(imagePaths, imageNewPaths);
						beginUpload(imageNewPaths);
					} else {

						beginUpload(imagePaths);
					}
				}
			}
		} else if (requestCode == REQ_CHOOSE) {

			// Gallery result: a cancel, or no data, answers a waiting chooser with null. A waiting
			// chooser otherwise gets a compressed copy. Without a chooser, the image is cropped or
			// uploaded directly.
			if (resultCode != RESULT_OK || data == null) {
				// 未选择图片就返回
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			} else if (mUploadMessage != null) {
				Uri result = afterChosePic(data);
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
				if (isCrop) {
					Uri uri = afterChosePic2(data);
					crop(uri);
				} else {
					if (isCompress) {
						imageNewPaths = PATH + File.separator
								+ System.currentTimeMillis() + ".jpg";
						String imagePath = getPicPath(data);
						FileUtils.compressFile(imagePath, imageNewPaths);
						beginUpload(imageNewPaths);
					} else {
						String imagePath = getPicPath(data);
						beginUpload(imagePath);
					}
				}

			}
		} else if (requestCode == 100) {
			// The scanned text goes through Strs.js before it is spliced into the script that
			// calls the scan callback.
			if (data != null) {
				String str = data.getStringExtra("str");
				ScanModel model = (ScanModel) data.getSerializableExtra("model");
				mWebView.loadUrl("javascript:" + model.getCallBack() + "("
						+ Strs.js(str) + ")");
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			// The crop activity has written cropImgPath. It is compressed into a new timestamped
			// file and uploaded, or uploaded as it is.
			if (isCompress) {
				imageNewPaths = PATH + File.separator
						+ System.currentTimeMillis() + ".jpg";

				FileUtils.compressFile(cropImgPath, imageNewPaths);
				beginUpload(imageNewPaths);
			} else {
				beginUpload(cropImgPath);
			}
		}
		// Every request code reaches the base class after the branches above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void beginUpload(String imageNewPaths2) {
		// Shows a dialog that only onUploadDone hides. The singleton UploadUtil gets this activity
		// as its listener again on each call, sends the file as form field "file" to loadImgUrl
		// with no extra parameters, and reports back through onUploadDone.
		showProgressDialog("正在上传...", true);
		if (uploadUtil == null) {
			uploadUtil = UploadUtil.getInstance();
		}
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		uploadUtil.uploadFile(imageNewPaths2, "file", loadImgUrl, params);

	}

	public void selectImage() {
		// Sheet for the WebView file chooser. It cannot be cancelled, so the user has to pick
		// camera, gallery or cancel. Each choice must end in one onReceiveValue on mUploadMessage.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.selectimg);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.mystyle);
		window.setGravity(Gravity.BOTTOM);
		LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
		LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
		LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
		paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				openCarcme();

			}
		});
		xiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				chosePic();

			}
		});
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Answering null ends the WebView's pending chooser request, so the page can open
				// a chooser again.
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			// Calls the page's pageShow() each time the activity comes to the front.
			mWebView.loadUrl("javascript:pageShow()");
		}
	}

	private void openCarcme() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Timestamped name under PATH, such as PATH/1700000000000.jpg. Its parent folders are
		// created, or an old file with that name is deleted, before the camera writes to it.
		imagePaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
		// 确保文件夹路径存在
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
		// EXTRA_OUTPUT makes the camera write the full image to imagePaths; onActivityResult reads
		// it from there.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
	}

	public final boolean checkSDcard() {
		// Returns true only when external storage is mounted, and shows a toast otherwise.
		boolean flag = android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}

		return flag;
	}

	/**
	 * 压缩拍照得到的图片
	 * */
	private void afterOpenCamera() {
		// The new name is stored in imageNewPaths before compressing; onActivityResult then checks
		// whether that file exists.
		imageNewPaths = PATH + File.separator + System.currentTimeMillis()
				+ ".jpg";
		File f = new File(imagePaths);
		FileUtils.compressFile(f.getPath(), imageNewPaths);
	}

	private void chosePic() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");

		startActivityForResult(intent, REQ_CHOOSE);
	}

	@SuppressWarnings("deprecation")
	private Uri afterChosePic(Intent data) {
		Uri uri = null;
		imageNewPaths = PATH + File.separator + System.currentTimeMillis()
				+ ".jpg";
		// Resolves the file path through the DATA column, or uses the URI's own path when the
		// query gives no cursor. An empty path shows a toast and returns null; otherwise the image
		// is compressed into a new file and that file's URI is returned.
		final String[] proj = { MediaStore.Images.Media.DATA };
		Uri originalUri = data.getData();
		Cursor cursor = getContentResolver().query(originalUri, proj, null,
				null, null);
		String imagePath = null;
		if (cursor == null) {
			imagePath = originalUri.getPath();
		} else {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(proj[0]);
			imagePath = cursor.getString(column_index);
		}
		if (TextUtils.isEmpty(imagePath)) {
			if (cursor != null)
				cursor.close();
			Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
		} else {
			if (cursor != null)
				cursor.close();

			File f = FileUtils.compressFile(imagePath, imageNewPaths);
			uri = Uri.fromFile(f);
		}
		return uri;
	}
	@SuppressWarnings("deprecation")
	private Uri afterChosePic2(Intent data) {
		Uri uri = null;
		// Same path lookup as afterChosePic, but it returns the URI of the original file without
		// compressing it, for crop().
		final String[] proj = { MediaStore.Images.Media.DATA };
		Uri originalUri = data.getData();
		Cursor cursor = getContentResolver().query(originalUri, proj, null,
				null, null);
		String imagePath = null;
		if (cursor == null) {
			imagePath = originalUri.getPath();
		} else {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(proj[0]);
			imagePath = cursor.getString(column_index);
		}
		if (TextUtils.isEmpty(imagePath)) {
			if (cursor != null)
				cursor.close();
			Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
		} else {
			if (cursor != null)
				cursor.close();

			File f=new File(imagePath);
			uri = Uri.fromFile(f);
		}
		return uri;
	}
	private String getPicPath(Intent data) {
		// Same path lookup again, returning the plain path, or null after a toast when it is
		// empty.
		String imagePath = null;
		final String[] proj = { MediaStore.Images.Media.DATA };
		Uri originalUri = data.getData();
		Cursor cursor = getContentResolver().query(originalUri, proj, null,
				null, null);
		if (cursor == null) {
			imagePath = originalUri.getPath();
		} else {
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(proj[0]);
			imagePath = cursor.getString(column_index);
		}
		if (TextUtils.isEmpty(imagePath)) {
			if (cursor != null)
				cursor.close();
			Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
			imagePath = null;
		} else {
			if (cursor != null)
				cursor.close();

		}
		return imagePath;
	}

	private String getUrl() {
		// Reads "url" from the classpath resource /url.properties. Its host decides which pages
		// may use geolocation and which links stay inside the WebView. The key must be present,
		// because getProperty returns null and trim() would then throw.
		Properties prop = new Properties();
		InputStream in = WebMainActivity.class
				.getResourceAsStream("/url.properties");
		try {
			prop.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop.getProperty("url").trim();
	}

	private String getNav() {
		// Returns "0" unless the resource has an isNavVisible value. Any exception, including a
		// missing key, keeps that default.
		Properties prop = new Properties();
		String isNavVisible="0";
		InputStream in = WebMainActivity.class
				.getResourceAsStream("/url.properties");
		try {
			prop.load(in);
			in.close();
			isNavVisible= prop.getProperty("isNavVisible")
					.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNavVisible;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the current page's source contained "appbackmonitor" (see showSource), back is passed
		// to the page's appbackmonitor(). Otherwise back steps through WebView history, and on the
		// first page two presses within 800 ms exit. For example, a press at t = 5000 shows the
		// toast; a second press at 5500 gives 500 ≤ 800, so PATH is deleted and the process ends.
		// Keys other than back go to super.
		if(keyCode == KeyEvent.KEYCODE_BACK&&isHasMonitorFunction){
			mWebView.loadUrl("javascript:appbackmonitor()");
		}else{
			if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
				mWebView.goBackOrForward(-1);
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					long secondTime = System.currentTimeMillis();
					if (secondTime - firstTime > 800) {
						Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
						firstTime = secondTime;
						return true;
					} else {
						FileUtils.DeleteFile(new File(PATH));
						System.exit(0);
					}
				}
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
		
	}

	public void getGpsLocation(final double lat, final double lng,
			final int mapType) {
		// Cancels any earlier conversion request, so only the newest destination opens a map. The
		// POST sends the device id, app_type 2 and the point. A success goes to callBack; a
		// network error opens the map with the unconverted point.
		SMApp.getHttpQueue().cancelAll(TAG);
		StringRequest postStringRequest = new StringRequest(Method.POST,
				UrlUtil.locationChange(),
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						callBack(result, mapType);
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error(mapType);
					}
				}) {

			/*
			 * 请求参数
			 */
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Device-Id", SMApp.deviceUuid);
				map.put("app_type", "2");
				map.put("baidu_lng", lng + "");
				map.put("baidu_lat", lat + "");

				return map;
			}

		};
		postStringRequest.setTag(TAG);
		SMApp.getHttpQueue().add(postStringRequest);

	}

	/**
	 * Volley tag for the coordinate-conversion request, also cancelled in onDestroy.
	 */
	private static final String TAG = "LOCTIONCHANGE222";

	/*
	 * 请求结果
	 */
	private void callBack(String result, final int mapType) {

		LocateChangeContentModel changeContentModel=SMApp.fromJson(result, LocateChangeContentModel.class);
		// Accepts the reply only with errorCode 0 and errorMsg "success". mapType 1 opens an
		// androidamap route to the converted point, and any other value opens a qqmap drive plan
		// from SMApp's current fix. Any other reply falls back to error().
		if(changeContentModel!=null&&changeContentModel.getErrorCode()==0&&changeContentModel.getErrorMsg().equals("success")){
			LocateChangeResultModel resultModel=changeContentModel.getResult();
			String newLat=resultModel.getLat();
			String newLng=resultModel.getLng();
			if(mapType==1){
				try {
					Intent intent3 = Intent.getIntent("androidamap://route?sourceApplication=softname&dlat="+newLat+"&dlon="+newLng+"&dname=目的地&dev=0&m=0&t=2");
					startActivity(intent3);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}else {
				try {
					Intent intent3 = Intent.getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="+SMApp.gLat+","+SMApp.gLng+"&to=目的地&tocoord="+newLat+","+newLng);
					startActivity(intent3);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}else{
			error(mapType);
		}
		
	}
	private void error(int mapType){
		// Same two intents as callBack, but with the original cLat and cLng, because no converted
		// point is available.
		if(mapType==1){
			try {
				Intent intent3 = Intent.getIntent("androidamap://route?sourceApplication=softname&dlat="+cLat+"&dlon="+cLng+"&dname=目的地&dev=0&m=0&t=2");
				startActivity(intent3);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else {
			try {
				Intent intent3 = Intent.getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="+SMApp.gLat+","+SMApp.gLng+"&to=目的地&tocoord="+cLat+","+cLng);
				startActivity(intent3);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Set by voicetip. A setUpTimes of 0 loops the sound forever. Otherwise the completion
	 * listener restarts it while playTimes < setUpTimes. For times = 3, playTimes starts at 1,
	 * goes to 2, then 3, and the third completion releases the player, giving three plays.
	 */
	private int setUpTimes;
	private int playTimes;

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name. The
	 * registration is in getConentLayout.
	 */
	public void onEventMainThread(UploadCompleteEvent msg) {
		playMp3();
	}

	private void playMp3() {
		// Runs on a new thread because prepare() blocks while it loads the file. It only acts when
		// there is no player or it is not playing. An idle player is released and a new one
		// created, so both paths set isPrepareAsyn and call prepare().
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				synchronized (WebMainActivity.class) {
					if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
						boolean isPrepareAsyn = false;
						if (mediaPlayer == null) {
							mediaPlayer = createLocalMp3();
							isPrepareAsyn = true;

						} else {
							mediaPlayer.release();
							mediaPlayer = null;
							mediaPlayer = createLocalMp3();
							isPrepareAsyn = true;

						}
						// 音频文件无法加载时不播放
						if (mediaPlayer == null) {
							return;
						}

						// 注册音频完成监听
						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// Takes the same class lock as the stop case, so a stop
										// can't release the player between the check and start().
										synchronized (WebMainActivity.class) {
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
						// Returning false means the error is not handled, so MediaPlayer then
						// calls the completion listener above, which releases the player or
						// retries under the same count.
						mediaPlayer.setOnErrorListener(new OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								return false;
							}
						});
						try {
							if (isPrepareAsyn)
								mediaPlayer.prepare();
							mediaPlayer.start();
							// 声明震动服务
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						
						
							// 设置震动模式：等待与震动交替的毫秒数
							long[] pattern = { 100, 400, 100, 400 };
							// 执行
							// -1 不重复
							// 0 一直震动
							// 1 从pattern的指定下标开始重复
							vibrator.vibrate(pattern, -1); 
						
							// Looping is turned on only after start() has succeeded, and only for
							// the endless case.
							if (setUpTimes == 0) {
								mediaPlayer.setLooping(true); // 一直循环
							}

						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
		thread.start();
	}

	public MediaPlayer createLocalMp3() {
		// Returns null when setDataSource fails, for example when the downloaded file is missing;
		// playMp3 checks for that. It uses the same path the VOICETIP case checks.
		MediaPlayer mediaPlayer = new MediaPlayer();
		String path = Environment.getExternalStorageDirectory()
				+ "/update/four.mp3";
		try {
			mediaPlayer.setDataSource(path);
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}

	private void startDownMp3File(String mp3Url) {
		Intent updateIntent = new Intent(WebMainActivity.this,
				DownLoadIntentService.class);
		// The service gets the URL as the "loadUrl" extra.
		updateIntent.putExtra("loadUrl", mp3Url);
		startService(updateIntent);
	}

	private void chooseNavMap() {
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		// A new content view is inflated on each call, so rows from an earlier popup never pile
		// up. Each installed map package adds a row with type 1, 2 or 3. With none installed, only
		// a toast is shown.
		final View contentView = inflater.inflate(R.layout.baidu_popupwindow2,null);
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
			Toast.makeText(this, "你还未安装地图组件！", Toast.LENGTH_SHORT).show();
		} else {
			// A full-screen, focusable popup with a translucent dark background, shown centered
			// over top_backs.
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setAnimationStyle(R.style.AnimBottom);
			popupWindow.showAtLocation(top_backs, Gravity.CENTER,0, 0);
			
			contentView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On ACTION_UP, a touch outside the bounds of R.id.li closes the popup. Every
					// touch returns true, so the popup handles all touches on its backdrop.
					int top = contentView.findViewById(R.id.li).getTop();
					int bottom = contentView.findViewById(R.id.li).getBottom();
					int left = contentView.findViewById(R.id.li).getLeft();
					int right = contentView.findViewById(R.id.li).getRight();
					int y = (int) event.getY();
					int x = (int) event.getX();
					// 点击弹窗内容区域以外时关闭弹窗
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top || y > bottom||x < left ||x > right  ) {
							pdisMiss();

						}
					}
					return true;

				}

			});

		} 
		

	}

	private void pdisMiss() {
		// Closes the popup that chooseNavMap created last.
		popupWindow.dismiss();

	}

	@SuppressLint("NewApi")
	private View getChooseMapView(int iconRes, final String name, final int type) {
		View v = inflater.inflate(R.layout.choosemap, null);
		TextView mapName = (TextView) v.findViewById(R.id.name);
		mapName.setText(name);
		ImageView mapIcon = (ImageView) v.findViewById(R.id.mapIcon);
		Drawable drawable = getResources().getDrawable(iconRes);
		mapIcon.setBackground(drawable);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();

				if (type == 1) {
					// 百度
					try {
						if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
							Intent intent3 = Intent
									.getIntent("intent://map/direction?destination=latlng:"
											+ cLat
											+ ","
											+ cLng
											+ "|name:目的地&mode=driving&src=demo|o2o管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent3);
						}

					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (type == 2) {
					// 高德
					if (SMApp.isInstallByread("com.autonavi.minimap")) {
						
						
						showProgressDialog("正在打开地图...", true);
						getGpsLocation(cLat, cLng, 1);
					}
				} else {

					// 腾讯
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
		// Also hides the "正在打开地图..." dialog when the map app comes to the front.
		hideProgressDialog();
		super.onPause();
	}

	private void clearWebViewCache() {

		// 清理Webview缓存数据库
		try {
			// Deletes the two WebView database files, then the webviewCache folder under
			// getCacheDir() and the webcache folder under getFilesDir(). Failures are only logged.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
		
	}

	public void deleteFile(File file) {

		// Deletes depth first, because File.delete only removes an empty folder: children first,
		// then the folder itself. This File overload sits beside Context.deleteFile(String).
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * 获取当前网络类型：null、wifi、2g、3g 或 4g
	 */
	public String getCurrentNetType(Context context) {
		// The result is stored in wifiType and returned. A mobile subtype outside the lists, or
		// another link type, leaves wifiType as it was.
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

	/**
	 * Last network type seen, written only by getCurrentNetType and read by the GETNETWORK case.
	 */
	private String wifiType = "";

	@Override
	public void onDestroy() {
		// Removing pending messages after the WebView is destroyed stops any queued case from
		// calling it. Location, both Volley tags, EventBus and the receiver are released in turn.
		if (mWebView != null) {
			mWebView.destroy();
		}
		handler.removeCallbacksAndMessages(null);
		locationClient.stop();
		SMApp.getHttpQueue().cancelAll(TAGUPDATE);
		SMApp.getHttpQueue().cancelAll(TAG);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The back arrow only steps back in WebView history. Refresh reloads reloadUrl when
		// online, and shows a toast otherwise.
		switch (v.getId()) {
		case R.id.top_backs:
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.btn_refresh:
			if (SMApp.isNetworkConnected()) {
				if (TextUtils.isEmpty(reloadUrl)) {
					Toast("刷新失败");
				} else {
					if (mWebView != null) {
						mWebView.loadUrl(reloadUrl);
					}
				}
			} else {
				Toast("网络未连接");
			}
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint("JavascriptInterface")
	public void ininlayout() {
		// Builds the screen. It creates PATH, adds the WebView and the bridge, sets both clients,
		// loads the home page and then the intent's "url" if one is given, starts location,
		// registers the receiver, shows a pending update and binds the push tag.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
			actionBar.setDisplayShowCustomEnabled(false);
		}
		re_bg = (RelativeLayout) findViewById(R.id.re_bg);
		PATH = Environment.getExternalStorageDirectory().getPath()
				+ "/cloudpackage/temp";
		new File(PATH).mkdirs();
		te_titie = (TextView) findViewById(R.id.title);
		top_backs = (ImageView) findViewById(R.id.top_backs);
		findViewById(R.id.top_backs).setOnClickListener(this);
		store = new UserStore(this);

		mWebView = new MyWebView(this, false);
		FrameLayout layout = (FrameLayout) findViewById(R.id.container);
		layout.addView(mWebView);
		// Exposes this activity's @JavascriptInterface methods to every page loaded in this
		// WebView under the name pigcmspackapp.
		mWebView.addJavascriptInterface(this, "pigcmspackapp");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView arg0, Bitmap arg1) {
				super.onReceivedIcon(arg0, arg1);
			}

			// These overloads carry no @Override. All three lead to the two-argument form, which
			// keeps the callback and opens selectImage. acceptType and capture are not used.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				openFileChooser(valueCallback, "");
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType) {
				mUploadMessage = valueCallback;
				selectImage();

			}

			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType, String capture) {
				openFileChooser(valueCallback, acceptType);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Counts progress events only; mProgress is not updated here.
				index += 1;

			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// 只允许本应用的网页使用定位：第一个参数表示源，第二个参数表示是否允许，第三个参数表示是否记住
				callback.invoke(origin, Uri.parse(getUrl()).getHost().equals(Uri.parse(origin).getHost()), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

		});

		mWebView.setWebViewClient(new WebViewClient() {

			// 加载出错之call back
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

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

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never follows a link by itself. tel: links
				// start the dialer with dashes removed: "tel:12-34" becomes "12-34" after the
				// first colon, then "1234". http and https links to a host other than getUrl()'s
				// go to the system. Any other URL loads in this WebView. Offline, the URL is saved
				// for refresh.
				if (SMApp.isNetworkConnected()) {

					if (li_no_data.getVisibility() != View.GONE) {
						li_no_data.setVisibility(View.GONE);
					}
					if (url != null && !url.equals("") && url.contains("tel:")) {
						String tel = url.substring(url.indexOf(":") + 1,
								url.length());
						if (tel != null && !tel.equals("")) {
							if (tel.contains("-")) {
								tel = tel.replaceAll("-", "");
							}

							try {

								Intent intent = new Intent(Intent.ACTION_VIEW, Uri
										.parse("tel:" + tel));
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
					reloadUrl = url;
					if (li_no_data.getVisibility() != View.VISIBLE) {
						li_no_data.setVisibility(View.VISIBLE);
					}

				}

				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Shows the page title in the top bar and hides the re_bg cover after the first
				// load.
				String title = view.getTitle();
				if (title != null && !title.equals("")) {
					te_titie.setText(title);
				}
				if (re_bg.getVisibility() != View.GONE) {
					re_bg.setVisibility(View.GONE);
				}
				// Sends the page's whole HTML back to showSource, which looks for "appbackmonitor"
				// to decide how the back key behaves.
				view.loadUrl("javascript:window.pigcmspackapp.showSource('<head>'+"
								+"document.getElementsByTagName('html')[0].innerHTML+'</head>');");

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (li_no_data.getVisibility() != View.GONE) {
					li_no_data.setVisibility(View.GONE);

				}
			}
		});
		// The nav bar is shown only when isNavVisible is exactly "1".
		String isnav = getNav();
		if(isnav!=null&&!isnav.equals("")&&isnav.equals("1")){
			((RelativeLayout) findViewById(R.id.nav)).setVisibility(View.VISIBLE);
		}
		
		li_no_data = (RelativeLayout) findViewById(R.id.li_no_data);
		// The home page loads first. A "url" extra in the launch intent loads right after and
		// replaces it.
		homeUrl = "https://www.deliver-shop.example/packapp/deliver/index.html";
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		if (!TextUtils.isEmpty(homeUrl)) {
			mWebView.loadUrl(homeUrl);
		}

		String jumpUrl = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(jumpUrl)) {
			mWebView.loadUrl(jumpUrl);
		}
		initLocation();
		registerBoradcastReceiver();
		about = getIntent().getStringExtra("about");
		versionName = getIntent().getStringExtra("versionName");
		android_download_url = getIntent().getStringExtra(
				"android_download_url");
		// The update dialog opens only when all three update extras are non-empty.
		if(!TextUtils.isEmpty(about)&&!TextUtils.isEmpty(versionName)&&!TextUtils.isEmpty(android_download_url)){
			UpdateVersion(about, versionName, android_download_url);
		}
		// 绑定推送标签
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// Binds the device uuid as a device tag, with the same uuid as alias, so pushes can target
		// this device. Both results are ignored.
		String[] tags= new String[1];
		tags[0]=SMApp.deviceUuid;
		pushService.bindTag(CloudPushService.DEVICE_TARGET, tags, SMApp.deviceUuid, new CommonCallback() {

			@Override
			public void onSuccess(String arg0) {
				
				
			}
			
			@Override
			public void onFailed(String arg0, String arg1) {
				
			}
		});
		
	}

	public void registerBoradcastReceiver() {
		// The receiver is unregistered in onDestroy. Only updateStrs and getOut have branches in
		// onReceive.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Strs.updateStrs);
		myIntentFilter.addAction(Strs.getOut);
		myIntentFilter.addAction(SMApp.ACTION_UpDateFirst);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Strs.updateStrs)) {
				// data is the percent done. The byte counts become KB with integer division, so
				// 1536000 bytes shows as 1500. At 100 the installer opens for FileUtil.updateFile
				// in a new task.
				int data = intent.getIntExtra("data", 0);
				int downloadCount = intent.getIntExtra("downloadCount", 0);
				int totalSize = intent.getIntExtra("totalSize", 0);
				if (chooseAlertDialog != null) {
					chooseAlertDialog.setProgressBar(data, downloadCount / 1024,
							totalSize / 1024);
				}
				if (data == 100) {
					// 下载完成后安装新版本
					Uri uri = Uri.fromFile(FileUtil.updateFile);
					Intent intents = new Intent(Intent.ACTION_VIEW);
					intents.setDataAndType(uri,
							"application/vnd.android.package-archive");
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intents);
				}
			} else if (action.equals(Strs.getOut)) {
				Log.i("KKK", "关闭mainActivity");
				// Another component can close this screen with the getOut broadcast.
				finish();
			}

		}
	};
	 UpDateDialog chooseAlertDialog;
	 public void UpdateVersion(String about, String v_name, final String url) {
	 // Kept in a field so the receiver can update its progress bar. OK clears
	 // SMApp.isStopUpdateThread and starts UpdateIntentService with the app name and the URL; the
	 // negative button sets the flag.
	 chooseAlertDialog = new UpDateDialog(this, about,
	 getResources().getString(R.string.nav_update_note), v_name,
	 R.style.FullDialog);
	 chooseAlertDialog.setAlterListener(new interfaces.OnAlterListener() {
	
	 @Override
	 public void positive() {
	
	 SMApp.isStopUpdateThread = false;
	 Toast.makeText(WebMainActivity.this, "正在下载新版本，请稍后!", Toast.LENGTH_LONG).show();
	 Intent updateIntent = new Intent(WebMainActivity.this,
	 UpdateIntentService.class);
	 updateIntent.putExtra("name",
	 getResources().getString(R.string.app_name));
	 updateIntent.putExtra("loadUrl", url);
	 startService(updateIntent);
	 }
	
	 @Override
	 public void nagative() {
	 SMApp.isStopUpdateThread = true;
	 }
	 });
	 chooseAlertDialog.show();
	 }

	private void doAction() {

		// Asks the server for the start-page data with the device id, app_type 2 and the ticket
		// when one is set. On success it records the newer version's details, but only when no
		// update info was passed in and SMApp.versionCode is lower. It does not show the dialog.
		SMApp.getHttpQueue().cancelAll(TAGUPDATE);
		String url = "https://www.deliver-shop.example/appapi.php?c=Deliver&a=new_index";
		StringRequest postStringRequest = new StringRequest(Method.POST, url,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String result) {

						ShouYeContentModel model = SMApp.fromJson(result,
								ShouYeContentModel.class);
						if (model != null
								&& model.getErrorCode() == 0
								&& model.getErrorMsg().equals(
										"success")) {
							model.getResult().getDeliver_info();
							if (TextUtils.isEmpty(about) && SMApp.versionCode < model.getResult().getDeliver_android_version()) {
								// 记录新版本信息
								about = model.getResult().getDeliver_android_vdes();
								versionName = model.getResult()
										.getDeliver_android_vcode();
								android_download_url = model.getResult()
										.getDeliver_android_url();
							}

						}

					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {

			/*
			 * 请求参数
			 */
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
		postStringRequest.setTag(TAGUPDATE);
		SMApp.getHttpQueue().add(postStringRequest);

	}

	@Override
	public int getConentLayout() {
		// Registers for EventBus so that both onEventMainThread methods receive events; onDestroy
		// unregisters. Returns the layout resource id.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		EventBus.getDefault().register(this);
		return R.layout.activity_webmain;
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Always hides the upload dialog. Only an HTTP 200 with a stored callback name reaches the
		// page, and the server's reply goes through Strs.js. Other results are not reported to the
		// page.
		hideProgressDialog();
		if (responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(callBackWithOneParameter)) {
			mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(" + Strs.js(message) + ")");
		}
	}
	
	/**
	 * Set by showSource when the page source contains "appbackmonitor"; onKeyDown reads it on each
	 * back press.
	 */
	private boolean isHasMonitorFunction=false;

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	/**
	 * Called from the script that onPageFinished injects. The check is a plain substring test on
	 * the whole HTML, and the flag is rewritten after every page load.
	 */
	@JavascriptInterface
	
	public void showSource(String html) {
		if(html.contains("appbackmonitor")){
			isHasMonitorFunction=true;
		}else{
			isHasMonitorFunction=false;
		}
	}
	
	public void selectImage2() {
		// Same sheet as selectImage but cancellable, for uploadpic. No chooser callback is
		// waiting, so cancel only closes it, and the camera or gallery result then goes to the
		// crop and upload branches.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.selectimg);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.mystyle);
		window.setGravity(Gravity.BOTTOM);
		LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
		LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
		LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
		paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				openCarcme();

			}
		});
		xiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				chosePic();

			}
		});
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	// 裁剪图片方法实现
	private void crop(Uri uri) {
		// Deletes the old crop file first, so that cropImgPath holds only this crop's output. The
		// crop activity writes there through EXTRA_OUTPUT and returns with PHOTO_REQUEST_CUT.
		File f = new File(cropImgPath);
		if (f.exists()) {
			f.delete();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", cropWidth);
		intent.putExtra("aspectY", cropHeight);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", cropWidth);
		intent.putExtra("outputY", cropHeight);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // 去除默认的人脸识别
		intent.putExtra("return-data", true);
		Uri cropUri = Uri.fromFile(new File(cropImgPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 1扫描二维码
	 */
	@JavascriptInterface
	public void scan(final String type, final String title,
			final String desc, final String callBack) {
		// Bridge calls arrive off the main thread. The four strings travel in a ScanModel to the
		// SACN_HANDLER case, which starts the scanner.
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
	 * 2打开地图
	 */
	@JavascriptInterface
	public void navigation_show(final double lng, final double lat,
			final String type, final String title) {
		// The page passes longitude before latitude. Both are stored in the PointModel for the map
		// screen.
		Message message = new Message();
		PointModel model = new PointModel();
		model.setLat(lat);
		model.setLng(lng);
		model.setType(type);
		model.setTitle(title);
		message.obj = model;
		message.what = NAVIGATIONSHOW_HANDLER;
		handler.sendMessage(message);
	}

	private String callBackForLocation;

	/** 3清除缓存 */
	@JavascriptInterface
	public void clearcache(String calback) {
		// Stores the callback name first, because the handler reads the field when the message
		// runs.
		callBackWithOutParameter = calback;
		handler.sendEmptyMessage(CLEARWEBVIEWCACHE_HANDLER);
	}

	/** 4更换主题色 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public void changecolor(String value) {
		// Color.parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
		// IllegalArgumentException for text it cannot parse. The parsed value is stored before the
		// repaint message.
		SMApp.mainColor = Color.parseColor(value);
		handler.sendEmptyMessage(CHANGEMAINCOLOR);
	}

	/** 5行内导航 */
	@JavascriptInterface
	public void navigation(double lng, double lat, String type) {
		// Saves the destination and app type in fields for the NAVIGATION_HANDLER case, which
		// resets the type after use.
		cLat = lat;
		cLng = lng;
		navigationType = type;
		handler.sendEmptyMessage(NAVIGATION_HANDLER);
	}

	/** 6获取主页地址路径 */
	@JavascriptInterface
	public void get_home_url(String callBack) {
		// The handler replies with homeUrl to this callback.
		callBackWithOneParameter = callBack;
		handler.sendEmptyMessage(GET_HOME_URL);
	}

	/** 7调用控件发短信 */
	@JavascriptInterface
	public void sendsms(String phone, String content) {
		// Number and text travel in an SmsModel to the case that opens the composer.
		Message message = new Message();
		SmsModel model = new SmsModel();
		model.setContent(content);
		model.setPhone(phone);
		message.obj = model;
		message.what = SENDSMS_HANDLER;
		handler.sendMessage(message);
	}

	/** 8调用控件获取地址 */
	@JavascriptInterface
	public void getlocation(String callBack) {
		// The handler answers only when a fix is already present, and clears this field either
		// way.
		callBackForLocation = callBack;
		handler.sendEmptyMessage(GETLOCATIONHANDLER);
	}

	private void checkNetWork() {
		// Shows the offline overlay when no network is connected, and leaves it as it is
		// otherwise.
		boolean isNetworkConnected = SMApp.isNetworkConnected();
		if (!isNetworkConnected) {
			li_no_data.setVisibility(View.VISIBLE);
		}
	}

	/** 9调用控件播放声音提醒 */
	@JavascriptInterface
	public void voicetip(String uri, int times) {
		// Stores the repeat count before posting. playTimes starts at 1 because the first play
		// counts.
		setUpTimes = times;
		playTimes = 1;
		Message message = new Message();
		message.obj = uri;
		message.what = VOICETIP_HANDLER;
		handler.sendMessage(message);
	}

	/** 10调用控件停止声音提醒 */
	@JavascriptInterface
	public void voicetip_stop() {
		// Stops any sound alert on the main thread.
		handler.sendEmptyMessage(VOICETIPSTOP);
	}

	/** 11调用控件停止声音提醒 */
	@JavascriptInterface
	public void apppush_close() {
		// Posts the same stop message as voicetip_stop.
		handler.sendEmptyMessage(VOICETIPSTOP);
	}
	/**
	 * 客显显示
	 * */
	@JavascriptInterface
	public void custom_display_work(String actualPrice,String url) {
		// Posts the display model only when SMApp.ISCANSHOWCUSTOMERS is set; otherwise the call
		// does nothing.
		if(SMApp.ISCANSHOWCUSTOMERS){
			DYJModel model = new DYJModel();
			model.setContent(actualPrice);
			model.setUrl(url);
			Message message = new Message();
			message.obj = model;
			message.what = CUSTOMERSHOWIMG;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 打印机
	 * */
	@JavascriptInterface
	public void printer_work(String prtcontent,String imgUrl) {
		// Packs the print text and image URL into a DYJModel and posts it with PRINTER_WORK.
		DYJModel model = new DYJModel();
		model.setContent(prtcontent);
		model.setUrl(imgUrl);
		Message message = new Message();
		message.obj = model;
		message.what = PRINTER_WORK;
		handler.sendMessage(message);
	}

	/**
	 * 获取打印机信息
	 * */
	@JavascriptInterface
	public void get_printer(String callBack) {
		// The handler picks the reply values from SMApp.phoneModel.
		callBackWithOneParameter=callBack;
		handler.sendEmptyMessage(GETPRINTER);
	}
	/**
	 * 打印机切纸
	 * */
	@JavascriptInterface
	public void cut_page() {
		// Only posts CUT_PAGE to the handler.
		handler.sendEmptyMessage(CUT_PAGE);
	}
	
	/**
	 * 打印机换行
	 * */
	@JavascriptInterface
	public void feed_page() {
		// Only posts FEED_PAGE to the handler.
		handler.sendEmptyMessage(FEED_PAGE);
	}
	/**
	 * 判断是否是客显
	 * */
	@JavascriptInterface
	public void get_custom_display(String callBack) {
		// The handler replies with two values chosen from SMApp.phoneModel.
		callBackWithOneParameter=callBack;
		handler.sendEmptyMessage(GETCUSTOMDISPLAY);
	}

	/** 12判断其他app是否已安装 */
	@JavascriptInterface
	public void judgeappexist(String name, String calBack) {
		// The package name and callback travel together in the message, so overlapping calls don't
		// share a field.
		IsExitAppModel model = new IsExitAppModel();
		model.setCallBack(calBack);
		model.setName(name);
		Message message = new Message();
		message.obj = model;
		message.what = JUDGEAPPEXIST;
		handler.sendMessage(message);
	}

	/*** 13打开新的子webviewactivity*/
	@JavascriptInterface
	public void createwebview(String url) {

		// Posts the URL so that the child WebView activity starts on the main thread.
		Message message = new Message();
		message.obj = url;
		message.what = OPENEWEBVIEW;
		handler.sendMessage(message);
	}

	/*** 14获取当前网络类型*/
	@JavascriptInterface
	public void getnetwork(String calBack) {
		// The handler reads the current network type and replies to this callback.
		callBackWithOneParameter = calBack;
		handler.sendEmptyMessage(GETNETWORK);
	}

	/*** 15关闭app,参数是1的话准备询问对话框，其他非空参数直接关闭app*/
	@JavascriptInterface
	public void closewebview(String backtype) {
		// A null or empty argument does nothing.
		if(!TextUtils.isEmpty(backtype)){
			if(backtype.equals("1")){
				handler.sendEmptyMessage(ASYWEBVIEW);
			}else{
				handler.sendEmptyMessage(CLOSEWEBVIEW);
			}
		}
	}
	
	/**
	 * Scales the requested crop so that its longer side comes to about 200 px, with integer
	 * division. For 800×600, scale = 4, so the crop is 200×150. For 500×300, scale = 2, giving
	 * 250×150. For 150×100, scale would be 0 and is raised to 1, keeping 150×100.
	 */
	@JavascriptInterface
	public void uploadpic(String title,int cw,int ch,String url,String calBack) {
		loadImgUrl=url;
		int scale=1;
		// 按较长边缩放到约200像素
		if(ch>cw){
			scale=ch/200;
		}else{
			scale=cw/200;
		}
		if(scale<1){
			scale=1;
		}
		cropHeight=ch/scale;
		cropWidth=cw/scale;
		// 桥接方法在后台线程调用，对话框须在主线程创建
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				selectImage2();
			}
		});
		// onUploadDone reads this callback only after an upload finishes, so storing it after the
		// sheet is posted still reaches the reply.
		callBackWithOneParameter=calBack;
	}

	public void onEventMainThread(JumpNewPageEvent event) {
		// Passes a push event to the page's apppush_open with the title, message, URL and voice
		// seconds. Each goes through Strs.js, and the seconds are first turned into a string.
		mWebView.loadUrl("javascript:apppush_open(" + Strs.js(event.getTitle()) + ","
				+ Strs.js(event.getMsg()) + "," + Strs.js(event.getUrl()) + ","
				+ Strs.js(String.valueOf(event.getVoice_second())) + ")");
	}

}

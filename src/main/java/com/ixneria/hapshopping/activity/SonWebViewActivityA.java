/*
 * Hosts a web page in a WebView and exposes this activity to page script as the bridge
 * "pigcmspackapp". Bridge methods store the name of a page callback in a field and post a message
 * to the main-thread handler. The handler does the native work (scanning, map routing, SMS, alert
 * sounds, cache clearing, opening or closing pages) and answers by loading a "javascript:" URL
 * that calls the stored function. Image upload runs from the picker or camera, through an optional
 * crop and compression, to UploadUtil, with each step resumed in onActivityResult. A static
 * MediaPlayer is shared with background threads and guarded by the class lock.
 */
package com.ixneria.hapshopping.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.ixneria.hapshopping.utils.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SonWebViewActivityA extends WebBaseActivityForSwipeBack implements OnClickListener, UploadUtil.OnUploadProcessListener {
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Values for Message.what: each bridge method posts one of these, and handleMessage picks the
     * native action by it. Codes 1, 2 and 3 are handled as bare numbers in the switch.
     */
    private static final int CLEARWEBVIEWCACHE_HANDLER = 6;
    private static final int SACN_HANDLER = 4;
    private static final int GET_HOME_URL = 8;
    private static final int SENDSMS_HANDLER = 9;
    private static final int GETLOCATIONHANDLER = 10;
    private static final String TAG = "LOCTIONCHANGE222";
    private static final int GETNETWORK = 13;
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private static final int NAVIGATION_HANDLER = 7;
    private static final int NAVIGATIONSHOW_HANDLER = 5;
    private static final int VOICETIP_HANDLER = 11;
    private static final int JUDGEAPPEXIST = 12;
    private static final int VOICETIPSTOP = 17;
    private static final int CLOSEWEBVIEW = 15;
    private static final int ASYWEBVIEW = 14;
    private static final int OPENEWEBVIEW = 16;
    private static final int CHANGEMAINCOLOR = 18;
    private static final int CUSTOMERSHOWIMG = 19;
    private static final int GETPRINTER = 20;
    private static final int GETCUSTOMDISPLAY = 21;
    private static final int PRINTER_WORK = 22;
    private static final int CUT_PAGE = 23;
    private static final int FEED_PAGE = 24;
    /**
     * Request codes for startActivityForResult. onActivityResult routes camera, gallery and crop
     * results by them, and uses 100 for the scan screen.
     */
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    /**
     * Static, so one player is shared by every instance of this activity and by the threads
     * playMp3 starts. Every access to it in this class is inside synchronized on the class object.
     */
    private static MediaPlayer mediaPlayer = null;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int PHOTO_REQUEST_CUT = 30;
    SMApp app;
    /**
     * Percentage shown in the progress text when message 2 arrives.
     */
    int mProgress;
    public Uri cameraUri;
    /**
     * Page function that receives the location. GETLOCATIONHANDLER clears it after one use,
     * whether or not it was called.
     */
    private String callBackForLocation;
    /**
     * URL that failed or was requested while offline; the refresh button reloads it.
     */
    private String reloadUrl;
    private RelativeLayout li_no_data;
    private String myUrl;
    /**
     * Only the value 2 makes message 3 save myUrl to the store.
     */
    private int err_code;
    private MyWebView mWebView;
    /**
     * Destination set by navigation(). One map app gets it as is; the route request sends it to
     * the server for conversion first.
     */
    private double cLat;
    private double cLng;
    /**
     * Set by navigation() and reset to null after NAVIGATION_HANDLER runs, so a later call with an
     * empty type opens the chooser.
     */
    private String navigationType;
    private ImageView top_backs;
    /**
     * Callback from the WebView file chooser. While it is non-null, onActivityResult hands the
     * image back to the page instead of uploading it, and each path that answers sets it back to
     * null.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Shared by get_home_url, getnetwork, get_printer, get_custom_display and uploadpic. Whichever
     * of them ran last decides which page function gets the next result.
     */
    private String callBackWithOneParameter;
    private UserStore store;
    private InteractiveDialog askForCloseWebviewDialog;
    private String homeUrl;
    /**
     * Page function that clearcache asks to be called once the cache has been deleted.
     */
    private String callBackWithOutParameter;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private LinearLayout li_choosemap;
    private TextView te_titie;
    private UploadUtil uploadUtil;
    /**
     * Set in onCreate to the temp folder that holds camera captures and compressed copies.
     */
    private String PATH;
    private boolean isfirstAdd = true;
    private int index = 0;
    /**
     * Both flags start true. An image for uploadpic is therefore cropped first, and the compress
     * branch then runs on the crop result.
     */
    private boolean isCrop = true;
    private boolean isCompress = true;
    /**
     * imagePaths is the camera's output file; imageNewPaths is the compressed copy made from a
     * capture, a pick or a crop.
     */
    public String imagePaths;
    public String imageNewPaths;
    /**
     * Computed in uploadpic from the page's width and height, scaled down so that the longer side
     * is near 200.
     */
    private int cropWidth;
    private int cropHeight;
    private File tempFile;
    /**
     * Fixed crop output file. crop() deletes and rewrites it each time.
     */
    private String cropImgPath = Environment.getExternalStorageDirectory().getPath() + "/crop.png";
    /**
     * Upload target URL passed in by uploadpic and read by beginUpload.
     */
    private String loadImgUrl = null;
    LocationClient locationClient;
    BDLocationListener myListener = new MyLocationListener();
    /**
     * playTimes counts the plays made so far, and voicetip resets it to 1. setUpTimes is the
     * requested total, where 0 means loop until stopped.
     */
    private int playTimes;
    private int setUpTimes;
    /**
     * Created on the main thread while the activity is constructed, so it runs on the main looper.
     * Bridge calls arrive on a background thread, as noted in uploadpic, and post here so that
     * WebView calls, dialogs and activity starts happen on the main thread.
     */
    private Handler handler = new Handler() {
        Intent intent;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGEMAINCOLOR:
                    // Uses the color that changecolor parsed into SMApp.mainColor before it sent
                    // this message.
                    findViewById(R.id.re_top).setBackgroundColor(SMApp.mainColor);
                    break;
                case 1:
                    hideProgressDialog();
                    break;
                case 2:
                    // Shows mProgress in the progress dialog, e.g. 40 gives the text with (40%).
                    updateProgressContent("正在加载...(" + mProgress + "%)");
                    break;
                case 3:
                    // The URL is saved under "url" only when it is non-empty and err_code is 2.
                    mWebView.loadUrl(myUrl);
                    if (myUrl != null && !myUrl.equals("") && err_code == 2) {
                        store.putString("url", myUrl);
                        store.commit();
                    }
                    break;
                case SACN_HANDLER:
                    // Opens the scan screen with request code 100. onActivityResult passes the
                    // scanned text to the callback carried in this model.
                    ScanModel model = (ScanModel) msg.obj;
                    Intent intent = new Intent(SonWebViewActivityA.this, OpenErWeiMaActivity.class);
                    intent.putExtra("model", model);
                    startActivityForResult(intent, 100);
                    break;
                case NAVIGATIONSHOW_HANDLER:
                    PointModel modelPointModel = (PointModel) msg.obj;
                    intent = new Intent(SonWebViewActivityA.this, WebOpenMapActivity.class);
                    intent.putExtra("model", modelPointModel);
                    startActivity(intent);
                    break;
                case CLEARWEBVIEWCACHE_HANDLER:
                    // The page function named by clearcache is called with no arguments after the
                    // cache is deleted. It is then forgotten so that a later clear does not call
                    // it again.
                    clearWebViewCache();
                    if (!TextUtils.isEmpty(callBackWithOutParameter))
                        mWebView.loadUrl("javascript:" + callBackWithOutParameter + "()");
                    callBackWithOutParameter = null;
                    break;
                case NAVIGATION_HANDLER: {
                    // "baidu" opens a direct route intent with the raw coordinates. "gaode" and
                    // "qqmap" first ask the server to convert the coordinates (mapType 1 and 2). A
                    // type whose app is not installed does nothing; an empty type shows the
                    // chooser popup.
                    if (!TextUtils.isEmpty(navigationType)) {
                        if (navigationType.equals("baidu")) {
                            if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
                                try {
                                    // Intent.getIntent parses the intent: URI, including the
                                    // scheme and package listed after #Intent, into a ready
                                    // Intent.
                                    intent = Intent
                                            .getIntent("intent://map/direction?destination=latlng:"
                                                    + cLat
                                                    + ","
                                                    + cLng
                                                    + "|name:目的地&mode=driving&src=DemoApp|锁群管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    startActivity(intent); // 启动调用
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        } else if (navigationType.equals("gaode")) {
                            if (SMApp.isInstallByread("com.autonavi.minimap")) {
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
                    navigationType = null;
                }
                break;
                case GET_HOME_URL:
                    // Passes the URL this activity was opened with to the page function. Nothing
                    // is sent if either value is empty.
                    if (!TextUtils.isEmpty(homeUrl) && !TextUtils.isEmpty(callBackWithOneParameter))
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('" + homeUrl + "')");
                    break;
                case SENDSMS_HANDLER:
                    SmsModel sms = (SmsModel) msg.obj;
                    // ACTION_SENDTO with an smsto: URI opens a messaging app with the number
                    // filled in, and sms_body prefills the text. The user still has to send it.
                    Uri smsToUri = Uri.parse("smsto:" + sms.getPhone());
                    Intent intent1 = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    intent1.putExtra("sms_body", sms.getContent());
                    startActivity(intent1);
                    break;
                case GETLOCATIONHANDLER:
                    // A zero latitude or longitude is treated as no fix yet, and the callback is
                    // then dropped without a call. The arguments are the location name, the
                    // longitude and the latitude, in that order.
                    if (SMApp.gLat != 0.0 && SMApp.gLng != 0.0 && callBackForLocation != null)
                        mWebView.loadUrl("javascript:" + callBackForLocation + "('" + SMApp.locateName + "','" + SMApp.gLng + "','" + SMApp.gLat + "')");
                    callBackForLocation = null;
                    break;
                case VOICETIP_HANDLER:
                    // The sound URL played is this constant, not the url carried in the message.
                    // It is remembered in the store under "loadUrl". When it matches the saved
                    // value and the downloaded file exists, the file is played; otherwise the
                    // download service fetches it.
                    final String url = "http://media.example/SMApp/storestaff/source/new_order.mp3";
                    if (!TextUtils.isEmpty(url)) {
                        if (url.equals("tinkle") || url.equals("order") || url.equals("msg")) {

                        } else {
                            String savedUrl = store.getString("loadUrl", null);
                            if (!TextUtils.isEmpty(savedUrl) && savedUrl.equals(url)) {
                                String filePath = Environment.getExternalStorageDirectory() + "/update/four.mp3";
                                File file = new File(filePath);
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
                    }
                    break;
                case JUDGEAPPEXIST:
                    IsExitAppModel isExitModel = (IsExitAppModel) msg.obj;
                    // The reply is '1' when the package is installed and '0' otherwise. Nothing is
                    // sent when the message carries no model.
                    int ret = 0;
                    if (isExitModel != null) {
                        ret = SMApp.isInstallByread(isExitModel.getName()) ? 1 : 0;
                        mWebView.loadUrl("javascript:" + isExitModel.getCallBack() + "('" + ret + "')");
                    }
                    break;
                case GETNETWORK:
                {
                    // getCurrentNetType fills wifiType, and the code below maps it to the reply:
                    // "null" (no active network) becomes "break", and the other values pass
                    // through. A mobile subtype outside the listed ones leaves wifiType unchanged,
                    // e.g. still "" on the first call, and then no reply is sent.
                    getCurrentNetType(getApplicationContext());
                    String str = null;
                    if (wifiType.equals("null")) {
                        str = "break";
                    } else if (wifiType.equals("wifi")) {
                        str = "wifi";
                    } else if (wifiType.equals("2g")) {
                        str = "2g";
                    } else if (wifiType.equals("3g")) {
                        str = "3g";
                    } else if (wifiType.equals("4g")) {
                        str = "4g";
                    }
                    if (str != null) {
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('" + str + "')");
                    }
                }
                break;
                case ASYWEBVIEW:
                    // The exit dialog is built once and reused. OK finishes the activity; Cancel
                    // only closes the dialog.
                    if (askForCloseWebviewDialog == null) {
                        askForCloseWebviewDialog = new InteractiveDialog(SonWebViewActivityA.this);
                        askForCloseWebviewDialog.setTitle("安全退出");
                        askForCloseWebviewDialog.setSummary("确定退出吗？");
                        askForCloseWebviewDialog.setOnDialogClickListener(new OnDialogClickListener() {
                            public void onOk() {
                                finish();
                            }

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
                    // Opens the given URL in a separate web activity, so this page stays
                    // underneath it.
                    intent = new Intent(SonWebViewActivityA.this, SonWebViewActivityB.class);
                    intent.putExtra("url", msg.obj.toString());
                    startActivity(intent);
                    break;
                case VOICETIPSTOP:
                    // The broadcast asks other receivers to stop their sound. The local player is
                    // stopped and released only while it is playing; a finished player is left for
                    // playMp3 to replace.
                    Intent intentMp3 = new Intent();
                    intentMp3.setAction(Constant.broadCast_CloseMp3);
                    sendBroadcast(intentMp3);
                    // 与播放线程共用同一个播放器，须同步
                    synchronized (SonWebViewActivityA.class) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    }
                    break;
                case GETPRINTER:
                    if (!TextUtils.isEmpty(callBackWithOneParameter)) {
                        // Replies with three fixed values chosen by device model. Any other model
                        // gets no reply.
                        if (SMApp.phoneModel.equals("M11")) {
                            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('600001','80','1')");
                        } else if (SMApp.phoneModel.equals("V1-N")) {
                            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('600002','58','1')");
                        } else if (SMApp.phoneModel.equals("N910")) {
                            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('600003','58','1')");
                        }
                    }
                    break;
                case GETCUSTOMDISPLAY:
                    if (!TextUtils.isEmpty(callBackWithOneParameter)) {
                        // Replies with two fixed values per device model. Any other model gets no
                        // reply.
                        if (SMApp.phoneModel.equals("M11")) {
                            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('1','1')");
                        } else if (SMApp.phoneModel.equals("V1-N")) {
                            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(' ','1')");
                        } else if (SMApp.phoneModel.equals("N910")) {
                            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(' ','1')");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private String wifiType = "";
    private boolean isHasMonitorFunction = false;

    /**
     * Starts the location client with a request every 5000 ms, asking for the address and a
     * location description in bd09ll coordinates. MyLocationListener stops the client at the first
     * result that has a description.
     */
    private void initLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setOpenGps(true);
        option.setAddrType("all");
        option.disableCache(true);
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setIsNeedAddress(true);
        int span = 5000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        option.setOpenGps(true);//可选，设置是否使用gps，默认false，使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * 定位监听，拿到位置描述后停止定位并保存城市、坐标和位置名称
     *
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A result without a description is ignored, and the client keeps scanning. Only a
            // described result updates the static SMApp fields that GETLOCATIONHANDLER and the
            // route requests read.
            String locationString = location.getLocationDescribe();// 获取位置描述信息
            if (!TextUtils.isEmpty(locationString)) {
                locationClient.stop();
                SMApp.cityName = location.getCity();
                SMApp.gLat = location.getLatitude();
                SMApp.gLng = location.getLongitude();
                // Strips both marker words from the description, so a text of the form 在…附近 keeps
                // only the place name between them.
                SMApp.locateName = locationString.replaceAll("在", "").replaceAll("附近", "");
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Calls the page's pageShow() each time the activity comes to the foreground,
            // including the first time after onCreate.
            mWebView.loadUrl("javascript:pageShow()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        if (requestCode == REQ_CAMERA) {
            // File chooser case. A cancelled capture answers null so that the pending callback is
            // not left waiting. Otherwise the page gets the compressed copy if it was written, or
            // else the original capture URI.
            if (mUploadMessage != null) {
                if (mUploadMessage == null || resultCode != Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                    return;
                }
                afterOpenCamera();
                File file = new File(imageNewPaths);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = cameraUri;
                }
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;

            } else if (resultCode == Activity.RESULT_OK) {
                if (isCrop) {
                    File file = new File(imagePaths);
                    uri = Uri.fromFile(file);
                    crop(uri);
                } else if (isCompress) {
                    // Names the copy by the current time in milliseconds, giving
                    // PATH/<millis>.jpg.
                    imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
                    FileUtils.compressFile(imagePaths, imageNewPaths);
                    beginUpload(imageNewPaths);
                } else {
                    beginUpload(imagePaths);
                }
            }
        } else if (requestCode == REQ_CHOOSE) {
            // A cancelled pick or an empty result answers null to a waiting chooser, and does
            // nothing for uploadpic.
            if (resultCode != Activity.RESULT_OK || intent == null) {
                // 未选择图片就返回
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            } else if (mUploadMessage != null) {
                // afterChosePic writes a compressed copy and returns its URI. It returns null when
                // no file path was found.
                uri = afterChosePic(intent);
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
            } else {
                if (isCrop) {
                    // afterChosePic2 returns the original file's URI without copying it, so the
                    // crop works on the source image.
                    uri = afterChosePic2(intent);
                    crop(uri);
                } else if (isCompress) {
                    imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
                    String path = getPicPath(intent);
                    FileUtils.compressFile(path, imageNewPaths);
                    beginUpload(imageNewPaths);
                } else {
                    String path = getPicPath(intent);
                    beginUpload(path);
                }
            }
        } else if (requestCode == 100) {
            // An empty result from the scan screen sends nothing. Otherwise Strs.js formats the
            // text as the script argument to the callback saved in the returned model.
            if (intent == null) {

            } else {
                String str = intent.getStringExtra("str");
                ScanModel model = (ScanModel) intent.getSerializableExtra("model");
                mWebView.loadUrl("javascript:" + model.getCallBack() + "(" + Strs.js(str) + ")");
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {

            // Only RESULT_OK reaches here. The crop at cropImgPath is compressed into a new file
            // and uploaded, or uploaded directly.
            if (isCompress) {
                imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
                FileUtils.compressFile(cropImgPath, imageNewPaths);
                beginUpload(imageNewPaths);
            } else {
                beginUpload(cropImgPath);
            }


        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Shows a progress dialog that onUploadDone hides, then posts the file under the form field
     * "file" to the URL from uploadpic, with no extra parameters. The listener is set on every
     * call because the uploader comes from getInstance.
     */
    private void beginUpload(String imgPath) {
        showProgressDialog("正在上传...", true);
        if (uploadUtil == null) {
            uploadUtil = UploadUtil.getInstance();
        }
        uploadUtil.setOnUploadProcessListener(this);
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(imgPath, "file", loadImgUrl, params);
    }

    /**
     * Bottom sheet for the WebView file chooser. Back and outside taps cannot dismiss it, so one
     * of its three buttons answers, and Cancel returns null to mUploadMessage.
     */
    public void selectImage() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.selectimg);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.mystyle);
        window.setGravity(Gravity.BOTTOM);
        LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
        LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
        LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
        paizhao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCarcme();
            }
        });
        xiangce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                chosePic();
            }
        });
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        });
    }

    /**
     * The camera writes the full-size photo to a new file, PATH/<millis>.jpg, and its path is kept
     * in imagePaths for onActivityResult. The parent folder is created if needed; a file already
     * at that path is deleted first.
     */
    private void openCarcme() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * Returns true only when external storage is mounted; otherwise it also shows a toast.
     */
    public final boolean checkSDcard() {
        boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!flag) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT)
                    .show();
        }
        return flag;
    }

    /**
     * Writes a compressed copy of the capture under a new name in imageNewPaths. The camera branch
     * of onActivityResult then checks whether that file exists.
     */
    private void afterOpenCamera() {
        imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
        File f = new File(imagePaths);
        FileUtils.compressFile(f.getPath(), imageNewPaths);
    }

    /**
     * ACTION_PICK replaces the action given to the constructor. The result comes back with
     * REQ_CHOOSE.
     */
    private void chosePic() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQ_CHOOSE);
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column, or uses
     * the URI's own path when the resolver returns no cursor. An empty path shows a toast and
     * returns null. Otherwise the image is compressed into imageNewPaths and that file's URI is
     * returned.
     */
    private Uri afterChosePic(Intent data) {
        imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
        Uri uri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            path = cursor.getString(columnIndex);// 图片在的路径
        }
        if (TextUtils.isEmpty(path)) {
            if (cursor != null) {
                cursor.close();
            }
            Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            File file = FileUtils.compressFile(path, imageNewPaths);
            return Uri.fromFile(file);
        }
    }

    /**
     * Uses the same path lookup as afterChosePic, but returns a URI to the original file so that
     * crop() reads the source image.
     */
    private Uri afterChosePic2(Intent data) {
        Uri uri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            path = cursor.getString(columnIndex);// 图片在的路径
        }
        if (TextUtils.isEmpty(path)) {
            if (cursor != null) {
                cursor.close();
            }
            Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            File file = new File(path);
            return Uri.fromFile(file);
        }
    }

    /**
     * Uses the same path lookup and returns the raw path, or null after a toast when the path is
     * empty.
     */
    private String getPicPath(Intent data) {
        Uri uri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        String path;
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            path = cursor.getString(columnIndex);// 图片在的路径
        }
        if (TextUtils.isEmpty(path)) {
            if (cursor != null) {
                cursor.close();
            }
            Toast.makeText(this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return path;
        }
    }

    /**
     * Reads the "url" key from the url.properties resource on each call. The host of this URL
     * decides which origins get geolocation and which links stay inside the WebView.
     */
    private String getUrl() {
        Properties prop = new Properties();
        InputStream in = SonWebViewActivityA.class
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
     * Returns isNavVisible from the same resource, or "0" when reading or trimming fails. onCreate
     * shows the nav bar only for "1".
     */
    private String getNav() {
        Properties prop = new Properties();
        String isNavVisible = "0";
        InputStream in = SonWebViewActivityA.class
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
        // Back first steps one page back in the WebView history. With no history left, it destroys
        // the WebView and finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBackOrForward(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null)
                mWebView.destroy();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the coordinates to the server for conversion for the chosen map app (mapType 1 or 2).
     * Requests still queued under TAG are cancelled first, so only the latest navigation opens a
     * map. A response goes to callBack; a network error goes to error, which uses the unconverted
     * coordinates.
     */
    public void getGpsLocation(final double lat, final double lng, final int mapType) {
        SMApp.getHttpQueue().cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, UrlUtil.locationChange(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                callBack(response, mapType);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                error(mapType);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> result = new HashMap<String, String>();
                // The server receives the device id, app type 2 and the coordinates as strings,
                // e.g. lat 30.5 is sent as "30.5".
                result.put("Device-Id", SMApp.deviceUuid);
                result.put("app_type", "2");
                result.put("baidu_lng", lng + "");
                result.put("baidu_lat", lat + "");
                return result;
            }
        };
        stringRequest.setTag(TAG);
        SMApp.getHttpQueue().add(stringRequest);
    }

    /**
     * Opens the route only when errorCode is 0 and errorMsg is "success"; an unparsable or failed
     * response falls back to error(). mapType 1 builds a route URI with only the destination.
     * Otherwise the start point is the device location from SMApp.gLat and SMApp.gLng.
     */
    private void callBack(String response, final int mapType) {
        LocateChangeContentModel content = SMApp.fromJson(response, LocateChangeContentModel.class);
        if (content != null) {
            if (content.getErrorCode() == 0 && content.getErrorMsg().equals("success")) {
                LocateChangeResultModel result = content.getResult();
                String newLat = result.getLat();
                String newLng = result.getLng();
                if (mapType == 1) {
                    Intent intent = null;
                    try {
                        intent = Intent
                                .getIntent("androidamap://route?sourceApplication=softname&dlat=" + newLat + "&dlon=" + newLng + "&dname=目的地&dev=0&m=0&t=2");
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = Intent
                                .getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=" + SMApp.gLat + "," + SMApp.gLng + "&to=目的地&tocoord=" + newLat + "," + newLng);
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                error(mapType);
            }
        } else {
            error(mapType);
        }
    }

    /**
     * Builds the same route URIs as callBack, but with the coordinates navigation() stored, so a
     * map still opens when the conversion fails.
     */
    private void error(int mapType) {
        if (mapType == 1) {
            try {
                Intent intent = Intent
                        .getIntent("androidamap://route?sourceApplication=softname&dlat=" + cLat + "&dlon=" + cLng + "&dname=目的地&dev=0&m=0&t=2");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent intent = Intent
                        .getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=" + SMApp.gLat + "," + SMApp.gLng + "&to=目的地&tocoord=" + cLat + "," + cLng);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the alert sound when an UploadCompleteEvent is delivered.
     */
    public void onEventMainThread(UploadCompleteEvent msg) {
        playMp3();

    }

    /**
     * Runs on a new thread, entirely under the class lock. A player that is still playing is left
     * alone, so repeated alerts do not overlap. Otherwise any old player is released and a new one
     * is made from the downloaded file; if that file cannot be set as the source, nothing plays.
     */
    private void playMp3() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean createState = false;
                synchronized (SonWebViewActivityA.class) {
                    if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                        if (mediaPlayer == null) {
                            mediaPlayer = createLocalMp3();
                            createState = true;
                        } else {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            mediaPlayer = createLocalMp3();
                            createState = true;
                        }
                        // 音频文件无法加载时不播放
                        if (mediaPlayer == null) {
                            return;
                        }
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // With setUpTimes 0 the player loops, so completion does nothing.
                                // For setUpTimes 3: voicetip set playTimes to 1, the first
                                // completion restarts it (2), the second restarts it (3), and the
                                // third finds 3 < 3 false and releases it, giving three plays in
                                // all.
                                if(setUpTimes==0){
                                    return;
                                }
                                synchronized (SonWebViewActivityA.class) {
                                    try {
                                        if (playTimes < setUpTimes) {
                                            mediaPlayer.start();
                                            playTimes += 1;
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
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning false makes MediaPlayer call the completion listener
                                // after an error, which releases the player or retries it.
                                return false;
                            }
                        });
                        try {
                            // Both branches above set createState, so every new player is prepared
                            // before it starts.
                            if (createState)
                                mediaPlayer.prepare();
                            mediaPlayer.start();
                            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                            // Vibrates twice for 400 ms, each time after a 100 ms pause. The index
                            // -1 means the pattern does not repeat.
                            long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
                            vibrator.vibrate(pattern, -1);
                            if(setUpTimes==0)
                            mediaPlayer.setLooping(true);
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


    /**
     * Returns an unprepared player for the file that the download service saves, or null when the
     * source cannot be set.
     */
    public MediaPlayer createLocalMp3() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        String path = Environment.getExternalStorageDirectory() + "/update/four.mp3";
        try {
            mediaPlayer.setDataSource(path); // 设置本地资源路径
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
        return mediaPlayer;
    }

    /**
     * Passes the URL to the download intent service. This method does not play the file.
     */
    private void startDownMp3File(String url) {
        Intent updateIntent = new Intent(this, DownLoadIntentService.class);
        updateIntent.putExtra("loadUrl", url);
        startService(updateIntent);
    }

    /**
     * Adds one row for each installed map app (types 1, 2 and 3) and shows the rows in a
     * full-screen popup over a translucent dark backdrop. When none is installed, only a toast
     * appears.
     */
    private void chooseNavMap() {
        if (inflater == null)
            inflater = LayoutInflater.from(SonWebViewActivityA.this);
        final View contentView = inflater.inflate(R.layout.baidu_popupwindow2, null);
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
            Toast.makeText(SonWebViewActivityA.this, "你还未安装地图组件！", Toast.LENGTH_SHORT).show();
        } else {
            popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);

            popupWindow.setAnimationStyle(R.style.AnimBottom);
            popupWindow.showAtLocation(top_backs, Gravity.CENTER, 0, 0);
            // 点击列表区域以外时关闭弹窗
            contentView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int top = contentView.findViewById(R.id.li).getTop();
                    int bottom = contentView.findViewById(R.id.li).getBottom();
                    int left = contentView.findViewById(R.id.li).getLeft();
                    int right = contentView.findViewById(R.id.li).getRight();
                    int y = (int) event.getY();
                    int x = (int) event.getX();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top || y > bottom || x < left || x > right) {
                            pdisMiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    private void pdisMiss() {
        popupWindow.dismiss();
    }

    @SuppressLint("NewApi")
    private View getChooseMapView(int iconRes, String name, final int type) {
        View v = inflater.inflate(R.layout.choosemap, null);
        TextView mapName = (TextView) v.findViewById(R.id.name);
        mapName.setText(name);

        ImageView mapIcon = (ImageView) v.findViewById(R.id.mapIcon);
        mapIcon.setBackground(getResources().getDrawable(iconRes));
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (type == 1) {
                    Intent intent;
                    try {
                        if (SMApp.isInstallByread("com.baidu.BaiduMap")) {
                            intent = Intent
                                    .getIntent("intent://map/direction?destination=latlng:"
                                            + cLat
                                            + ","
                                            + cLng
                                            + "|name:目的地&mode=driving&src=DemoApp|o2o管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                            startActivity(intent); // 启动调用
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
        // Hides any upload or map-opening progress dialog when the activity leaves the foreground.
        hideProgressDialog();
        super.onPause();
    }


    /**
     * Deletes the two WebView databases and the two cache folders under the files and cache
     * directories. A failure while deleting the databases is only logged, and folder cleanup still
     * runs.
     */
    private void clearWebViewCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File appCacheDir = new File(getFilesDir().getAbsolutePath()
                + APP_CACAHE_DIRNAME);
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
                + "/webviewCache");
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Deletes depth-first: a directory's children go before the directory itself, because
     * File.delete removes only empty directories.
     */
    public void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件  
            } else if (file.isDirectory()) { // 否则如果它是一个目录  
                File files[] = file.listFiles(); // 声明目录下所有的文件 files[];  
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件  
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代  
                }
            }
            file.delete(); // 删除文件夹  
        }
    }


    /**
     * Stores the result in wifiType as well as returning it, and the GETNETWORK case reads the
     * field. E.g. a mobile network with subtype LTE gives "4g"; an unlisted subtype or another
     * network type keeps the previous value.
     */
    public String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            wifiType = "null";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                wifiType = "2g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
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
        // The WebView is destroyed before the handler is emptied. removeCallbacksAndMessages(null)
        // then drops queued bridge messages so that none of them reaches the destroyed view.
        if (mWebView != null)
            mWebView.destroy();
        handler.removeCallbacksAndMessages(null);
        synchronized (SonWebViewActivityA.class) {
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
            case (R.id.top_backs):
                // Goes back only when history exists; the activity is not finished here.
                if (mWebView != null && mWebView.canGoBack())
                    mWebView.goBack();
                break;
            case (R.id.btn_refresh):
                if (SMApp.isNetworkConnected()) {
                    // The refresh button retries the URL that failed offline. It reports failure
                    // when no URL was recorded and does nothing while there is still no network.
                    if (TextUtils.isEmpty(reloadUrl)) {
                        Toast("刷新失败");
                    } else {
                        if (mWebView != null)
                            mWebView.loadUrl(reloadUrl);
                    }
                } else {
                    Toast("网络未连接");
                }
                break;
        }
    }


    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        app = (SMApp) getApplication();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayShowCustomEnabled(false);
        }
        // Folder for camera captures and compressed copies, created here so that later writes find
        // it.
        PATH = Environment.getExternalStorageDirectory().getPath() + "/cloudpackage/temp";
        new File(PATH).mkdirs();
        te_titie = (TextView) findViewById(R.id.title);
        top_backs = (ImageView) findViewById(R.id.top_backs);
        findViewById(R.id.top_backs).setOnClickListener(this);
        store = new UserStore(SonWebViewActivityA.this);
        mWebView = new MyWebView(SonWebViewActivityA.this, true);
        FrameLayout layout = (FrameLayout) findViewById(R.id.container);
        layout.addView(mWebView);
        // Every public @JavascriptInterface method of this activity becomes callable from page
        // script as window.pigcmspackapp.<name>.
        mWebView.addJavascriptInterface(this, "pigcmspackapp");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only counts progress callbacks in index.
                index++;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation only when the requesting origin has the same host as the
                // configured URL; false means the choice is not remembered.
                callback.invoke(origin, Uri.parse(getUrl()).getHost().equals(Uri.parse(origin).getHost()), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // These overloads match the file-chooser calls made by different WebView versions.
            // Each one stores the callback in mUploadMessage and opens the picker dialog.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                selectImage();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // When online, an error hides the offline layout. When offline, the failing URL is
                // kept so that the refresh button can retry it.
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (SMApp.isNetworkConnected()) {
                    if (li_no_data.getVisibility() != View.GONE) {
                        li_no_data.setVisibility(View.GONE);
                    }
                    // tel: links dial through the system. The number is everything after the first
                    // colon with dashes removed, e.g. tel:010-1234 becomes tel:0101234.
                    if (url != null && !url.equals("") && url.contains("tel:")) {
                        String tel = url.substring(url.indexOf(":") + 1, url.length());
                        if (tel != null && !tel.equals("")) {
                            if (tel.contains("-")) {
                                tel = tel.replaceAll("-", "");
                            }
                            try {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("tel:" + tel));
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                        return true;
                    }
                    // An http or https link to a host other than the configured one is handed to
                    // the system, and the WebView does not load it.
                    if ((url.startsWith("http:") || url.startsWith("https:"))
                            && !Uri.parse(getUrl()).getHost().equals(Uri.parse(url).getHost())) {
                        // 其他网站的链接交给系统打开，不在带有原生接口的WebView里加载
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                        }
                        return true;
                    }
                    // Same-host pages load in this WebView. The true returned below tells the
                    // WebView not to load the URL itself.
                    view.loadUrl(url);
                } else {
                    // Offline, the URL is kept for the refresh button and the offline layout is
                    // shown instead of loading.
                    reloadUrl = url;
                    if (li_no_data.getVisibility() != View.VISIBLE) {
                        li_no_data.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar title is replaced only when the page has a non-empty title.
                String str = view.getTitle();
                if (str != null && !str.equals("")) {
                    te_titie.setText(str);
                }
                // Injects script that sends the html element's inner markup back through
                // showSource, which checks it for appbackmonitor.
                view.loadUrl("javascript:window.pigcmspackapp.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (li_no_data.getVisibility() != View.GONE) {
                    li_no_data.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on a certificate error instead of proceeding.
                handler.cancel();
            }

        });
        String nav = getNav();
        if (nav != null && !nav.equals("")) {
            // The nav bar stays hidden unless the property is exactly "1".
            if (nav.equals("1"))
                ((RelativeLayout) findViewById(R.id.nav)).setVisibility(View.VISIBLE);
        }

        // Looked up before the first load, because the client callbacks above read li_no_data.
        li_no_data = (RelativeLayout) findViewById(R.id.li_no_data);
        // The page URL comes from the "url" extra of the starting intent. It is also the value
        // get_home_url returns.
        homeUrl = getIntent().getStringExtra("url");
        findViewById(R.id.btn_refresh).setOnClickListener(this);
        mWebView.loadUrl(homeUrl);
    }

    @JavascriptInterface
    public void showSource(final String html) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (html.contains("appbackmonitor")) {
                    isHasMonitorFunction = true;
                } else {
                    isHasMonitorFunction = false;
                }
            }
        }).start();
    }

    /**
     * Picker used by uploadpic. Unlike selectImage, it can be cancelled, and its Cancel only
     * dismisses because no chooser callback is waiting. mUploadMessage stays null, so
     * onActivityResult takes the crop and upload branches.
     */
    public void selectImage2() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.selectimg);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.mystyle);
        window.setGravity(Gravity.BOTTOM);
        LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
        LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
        LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
        paizhao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCarcme();
            }
        });
        xiangce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                chosePic();
            }
        });
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void crop(Uri uri) {
        // Deletes the old output first so that a stale crop is not uploaded when the crop app
        // writes nothing.
        File f = new File(cropImgPath);
        if (f.exists())
            f.delete();
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 裁剪框的比例
        intent.putExtra("crop", "true");
        // Aspect and output size both use the values from uploadpic, so the crop has the page's
        // requested proportions at a size near 200 on the longer side.
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // The cropped JPEG is written to cropImgPath. The PHOTO_REQUEST_CUT branch of
        // onActivityResult reads it from there, not from returned data.
        intent.putExtra("return-data", true);
        Uri crop = Uri.fromFile(new File(cropImgPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, crop);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    @JavascriptInterface
    public void scan(String type, String title, String desc, String callBack) {
        // Packs the scan parameters into a model for the handler, which starts the scan screen
        // with them.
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

    @JavascriptInterface
    public void navigation_show(double lng, double lat, String type, String title) {
        // The longitude comes before the latitude in the arguments; the handler opens a map screen
        // for this point.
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

    @JavascriptInterface
    public void clearcache(String callBack) {
        // Stores the callback first, so the handler finds it once the cache is cleared.
        callBackWithOutParameter = callBack;
        handler.sendEmptyMessage(CLEARWEBVIEWCACHE_HANDLER);
    }

    @JavascriptInterface
    public void changecolor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unknown color string, and then
        // no message is sent.
        SMApp.mainColor = Color.parseColor(color);
        handler.sendEmptyMessage(CHANGEMAINCOLOR);
    }

    @JavascriptInterface
    public void navigation(double lng, double lat, String type) {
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
        callBackForLocation = callBack;
        handler.sendEmptyMessage(GETLOCATIONHANDLER);
    }


    /**
     * Shows the offline layout when there is no network, and does not hide it otherwise.
     */
    private void checkNetWork() {
        boolean b = SMApp.isNetworkConnected();
        if (!b)
            li_no_data.setVisibility(View.VISIBLE);
    }

    @JavascriptInterface
    public void voicetip(String url, int setUpTime) {
        setUpTimes = setUpTime;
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
    public void custom_display_work(String content, String imgUrl) {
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
        callBackWithOneParameter = callBack;
        handler.sendEmptyMessage(GETCUSTOMDISPLAY);
    }


    @JavascriptInterface
    public void judgeappexist(String packName, String callBack) {
        IsExitAppModel model = new IsExitAppModel();
        model.setCallBack(callBack);
        model.setName(packName);
        Message message = new Message();
        message.obj = model;
        message.what = JUDGEAPPEXIST;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void createwebview(String url) {
        Message message = new Message();
        message.obj = url;
        message.what = OPENEWEBVIEW;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void getnetwork(String callBack) {
        callBackWithOneParameter = callBack;
        handler.sendEmptyMessage(GETNETWORK);
    }

    @JavascriptInterface
    public void closewebview(String backtype) {
        if (!TextUtils.isEmpty(backtype)) {
            if (backtype.equals("1")) {
                handler.sendEmptyMessage(ASYWEBVIEW);
            } else {
                handler.sendEmptyMessage(CLOSEWEBVIEW);
            }
        }
    }

    @JavascriptInterface
    public void uploadpic(String type, int w, int h,String loadUrl,String callBack) {
        loadImgUrl = loadUrl;
        int x;
        if (h > w) {
            x = h / 200;
        } else {
            x = w / 200;
        }
        // 小于200的尺寸不缩放
        if (x < 1) {
            x = 1;
        }
        cropHeight = h / x;
        cropWidth = w / x;
        // 桥接方法在后台线程调用，对话框须在主线程创建
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectImage2();
            }
        });
        // Stored after the picker is scheduled; a result can only come after the user acts, so it
        // is in place when onUploadDone calls it.
        callBackWithOneParameter = callBack;
    }


    @Override
    public void onUploadDone(int responseCode, String message) {
        hideProgressDialog();
        if (responseCode == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(callBackWithOneParameter)) {
            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(" + Strs.js(message) + ")");
        }
    }

    @Override
    public void onUploadProcess(int uploadSize) {

    }

    @Override
    public void initUpload(int fileSize) {

    }

    public void onEventMainThread(JumpNewPageEvent event) {
        // Calls the page's apppush_open with the title, message, URL and voice seconds, each
        // formatted by Strs.js as a script argument.
        mWebView.loadUrl("javascript:apppush_open(" + Strs.js(event.getTitle()) + "," + Strs.js(event.getMsg()) + ","
                + Strs.js(event.getUrl()) + "," + Strs.js(String.valueOf(event.getVoice_second())) + ")");
    }
}

/*
 * Shows one delivery order's details to a courier and moves the order through the steps grab, pick
 * up, send and complete. ininlayout reads supply_id and the step number from the launching intent,
 * labels the button through refreshBtnName and calls doAction. doAction posts to the detail
 * endpoint and fills the goods list, supply, order and store views from the reply. Pressing the
 * button calls grabOrder, which posts the action for the current step and, on success, advances
 * index, relabels the button and reloads the details. The location row opens navigation to the
 * coordinates saved by doAction, either in the preferred map app or through a popup chooser.
 */
package com.ixneria.hapshopping.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.adapter.GoodsListAdapter;
import com.ixneria.hapshopping.dialog.ShowDetailDialog;
import com.ixneria.hapshopping.model.BaseModel;
import com.ixneria.hapshopping.model.GoodsModel;
import com.ixneria.hapshopping.model.KeyValueModel;
import com.ixneria.hapshopping.model.OrderInFoContentModel;
import com.ixneria.hapshopping.model.OrderInfoUserModel;
import com.ixneria.hapshopping.model.OrderModel;
import com.ixneria.hapshopping.model.StoreModel;
import com.ixneria.hapshopping.store.UserStore;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * showProgressDialog and hideProgressDialog come from the base class. The back view, the location
 * row and the action button share the single onClick below.
 */
public class OrderInFoActivity extends BaseActivityForProgressDialog implements View.OnClickListener {
    /**
     * Filled by doAction from the detail reply: supply fields, order totals and times, how the
     * order was obtained, and the store fields.
     */
    private TextView name,phone,address,allcount,paytype,price,des,te_note,real_orderid,xdtime,qwtime,sdtime,
            ordertype,dpname,dpphone,dpaddress;
    /**
     * Set by refreshBtnName and reused in grabOrder's success and failure toasts. It keeps its
     * previous value when index is 5.
     */
    private String typeName;
    private ListView listview;
    private GoodsListAdapter adapter;
    private ShowDetailDialog showDetailDialog;
    /**
     * Runs grabOrder for the current step; its text always comes from refreshBtnName.
     */
    private TextView btn_sure;
    private LayoutInflater inflater;
    /**
     * Holds one row per cue_field entry of the order, rebuilt on each successful load that has
     * entries.
     */
    private LinearLayout li_add;//动态添加的内容
    /**
     * Created by showMapPupopWindow only when at least one map app is installed. pdisMiss and the
     * chooser rows dismiss it, so they rely on it having been created.
     */
    private PopupWindow popupWindow;
    private LinearLayout li_choosemap;



    /**
     * Separate tags let the detail load and the step action be cancelled independently. Each
     * method cancels only its own earlier request.
     */
    private static final String TAG = "OrderInFoActivity";
    private static final String TAG2 = "OrderInFoActivity2";
    /**
     * Order id from the launching intent. doAction sends nothing when it is empty, and both
     * requests post it as supply_id.
     */
    private String supply_id;
    /**
     * 业务流程：
     * 1：是抢单
     * 2：取货
     * 3：配送
     * 4：送达
     * 5：完成
     * 所有类型都从new_detail中读取数据
     */
    private int index = 1;//默认是抢单

    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Destination coordinates from the supply record. They stay 0 until a load succeeds, and both
     * navigation intents use them.
     */
    private double aim_lat,aim_lnt;
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    private String mSDCardPath = null;
    /**
     * Copied from SMApp when the activity object is constructed, then used as the region of the
     * direction intent.
     */
    String cityName = SMApp.cityName;
    @Override
    public void ininlayout() {
        // Must be read before doAction runs, because doAction skips the request when it is empty.
        supply_id = getIntent().getStringExtra("supply_id");
        findViewById(R.id.top_backs).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("配送详情");
        findViewById(R.id.re_location).setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GoodsListAdapter(getApplicationContext());
        listview.setAdapter(adapter);
        name = (TextView)findViewById(R.id.name);
        phone = (TextView)findViewById(R.id.phone);
        address = (TextView)findViewById(R.id.address);

        allcount = (TextView)findViewById(R.id.allcount);
        paytype = (TextView)findViewById(R.id.paytype);
        price = (TextView)findViewById(R.id.price);

        des = (TextView)findViewById(R.id.des);
        te_note = (TextView)findViewById(R.id.te_note);
        real_orderid = (TextView)findViewById(R.id.real_orderid);
        xdtime = (TextView)findViewById(R.id.xdtime);




        qwtime =(TextView)findViewById(R.id.qwtime);
        sdtime = (TextView)findViewById(R.id.sdtime);
        ordertype = (TextView)findViewById(R.id.ordertype);
        dpname = (TextView)findViewById(R.id.dpname);
        dpphone = (TextView)findViewById(R.id.dpphone);
        dpaddress = (TextView)findViewById(R.id.dpaddress);
        // The button must be found before refreshBtnName, which sets its text.
        btn_sure = (TextView)findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        // Falls back to 1 when the extra is absent. The label is refreshed right after so it
        // matches the step.
        index = getIntent().getIntExtra("type",1);
        refreshBtnName();

        // This dialog is closed by doAction's success, failure and error paths, or by onPause.
        showProgressDialog("正在加载...", true);
        doAction(false);
        changeToolsBarBackGround("#289ffd");

        // Assigned after doAction starts. Volley delivers the reply later on the main thread, so
        // inflater and li_add are set by the time onResponse uses them.
        inflater = LayoutInflater.from(getApplicationContext());
        li_add = (LinearLayout)findViewById(R.id.li_add);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list directly, which holds the goods set by
                // the last successful load.
                GoodsModel model = adapter.getList().get(position);
                showDetailDialog(model);
            }
        });
    }
    /**
     * Creates the dialog once and reuses it, refreshing it with the tapped goods before each show.
     */
    private void showDetailDialog(GoodsModel goodsModel){
        if(showDetailDialog == null){
            showDetailDialog = new ShowDetailDialog(OrderInFoActivity.this);
        }
        showDetailDialog.refreshPage(goodsModel);
        showDetailDialog.show();
    }

    @Override
    public int getConentLayout() {
        return R.layout.activity_orderinfo;
    }
    /**
     * Only Lollipop and later can set the status bar color; older versions keep the default. Any
     * exception, such as Color.parseColor rejecting the string, is printed and ignored.
     */
    private void changeToolsBarBackGround(String color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // let the window draw the system bar background
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor(color));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Maps index to the action label: 1 grab, 2 pick up, 3 send, 4 delivered, and any other value
     * grab. At 5 the order is finished, so the bottom bar holding the button is hidden and
     * typeName is left as it was.
     */
    private void refreshBtnName(){
        switch (index){
            case 1:
                typeName = "抢单";
            break;
            case 2:
                typeName = "取货";
                break;
            case 3:
                typeName = "配送";
                break;
            case 4:
                typeName = "送达";
                break;
            case 5:
                ((RelativeLayout)findViewById(R.id.re_bottom)).setVisibility(View.GONE);
                break;
            default:
                typeName = "抢单";
                break;
        }
        btn_sure.setText(typeName);
    }

    /**
     * Loads the order details for supply_id and fills the page. Nothing is sent when supply_id is
     * empty or null.
     */
    private void doAction(final boolean isRefresh) {
        if (!TextUtils.isEmpty(supply_id)) {
            // Cancels any detail request still pending, so only the newest reply updates the
            // views.
            SMApp.getHttpQueue().cancelAll(TAG);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.delivery.example/appapi.php?c=Deliver&a=new_detail", new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                    OrderInFoContentModel model = SMApp.fromJson(s, OrderInFoContentModel.class);
                    // A reply counts as success only when it parses, errorCode is 0 and errorMsg
                    // is exactly "success". Any other reply closes the dialog with a load-failed
                    // toast.
                    if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
                        List<GoodsModel> goodList = model.getResult().getGoods();
                        // A null goods list counts as 0 rows, so the list height below becomes 0.
                        int len;
                        if(goodList == null){
                            len = 0;
                        }else{
                            len = goodList.size();
                        }
                        // Sizes the list so every row fits: height is the width40 dimension times
                        // the goods count. For example, 3 goods with a 40 px dimension give 120
                        // px.
                        int listHeight = (int)(getResources().getDimension(R.dimen.width40) *len);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
                        listview.setLayoutParams(params);
                        adapter.setList(goodList);
                        adapter.notifyDataSetChanged();

                        OrderInfoUserModel userModel = model.getResult().getSupply();
                        if(userModel != null){
                            name.setText(userModel.getName());
                            phone.setText(userModel.getPhone());
                            address.setText(userModel.getAim_site());
                            // Saved for the navigation intents built in onClick and
                            // getChooseMapView.
                            aim_lat = userModel.getAim_lat();
                            aim_lnt = userModel.getAim_lnt();
                            // The note row is only ever made visible here, and only for a
                            // non-empty note.
                            if(!TextUtils.isEmpty(userModel.getNote())){
                                findViewById(R.id.re_note).setVisibility(View.VISIBLE);
                                te_note.setText(userModel.getNote());
                            }
                        }
                        OrderModel orderModel = model.getResult().getOrder();
                        if(orderModel != null){
                            // A null or empty count is shown as 0 items. A count of "3" is shown
                            // as 数量:3件.
                            if(TextUtils.isEmpty(orderModel.getNum())){
                                allcount.setText("数量:0件");
                            }else{
                                allcount.setText("数量:"+orderModel.getNum() + "件");
                            }

                            price.setText("¥"+orderModel.getPrice());
                            // A null pay type is shown as online payment.
                            paytype.setText("支付方式:"+(orderModel.getPay_type() == null? "在线支付":orderModel.getPay_type()));
                            // Freight starts as "0" and is replaced from the same supply record as
                            // userModel. The distance line uses it only when that record exists.
                            String pay = "0";
                            OrderInfoUserModel supply = model.getResult().getSupply();
                            if(supply != null){
                                pay = supply.getFreight_charge();
                            }
                            if(userModel != null){
                                des.setText("配送距离"+userModel.getDistance()+"公里,配送费"+pay+"元");
                            }
                            real_orderid.setText(orderModel.getReal_orderid());
                            xdtime.setText(orderModel.getCreate_time());

                            // The supply record's times and origin are shown only when the reply has one.
                            if(userModel != null){
                                qwtime.setText(userModel.getAppoint_time());
                                sdtime.setText(userModel.getEnd_time());
                                // get_type 0 means grabbed, 1 system assigned and 2 transferred. A
                                // transfer also reveals the re_changname row, showing change_name
                                // followed by the courier suffix. Other values leave ordertype
                                // unchanged.
                                switch (userModel.getGet_type()){
                                    case 0:
                                        ordertype.setText("抢单");
                                        break;
                                    case 1:
                                        ordertype.setText("系统派单");
                                        break;
                                    case 2:
                                        ordertype.setText("转单");
                                        findViewById(R.id.re_changname).setVisibility(View.VISIBLE);
                                        ((TextView)findViewById(R.id.changename)).setText(userModel.getChange_name()+"配送员");
                                        break;
                                    default:
                                        break;

                                }
                            }

                            List<KeyValueModel> dList = orderModel.getCue_field();
                            // Rows are rebuilt only for a non-empty cue_field list. Old rows are
                            // removed first so reloads don't duplicate them, and an empty list
                            // leaves the previous rows in place.
                            if(dList != null&& dList.size() != 0){
                                if(li_add.getChildCount() > 0){
                                    li_add.removeAllViews();
                                }

                                for(KeyValueModel keyValueModel:dList){
                                    li_add.addView(getChildView(keyValueModel));
                                }
                            }
                        }
                        StoreModel storeModel = model.getResult().getStore();
                        if(storeModel!= null){
                            dpname.setText(storeModel.getName());
                            String sjPhone = storeModel.getPhone();
                            // Only the first space-separated part of the store phone is shown; "A
                            // B" shows A.
                            String[] listString = sjPhone.split(" ");
                            dpphone.setText(listString[0]);
                            dpaddress.setText(storeModel.getAdress());
                        }
                        hideProgressDialog();
                    } else {
                        hideProgressDialog();
                        Toast("加载失败");
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideProgressDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Device-Id", SMApp.deviceUuid);
                    if (!TextUtils.isEmpty(SMApp.ticket)) {
                        map.put("ticket", SMApp.ticket);
                    }
                    map.put("app_type","2");
                    map.put("supply_id",supply_id);
                    return map;
                }
            };
            // The tag lets the next doAction call and onDestroy cancel this request.
            stringRequest.setTag(TAG);
            SMApp.getHttpQueue().add(stringRequest);
        }

    }

    /**
     * Inflates one title and text row from item_info for a cue_field entry. inflater must already
     * have been set by ininlayout.
     */
    private View getChildView(KeyValueModel keyValueModel){
        View v = inflater.inflate(R.layout.item_info, null);
        ((TextView)v.findViewById(R.id.name)).setText(keyValueModel.getTitle());
        ((TextView)v.findViewById(R.id.text)).setText(keyValueModel.getTxt());
        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sure:
                grabOrder();
                break;

            case R.id.top_backs:
                finish();
                break;

            case R.id.re_location:
                //先根据设置跳转页面
                UserStore userStore = new UserStore(getApplicationContext());
                // naviType is read from UserStore and is 0 when never set. 0 opens the chooser, 1
                // goes straight to the first map app, and any other value goes to the second.
                int naviType = userStore.getInt("naviType",0);
                Intent intent = null;
                if(naviType == 0){
                    showMapPupopWindow();
                }else if(naviType == 1){//百度地图
                    if(SMApp.isInstallByread("com.baidu.BaiduMap")){
                        try {
                            // Builds a riding-mode direction intent to the saved coordinates. The
                            // encoded address text is used as the name and cityName as the region.
                            intent = Intent.getIntent("intent://map/direction?" +
                                    "destination=latlng:"+aim_lat+","+aim_lnt+"|name:"+Uri.encode(address.getText().toString())+
                                    "&mode=riding&region="+cityName+"&src=DemoApp|DemoDispatch" +
                                    "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent); //启动调用
                    }else{
                        Toast("您还没有安装百度地图!");
                    }
                }else{
                    //gaode地图
                    if(SMApp.isInstallByread("com.autonavi.minimap")){
                        try {
                        // Route intent for the second map app to the saved coordinates, with the
                        // encoded address text as the destination name.
                        intent = Intent.getIntent("androidamap://route?sourceApplication=softname&dlat="+aim_lat+"&dlon="+aim_lnt+"&dname="+Uri.encode(address.getText().toString())+"&dev=0&m=0&t=4");
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    }else{
                        Toast("您还没有安装高德地图!");
                    }

                }

            break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Closes the progress dialog when the screen is left, so it is not still showing
        // afterwards.
        hideProgressDialog();
        super.onPause();
    }
    /**
     * Posts the action for the current step: 1 grab, 2 pick, 3 send, 4 complete, and anything else
     * grab. On failure index stays the same, so the same action is sent on the next tap.
     */
    private void grabOrder(){
        String url;
        switch (index){
            case 1:
                url = "https://www.delivery.example/appapi.php?c=Deliver&a=grab";
                break;
            case 2:
                url = "https://www.delivery.example/appapi.php?c=Deliver&a=pick";
                break;
            case 3:
                url = "https://www.delivery.example/appapi.php?c=Deliver&a=send";
                break;
            case 4:
                url = "https://www.delivery.example/appapi.php?c=Deliver&a=complete";
                break;
            default:
                url = "https://www.delivery.example/appapi.php?c=Deliver&a=grab";
                break;
        }
        // Cancels a pending action request, so repeated taps leave only the latest one in the
        // queue.
        SMApp.getHttpQueue().cancelAll(TAG2);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                BaseModel model = SMApp.fromJson(s, BaseModel.class);
                if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
                    // typeName still names the step just done, because it is read before index++.
                    Toast(typeName+"成功");
                    // Example: at index 4 the complete call succeeds, the bottom bar hides, index
                    // becomes 5 and refreshBtnName keeps it hidden. At 1 to 3 the next step's
                    // label appears instead.
                    if(index>=4){
                        ((RelativeLayout)findViewById(R.id.re_bottom)).setVisibility(View.GONE);
                    }
                    index++;
                    refreshBtnName();
                    //refresh
                    doAction(false);
                } else {
                    Toast(typeName+"失败");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast(typeName+"失败");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Device-Id", SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)) {
                    map.put("ticket", SMApp.ticket);
                }
                map.put("app_type","2");
                map.put("supply_id",supply_id);
                return map;
            }
        };
        // Lets the next grabOrder call and onDestroy cancel this request.
        stringRequest.setTag(TAG2);
        SMApp.getHttpQueue().add(stringRequest);
    }
//弹出框选择地图导航
    private void showMapPupopWindow() {
        // Adds one row per installed map app, with types 1 and 2 matching onClick's naviType. With
        // neither app installed only a toast is shown and no popup is created.
        boolean isHaveMapInstalled = false;
        View contentView = inflater.inflate(R.layout.baidu_popupwindow2,null);
        li_choosemap = (LinearLayout)contentView.findViewById(R.id.li_choosemap);
        //百度
        if(SMApp.isInstallByread("com.baidu.BaiduMap")){
            isHaveMapInstalled = true;
            li_choosemap.addView(getChooseMapView(R.drawable.bddt,"百度地图",1));
        }
        //高德
        if(SMApp.isInstallByread("com.autonavi.minimap")){
            isHaveMapInstalled = true;
            li_choosemap.addView(getChooseMapView(R.drawable.gddt,"高德地图",2));
        }


        if(!isHaveMapInstalled){
            Toast.makeText(this,"你还未安装地图组件！",Toast.LENGTH_SHORT).show();
        }else{
            // Full-screen and focusable, so the darkened background covers the page and the touch
            // listener below receives taps anywhere.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            //设置背景半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            //设置动画效果
            popupWindow.setAnimationStyle(R.style.AnimBottom);
            //这里是位置显示方式,在屏幕中间
            popupWindow.showAtLocation((View) findViewById(R.id.top_backs), Gravity.CENTER, 0, 0);
            //点击内容区域以外时关闭弹出框
            contentView.setOnTouchListener(new View.OnTouchListener() {
                // On a finger lift, compares the point with li's left, top, right and bottom,
                // which are relative to li's parent, and dismisses when it falls outside. It
                // returns true, so every touch is consumed here.
                public boolean onTouch(View v, MotionEvent event) {
                    int height = contentView.findViewById(R.id.li).getTop();//控件与顶部的距离
                    int bottoms = contentView.findViewById(R.id.li).getBottom();
                    int x1 = contentView.findViewById(R.id.li).getLeft();
                    int x2 = contentView.findViewById(R.id.li).getRight();

                    int y = (int) event.getY();//获取点击事件是事件发生的店点
                    int x = (int) event.getX();

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height || y > bottoms||x < x1 || x>x2) {
                            pdisMiss();
                        }
                    }
                return true;
            }
            });


        }

    }
    /**
     * Called only from the popup's touch listener, after showMapPupopWindow has created
     * popupWindow.
     */
    private void pdisMiss(){
        popupWindow.dismiss();
    }

        /*获取view*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private View getChooseMapView(int imgRes, String text,final int type) {
        // Inflates one chooser row with an icon and a label. Tapping it marks it selected,
        // dismisses the popup and, if the chosen app is still installed, starts navigation to the
        // saved coordinates; type 1 or 2 picks the app.
        View v = inflater.inflate(R.layout.choosemap,null);
        final ImageView imageView = (ImageView) v.findViewById(R.id.checked);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(text);
        ImageView mapIcon= (ImageView)v.findViewById(R.id.mapIcon);
        // setBackground needs API 16, which the TargetApi annotation on this method declares.
        mapIcon.setBackground(getResources().getDrawable(imgRes));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setSelected(true);
                popupWindow.dismiss();
                Intent intent = null;
                if(type==1){
                    try {
                        if(SMApp.isInstallByread("com.baidu.BaiduMap")){
                            intent = Intent.getIntent("intent://map/direction?" +
                                    "destination=latlng:"+aim_lat+","+aim_lnt+"|name:"+Uri.encode(address.getText().toString())+
                                    "&mode=riding&region="+cityName+"&src=DemoApp|DemoDispatch" +
                                    "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                            startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }else if(type == 2){
                    if(SMApp.isInstallByread("com.autonavi.minimap")){
                        try {
                            intent = Intent.getIntent("androidamap://route?sourceApplication=softname&dlat="+aim_lat+"&dlon="+aim_lnt+"&dname="+Uri.encode(address.getText().toString())+"&dev=0&m=0&t=4");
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
    protected void onDestroy() {
        // Cancels both tagged requests, so no reply updates the views after the activity is
        // destroyed.
        SMApp.getHttpQueue().cancelAll(TAG);
        SMApp.getHttpQueue().cancelAll(TAG2);
        super.onDestroy();
    }

}

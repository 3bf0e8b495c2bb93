/*
 * Lists orders that are open for grabbing and lets the user claim one. On every resume and on
 * pull-to-refresh, doAction posts the device id, the optional ticket, the app type and SMApp's
 * current lat/lng to the list endpoint. It then fills GrabAdapter, or shows an empty-state view
 * inflated lazily from a ViewStub. Adapter callbacks dial a number, open NavigateActivity with the
 * order's endpoints, or call grabOrder, which posts the supply id and removes the row on success.
 * Each request first cancels pending requests under its own tag, and onDestroy cancels both tags.
 */
package com.ixneria.hapshopping.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.adapter.GrabAdapter;
import com.ixneria.hapshopping.model.BaseModel;
import com.ixneria.hapshopping.model.GrabContentModel;
import com.ixneria.hapshopping.model.GrabModel;

import java.util.HashMap;
import java.util.Map;

/**待抢订单**/
public class GrabActivity extends BaseActivityForSwipeBack implements View.OnClickListener, CanRefreshLayout.OnRefreshListener {
    /**
     * Tag for list requests. It is cancelled before each new list request, so an older, slower
     * response cannot overwrite newer data.
     */
    private static final String TAG="GrabActivity";
    /**
     * Tag for grab requests, kept separate so that reloading the list does not cancel a grab in
     * flight.
     */
    private static final String TAG2="GrabOrder";
    private GrabAdapter adapter;
    private ListView listview;
    private CanRefreshLayout refresh;
    private ViewStub viewstub;
    /**
     * Stays null until showNodata first inflates the stub, which is why the code that hides it
     * checks for null.
     */
    private RelativeLayout re_nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab);
        findViewById(R.id.top_backs).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("待抢订单");
        adapter=new GrabAdapter(getApplicationContext());

        listview= (ListView) findViewById(R.id.can_content_view);
        listview.setAdapter(adapter);

        viewstub= (ViewStub) findViewById(R.id.viewstub);
        refresh= (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        // Only pull-to-refresh is used; the list request sends no paging parameters.
        refresh.setLoadMoreEnabled(false);
        refresh.setStyle(1,1);
        changeToolsBarBackGround("#289ffd");

        adapter.setOnclickItem(new GrabAdapter.onClickItem() {
            @Override
            public void doCall(String phone) {
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }

            @Override
            public void grab(String supply_id, final int position) {

                grabOrder(supply_id,position);

            }

            @Override
            public void seeLoaction(int position) {

                // The order for the tapped row supplies both endpoints, with names and
                // coordinates, to the navigation screen.
                GrabModel model = adapter.getList().get(position);
                if (model != null) {
                    Intent intent = new Intent(GrabActivity.this, NavigateActivity.class);
                    intent.putExtra("from_site", model.getFrom_site());
                    intent.putExtra("from_lnt", model.getFrom_lnt());
                    intent.putExtra("from_lat", model.getFrom_lat());
                    intent.putExtra("aim_site", model.getAim_site());
                    intent.putExtra("aim_lnt", model.getAim_lnt());
                    intent.putExtra("aim_lat", model.getAim_lat());
                    intent.putExtra("type",1);
                    startActivity(intent);
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the order detail screen by supply id, passing type 1 as seeLoaction does.
                GrabModel model = adapter.getList().get(position);

                Intent intent=new Intent(GrabActivity.this,OrderInFoActivity.class);
                intent.putExtra("supply_id",model.getSupply_id());
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is fetched on every resume, so coming back from the detail or navigation screen
        // reloads it. False means there is no refresh indicator to stop and no toast.
        doAction(false);

    }

    /**
     * Colors the status bar only on Lollipop and later. A color string that Color.parseColor
     * rejects is caught and printed, and the bar is left unchanged.
     */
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


    private void grabOrder(final String supply_id,final int position){
              // Cancelling pending grabs means a second grab drops the response of the earlier
              // one, so only the latest grab can update the list.
              SMApp.getHttpQueue().cancelAll(TAG2);
          StringRequest  stringRequest=new StringRequest(Request.Method.POST, "https://api.shop.example/appapi.php?c=Deliver&a=grab", new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {

                  BaseModel model=SMApp.gson.fromJson(response,BaseModel.class);
                  // Success needs both errorCode 0 and the message "success"; any other parsed
                  // result shows the failure toast.
                  if (model != null && model.getErrorCode() == 0
                          && model.getErrorMsg().equals("success")) {

                      adapter.removePosition(position);
                      Toast("抢单成功");
                      // When the grabbed order was the last row, the empty-state view is shown.
                      if (adapter.getList()==null||adapter.getCount()==0){
                          showNodata();
                      }


                  }else {
                      Toast("抢单失败");
                  }
              }
          }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {

              }
          }){
              @Override
              protected Map<String, String> getParams() throws AuthFailureError {
                  // Sent as form parameters; Device-Id travels in the body, not as a header, and
                  // ticket only when it is non-empty.
                  HashMap<String,String> mHashMap=new HashMap<String ,String >();
                  mHashMap.put("Device-Id", SMApp.deviceUuid);
                  if (!TextUtils.isEmpty(SMApp.ticket)){
                      mHashMap.put("ticket",SMApp.ticket);
                  }
                  mHashMap.put("app_type", "2");
                  mHashMap.put("supply_id",supply_id);
                  return mHashMap;
              }
          };
            stringRequest.setTag(TAG2);
            SMApp.getHttpQueue().add(stringRequest);

    }


    /**
     * A ViewStub can be inflated only once, so the first call inflates it and caches the view, and
     * later calls only make it visible again.
     */
    private void showNodata() {

        if (re_nodata == null) {
            viewstub.inflate();
            re_nodata = (RelativeLayout) findViewById(R.id.re_nodata);
        }
        re_nodata.setVisibility(View.VISIBLE);
    }

    private void doAction(final  boolean isRefresh){

        SMApp.getHttpQueue().cancelAll(TAG);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.shop.example/appapi.php?c=Deliver&a=new_deliver_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GrabContentModel grabContentModel=SMApp.gson.fromJson(response,GrabContentModel.class);
                if (grabContentModel != null && grabContentModel.getErrorCode() == 0
                        && grabContentModel.getErrorMsg().equals("success") && grabContentModel.getResult() != null) {
                    // A non-empty result replaces the adapter's list and hides the empty view if
                    // it was shown. An empty result or a failed response clears the adapter and
                    // shows the empty view.
                    if (grabContentModel.getResult().size()!=0){
                        adapter.setList(grabContentModel.getResult());
                        adapter.notifyDataSetChanged();
                        if(re_nodata!=null&&re_nodata.getVisibility()!=View.GONE){
                            re_nodata.setVisibility(View.GONE);
                        }
                    }else {
                        adapter.clear();
                        showNodata();
                    }
                    }else {
                        adapter.clear();
                        showNodata();
                    }

                // The refresh indicator is stopped and the toast shown only for pull-to-refresh
                // calls.
                if(isRefresh){
                    refresh.refreshComplete();
                    Toast("刷新成功");
                }
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error shows the empty view but keeps the rows already in the
                    // adapter.
                    showNodata();
                    if (isRefresh){
                        refresh.refreshComplete();
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String,String> mHashMap=new HashMap<String ,String >();
                    mHashMap.put("Device-Id",SMApp.deviceUuid);
                    if (!TextUtils.isEmpty(SMApp.ticket)){
                        mHashMap.put("ticket",SMApp.ticket);
                    }

                    mHashMap.put("app_type","2");
                    // lat and lng are turned into strings from SMApp's fields as they are when
                    // Volley builds the body, not when doAction was called.
                    mHashMap.put("lat",""+SMApp.lat);
                    mHashMap.put("lng",""+SMApp.lng);
                    return mHashMap;
                }
            };

            stringRequest.setTag(TAG);
            SMApp.getHttpQueue().add(stringRequest);
        }

    @Override
    protected void onDestroy() {
        // Cancelling both tags keeps pending responses from touching the adapter or views after
        // destruction.
        SMApp.getHttpQueue().cancelAll(TAG);
        SMApp.getHttpQueue().cancelAll(TAG2);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_backs:
                finish();
                break;
        }

    }

    @Override
    public void onRefresh() {
        doAction(true);
    }
}

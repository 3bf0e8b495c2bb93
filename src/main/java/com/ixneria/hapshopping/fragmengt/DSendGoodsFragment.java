/*
 * Lists the orders waiting for delivery and lets the courier mark each one as sent. doAction posts
 * to the new_send_list endpoint, fills the shared GrabAdapter and shows or hides the re_nodata
 * empty-state view. A row's button calls sendOrder, which posts that order's supply_id and removes
 * the row when the server reports success. A load starts from setUserVisibleHint, from onResume
 * while isVisible is set, or from pull-to-refresh. Each request kind has its own Volley tag, so a
 * new request cancels the older one of the same kind, and onDestroyView cancels both before the
 * views go away.
 */
package com.ixneria.hapshopping.fragmengt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.activity.NavigateActivity;
import com.ixneria.hapshopping.activity.OrderInFoActivity;
import com.ixneria.hapshopping.adapter.GrabAdapter;
import com.ixneria.hapshopping.model.BaseModel;
import com.ixneria.hapshopping.model.GrabContentModel;
import com.ixneria.hapshopping.model.GrabModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 待配送订单
 */
public class DSendGoodsFragment extends Fragment implements CanRefreshLayout.OnRefreshListener {
    /**
     * Volley tag for list loads; doAction cancels by it before each load, and onDestroyView
     * cancels it too.
     */
    private final static String TAG = "DSendGoodsFragment";
    /**
     * Volley tag for send requests, kept apart from TAG so that sending an order does not cancel a
     * pending list load, or the other way round.
     */
    private final static String TAG2 = "dGoods";
    private CanRefreshLayout refresh;
    private ListView listview;
    private RelativeLayout re_nodata;
    /**
     * Mirrors the user-visible hint so that onResume reloads only while this page is the one
     * shown.
     */
    private boolean isVisible;
    private GrabAdapter adapter;

    /**
     * Set to true just before a load that setUserVisibleHint starts, and back to false when any
     * reply or error arrives.
     */
    private boolean isLoading = false;
    /**
     * Stays false until the first reply or error, so until then every visible hint starts a load
     * even when the fragment is not resumed.
     */
    private boolean isLoadCompleted = false;

    /**
     * Loads the list the first time this page becomes visible. isLoadCompleted is set after any
     * reply, success or error; later the page reloads when it is shown while resumed, since
     * onResume loads only the page shown. onResume and pull-to-refresh also reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (!isLoadCompleted || isResumed()) {
                isLoading = true;
                doAction(false);
            }
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground while this page is visible, so orders that
        // changed elsewhere show up without a pull.
        if (isVisible) {
            doAction(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dqu, container, false);
        init(v);
        return v;
    }

    /**
     * Wires the inflated views: the empty-state text, the adapter and list, pull-down refresh
     * without load-more, the adapter's call, send and location callbacks, and row taps.
     */
    private void init(View v) {
        // 暂无数据
        re_nodata = (RelativeLayout) v.findViewById(R.id.re_nodata);

        TextView des = (TextView) v.findViewById(R.id.des);
        des.setText("您目前还没有待配送的订单！");

        adapter = new GrabAdapter(getActivity().getApplicationContext());
        adapter.setShowOtherTwo(true);
        adapter.setBtnString("配送");

        listview = (ListView) v.findViewById(R.id.can_content_view);
        listview.setAdapter(adapter);

        refresh = (CanRefreshLayout) v.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        // Only pull-down refresh is used; it reaches onRefresh, which runs doAction(true).
        refresh.setLoadMoreEnabled(false);
        refresh.setStyle(1, 1);

        adapter.setOnclickItem(new GrabAdapter.onClickItem() {
            @Override
            public void doCall(String phone) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void grab(String supply_id, final int position) {
                sendOrder(supply_id, position);
            }

            @Override
            public void seeLoaction(int position) {
                // position indexes the adapter's current list; the null check skips a null entry
                // in that list.
                GrabModel grabModel = adapter.getList().get(position);
                if (grabModel != null) {
                    Intent in = new Intent(getActivity(), NavigateActivity.class);
                    in.putExtra("from_site", grabModel.getFrom_site());
                    in.putExtra("from_lnt", grabModel.getFrom_lnt());
                    in.putExtra("from_lat", grabModel.getFrom_lat());
                    in.putExtra("aim_site", grabModel.getAim_site());
                    in.putExtra("aim_lnt", grabModel.getAim_lnt());
                    in.putExtra("aim_lat", grabModel.getAim_lat());
                    // Passes both sites and their coordinates with type 3, the same type value
                    // that a row tap sends to the order details screen.
                    in.putExtra("type", 3);
                    startActivity(in);
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the details of the tapped row's order, found by its supply_id.
                GrabModel grabModel = adapter.getList().get(position);
                Intent in = new Intent(getActivity(), OrderInFoActivity.class);
                in.putExtra("supply_id", grabModel.getSupply_id());
                in.putExtra("type", 3);
                startActivity(in);
            }
        });
    }

    // 配送订单
    private void sendOrder(final String id, final int position) {
        // 保证同时仅仅存在一份Request
        SMApp.getHttpQueue().cancelAll(TAG2);

        // Posts this order's supply_id to the send endpoint. Because earlier TAG2 requests are
        // cancelled first, tapping a second row before the first reply arrives stops that first
        // reply from being delivered, and the first row stays until the next reload.
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/appapi.php?c=Deliver&a=send", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = SMApp.fromJson(response, BaseModel.class);
                // Success needs both errorCode 0 and errorMsg "success"; a null model or any other
                // code counts as failure.
                if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
                    // position was captured at tap time; a reload in the meantime may have replaced
                    // the list, so the row is removed only if it is still this order.
                    if (position < adapter.getCount() && id.equals(adapter.getList().get(position).getSupply_id()))
                        adapter.removePosition(position);
                    Toast("配送成功");
                    // Shows the empty-state view once the last row is gone; for example, with one
                    // order listed, sending it empties the list.
                    if (adapter.getList() == null || adapter.getCount() == 0) {
                        showNodata();
                    }
                } else {
                    Toast("配送失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows the same failure toast and leaves the row in place.
                Toast("配送失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every request sends the device id and app_type "2"; the ticket is added only
                // when it is non-empty.
                params.put("Device-Id", SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)) {
                    params.put("ticket", SMApp.ticket);
                }
                params.put("app_type", 2 + "");
                params.put("supply_id", id);
                return params;
            }
        };
        request.setTag(TAG2);
        SMApp.getHttpQueue().add(request);
    }

    // 检索数据
    private void doAction(final boolean flag) {
        // 保证同时仅仅存在一份Request
        SMApp.getHttpQueue().cancelAll(TAG);

        // flag is true only for pull-to-refresh, whose reply must end the refresh animation.
        // Because earlier TAG requests are cancelled first, only the newest load's reply reaches
        // the adapter.
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/appapi.php?c=Deliver&a=new_send_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                GrabContentModel model = SMApp.fromJson(response, GrabContentModel.class);
                // Rows are shown only for a success reply with a non-empty result; a success with
                // an empty result is handled like a failure, so the list is cleared and the
                // empty-state view is shown.
                if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")
                        && model.getResult() != null && model.getResult().size() != 0) {
                    adapter.setList(model.getResult());
                    adapter.notifyDataSetChanged();
                    // Hides the empty-state view whenever rows arrive, since an earlier empty
                    // reply may have made it visible.
                    if (re_nodata != null && re_nodata.getVisibility() != View.GONE) {
                        re_nodata.setVisibility(View.GONE);
                    }
                } else {
                    adapter.clear();
                    showNodata();
                }

                // Both flags are set on every reply, so setUserVisibleHint requests again only while resumed.
                isLoading = false;
                isLoadCompleted = true;

                if (flag) {
                    refresh.refreshComplete();
                    // The refresh toast depends only on the success code, so a successful but
                    // empty reply shows it next to the empty-state view.
                    if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success"))
                        Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                isLoadCompleted = true;

                // On a network error the rows from the last load are cleared and the empty-state
                // view is shown, as for a failed reply.
                adapter.clear();
                showNodata();

                if (flag)
                    refresh.refreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Device-Id", SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)) {
                    params.put("ticket", SMApp.ticket);
                }
                params.put("app_type", 2 + "");
                // The current location is sent as text built by string concatenation from
                // SMApp.lat and SMApp.lng.
                params.put("lat", SMApp.lat + "");
                params.put("lng", SMApp.lng + "");
                return params;
            }
        };
        request.setTag(TAG);
        SMApp.getHttpQueue().add(request);
    }

    @Override
    public void onDestroyView() {
        // Cancelling both tags before the view is destroyed keeps late replies from reaching this
        // view's adapter, list and refresh layout.
        SMApp.getHttpQueue().cancelAll(TAG);
        SMApp.getHttpQueue().cancelAll(TAG2);

        super.onDestroyView();
    }

    private void Toast(String st) {
        Toast.makeText(getActivity(), st, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only makes the empty view visible; it is hidden again only when doAction receives a
     * non-empty load.
     */
    private void showNodata() {
        re_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Passing true makes the reply end the pull-down animation and allows the success toast.
        doAction(true);
    }
}

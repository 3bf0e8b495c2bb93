/*
 * Shows the user's completed orders in a pull-to-refresh list that loads page by page from a POST
 * endpoint, and lets the user select and delete orders. doAction fetches whatever page the page
 * field holds, so onRefresh resets it to 1 and onLoadMore advances it before calling. The type
 * argument tells the response handler whether to replace the rows or append to them. The edit
 * button toggles checkboxes in CompletedAdapter, whose add/jian callbacks keep COUNT in step with
 * the checked rows. Delete confirms through a reused dialog, posts the checked supply ids and, on
 * success, reloads page 1.
 */
package com.ixneria.hapshopping.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.ixneria.hapshopping.adapter.CompletedAdapter;
import com.ixneria.hapshopping.dialog.InteractiveDialog;
import com.ixneria.hapshopping.dialog.OnDialogClickListener;
import com.ixneria.hapshopping.model.BaseModel;
import com.ixneria.hapshopping.model.CompletedModel;
import com.ixneria.hapshopping.model.OrderCompletedContentModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 完成订单
 */

public class OrderCompletedActivity extends BaseActivityForSwipeBack implements View.OnClickListener,
        com.canyinghao.canrefresh.CanRefreshLayout.OnRefreshListener, com.canyinghao.canrefresh.CanRefreshLayout.OnLoadMoreListener {
    /**
     * Volley tag for list requests, so doAction and onDestroy can cancel a pending load before it
     * delivers a response.
     */
    private static final String TAG = OrderCompletedActivity.class.getSimpleName();
    private CanRefreshLayout refresh;
    private CompletedAdapter adapter;
    /**
     * One-based page number sent as the "page" parameter; it is read when the request builds its
     * parameters, so callers must set it before doAction.
     */
    private int page = 1;
    /**
     * Page count from the last successful response, compared against page to decide whether
     * load-more stays enabled.
     */
    private int total_page;

    /**
     * Separate tag for delete requests, so cancelling a list load never cancels a delete in
     * progress and vice versa.
     */
    private static final String TAG2 = "deleteorder";
    private TextView update, chooseAll, delete;
    /**
     * Number of checked rows shown in the delete label as "删除(n)"; a delete is refused while it is
     * zero or below.
     */
    private int COUNT = 0;
    /**
     * Selects which branch the choose-all button takes next: true means the next click clears
     * every check.
     */
    private boolean isChooseAll = false;

    private ListView listview;

    private RelativeLayout re_bottom, re_nodata2;

    protected InteractiveDialog mInteractiveDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordercomplete);
        ((TextView) findViewById(R.id.title)).setText("完成订单");
        findViewById(R.id.top_backs).setOnClickListener(this);

        adapter = new CompletedAdapter(getApplicationContext());

        listview = (ListView) findViewById(R.id.can_content_view);
        listview.setAdapter(adapter);

        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);
        refresh.setLoadMoreEnabled(true);
        refresh.setStyle(1, 1);
        // Type 0 is the first load: on success it replaces the list without the refresh toast or
        // refreshComplete call that type 1 uses.
        doAction(0);

        adapter.setOnclickItem(new CompletedAdapter.onClickItem() {
            @Override
            public void seeLoaction(int position) {
                // The position comes from the adapter's own row, so it indexes the same list the
                // adapter draws from.
                CompletedModel completedModel = adapter.getList().get(position);
                if (null != completedModel) {
                    Intent intent = new Intent(OrderCompletedActivity.this, NavigateActivity.class);
                    intent.putExtra("from_site", completedModel.getFrom_site());
                    intent.putExtra("from_lnt", completedModel.getFrom_lnt());
                    intent.putExtra("from_lat", completedModel.getFrom_lat());
                    intent.putExtra("aim_site", completedModel.getAim_site());
                    intent.putExtra("aim_lnt", completedModel.getAim_lnt());
                    intent.putExtra("aim_lat", completedModel.getAim_lat());
                    // Extra type 1 asks NavigateActivity to show the route between the pickup and
                    // destination coordinates.
                    intent.putExtra("type", 1);//查看路线
                    startActivity(intent);
                }
            }

            @Override
            public void grab(String supply_id,int position) {
            }

            @Override
            public void add() {
                // Called by the adapter when a row is checked; COUNT only tracks the checks, it
                // does not recount them.
                COUNT++;
                delete.setText("删除(" + COUNT + ")");
            }

            @Override
            public void jian() {
                // Called when a row is unchecked; the clamp at zero keeps the label at plain "删除"
                // even if more uncheck events than checks arrive.
                COUNT--;
                if (COUNT <= 0) {
                    COUNT = 0;
                    delete.setText("删除");
                } else {
                    delete.setText("删除(" + COUNT + ")");
                }
            }

            @Override
            public void doCall(String phone) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        update = (TextView) findViewById(R.id.update);
        update.setOnClickListener(this);

        re_bottom = (RelativeLayout) findViewById(R.id.re_bottom);

        chooseAll = (TextView) findViewById(R.id.chooseAll);
        delete = (TextView) findViewById(R.id.delete);

        delete.setOnClickListener(this);
        chooseAll.setOnClickListener(this);
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        re_nodata2 = (RelativeLayout) findViewById(R.id.re_nodata);
        ((TextView) findViewById(R.id.des)).setText("您目前还没有完成的订单！");

        // Opens the order detail screen for the tapped row, passing its supply id with type 5.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CompletedModel completedModel = adapter.getList().get(position);

                Intent intent = new Intent(OrderCompletedActivity.this, OrderInFoActivity.class);
                intent.putExtra("supply_id", completedModel.getSupply_id());
                intent.putExtra("type", 5);
                startActivity(intent);
            }
        });

        changeToolsBarBackGround("#289ffd");
    }

    /**
     * Recolours the status bar on Lollipop and later; Color.parseColor throws
     * IllegalArgumentException on a malformed string, which the catch absorbs so the screen still
     * opens.
     */
    private void changeToolsBarBackGround(String color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type selects the response handling: 1 is pull-to-refresh, 2 is load-more (appends rows), and
     * 0 or -1 are silent reloads that replace the list.
     */
    private void doAction(final int type) {
        // Cancelling earlier list requests means only the latest call's response updates the list;
        // Volley does not deliver responses for cancelled requests.
        SMApp.getHttpQueue().cancelAll(TAG);

        StringRequest request = new StringRequest(Request.Method.POST, "https://www.shop.example/appapi.php?c=Deliver&a=new_finish",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        OrderCompletedContentModel resultModel = SMApp.fromJson(response, OrderCompletedContentModel.class);
                        // A page counts as data only when errorCode is 0, errorMsg is "success"
                        // and the list is non-empty; anything else takes the empty-state branch
                        // below, except on a load-more, which keeps the orders already shown.
                        if (resultModel != null && resultModel.getErrorCode() == 0 &&
                                resultModel.getErrorMsg().equals("success") && resultModel.getResult().getList() != null && resultModel.getResult().getList().size() != 0) {
                            // A successful page always hides the empty-state view, whichever type
                            // asked for it.
                            if (re_nodata2.getVisibility() != View.GONE) {
                                re_nodata2.setVisibility(View.GONE);
                            }
                            if (type == 2) {
                                // Load-more appends to the rows already shown, while every other
                                // type replaces them with this page.
                                adapter.setMoreList(resultModel.getResult().getList());
                                refresh.loadMoreComplete();
                            } else {
                                adapter.setList(resultModel.getResult().getList());
                            }
                            if (type == 1) {
                                Toast("刷新成功!");
                                refresh.refreshComplete();
                            }
                            adapter.notifyDataSetChanged();

                            total_page = resultModel.getResult().getTotal_page();
                            // Example: total_page 3 with page 3 disables load-more, while page 2
                            // keeps it enabled so the next pull asks for page 3.
                            if (total_page <= page) {
                                refresh.setLoadMoreEnabled(false);
                            } else {
                                refresh.setLoadMoreEnabled(true);
                            }
                            // The edit button is shown only when there is at least one order to
                            // select.
                            update.setVisibility(View.VISIBLE);
                        } else if (type == 2) {
                            // An empty or failed load-more keeps the existing rows and only stops
                            // further load-more attempts.
                            refresh.loadMoreComplete();
                            refresh.setLoadMoreEnabled(false);
                        } else {
                            // A first-page load with no data clears the list, hides the edit
                            // controls and resets every selection field, so no stale COUNT can
                            // survive into an empty screen.
                            update.setVisibility(View.GONE);
                            refresh.refreshComplete();
                            refresh.setLoadMoreEnabled(false);
                            if (null != adapter.getList() && adapter.getList().size() != 0) {
                                adapter.clear();
                            }

                            //在没有完成的进行中的订单时，我的任务设置默认
                            isChooseAll = false;
                            re_bottom.setVisibility(View.GONE);
                            chooseAll.setText("全选");
                            delete.setText("删除");
                            COUNT = 0;

                            if (re_nodata2.getVisibility() != View.VISIBLE) {
                                re_nodata2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load-more asks for the same page next time.
                        if (type == 2) {
                            page--;
                            refresh.loadMoreComplete();
                        }
                        // refreshComplete runs for every type, so a pull-to-refresh spinner is
                        // always stopped on failure.
                        refresh.refreshComplete();
                        Toast("加载失败");
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //添加参数
                Map<String, String> params = new HashMap<>();
                // The ticket is sent only when one is set, so anonymous requests carry the device
                // id alone.
                params.put("Device-Id", SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)) {
                    params.put("ticket", SMApp.ticket);
                }
                params.put("app_type", "2");
                params.put("lat", SMApp.lat + "");
                params.put("lng", SMApp.lng + "");
                // Sends the page value as a decimal string, for example page 2 becomes "2".
                params.put("page", page + "");
                return params;
            }

        };
        request.setTag(TAG);
        SMApp.getHttpQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        // Click handler for four views: back, choose-all, delete and the edit/done toggle.
        switch (v.getId()) {
            case R.id.top_backs:
                finish();
                break;
            case R.id.chooseAll:
                // Toggles between checking and unchecking every row; the model flags change first,
                // and notifyDataSetChanged redraws the checkboxes from them.
                if (isChooseAll) {
                    isChooseAll = false;
                    for (CompletedModel model : adapter.getList()) {
                        model.setCheck(false);
                    }
                    chooseAll.setText("全选");
                    COUNT = 0;
                    delete.setText("删除");
                } else {
                    isChooseAll = true;
                    chooseAll.setText("全不选");
                    if (null != adapter.getList() && adapter.getList().size() != 0) {
                        for (CompletedModel model : adapter.getList()) {
                            model.setCheck(true);
                        }
                    }
                    // After checking everything, COUNT is set to the adapter's row count rather
                    // than accumulated through add(), keeping the label exact.
                    COUNT = adapter.getCount();
                    delete.setText("删除(" + COUNT + ")");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete:
                // With nothing selected the confirm dialog is never shown.
                if (COUNT <= 0) {
                    Toast("请至少选择一个");
                    return;
                }
                showDialog();
                break;
            case R.id.update:
                // The bottom bar's visibility doubles as the edit-mode flag: hidden means the next
                // click enters edit mode and shows the checkboxes.
                if (null != re_bottom && re_bottom.getVisibility() != View.VISIBLE) {
                    re_bottom.setVisibility(View.VISIBLE);
                    adapter.setShowCheckBox(true);
                    adapter.notifyDataSetChanged();
                    update.setText("完成");
                } else {//如果是“完成”按钮的时候
                    // Leaving edit mode hides the checkboxes and clears all checks and counters,
                    // so re-entering starts with nothing selected.
                    re_bottom.setVisibility(View.GONE);
                    adapter.setShowCheckBox(false);
                    adapter.notifyDataSetChanged();
                    update.setText("编辑");

                    for (CompletedModel model : adapter.getList()) {
                        model.setCheck(false);
                    }
                    chooseAll.setText("全选");
                    isChooseAll = false;
                    COUNT = 0;
                    delete.setText("删除");
                }
                break;
        }
    }

    /**
     * Asks for confirmation, then joins the supply ids of checked rows with commas and passes them
     * to doDelete.
     */
    private void showDialog() {
        interactiveDialog("删除订单", "删除后统计数据不变,确定删除选中订单吗?", new OnDialogClickListener() {
            @Override
            public void onOk() {
                showProgressDialog("正在删除...", true);

                StringBuilder builder = new StringBuilder();
                // The ids keep the adapter's row order, and each one is followed by a comma.
                for (CompletedModel model : adapter.getList()) {
                    if (model.isCheck()) {
                        builder.append(model.getSupply_id()).append(",");
                    }
                }
                String supplyIds = builder.toString();
                // When no row is checked the string stays empty and no delete request is sent.
                if (!TextUtils.isEmpty(supplyIds)) {
                    if (!builder.toString().endsWith(",")) {
                        doDelete(supplyIds);
                    } else {
                        if (builder.toString().endsWith(",")) {
                            // Drops the trailing comma: ids 12 and 15 build "12,15," and are sent
                            // as "12,15".
                            supplyIds = supplyIds.substring(0, builder.length() - 1);
                        }
                        doDelete(supplyIds);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Reuses one dialog instance: an open one is dismissed before its title, text and listener are
     * replaced, and nothing is shown once the activity is finishing.
     */
    protected void interactiveDialog(String title, String desc, OnDialogClickListener callBack) {
        if (!isFinishing()) {
            if (mInteractiveDlg == null) {
                mInteractiveDlg = new InteractiveDialog(this);
            } else if (mInteractiveDlg.isShowing()) {
                mInteractiveDlg.dismiss();
            }
            mInteractiveDlg.setTitle(title);
            mInteractiveDlg.setSummary(desc);
            mInteractiveDlg.setOnDialogClickListener(callBack);
            mInteractiveDlg.show();
        }
    }

    /**
     * Posts the comma-separated ids and, on success, resets the selection state and reloads from
     * page 1.
     */
    private void doDelete(final String supplyIds) {
        SMApp.getHttpQueue().cancelAll(TAG2);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/appapi.php?c=Deliver&a=new_del",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        BaseModel resultModel = SMApp.fromJson(response, BaseModel.class);
                        // The progress dialog opened in showDialog is hidden on success, on server
                        // refusal and on network error alike.
                        hideProgressDialog();
                        if (resultModel != null && resultModel.getErrorCode() == 0 &&
                                resultModel.getErrorMsg().equals("success")) {
                            Toast("删除成功");
                            isChooseAll = false;
                            chooseAll.setText("全选");
                            delete.setText("删除");
                            COUNT = 0;
                            page = 1;
                            // Type -1 reloads the first page silently, replacing the rows so
                            // deleted orders disappear.
                            doAction(-1);
                        } else {
                            Toast("删除失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                        Toast("删除失败");
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //添加参数
                Map<String, String> params = new HashMap<>();
                params.put("Device-Id", SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)) {
                    params.put("ticket", SMApp.ticket);
                }
                params.put("app_type", "2");
                // Sends the ids joined as one comma-separated string under "supply_ids".
                params.put("supply_ids", supplyIds);
                return params;
            }
        };
        stringRequest.setTag(TAG2);
        SMApp.getHttpQueue().add(stringRequest);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging at 1 and clears the selection labels before loading.
        page = 1;
        COUNT = 0;
        delete.setText("删除");
        chooseAll.setText("全选");
        isChooseAll = false;
        COUNT = 0;
        delete.setText("删除");
        doAction(1);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the error listener in doAction steps it back if
        // the load fails.
        page++;
        doAction(2);
    }

    @Override
    protected void onDestroy() {
        // Cancels both kinds of request so no response callback touches views after the activity
        // is destroyed.
        SMApp.getHttpQueue().cancelAll(TAG);
        SMApp.getHttpQueue().cancelAll(TAG2);
        super.onDestroy();
    }
}

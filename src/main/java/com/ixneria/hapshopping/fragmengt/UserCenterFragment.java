/*
 * Rider profile screen. The header is drawn once from the profile fields that ShouYeFragment's
 * index load caches in UserStore. The delivery statistics come from a new_info request made when
 * the view is created and again on each pull-to-refresh. The settings button opens SetUpActivity.
 * The request carries TAG, so a new load or onDestroy cancels any one still pending.
 */
package com.ixneria.hapshopping.fragmengt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixneria.hapshopping.activity.SetUpActivity;
import com.ixneria.hapshopping.model.WodeContentModel;
import com.ixneria.hapshopping.model.WodeResultModel;
import com.ixneria.hapshopping.store.UserStore;
import com.ixneria.hapshopping.userdefinedview.FrescoImageView;

import java.util.HashMap;
import java.util.Map;

public class UserCenterFragment extends BaseFragment implements
        View.OnClickListener,CanRefreshLayout.OnRefreshListener {
    private static final String TAG = "wode";

    /**
     * Factory that stores arg in the fragment's arguments under BaseFragment's ARG key.
     */
    public static BaseFragment builder(String arg) {
        BaseFragment f = new UserCenterFragment();
        Bundle b = new Bundle();
        b.putString(ARG, arg);
        f.setArguments(b);
        return f;
    }

    private View rootView;
    private UserStore userStore;
    private TextView  finish_total;
    private TextView     distance;
    private TextView total;
    private CanRefreshLayout refresh;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's own root layout parameters are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_wode, null);
        rootView.findViewById(R.id.shezhi).setOnClickListener(this);
        userStore = new UserStore(getActivity().getApplicationContext());
        FrescoImageView topImg = (FrescoImageView) rootView.findViewById(R.id.topImg);
        TextView name = (TextView) rootView.findViewById(R.id.name);
        // Cached values are read only here, so the header shows what was stored when the view was
        // built; an empty name means nothing has been cached yet.
        name.setText(userStore.getString("name", ""));
        boolean is_system=userStore.getBoolean("is_system",false);
        // With no cache, is_system defaults to false, so the store-rider branch shows an empty
        // store name and no avatar.
        if(is_system){
            rootView.findViewById(R.id.li_system).setVisibility(View.GONE);
            String system_image=userStore.getString("system_image", null);
            if(!TextUtils.isEmpty(system_image))
            topImg.setImageURI(Uri.parse(system_image));
        }else {
            TextView type = (TextView) rootView.findViewById(R.id.type);
            type.setText("商家配送员");
            TextView dianpu = (TextView) rootView.findViewById(R.id.dianpu);
            dianpu.setText(userStore.getString("store_name", ""));
            String ursl=userStore.getString("store_image", null);
            if(!TextUtils.isEmpty(ursl))
            topImg.setImageURI(Uri.parse(ursl));
        }
        finish_total = (TextView) rootView.findViewById(R.id.finish_total);
        distance = (TextView) rootView.findViewById(R.id.distance);
        total = (TextView) rootView.findViewById(R.id.total);
        refresh=(CanRefreshLayout)rootView.findViewById(R.id.refresh);

        refresh.setOnRefreshListener(this);
        refresh.setLoadMoreEnabled(false);
        refresh.setStyle(1, 1);
        // Stats load once per view creation, without spinner or toast; later updates come only
        // from a pull.
        doAction(false);
        return rootView;
    }


    /**
     * Fills the three statistics from the server. They change only when the reply has code 0 and
     * the message "success"; any other reply leaves the old text in place.
     */
    private void doAction(final boolean isRefresh) {
        SMApp.getHttpQueue().cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.shop.example/appapi.php?c=Deliver&a=new_info", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                WodeContentModel model = SMApp.fromJson(response, WodeContentModel.class);
                if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
                  WodeResultModel resultModel = model.getResult();

                    finish_total.setText(resultModel.getFinish_total());
                    distance.setText(resultModel.getDistance());
                    total.setText(resultModel.getTotal());


                }

                // This runs for every delivered response, whatever its error code, so the spinner
                // always stops; only a successful one says so.
                if (isRefresh) {
                    refresh.refreshComplete();
                    if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
                        Toast.makeText(getActivity(), "刷新成功!",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the pull spinner, with no message.
                if (isRefresh) {

                    refresh.refreshComplete();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The rider is identified by device id, plus the ticket when one is stored.
                map.put("Device-Id", SMApp.deviceUuid);
                if (!TextUtils.isEmpty(SMApp.ticket)) {
                    map.put("ticket", SMApp.ticket);
                }
                map.put("app_type", "2");
                return map;
            }
        };
        stringRequest.setTag(TAG);
        SMApp.getHttpQueue().add(stringRequest);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shezhi:
                Intent intent1 = new Intent(getActivity(), SetUpActivity.class);
                startActivity(intent1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the tag keeps a late reply from writing into views of a destroyed fragment.
        SMApp.getHttpQueue().cancelAll(TAG);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A pull runs the same load with the spinner and success toast enabled.
        doAction(true);
    }
}

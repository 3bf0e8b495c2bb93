/*
 * Lists the orders waiting for pickup, fetched by POST together with the current latitude and
 * longitude, and lets the user pick one up. The list loads only when the fragment is both resumed
 * and visible to the user, or on pull-to-refresh. Adapter callbacks open navigation to an order,
 * open the dialer, or post a pickup request. A successful pickup removes the row, and an empty
 * list shows the placeholder. List requests and pickup requests use separate tags, so one never
 * cancels the other, and both are cancelled when the view is destroyed.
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

public class DGetGoodsFragment extends Fragment implements CanRefreshLayout.OnRefreshListener {
	
	private CanRefreshLayout refresh;
	/**
	 * TAG tags the list requests and TAG2 tags the pickup requests. Keeping them apart means a
	 * reload does not drop a pickup that is still pending.
	 */
	private static final String TAG = "DGetGoodsFragment";
	private static final String TAG2 = "getGoods";
	private RelativeLayout re_nodata;
	private GrabAdapter adapter;
	private ListView listview;
	/**
	 * This mirrors the user-visible hint. onResume loads only while visible, so becoming visible
	 * while already resumed loads too; pull-to-refresh also loads.
	 */
	boolean isVisible ;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable  ViewGroup container,
							 @Nullable  Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_dqu, container, false);
		init(rootView);
		return rootView;
	}

	private void init(View rootView) {
		re_nodata = (RelativeLayout) rootView.findViewById(R.id.re_nodata);
		TextView des = (TextView) rootView.findViewById(R.id.des);
		des.setText("您目前还没有待取货的订单！");

		adapter = new GrabAdapter(getActivity().getApplicationContext());
		adapter.setShowOtherTwo(true);
		adapter.setBtnString("取货");

		listview = (ListView) rootView.findViewById(R.id.can_content_view);
		listview.setAdapter(adapter);
		
		refresh = (CanRefreshLayout) rootView.findViewById(R.id.refresh);
		refresh.setOnRefreshListener(this);
		refresh.setLoadMoreEnabled(false);
		refresh.setStyle(1, 1);

		adapter.setOnclickItem(new GrabAdapter.onClickItem() {
			@Override
			public void seeLoaction(int position) {
				// The position comes from the adapter's callback and indexes the current list. The
				// null check only skips null entries.
				GrabModel tempOrder = adapter.getList().get(position);
				if (tempOrder != null) {
					Intent intent = new Intent(getActivity(), NavigateActivity.class);
					intent.putExtra("from_site", tempOrder.getFrom_site());
					intent.putExtra("from_lnt", tempOrder.getFrom_lnt());
					intent.putExtra("from_lat", tempOrder.getFrom_lat());
					intent.putExtra("aim_site", tempOrder.getAim_site());
					intent.putExtra("aim_lnt", tempOrder.getAim_lnt());
					intent.putExtra("aim_lat", tempOrder.getAim_lat());
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			}

			@Override
			public void grab(String supply_id, final int position) {
				pickOrder(supply_id, position);
			}

			@Override
			public void doCall(String num) {
				// ACTION_DIAL opens the dialer with the number already filled in. It does not
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GrabModel temp = adapter.getList().get(position);
				Intent intent = new Intent(getActivity(), OrderInFoActivity.class);
				intent.putExtra("supply_id", temp.getSupply_id());
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// super has just stored the hint. If the fragment is not yet resumed, nothing loads here,
		// and onResume does the load instead. This also keeps a load from running before init has
		// created the adapter.
		if (getUserVisibleHint()) {
			isVisible = true;
			if (isResumed()) {
				doAction(false);
			}
		}else {
			isVisible = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A page that is resumed but not visible to the user sends no list request.
		if (isVisible) {
			doAction(false);
		}
	}
	
	private void pickOrder(final String id, final int position) {
		// Cancelling a pickup that is still pending stops only its reply from reaching these
		// listeners. The earlier request may already have been sent.
		SMApp.getHttpQueue().cancelAll(TAG2);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop-api.example/appapi.php?c=Deliver&a=pick",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						BaseModel model = SMApp.fromJson(response, BaseModel.class);
						if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
							// position was captured at tap time; a reload in the meantime may have
							// replaced the list, so the row is removed only if it is still this order.
							if (position < adapter.getCount() && id.equals(adapter.getList().get(position).getSupply_id()))
								adapter.removePosition(position);
							// The success toast is shown even when the row was not removed because
							// the list changed.
							Toast("取货成功");
							if (adapter.getList() == null || adapter.getCount() == 0)
								showNodata();
						}else {
							Toast("取货失败");
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast("取货失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Device-Id", SMApp.deviceUuid);
				if (!TextUtils.isEmpty(SMApp.ticket)) {
					map.put("ticket", SMApp.ticket);
				}
				map.put("app_type", "2");
				map.put("supply_id", id);
				return map;
			}
		};
		stringRequest.setTag(TAG2);
		SMApp.getHttpQueue().add(stringRequest);
	}

	private void doAction(final boolean isRefresh) {
		// A new list request cancels the one before it, so only the newest reply fills the
		// adapter.
		SMApp.getHttpQueue().cancelAll(TAG);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop-api.example/appapi.php?c=Deliver&a=new_pick_list",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						final GrabContentModel model = SMApp.fromJson(response, GrabContentModel.class);
						if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
							// A null or empty result clears the adapter and shows the placeholder.
							// A non-empty result replaces the whole list and hides the
							// placeholder.
							if (model.getResult() == null || model.getResult().size() == 0) {
								adapter.clear();
								showNodata();
							} else {
								adapter.setList(model.getResult());
								adapter.notifyDataSetChanged();
								if (re_nodata != null) {
									if (re_nodata.getVisibility() != View.GONE)
										re_nodata.setVisibility(View.GONE);
								}
							}
						} else {
							adapter.clear();
							showNodata();
						}
						// The refresh indicator stops on every reply, but the toast appears only
						// when the reply was a success.
						if (isRefresh) {
							refresh.refreshComplete();
							if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success"))
								Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the rows from the last load are cleared and the
						// placeholder is shown, as for a failed reply.
						adapter.clear();
						showNodata();
						if (isRefresh) {
							refresh.refreshComplete();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Device-Id", SMApp.deviceUuid);
				if (!TextUtils.isEmpty(SMApp.ticket)) {
					map.put("ticket", SMApp.ticket);
				}
				map.put("app_type", "2");
				// lat and lng are turned into strings at send time, so the request carries
				// whatever location SMApp holds at that moment.
				map.put("lat", SMApp.lat+"");
				map.put("lng", SMApp.lng+"");
				return map;
			}
		};
		stringRequest.setTag(TAG);
		SMApp.getHttpQueue().add(stringRequest);
	}

	@Override
	public void onDestroyView() {
		// Both tags are cancelled so that no reply arrives after the views it would update have
		// been destroyed.
		SMApp.getHttpQueue().cancelAll(TAG);
		SMApp.getHttpQueue().cancelAll(TAG2);
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		doAction(true);
	}

	private void Toast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Depends on init having found re_nodata. Loads run only after the view exists, because they
	 * start from onResume, a resumed visibility change, or a pull.
	 */
	private void showNodata() {
		re_nodata.setVisibility(View.VISIBLE);
	}

}

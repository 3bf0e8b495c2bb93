/*
 * Shows money totals and order counts fetched by POST from a statistics endpoint. The first load
 * runs when the view is created, with no date range. Picking a begin and an end date in a shared
 * date popup reloads the figures for that range, and pull-to-refresh reloads them too. Every
 * request carries one tag, so each new request cancels the one before it, and onDestroy cancels
 * whatever is still pending.
 */
package com.ixneria.hapshopping.fragmengt;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.choosetime.PopBirthHelper;
import com.ixneria.hapshopping.dialog.CustomProgress;
import com.ixneria.hapshopping.model.CountContentModel;
import com.ixneria.hapshopping.model.CountResultModel;
import com.ixneria.hapshopping.store.UserStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CountFragment extends BaseFragment implements View.OnClickListener, CanRefreshLayout.OnRefreshListener {
	private static final String TAG = "count";
	private View rootView;
	private CustomProgress dialog;
	private PopBirthHelper popBirthHelper;
	private CanRefreshLayout refresh;

	/**
	 * This works like BaseFragment.newInstance but creates a CountFragment, so the inherited
	 * onCreate still finds the argument under ARG.
	 */
	public static BaseFragment builder(String arg) {
		BaseFragment frag = new CountFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG, arg);
		frag.setArguments(bundle);
		return frag;
	}

	private TextView te_online, te_sendmuch, sys_change, te_huodao, fenpei;
	private TextView te_begtime, te_endtime, te_qiangdan;
	private String begin_time, end_time;
	/**
	 * onClick sets this before it opens the popup, and the single OK callback reads it to decide
	 * whether the chosen date goes to the begin field or the end field.
	 */
	private boolean isChooseBegTime = false;
	/**
	 * Parses the "year-month-day" strings that the popup callback builds, so the two chosen dates
	 * can be compared in milliseconds.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private LinearLayout li_check;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tongji, null);

		rootView.findViewById(R.id.li_begtime).setOnClickListener(this);
		rootView.findViewById(R.id.li_endtime).setOnClickListener(this);
		te_qiangdan = (TextView) rootView.findViewById(R.id.te_qiangdan);
		popBirthHelper = new PopBirthHelper(getActivity());
		popBirthHelper.init();
		popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
			@Override
			public void onClickOk(String year, String month, String day) {
				if (isChooseBegTime) {
					te_begtime.setText(year + "-" + month + "-" + day);
					te_begtime.setTextColor(Color.parseColor("#37bde8"));
					begin_time = year + "-" + month + "-" + day;
				} else {
					te_endtime.setText(year + "-" + month + "-" + day);
					te_endtime.setTextColor(Color.parseColor("#37bde8"));
					end_time = year + "-" + month + "-" + day;
				}

				// Nothing is requested until both dates are set. If begin is later than end, a
				// toast is shown and no request is sent. Equal dates are accepted. A
				// ParseException is only printed, so that selection loads nothing.
				if (!TextUtils.isEmpty(begin_time) && !TextUtils.isEmpty(end_time)) {
					try {
						Date dt1 = df.parse(begin_time);
						Date dt2 = df.parse(end_time);
						if (dt1.getTime() > dt2.getTime()) {
							Toast.makeText(getActivity(), "开始时间不能大于结束时间!", Toast.LENGTH_LONG).show();
						} else {
							showProgressDialog("正在刷新...");
							// isRefresh is true here, so a successful reply also calls
							// refreshComplete and shows the refresh toast, even though no pull
							// took place.
							doAction(true);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});

		te_begtime = (TextView) rootView.findViewById(R.id.te_begtime);
		te_endtime = (TextView) rootView.findViewById(R.id.te_endtime);

		te_online = (TextView) rootView.findViewById(R.id.te_online);
		te_sendmuch = (TextView) rootView.findViewById(R.id.te_sendmuch);
		sys_change = (TextView) rootView.findViewById(R.id.sys_change);
		te_huodao = (TextView) rootView.findViewById(R.id.te_huodao);
		fenpei = (TextView) rootView.findViewById(R.id.fenpei);

		refresh = (CanRefreshLayout) rootView.findViewById(R.id.refresh);
		refresh.setOnRefreshListener(this);
		refresh.setLoadMoreEnabled(false);
		refresh.setStyle(1, 1);

		dialog = new CustomProgress(getActivity());

		li_check = (LinearLayout) rootView.findViewById(R.id.li_check);
		// The statistics block inside li_check is made visible only when the stored "is_system"
		// flag is true. When the flag is absent it defaults to false, and the view keeps the
		// visibility set in its layout.
		boolean is_system = new UserStore(getActivity().getApplicationContext()).getBoolean("is_system", false);
		if (is_system) {
			li_check.setVisibility(View.VISIBLE);
		}
		// The first load has no progress dialog and isRefresh is false. No dates have been chosen
		// yet, so getParams leaves out begin_time and end_time.
		doAction(false);
		return rootView;
	}

	private void doAction(final boolean isRefresh) {
		// Removing any earlier statistics request from the queue keeps an older reply from
		// overwriting figures for a newer date range.
		SMApp.getHttpQueue().cancelAll(TAG);
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				"https://www.shop-api.example/appapi.php?c=Deliver&a=new_tongji",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgressDialog();
						final CountContentModel model = SMApp.fromJson(response, CountContentModel.class);
						// A reply counts as a success only when the error code is 0 and the
						// message is exactly "success". On any other reply the labels keep their
						// previous values, and only the refresh indicator is stopped.
						if (model != null && model.getErrorCode() == 0 && model.getErrorMsg().equals("success")) {
							CountResultModel resultModel = model.getResult();
							if (resultModel != null) {
								// Money fields get a "¥" prefix and count fields get the "单"
								// suffix. Each value is shown exactly as the model returns it.
								te_online.setText("¥" + resultModel.getOnline_money());
								te_sendmuch.setText("¥" + resultModel.getFreight_charge());
								sys_change.setText(resultModel.getChange_count() + "单");
								te_huodao.setText("¥" + resultModel.getOffline_money());
								fenpei.setText(resultModel.getSystem_count() + "单");
								te_qiangdan.setText(resultModel.getSelf_count() + "单");
							}
							if (isRefresh) {
								refresh.refreshComplete();
								Toast.makeText(getActivity(), "刷新成功!", Toast.LENGTH_SHORT).show();
							}
						} else if (isRefresh) {
							refresh.refreshComplete();
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgressDialog();
						if (isRefresh) {
							refresh.refreshComplete();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Device-Id", SMApp.getInstance().deviceUuid);
				if (!TextUtils.isEmpty(SMApp.getInstance().ticket)) {
					map.put("ticket", SMApp.getInstance().ticket);
				}
				map.put("app_type", "2");
				if (!TextUtils.isEmpty(begin_time) && !TextUtils.isEmpty(end_time)) {
					map.put("end_time", end_time);
					map.put("begin_time", begin_time);
				}
				return map;
			}
		};
		stringRequest.setTag(TAG);
		SMApp.getHttpQueue().add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.li_begtime:
			isChooseBegTime = true;
			// The flag changes even when the popup is already open, so the next OK goes to
			// whichever row was tapped last. The popup is anchored on te_qiangdan.
			if (!popBirthHelper.isShow()) {
				popBirthHelper.show(te_qiangdan);
			}
			break;
		case R.id.li_endtime:
			isChooseBegTime = false;
			if (!popBirthHelper.isShow()) {
				popBirthHelper.show(te_qiangdan);
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh shows no progress dialog because the refresh layout displays its own
		// indicator. The date range already chosen is still sent.
		doAction(true);
	}

	@Override
	public void onDestroy() {
		// The progress dialog is dismissed here so it is not left on screen after the fragment is
		// destroyed, and a pending request is cancelled so its reply cannot reach a fragment
		// without an activity.
		hideProgressDialog();
		SMApp.getHttpQueue().cancelAll(TAG);
		super.onDestroy();
	}

	/**
	 * dialog stays null until onCreateView runs, so these helpers do nothing before then.
	 */
	public void showProgressDialog(String content, boolean isCancelable) {
		if (dialog != null) {
			dialog.setMessage(content);
			dialog.setCancelable(isCancelable);
			dialog.show();
		}
	}

	/**
	 * Changes the message of the dialog without showing or hiding it.
	 */
	public void updateProgressContent(String content) {
		if (dialog != null) {
			dialog.setMessage(content);
		}
	}

	/**
	 * The one-argument form makes the dialog cancelable.
	 */
	public void showProgressDialog(String content) {
		showProgressDialog(content, true);
	}

	public void hideProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

/*
 * Polls the server for order counts every ten seconds while a running flag in the local database
 * allows it, and broadcasts them. onStartCommand schedules pollRunnable on a main-looper handler.
 * Each run checks the flag: it stops the service when the flag is not "1", and otherwise calls
 * doPoll and reschedules itself. doPoll keeps at most one Volley request in flight, and its answer
 * goes through sendCount, which stores the counts and sends the broadcast. onDestroy removes the
 * pending run and cancels the request, which ends the loop.
 */
package com.ixneria.hapshopping.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixneria.hapshopping.SMApp;
import com.ixneria.hapshopping.model.PollCotentModel;
import com.ixneria.hapshopping.model.PollModel;
import com.ixneria.hapshopping.store.DBSelectInfo;
import com.ixneria.hapshopping.utils.UrlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 轮询订单数量: while the KeepDaemons row says isRunning "1", asks new_index for the counts every
 * POLL_TIME ms, stores them and sends SMApp.ACTION_UpDateFirst. isOpen is true when there are more
 * orders to grab than at the last poll.
 */
public class UpdateCountService extends Service {
    private static final String TAG = "updateCount";
    /**
     * Delay before the first poll and between polls, in ms.
     */
    private static final int POLL_TIME = 10 * 1000;
    private DBSelectInfo dbSelectInfo;
    private Handler handler;
    /**
     * Stops a second start from creating a second loop. It is only read and written on the main
     * thread, where onStartCommand, onDestroy and the handler all run.
     */
    private boolean isPolling;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked before every poll, so clearing it ends the loop within one
            // POLL_TIME. stopSelf leads to onDestroy, which resets isPolling.
            if (!"1".equals(dbSelectInfo.selectIsRunning())) {
                stopSelf();
                return;
            }
            doPoll();
            // The next run is rescheduled once the request is sent, not when it is answered, so
            // polls stay POLL_TIME apart whatever the response time.
            handler.postDelayed(this, POLL_TIME);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        dbSelectInfo = new DBSelectInfo(getApplicationContext());
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again while already polling (MainActivity, Service1): keep the one loop.
        if (!isPolling) {
            isPolling = true;
            // The first poll runs after one full POLL_TIME, not at once.
            handler.postDelayed(pollRunnable, POLL_TIME);
        }
        // START_STICKY has the system recreate the service after it is killed; the new instance
        // starts with isPolling false and starts the loop again.
        return START_STICKY;
    }

    private void doPoll() {
        final String ticket = dbSelectInfo.selectTicket();
        final String deviceUuid = dbSelectInfo.selectdeviceUuid();
        // Drops a request from an earlier poll that is still in flight, so its answer is never
        // handled after a newer one.
        SMApp.getHttpQueue().cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlUtil.getShouYeData, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PollCotentModel model = SMApp.gson.fromJson(response, PollCotentModel.class);
                if (model != null && model.getErrorCode() == 0 && model.getResult() != null) {
                    sendCount(model.getResult());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Device-Id", deviceUuid);
                // With no stored ticket, the field is left out rather than sent empty.
                if (!TextUtils.isEmpty(ticket)) {
                    map.put("ticket", ticket);
                }
                map.put("app_type", "2");
                return map;
            }
        };
        stringRequest.setTag(TAG);
        SMApp.getHttpQueue().add(stringRequest);
    }

    private void sendCount(PollModel poll) {
        int lastGrayCount = 0;
        try {
            // The stored count is read before insertCount below stores the new counts. A missing
            // or non-numeric value leaves 0, so any positive gray count sets isOpen. For example,
            // a stored "3" with a gray count of 5 gives true, and with 3 gives false.
            lastGrayCount = Integer.parseInt(dbSelectInfo.selectGrabCount());
        } catch (NumberFormatException e) {
            // no count stored yet
        }
        dbSelectInfo.insertCount("" + poll.getGray_count(), "" + poll.getDeliver_count());
        Intent intent = new Intent(SMApp.ACTION_UpDateFirst);
        intent.putExtra("isOpen", poll.getGray_count() > lastGrayCount);
        intent.putExtra("gray_count", poll.getGray_count());
        intent.putExtra("deliver_count", poll.getDeliver_count());
        intent.putExtra("finish_count", poll.getFinish_count());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Removing the pending run is what stops the loop; a request already sent is cancelled so
        // that its answer is not broadcast.
        handler.removeCallbacks(pollRunnable);
        isPolling = false;
        SMApp.getHttpQueue().cancelAll(TAG);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

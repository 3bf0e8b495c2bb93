// Stand-in for Alibaba Cloud mobile push (com.alibaba.sdk.android.push), which no registry serves:
// the activity a tapped system-channel notification opens.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * When started with a notice (string extras "title", "summary", "extraMap" as a JSON object
 * string), hands it to onSysNoticeOpened from onCreate.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && (intent.hasExtra("title") || intent.hasExtra("summary"))) {
            onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    MessageReceiver.toMap(intent.getStringExtra("extraMap")));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}

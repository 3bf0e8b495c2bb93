package com.android.volley;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixneria.hapshopping.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.mipmap.classic_pull_arrow);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(android.support.design.R.string.abc_action_bar_home_description, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// This id is consumed here; any other id falls through to the default handling.
		if (id == android.support.design.R.dimen.abc_alert_dialog_button_bar_height) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

package com.ixneria.hapshopping.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last push message's fields, kept apart from the user data.
 * Values put here are written by commit().
 */
public class JPushStore {
	private static final String NAME = "jpush_store";
	private SharedPreferences.Editor editor;

	public JPushStore(Context context) {
		editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	public boolean commit() {
		return editor.commit();
	}
}

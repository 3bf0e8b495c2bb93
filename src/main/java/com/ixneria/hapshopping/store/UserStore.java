/*
 * Wraps one private SharedPreferences file. The put methods stage values on a single shared
 * editor, commit writes them all at once, and the get methods read the preferences.
 */
package com.ixneria.hapshopping.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local user data: login, profile cache, navigation and web settings.
 * Values put here are written by commit().
 */
public class UserStore {
	private static final String NAME = "user_store";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public UserStore(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Staged puts are not visible to the getters until commit() has run; values that are never
		// committed are never written.
		editor = preferences.edit();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public boolean commit() {
		// Writes synchronously and returns false if the write failed.
		return editor.commit();
	}
}

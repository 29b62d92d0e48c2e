/*
 * Wraps the context's default shared preferences for boolean and int keys. Reads return the given
 * default when a key is absent, and each setter commits its change at once.
 */
package com.seldetra.vncserverultimate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings.
 */
public final class PrefStore {
	private final SharedPreferences prefs;

	public PrefStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		// commit stores the change before returning, so a read made right after the setter sees
		// the new value.
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}

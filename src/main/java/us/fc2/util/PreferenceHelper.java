/*
 * Wraps one SharedPreferences file and offers typed get and put calls in two forms. One form takes
 * a key string. The other takes a string resource id, resolves it through the stored Context and
 * forwards it to the string form. Writes go through apply, so each put updates memory at once and
 * reaches disk in the background. The file is chosen once in the constructor and kept for the life
 * of the helper.
 */
package us.fc2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class PreferenceHelper {
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Used only as a label in toString; it stays "default" when the app-wide default preferences
	 * are used.
	 */
	private String prefsName = "default";

	public PreferenceHelper(Context context, String prefsName) {
		super();

		if (context == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;

		// A null or empty name selects the app's default SharedPreferences, and any other name
		// opens that private file. So new PreferenceHelper(ctx) and new PreferenceHelper(ctx, "")
		// reach the same store.
		if (TextUtils.isEmpty(prefsName)) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		} else {
			this.prefsName = prefsName;
			prefs = this.context.getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
		}
	}

	public PreferenceHelper(Context context) {
		this(context, "");
	}

	public boolean hasKey(int keyId) {
		return hasKey(context.getString(keyId));
	}

	public boolean hasKey(String key) {
		return prefs.contains(key);
	}

	public boolean getBoolean(int resId, boolean defValue) {
		return getBoolean(context.getString(resId), defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(int resId, boolean value) {
		putBoolean(context.getString(resId), value);
	}

	public void putBoolean(String key, boolean value) {
		// Each put opens its own editor and applies it, so several puts are separate writes, not
		// one batch.
		prefs.edit().putBoolean(key, value).apply();
	}

	// -------------------------

	public int getInt(int resId) {
		// With no default given, a missing key reads as -1.
		return getInt(resId, -1);
	}

	public int getInt(int resId, int defValue) {
		return getInt(context.getString(resId), defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(int resId, int value) {
		putInt(context.getString(resId), value);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	// -------------------------

	public long getLong(int resId, long defValue) {
		return getLong(context.getString(resId), defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(int resId, long value) {
		putLong(context.getString(resId), value);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	// -------------------------

	public String getString(int resId) {
		// With no default given, a missing key reads as an empty string, not null.
		return getString(resId, "");
	}

	public String getString(int resId, String defValue) {
		return getString(context.getString(resId), defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(int resId, String value) {
		putString(context.getString(resId), value);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	// -------------------------

	public void clear() {
		// Removes every key in this file, including keys not written through this helper.
		prefs.edit().clear().apply();
	}

	// ----------------------------------------

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Lists each entry as the file label on one line and "[key] : value" on the next, in the
		// map's iteration order; an empty file gives an empty string.
		Map<String, ?> map = prefs.getAll();
		Set<String> keys = map.keySet();
		String separator = System.getProperty("line.separator");
		for (String key : keys) {
			builder.append(prefsName).append(separator);
			builder.append("[").append(key).append("] : ");
			builder.append(map.get(key).toString()).append(separator);
		}

		return builder.toString();
	}
}

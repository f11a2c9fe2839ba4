/*
 * Reads and writes SDK settings in one private SharedPreferences file named by FILE_NAME, held in
 * a static field that every method shares. init(context) fills that field; put, getUniversal and
 * remove fall back to the application object in PnApplication when init was never called. put
 * picks a typed setter from the value's runtime class. getUniversal does not know which type was
 * written, so it tries the typed getters one after another until one succeeds.
 */
package com.pn.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

public class PnSP {

	private static final String TAG = "PnSDK PnSP";

	private static final String FILE_NAME = "pn_shared";
	/**
	 * Null until init or the first fallback sets it; once set it is never replaced, so a later
	 * init with another context has no effect.
	 */
	private static SharedPreferences sharedPreferences;

	public static final String KEY_SERVER_CONFIG = "config";

	public static final String KEY_LOCAL_CONFIG_JSON = "localConfigJson";

	public static final String KEY_APPID = "appid";
	public static final String KEY_APPKEY = "appkey";

	public static final String KEY_UID = "UID";
	public static final String KEY_LANG_ID = "langid";

	// login type
	public static final String KEY_LOGIN_TYPE = "loginType";

	// device id info
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_NEW_DEVICE = "new";

	public static final String KEY_FIREBASE_TOKEN = "firebaseToken";

	public static final String KEY_HASH_KEY = "hashkey";
	public static final String KEY_ONE_TOKEN = "oneToken";
	public static final String KEY_JWT = "jwt";

	public static final String KEY_PRIVATE_PRODUCT_FLAG = "privateProductIdFlag";
	public static final String KEY_PRIVATE_EXIT_FLAG = "privateEXITFlag";
	public static final String KEY_MAIN_CLASS_NAME = "mainClassName";
	public static final String KEY_TRANSLATES_CONTENT = "translateContent";
	public static final String KEY_OPEN_TIME = "opentime";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_OAID = "oaid";
	public static final String KEY_DENIED_PERMISSIONS = "deniedPermissions";

	public static void init(Context context) {
		if (PnSP.sharedPreferences == null) {
			PnLog.d(TAG, "sharedPreferences is null,init sharedPreferences.");
			sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Writes with commit, so the value is on disk when the method returns. A null value deletes
	 * the key. A JSONObject is saved as its text, so reading it back yields a String that the
	 * caller must parse again.
	 */
	public static void put(String key, Object value) {
		if (sharedPreferences == null) {
			PnLog.e(TAG, "put(),PnSP not initial ! 重新初始化");
			sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (value == null) {
			PnLog.d(TAG, "put(), value is null, remove key");
			editor.remove(key);
			editor.commit();
			return;
		} else if (value != null && value instanceof JSONObject) {
			PnLog.v(TAG, "JSONObject.toString: " + value.toString());
			editor.putString(key, value.toString());
			editor.commit();
			return;
		}
		// Dispatch is by simple class name, so only the five boxed types below get typed storage.
		// A Double such as 1.5 falls to the last branch, is stored as the string "1.5" and is read
		// back as a String.
		String type = value.getClass().getSimpleName();
		PnLog.d(TAG, "put(),key" +
				": " + key + ", value: " + value.toString() + ", type: " + type);
		if ("String".equals(type)) {
			editor.putString(key, String.valueOf(value));
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) value);
		}  else if ("Long".equals(type)) {
			editor.putLong(key, (Long) value);
		} else {
			try {
				PnLog.d(TAG, "未知类型，转换成字符串存储。");
				editor.putString(key, value.toString());
			} catch (Exception e) {
				PnLog.e(TAG, "未知类型，存储失败！");
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	
	/**
	 * Returns defaultValue only when the key is absent or every typed read fails, and null when no
	 * SharedPreferences could be obtained; callers cast the result to the type they stored.
	 */
	public static Object get(String key, Object defaultValue) {
		PnLog.v(TAG, "get() , key: " + key);
		return getUniversal(key, defaultValue);
	}

	public static Object getUniversal(String key, Object defaultValue) {
		// If the application object is also null, this method returns null rather than
		// defaultValue.
		if (sharedPreferences == null) {
			PnLog.e(TAG, "get PnSP not initial ! 重新初始化");
			if (PnApplication.mPnApplication != null) {
				sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
			}
		}
		if (sharedPreferences == null) {
			PnLog.e(TAG, "严重问题，不应该输出该日志，因电池管理内存被回收！sharedPreferences is null!");
			return null;
		}
		Object tempObject;
		// Past this check the key exists, so the defaults passed below are never returned by the
		// getters; the number getters take 0, whatever defaultValue is.
		if (!sharedPreferences.contains(key)) {
			PnLog.d(TAG, "sharedPreferences not contains '" + key + "', return defaultValue");
			return defaultValue;
		}
		// The stored type is unknown, so try each supported type in turn
		try {
			tempObject = sharedPreferences.getString(key, String.valueOf(defaultValue));
			return tempObject;
		} catch (Exception e) {
			PnLog.w(TAG, "sharedPreferences.getString(" + key + ") has exception,return defaultValue: " + defaultValue);
			try {
				// Stored 5 returns 5 with any default, such as 0, null, "" or 0.5.
				tempObject = sharedPreferences.getInt(key, 0);
				return tempObject;
			} catch (Exception e2) {
				PnLog.w(TAG, "sharedPreferences.getInt(" + key + ") has exception,return defaultValue: " + defaultValue);
				try {
					tempObject = sharedPreferences.getLong(key, 0L);
					return tempObject;
				} catch (Exception e3) {
					PnLog.w(TAG, "sharedPreferences.getLong(" + key + ") has exception,return defaultValue: " + defaultValue);
					try {
						tempObject = sharedPreferences.getBoolean(key, Boolean.valueOf(String.valueOf(defaultValue)));
						return tempObject;
					} catch (Exception e4) {
						PnLog.w(TAG, "sharedPreferences.getBoolean(" + key + ") has exception,return defaultValue: " + defaultValue);
						try {
							tempObject = sharedPreferences.getFloat(key, 0f);
							return tempObject;
						} catch (Exception e5) {
							PnLog.w(TAG, "sharedPreferences.getFloat(" + key + ") has exception,return defaultValue: " + defaultValue);
							PnLog.w(TAG, "sharedPreferences.get(" + key + ") unkonw type has exception,return defaultValue ");
							// Reached only when the stored value matches none of the five types,
							// and put never writes such a value itself.
							return defaultValue;
						}
					}
				}
			}
		}
	}

	/**
	 * Commits synchronously, and removing an absent key leaves the file unchanged.
	 */
	public static void remove(String key) {
		if (sharedPreferences == null) {
			PnLog.e(TAG, "remove PnSP not initial ! 重新初始化");
			sharedPreferences = PnApplication.mPnApplication.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		sharedPreferences.edit().remove(key).commit();
	}
}

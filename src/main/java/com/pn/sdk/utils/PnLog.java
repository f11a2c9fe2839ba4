/*
 * Wraps android.util.Log so that a null or empty message is never logged. i_permission logs only
 * while isOutLog is true, and c logs at error level on one device model and at debug level
 * elsewhere.
 */
package com.pn.sdk.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class PnLog {
	public final static String LOG_TAG="PnSDK ";
	public final static String LOG_PERMISSIONS_TAG = "pnsdk.log";
	public static boolean isOutLog = false;

	static String className;
	static String methodName;
	static int lineNumber;
	/**
	 * Throws even when reached through reflection, so the class stays static-only.
	 */
	private PnLog() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	private static String createLog(String log) {

		StringBuffer buffer = new StringBuffer();
		buffer.append(methodName);
		buffer.append("(").append(className).append(":").append(lineNumber)
				.append(")");
		buffer.append(" -->> " + log);
		return buffer.toString();
	}

	/**
	 * Copies the method name, file name and line from element 1 of the given trace into shared
	 * static fields, which createLog then formats as "method(File:line) -->> message". The two
	 * calls must run in that order, and concurrent callers share those fields.
	 */
	private static void getMethodNames(StackTraceElement[] sElements) {
		className = sElements[1].getFileName();
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	public static void v(String TAG, String msg) {
			if (!TextUtils.isEmpty(msg)) Log.v(TAG, msg);
	}

	public static void d(String TAG, String msg) {
			if (!TextUtils.isEmpty(msg)) Log.d(TAG, msg);
	}

	public static void i(String TAG, String msg) {
			if (!TextUtils.isEmpty(msg)) Log.i(TAG, msg);
	}

	public static void w(String TAG, String msg) {
			if (!TextUtils.isEmpty(msg)) Log.w(TAG, msg);
	}

	public static void e(String TAG, String msg) {
			if (!TextUtils.isEmpty(msg)) Log.e(TAG, msg);
	}

	public static void f(String TAG, String msg) {
			if (!TextUtils.isEmpty(msg)) Log.wtf(TAG, msg);
	}
	
	public static void c(String TAG, String msg) {
			if (!TextUtils.isEmpty(msg)) {
				String phoneType = Build.MODEL;
				if(phoneType.equals("Nexus 5")){
					Log.e(TAG, msg);
				}else{
					Log.d(TAG, msg);
				}
			}
	}
	
	public static void i_permission(String TAG, String msg) {
		if(isOutLog){
			if (!TextUtils.isEmpty(msg)) Log.i(TAG, msg);
		}
	}
}

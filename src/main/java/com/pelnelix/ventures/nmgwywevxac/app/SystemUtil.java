/*
 * Static helpers that each read one fact from a system service or from Build and return it as
 * text. The operator and network getters fall back to a fixed value when the service or its data
 * is missing, so they never return null.
 */
package com.pelnelix.ventures.nmgwywevxac.app;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and network facts for the app-log report.
 */
public class SystemUtil {

	/** The running process's name (the package name for the main process). */
	public static String getAppProcessName(Context context) {
		// Finds this process by pid in the running list; if the list is unavailable or has no
		// match, the package name is returned instead.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The SIM operator's name, "" without one. */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	/** "WIFI", "MOBILE", ... or "NONE". */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but not connected also counts as NONE.
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getNowTime() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe;
		// Locale.CHINA fixes the digits, and the device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}

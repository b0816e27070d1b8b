/*
 * File and logcat logging helpers. The four level flags are recomputed from BleConfig.debugLog at
 * the start of every call until InitLogUtils is called, after which the caller's values stay for
 * the life of the process. The plain methods only log to logcat. Each _write variant logs to
 * logcat when allowed and then always appends a timestamped line to Log.txt, whatever the flags.
 * The writeToSD* methods format lines and hand them to FileUtils, each under its own flag or none.
 */
package com.zensatix.ble.bleutil;

import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.utilslibrary.tools.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LogUtils{
	/**
	 * Gives millisecond timestamps for Log.txt lines. mDate is set to the current time just before
	 * each format.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private static Date mDate = new Date();

	/**
	 * These file names are handed to FileUtils, which decides where they end up on storage.
	 */
	public final static String SD_HEART_RATE_LOG_TXT = "heart_rate_log.txt";
	public final static String SD_SMS_MSG_LOG_TXT="smsMsgLog.txt";//短信推送
	public final static String SD_PHONE_CALL_LOG_TXT="phoneCallLog.txt";//来电提醒推送
	public final static String SD_NOTIFICATION_PUSH_LOG_TXT="notificationPushLog.txt";
	public final static String SD_NOTIFICATION_SETTING_LOG_TXT="notificationSettingLog.txt";

	static String PROJECT_OTA = "ota.txt";
	static String PROJECT_MONKEY = "monkey.txt";
	static String PROJECT_DISCONNECT = "connectAndDisconnect.txt";
	static String PROJECT_LOG = "Log.txt";

	/**
	 * These defaults only matter until the first call, which overwrites them from
	 * BleConfig.debugLog.
	 */
	static boolean V_DEBUG = true;
	static boolean I_DEBUG = true;
	static boolean E_DEBUG = true;
	static boolean W_DEBUG = true;
	/**
	 * Once this is true, checkBetaOrLine returns at once and no longer follows debugLog.
	 */
	private static boolean sInitByCaller = false;

	private static void checkBetaOrLine() {
		if (sInitByCaller) {
			return;
		}
		// For example, debugLog "0" sets all four flags false, while "1", any other text or null
		// sets them all true.
		if ("0".equals(BleConfig.debugLog)) {
			V_DEBUG = false;
			I_DEBUG = false;
			E_DEBUG = false;
			W_DEBUG = false;
		} else {// defalut values is beta version log
			V_DEBUG = true;
			I_DEBUG = true;
			E_DEBUG = true;
			W_DEBUG = true;
		}
	}

	/**
	 * The arguments map warn to W_DEBUG, verbose to V_DEBUG, info to I_DEBUG and error to E_DEBUG,
	 * in a different order from the fields.
	 */
	public static void InitLogUtils(boolean warn, boolean verbose, boolean info, boolean error) {
		V_DEBUG = verbose;
		I_DEBUG = info;
		E_DEBUG = error;
		W_DEBUG = warn;
		sInitByCaller = true;
	}

	public static void v(String msg, String name) {
		checkBetaOrLine();
		// The first argument is passed as the logcat tag and the second as the message, and a null
		// message skips logcat. Every logcat guard in this class reads V_DEBUG, so the verbose
		// argument of InitLogUtils alone decides logcat output for v, w, i, e and d.
		if (V_DEBUG && name != null)
			Log.v(msg, name);
	}

	public static void v_write(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.v(msg, name);
		// The file line is the timestamp, a marker, the tag in angle brackets, "---" and the
		// message. For tag BLE and message connected, the timestamp is followed by
		// V<BLE>---connected.
		mDate.setTime(System.currentTimeMillis());
		// This append runs even when V_DEBUG is false or the message is null, and a null message
		// is written as the text "null".
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("V").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void v(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.v(msg, name, throwable);
	}

	public static void v_write(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.v(msg, name, throwable);
		mDate.setTime(System.currentTimeMillis());
		// Throwable variants write the marker "Vt" and put only the message in the file, so the
		// stack trace goes to logcat alone.
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("Vt").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void w(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.w(msg, name);
	}

	public static void w_write(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.w(msg, name);
		mDate.setTime(System.currentTimeMillis());
		// In Log.txt the marker is "V" for every two-argument _write method and "Vt" for every
		// throwable one, whatever the logcat level, so the file does not record w, i, e or d.
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("V").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void w(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.w(msg, name, throwable);
	}

	public static void w_write(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.w(msg, name, throwable);
		mDate.setTime(System.currentTimeMillis());
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("Vt").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void i(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.i(msg, name);
	}

	public static void i_write(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.i(msg, name);
		mDate.setTime(System.currentTimeMillis());
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("V").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void i(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.i(msg, name, throwable);
	}

	public static void i_write(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.i(msg, name, throwable);
		mDate.setTime(System.currentTimeMillis());
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("Vt").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void e(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.e(msg, name);
	}

	public static void e_write(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.e(msg, name);
		mDate.setTime(System.currentTimeMillis());
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("V").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void e(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.e(msg, name, throwable);
	}

	public static void e_write(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.e(msg, name, throwable);
		mDate.setTime(System.currentTimeMillis());
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("Vt").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void d(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.d(msg, name);
	}

	public static void d_write(String msg, String name) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.d(msg, name);
		mDate.setTime(System.currentTimeMillis());
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("V").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	public static void d(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.d(msg, name, throwable);
	}

	public static void d_write(String msg, String name, Throwable throwable) {
		checkBetaOrLine();
		if (V_DEBUG && name != null)
			Log.d(msg, name, throwable);
		mDate.setTime(System.currentTimeMillis());
		FileUtils.writeTOfileAndActiveClear(PROJECT_LOG, new StringBuilder().append(mDateFormat.format(mDate)).append("Vt").append("<").append(msg).append(">").append("---")
				.append(name).toString(), false);
	}

	/**
	 * Exception convert to string
	 * 
	 * @param e
	 * @return
	 */
	public static String exToString(Exception e) {
		// Prints the full stack trace, then walks the cause chain and prints each cause's trace
		// again until getCause returns null.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Throwable cause = e.getCause();
		// 循环取出Cause
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		// Closing flushes the PrintWriter into the StringWriter before its text is read.
		pw.close();
		return sw.toString();
	}

	/**
	 * Used by BleLOG.e and gated by E_DEBUG. The line is a seconds-precision timestamp, a tab, the
	 * app version name and SDK level in angle brackets, the type in angle brackets, a tab, the
	 * content and a newline. Before BleConfig.init the version prints as "null".
	 */
	public static void  writeToSDForMsg(String typeStr, String content,String fileName) {
		checkBetaOrLine();
		if (E_DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			sb.append("\t");
			sb.append("< " + BleConfig.versionName + " SDK = " + Build.VERSION.SDK_INT + " >");
			sb.append("< " + typeStr + " >");
			sb.append("\t");
			sb.append(content);
			sb.append("\n");
			FileUtils.writeTOfileAndActiveClear(fileName, sb.toString(), false);
		}
	}

	/**
	 * time is widened to long and read by DateFormat.format as milliseconds since the epoch. The
	 * line always goes to heart_rate_log.txt, whatever the caller passes.
	 */
	public static void  writeToSDForHR(String typeStr, int time, String content) {
		checkBetaOrLine();
		if (E_DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", time));
			sb.append("\t");
			sb.append(content);
			sb.append("\n");
			FileUtils.writeTOfileAndActiveClear(SD_HEART_RATE_LOG_TXT, sb.toString(), false);
		}
	}
	/**
	 * Uses FileUtils.writeTOfile rather than writeTOfileAndActiveClear, and writes the builder's
	 * text unchanged with no timestamp.
	 */
	public static void writeToSDForMap(String typeStr, StringBuilder content,String fileName) {
		checkBetaOrLine();
		if (E_DEBUG) {
			FileUtils.writeTOfile(fileName, content.toString(), false);
		}
	}
	/**
	 * Hands the content unchanged to FileUtils.writeToFileInRoot under the E_DEBUG gate.
	 */
	public static void writeToSD(String content,String fileName) {
		checkBetaOrLine();
		if (E_DEBUG) {
			FileUtils.writeToFileInRoot(fileName, content, false);
		}
	}

    /**
     * No flag gates this write, so it happens even when debugLog is "0".
     */
    public static void writeToSDForGsensor(String typeStr, StringBuilder content,String fileName) {
    	checkBetaOrLine();
        FileUtils.writeGsensorTOfile(fileName, content.toString(), false);
    }

	/**
	 * Likewise not gated by any flag.
	 */
	public static void writeToSDForSport(String typeStr, String content,String fileName) {
		checkBetaOrLine();
		FileUtils.writeSportTOfile(fileName, content, false);
	}
	
	/**
	 * Gated by V_DEBUG. Each field, the last included, is followed by a tab, then the line ends
	 * with a newline. Tag OTA with a, b, c and 5 gives the timestamp, then < OTA >, a, b, c and 5,
	 * all tab-separated. The same line is also sent to logcat at error level.
	 */
	public static void writeToSDForOTA(String tag,String a, String b,String c,int d){
		checkBetaOrLine();
		if (V_DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			sb.append("\t");
			sb.append("< "+tag+" >");
			sb.append("\t");
			sb.append(a);
			sb.append("\t");
			sb.append(b);
			sb.append("\t");
			sb.append(c);
			sb.append("\t");
			sb.append(d);
			sb.append("\t");
			sb.append("\n");
			Log.e(tag, sb.toString());
			FileUtils.writeTOfileAndActiveClear(PROJECT_OTA, sb.toString(), false);
		}
	}

	/**
	 * Uses the same line format as writeToSDForOTA, written to connectAndDisconnect.txt.
	 */
	public static void writeToSDForConnectAndDisconnect(String tag,String a, String b,String c,int d){
		checkBetaOrLine();
		if (V_DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			sb.append("\t");
			sb.append("< "+tag+" >");
			sb.append("\t");
			sb.append(a);
			sb.append("\t");
			sb.append(b);
			sb.append("\t");
			sb.append(c);
			sb.append("\t");
			sb.append(d);
			sb.append("\t");
			sb.append("\n");
			Log.e(tag, sb.toString());
			FileUtils.writeTOfileAndActiveClear(PROJECT_DISCONNECT, sb.toString(), false);
		}
	}
	/**
	 * Uses the same format again, written to monkey.txt.
	 */
	public static void writeToSDForMonkey(String tag,String a, String b,String c,int d){
		checkBetaOrLine();
		if (V_DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			sb.append("\t");
			sb.append("< "+tag+" >");
			sb.append("\t");
			sb.append(a);
			sb.append("\t");
			sb.append(b);
			sb.append("\t");
			sb.append(c);
			sb.append("\t");
			sb.append(d);
			sb.append("\t");
			sb.append("\n");
			Log.e(tag, sb.toString());
			FileUtils.writeTOfileAndActiveClear(PROJECT_MONKEY, sb.toString(), false);
		}
	}
}

package vn.soldenex.gamehawk.helper;

import android.util.Log;

/**
 * A centralized logger. Can be easily turned on and off to show or hide logs.
 * Logs with INFO type sent as Log.d - DEBUG level log; ERROR type as Log.e -
 * ERROR level log
 * 
 */
public class Logger {
	public enum LOG_LEVEL {
		INFO, ERROR
	}

	/******************** Access Section ********************/
	private static final String TAG = "GameHawk";
	/**
	 * Starts on; setState(false) silences both info and error.
	 */
	private static boolean isDebugging = true;

	// To prevent making new instances
	private Logger() {
	}

	public static void setState(boolean isOn) {
		isDebugging = isOn;
	}

	/******************** Logging Section ********************/
	public static void info(String msg) {
		// The tag prints as "--GameHawk--" and every message is prefixed with ">> ".
		if (isDebugging)
			Log.d(String.format("--%s--", TAG), ">> " + msg);
	}

	public static void error(String msg) {
		if (isDebugging)
			Log.e(String.format("--%s--", TAG), ">> " + msg);
	}

}

/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Logger).
 */
package com.google.android.gms.analytics;

/**
 * Declares only setLogLevel, while the Google Analytics v4 Logger also declares getLogLevel and
 * the verbose, info, warn and error methods.
 */
public interface Logger {

	void setLogLevel(int level);

	class LogLevel {
		public static final int VERBOSE = 0;
		public static final int INFO = 1;
		public static final int WARNING = 2;
		public static final int ERROR = 3;
	}
}

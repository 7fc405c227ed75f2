package com.norvator.tools.notificationlauncher;

public class Constants {
	/**
	 * The name of the log file; null, so no log file is written.
	 */
	public static final String LOG_FILE_NAME = null;
}

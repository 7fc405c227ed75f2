package com.norvator.tools.notificationlauncher;

public class Constants {
	/**
	 * Null, so no billing key string is set here.
	 */
	public static final String BILLING_KEY = null;
}

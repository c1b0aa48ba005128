/*
 * Gathers fixed values shared across the app: two time limits, two counts, the preferences file
 * name, the key strings Settings uses to store each option, and one counter name.
 */
package com.dalnovia.comicnews.model;

public class Constants {
	/**
	 * 1000 * 60 * 5 evaluates to 300000, which is five minutes if counted in milliseconds; the
	 * image limit below has the same value.
	 */
	public static final int CANCEL_FEED_DOWNLOAD_TIME = 1000 * 60 * 5;
	public static final int CANCEL_IMAGE_DOWNLOAD_TIME = 1000 * 60 * 5;
	public static final int AD_ITEM_COUNT = 3;
	public static final int CURSOR_FETCH_LIMIT = 16;
	
	/** Shared Preferences Names **/
	public static final String PREFS_NAME = "DALNOVIAComicNewsBasicApp";
	
	/** Setting Names FOR Shared Preferences Key-Value Entries **/
	public static final String IMAGE_DOWNLOAD_SETTING = "IMAGE_DOWNLOAD_SETTING";
	public static final String IMAGE_DOWNLOAD_ONWIFI_SETTING = "IMAGE_DOWNLOAD_ONWIFI_SETTING";
	public static final String NOTIFICATION_SETTING = "NOTIFICATION_SETTING";
	public static final String NOTIFICATION_INTERVAL_SETTING = "NOTIFICATION_INTERVAL_SETTING";
	public static final String NOTIFICATION_SOUND_SETTING = "NOTIFICATION_SOUND_SETTING";
	public static final String NOTIFICATION_LAST_RUN = "NOTIFICATION_LAST_RUN";
	public static final String FIRST_TIME_CONFIG_DONE_NAME = "FIRST_TIME_LOAD_SETTING";
	/**
	 * The stored key text differs from the constant's name; editing the text would leave values
	 * saved under the old key unread, since Settings reads and writes only through this constant.
	 */
	public static final String ENABLE_JAVASCRIPT_SETTING = "JAVASCRIPT_ENABLEL_SETTING";
	public static final String FONT_SETTING = "FONT_SETTING";
	public static final String ENABLE_NIGHT_MODE_SETTING = "NIGHTMODE_ENABLEL_SETTING";
	public static final String ENABLE_AUTO_MARK_SEEN_SETTING = "ENABLE_AUTO_MARK_SEEN_SETTING";

	
	/** Wait Counter NAMES **/
	public static final String FEED_COUNT_NAME = "feedcount";
	
	
	
}

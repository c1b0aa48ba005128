/*
 * Keeps nine user options in fields and moves them to and from the private preferences file named
 * by Constants.PREFS_NAME, each under its key from Constants. readSettings replaces every field
 * from storage, writeSettings saves every field and commits, and updateInitialSettings writes a
 * first-run set straight to storage. A separate first-time flag lives only in preferences and is
 * read and written without touching the fields.
 */
package com.dalnovia.comicnews.model;

import android.content.Context;
import android.content.SharedPreferences;

/** Class encapsulates settings configuration. Exposes read and write methods.
 * Specific variables implicitly initialize to defaults.
 */
public class Settings {
	/**
	 * These initializers hold only until readSettings runs, which replaces every field with the
	 * stored value or its own fallback; for downloadImages, downloadImagesOnWifi,
	 * enableNotification and enableAutoMarkSeen that fallback is false, not the true set here.
	 */
	private boolean enableJavascript = false;
	private boolean downloadImages = true;
	private boolean downloadImagesOnWifi = true;
	private boolean enableNotification = true;
	private int notificationDuration = 1;
	private int notificationSound = 0;
	private int fontSetting = 0;
	private boolean enableNightMode = false;
	private boolean enableAutoMarkSeen = true;
	
	public int getNotificationSound() {
		return notificationSound;
	}
	public void setNotificationSound(int notificationSound) {
		this.notificationSound = notificationSound;
	}
	public boolean isEnableAutoMarkSeen() {
		return enableAutoMarkSeen;
	}
	public void setEnableAutoMarkSeen(boolean enableAutoMarkSeen) {
		this.enableAutoMarkSeen = enableAutoMarkSeen;
	}
	public boolean isEnableNightMode() {
		return enableNightMode;
	}
	public void setEnableNightMode(boolean enableNightMode) {
		this.enableNightMode = enableNightMode;
	}
	public int getFontSetting() {
		return fontSetting;
	}
	public void setFontSetting(int fontSetting) {
		this.fontSetting = fontSetting;
	}
	public void setDownloadImages(boolean downloadImages) {
		this.downloadImages = downloadImages;
	}
	public void setEnableNotification(boolean enableNotification) {
		this.enableNotification = enableNotification;
	}
	public void setNotificationDuration(int notificationDuration) {
		this.notificationDuration = notificationDuration;
	}
	public boolean isDownloadImages() {
		return downloadImages;
	}
	public boolean isEnableNotification() {
		return enableNotification;
	}
	public int getNotificationDuration() {
		return notificationDuration;
	}
	public boolean isDownloadImagesOnWifi() {
		return downloadImagesOnWifi;
	}
	public void setDownloadImagesOnWifi(boolean downloadImagesOnWifi) {
		this.downloadImagesOnWifi = downloadImagesOnWifi;
	}
	public boolean isEnableJavascript() {
		return enableJavascript;
	}
	public void setEnableJavascript(boolean enableJavascript) {
		this.enableJavascript = enableJavascript;
	}
	
	public void readSettings(Context c){
	// Mode 0 is Context.MODE_PRIVATE; every method here opens the same file through
	// Constants.PREFS_NAME.
	SharedPreferences settings = c.getSharedPreferences(Constants.PREFS_NAME, 0);
		
		downloadImages = settings.getBoolean(Constants.IMAGE_DOWNLOAD_SETTING,
				false);		
		
		downloadImagesOnWifi = settings.getBoolean(Constants.IMAGE_DOWNLOAD_ONWIFI_SETTING, false);
		
		enableNotification = settings.getBoolean(Constants.NOTIFICATION_SETTING, false);
		
		// The int fallbacks, 1 for interval and 0 for sound and font, match the field
		// initializers, unlike four of the boolean fallbacks.
		notificationDuration = settings.getInt(Constants.NOTIFICATION_INTERVAL_SETTING, 1);
		
		notificationSound = settings.getInt(Constants.NOTIFICATION_SOUND_SETTING, 0);
		
		enableJavascript = settings.getBoolean(Constants.ENABLE_JAVASCRIPT_SETTING, false);
		
		fontSetting = settings.getInt(Constants.FONT_SETTING, 0);
		enableNightMode = settings.getBoolean(Constants.ENABLE_NIGHT_MODE_SETTING, false);
		
		enableAutoMarkSeen = settings.getBoolean(Constants.ENABLE_AUTO_MARK_SEEN_SETTING, false);

	}
	
	/**
	 * Writes all nine fields under the same keys readSettings reads, so writing right after a read
	 * stores the same values back; the first-time flag is left alone.
	 */
	public void writeSettings(Context c){
		SharedPreferences settings = c.getSharedPreferences(Constants.PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(Constants.IMAGE_DOWNLOAD_SETTING, downloadImages);		
		editor.putBoolean(Constants.IMAGE_DOWNLOAD_ONWIFI_SETTING, downloadImagesOnWifi);
		editor.putBoolean(Constants.NOTIFICATION_SETTING, enableNotification);
		editor.putBoolean(Constants.ENABLE_JAVASCRIPT_SETTING, enableJavascript);
		editor.putInt(Constants.NOTIFICATION_INTERVAL_SETTING, notificationDuration);
		editor.putInt(Constants.NOTIFICATION_SOUND_SETTING, notificationSound);
		editor.putInt(Constants.FONT_SETTING, fontSetting);
		editor.putBoolean(Constants.ENABLE_NIGHT_MODE_SETTING, enableNightMode);
		editor.putBoolean(Constants.ENABLE_AUTO_MARK_SEEN_SETTING, enableAutoMarkSeen);
		// commit() writes synchronously, so the values are stored before this method returns.
		editor.commit();		
	}
	
	/** Utility method to get whether user has configured application.
	 * @param c
	 * @return True if application as been configured before
	 * otherwise, false
	 */
	public boolean isFirstTimeCongigured(Context c){
    	// An absent key reads as false, so a fresh install counts as not yet configured until
    	// updateFirstTimeCongigured stores true.
    	SharedPreferences settings = c.getSharedPreferences(Constants.PREFS_NAME, 0);
		return settings.getBoolean(Constants.FIRST_TIME_CONFIG_DONE_NAME, false);
	}
	
	/** Utility method to update flag to indicate whether user has configured
	 * application.
	 * @param status boolean state for the completion of User Configuration.
	 */
    public void updateFirstTimeCongigured(Context c, boolean status){
    	SharedPreferences settings = c.getSharedPreferences(Constants.PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(Constants.FIRST_TIME_CONFIG_DONE_NAME, status);
		
		editor.commit();		
    }
    
    /**
     * Stores fixed first-run values for six keys, but interval, sound and font come from the
     * current fields, so a new instance writes 1, 0 and 0 while one already loaded or changed
     * writes those values instead.
     */
    public void updateInitialSettings(Context c) {
    	SharedPreferences settings = c.getSharedPreferences(Constants.PREFS_NAME, 0);
    	
    	SharedPreferences.Editor editor = settings.edit();
		
    	// The fields themselves are not changed here; they keep their old values until
    	// readSettings is called.
    	editor.putBoolean(Constants.IMAGE_DOWNLOAD_SETTING, true);
		editor.putBoolean(Constants.NOTIFICATION_SETTING, true);
		editor.putBoolean(Constants.IMAGE_DOWNLOAD_ONWIFI_SETTING, true);
		editor.putBoolean(Constants.ENABLE_JAVASCRIPT_SETTING, false);
		editor.putInt(Constants.NOTIFICATION_INTERVAL_SETTING, notificationDuration);
		editor.putInt(Constants.NOTIFICATION_SOUND_SETTING, notificationSound);
		editor.putInt(Constants.FONT_SETTING, fontSetting);
		editor.putBoolean(Constants.ENABLE_NIGHT_MODE_SETTING, false);
		editor.putBoolean(Constants.ENABLE_AUTO_MARK_SEEN_SETTING, true);
		
		editor.commit();		
    }
}

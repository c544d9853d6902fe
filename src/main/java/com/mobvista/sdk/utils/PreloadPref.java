/*
 * Stores per-ad-format state strings in the "PreLoadPref" preference file through the inherited
 * getString and putString. Each getter returns null until its matching put has run. The two
 * overlay setters accept only StateAdType and save its constant name, while the other setters save
 * whatever string the caller passes.
 */
package com.mobvista.sdk.utils;

import android.content.Context;

import com.framework.common.preference.PreferenceOpenHelper;

public class PreloadPref extends PreferenceOpenHelper {
	/**
	 * Name of the backing preference file; renaming it leaves all saved states behind.
	 */
	private static String NAME = "PreLoadPref";

	public PreloadPref(Context context) {
		super(context, NAME);
	}

	public String getOverlayState() {
		return getString(Keys.OVERLAY_TYPE, null);
	}

	public void putOverlayState(StateAdType stateType) {
		// Saves "sure" or "not", the enum constant's name, so a reader compares against
		// StateAdType values by name.
		putString(Keys.OVERLAY_TYPE, stateType.toString());
	}

	public String getNativeOverlayState() {
		return getString(Keys.NATIVE_OVERLAY_TYPE, null);
	}

	public void putNativeOverlayState(StateAdType stateType) {
		putString(Keys.NATIVE_OVERLAY_TYPE, stateType.toString());
	}

	public String getFullScreenState() {
		return getString(Keys.FULL_SCREEN_TYPE, null);
	}

	public void putFullScreenState(String fullScreenState) {
		putString(Keys.FULL_SCREEN_TYPE, fullScreenState);
	}

	public String getAppWallState() {
		return getString(Keys.APP_WALL_TYPE, null);
	}

	public void putAppWallState(String appWallState) {
		putString(Keys.APP_WALL_TYPE, appWallState);
	}

	public String getFloatIconState() {
		return getString(Keys.FLOAT_ICON_TYPE, null);
	}

	public void putFloatIconState(String floatIconState) {
		putString(Keys.FLOAT_ICON_TYPE, floatIconState);
	}

	public String getReturnedState() {
		return getString(Keys.RETURNED_TYPE, null);
	}

	public void putReturnedState(String returnedState) {
		putString(Keys.RETURNED_TYPE, returnedState);
	}

	public String getQuitState() {
		return getString(Keys.QUIT_TYPE, null);
	}

	public void putQuitState(String quitState) {
		putString(Keys.QUIT_TYPE, quitState);
	}

	/**
	 * These strings are the keys stored on disk; changing one makes values saved earlier
	 * unreachable, so "quitLayState" stays as written.
	 */
	public interface Keys {
		String OVERLAY_TYPE = "overLayState";
		String NATIVE_OVERLAY_TYPE = "nativeOverlayState";
		String FULL_SCREEN_TYPE = "fullScreenState";
		String APP_WALL_TYPE = "appWallState";
		String FLOAT_ICON_TYPE = "floatIconState";
		String RETURNED_TYPE = "returnedState";
		String QUIT_TYPE = "quitLayState";
	}
	
	/**
	 * The only two states the overlay setters can record.
	 */
	public enum StateAdType {
		sure, not
	}

}

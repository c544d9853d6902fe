package com.mobvista.sdk.ad.view.animation;

/**
 * Folders, under the app's files dir, that MobvistaParserAnimationList unpacks the frame archives
 * into.
 */
public class AnimationDecodeConfig {

	/** Frames of RemoteLayoutInflater.LOADING_PATH (the app wall's loading view). */
	public static final String DES_DIRECTORY_LOADING = "mvsdk/anim/loading";

	/** Frames of RemoteLayoutInflater.LOADING1_PATH (the splash's loading view). */
	public static final String DES_DIRECTORY_LOADING1 = "mvsdk/anim/loading1";
}

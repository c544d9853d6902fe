/*
 * A single constant, soft_kitty, spelled in lowercase exactly as name() returns it.
 */
package com.mobvista.sdk.utils.enumjar;

/**
 * The frame animations an AnimationLayout can play.
 */
public enum AnimationType {
	soft_kitty
}

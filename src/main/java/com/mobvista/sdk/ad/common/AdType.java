/*
 * Ad type names; renaming a constant changes its cache key and leaves rows stored under the old
 * name unmatched.
 */
package com.mobvista.sdk.ad.common;

/**
 * Ad types of a request; the name (toString) is the value sent to the server and the cache key.
 */
public enum AdType {
	banner, overlay, full_screen, defaultType
}

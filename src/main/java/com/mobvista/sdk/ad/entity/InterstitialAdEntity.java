package com.mobvista.sdk.ad.entity;

/**
 * An interstitial (overlay image) ad.
 */
public class InterstitialAdEntity extends ApkAdEntity {
}

package com.mobvista.sdk.ad.entity;

/**
 * An ad shown as one item of the app wall.
 */
public class AppWallEntity extends ApkAdEntity {
}

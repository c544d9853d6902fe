/*
 * Holds the SDK's shared constants: manifest meta-data keys, HTML and script templates whose
 * ${...} placeholders are filled elsewhere, retry and refresh limits, and the APK download folder
 * name. Every value is static, and downloadList is a mutable list shared by every user of the
 * class.
 */
package com.mobvista.sdk.utils;

import java.util.ArrayList;

public class Constant {
	
	public static final String MOBVISTA = "mobvista";
	
	/**
	 * the api key of AD
	 */
	public static final String APIKEY = "mobvista.ads.sdk.apikey";
	
	/**
	 * A package id is appended right after "id=" to form a store detail link.
	 */
	public static final String GOOGLE_PLAY_DETAIL_URL = "https://play.google.com/store/apps/details?id=";
	/**
	 * AD plid
	 */
	public static final String APPID = "mobvista.ads.sdk.appid";
	
	public static final String SDK_VERSION_NAME = "3.0.0";
	/**
	 * the version of SDK
	 */
	public static final int SDK_VERSION_CODE = 20000;
	/**
	 * the max count of ad request after fail
	 */
	public static final int MAX_RETRY = 5;
	/**
	 * the text html for advertise 
	 */
	public static final String AD_TEXT_HTML = "<!DOCTYPE html><html><head>${style}</head><body><a href='${rericturl}'><p><marquee onMouseOut='this.start()' onMouseOver='this.stop()' behavior='scroll'>${text}</marquee></p></a></body></html>";
	/**
	 * the link for advertise
	 */
	public static final String GOOLGE_PLAY_URL = "https://play.google.com/";
	/**
	 * the banner html for advertise
	 */
	public static final String AD_BNNADER_HTML = "<!DOCTYPE html><html><style> html,body,img,a{margin:0; padding:0;}  img{margin-bottom:-5px}</style><body style=\"text-align:center\" ><a href=\"${rericturl}\"><img  src=\"${img}\" /></a></body></html>";
	
	/**
	 * Overlay template with ${rericturl} and ${img}; its height slot is written {maxheight},
	 * without the dollar sign, so a replace must match that exact text.
	 */
	public static final String AD_OVERLAY_HTML = "<!DOCTYPE html><html><head><style>img{width:98%;} html,body,img,a{margin:0;padding:0} body,html{width: 100%; height: 100%}</style></head><body style=\"text-align:center\"><a href=\"${rericturl}\"><img src=\"${img}\"  style='max-height:{maxheight}' /></a></body></html>";
	
	/**
	 * Blank page whose body has zero height, so it shows nothing.
	 */
	public static final String HTML_EMPTY = "<!DOCTYPE html><html><body><style>body,html{height:0px}</style></body></html>";
	
	/**
	 * Hyperlink color is grey and non-underlined
	 */
	public static final String HIDE_BORDER = "<style>* { -webkit-tap-highlight-color: rgba(0,0,0,0);} html,body,a{margin:0; padding:0;}     a:link { text-decoration: none;color:#808080} a:visited{text-decoration: none;color:#808080} p{padding-top:5px;padding-bottom:5px} </style>";
	
	public static final String DEFAULT_ENCONDING = "utf-8";
	
	public static final String MIMETYPE_TEXT_HTML = "text/html";
	
	public static final String AD_REQUEST_PARAM_NAME = "p";
	
	public static final int DEFUALT_REFRESHTIME = 20;
	
	/**
	 * Binds a click on the element with id 'ad' to mobvista.onAdClick() and then alert(0);
	 * returning false cancels the link's default navigation.
	 */
	public static final String JS_AD_CLICK = "<script type=\"text/javascript\">document.getElementById('ad').onclick=function(){adclick();return false;}; function adclick(){mobvista.onAdClick();alert(0);}</script>";
	
	public static final String AD_RICHMEDIA = "richmedia_ad";
	
	/**
	 * Integer flags, 1 for yes and 0 for no.
	 */
	public final static int YES = 1; 
	public final static int NO= 0;
	
	public final static String REDIRECT_URI = "REDIRECT_URI";
	
	/**the directory of downloading apk file*/
	public final static String APK_DOWNLOAD_DIR = "mvdl";
	/**the max count of install tip when applcation is uninstall */
	public static final int APK_UNINSTALL_TIP_COUNT = 5 ;
	public static final String SHAREPRF_APK_COUNT = "apk_tip_count";
	/**
	 * Shared static list; ArrayList is not synchronized, so access from several threads needs
	 * outside locking.
	 */
	public static ArrayList<Long> downloadList = new ArrayList<Long>();

}

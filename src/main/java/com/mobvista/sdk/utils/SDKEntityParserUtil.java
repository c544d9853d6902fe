/*
 * Turns ad JSON into entity objects and records each campaign in two local tables as it loads: a
 * frequency-cap row per campaign and source, and a campaign-to-package row. Every parser fills its
 * entity through the shared reader instanceApkAdEntityFromJsonObj, then passes the result and the
 * caller's source tag to one of two insertAdToDb overloads. The single-entity overload only
 * inserts missing rows, while the list overload also replaces cap rows older than
 * SDKUtils.FC_TC_INTERVAL. Both overloads lock the class, so their query-then-insert steps never
 * interleave.
 */
package com.mobvista.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.AppWallEntity;
import com.mobvista.sdk.ad.entity.BannerAdEntity;
import com.mobvista.sdk.ad.entity.FrequenceCapEntity;
import com.mobvista.sdk.ad.entity.FrequenceIDEntity;
import com.mobvista.sdk.ad.entity.InterstitialAdEntity;
import com.mobvista.sdk.ad.entity.WebViewAdEntity;
import com.mobvista.sdk.db.FrequenceCapOperator;
import com.mobvista.sdk.db.FrequenceIDOperator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKEntityParserUtil {
	public static final String CAMPAIGN_ID = "campaignid";
	public static final String BANNER_IMG = "bannerimg";	
	public static final String CLICK_URL = "clickurl";
	public static final String TRACKING_URL = "trackingurl";
	public static final String REDIRECT_URL = "redirecturl";
	public static final String IMG_URL = "imgurl";
	public static final String APP_NAME = "appname";
	public static final String BANNER_WIDTH = "bannerwidth";
	public static final String BANNER_HIGHT = "bannerhight";
	public static final String HTML_URL = "htmlurl";
	public static final String COUNT = "count";
	public static final String TEXT = "text";
	/**
	 * Null input throws NullPointerException instead of returning null. The ad is recorded through
	 * the single-entity insertAdToDb, so an existing cap row for this campaign and source is kept
	 * whatever its age.
	 */
	public static InterstitialAdEntity instanceInterstitialAdEntityFromJsonObj(JSONObject jsonObj,String from,Context context) throws JSONException {
		if(jsonObj == null) {
			throw new NullPointerException();
		}
		InterstitialAdEntity ad = new InterstitialAdEntity();
		instanceApkAdEntityFromJsonObj(jsonObj, ad);
		insertAdToDb(ad, from, context);
		return ad;
	}
	/**
	 * getJSONObject throws JSONException on a non-object element, which abandons the list. Ads are
	 * recorded one at a time as they are parsed, so ads before the failing element are already
	 * stored even though no list is returned.
	 */
	public static List<ApkAdEntity> instanceListInterAdFromJsonArray(JSONArray jsonArray,String from,Context context) throws JSONException {
		if(jsonArray == null) {
			throw new NullPointerException();
		}
		InterstitialAdEntity ad;
		List<ApkAdEntity> list = new ArrayList<ApkAdEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ad = instanceInterstitialAdEntityFromJsonObj(jsonArray.getJSONObject(i),from,context); 
			if(ad != null) {
				list.add(ad);
			}
		}
		return list;
	}
	
	/**
	 * An empty or null string throws RuntimeException, and malformed text throws JSONException
	 * from the JSONObject constructor, in both cases before anything is recorded.
	 */
	public static BannerAdEntity instanceBannerAdEntityFromJson(String json,String from,Context context) throws JSONException {
		if(TextUtils.isEmpty(json)) {
			throw new RuntimeException("json is empty");
		} 
		BannerAdEntity entity = instanceBannerAdEntityFromJsonObj(new JSONObject(json));
		insertAdToDb(entity,from,context);
		return entity;
		
	}
	
	/**
	 * The three banner keys are required, because getString throws JSONException when one is
	 * missing. The shared reader runs afterwards and writes the image URL again, ending with the
	 * bannerimg value.
	 */
	private static BannerAdEntity instanceBannerAdEntityFromJsonObj(JSONObject jsonObj) throws JSONException {
		if(jsonObj == null) {
			throw new NullPointerException();
		}
		BannerAdEntity ad = new BannerAdEntity();
		ad.setImgUrl(jsonObj.getString(BANNER_IMG));
		ad.setBannerwidth(jsonObj.getString(BANNER_WIDTH));
		ad.setBannerhight(jsonObj.getString(BANNER_HIGHT));
		instanceApkAdEntityFromJsonObj(jsonObj,ad); 
		return ad; 
	}
	
	/**
	 * Elements are cast directly, so a non-object element throws ClassCastException. Nothing is
	 * recorded until every element parses. The list overload of insertAdToDb then records them all
	 * and refreshes any expired cap rows.
	 */
	public static ArrayList<BannerAdEntity> instanceBannerAdEntityFromJsonObj(JSONArray jsonArray,String from,Context context) throws JSONException  { 
		if(jsonArray == null) {
			throw new NullPointerException();
		}
		ArrayList<BannerAdEntity> list = new ArrayList<BannerAdEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject)jsonArray.get(i);
			BannerAdEntity ad = instanceBannerAdEntityFromJsonObj(jsonObj); 
			if(ad != null) {
				list.add(ad);
			}
		}
		insertAdToDb(list, from, context);
		return list; 
	}
	
	public static ArrayList<AppWallEntity> instanceAppWallEntityAdEntityFromJsonObj(JSONArray jsonArray,String from,Context context) throws JSONException  { 
		if(jsonArray == null) {
			throw new NullPointerException();
		}
		ArrayList<AppWallEntity> list = new ArrayList<AppWallEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject)jsonArray.get(i);
			AppWallEntity ad = instanceAppWallEntityAdEntityFromJsonObj(jsonObj); 
			if(ad != null) {
				list.add(ad);
			}
		}
		insertAdToDb(list, from, context);
		return list;
	}
	
	public static ArrayList<ApkAdEntity> instanceWebViewEntityAdEntityFromJsonObj(JSONArray jsonArray,String from,Context context) throws JSONException  { 
		if(jsonArray == null) {
			throw new NullPointerException();
		}
		ArrayList<ApkAdEntity> list = new ArrayList<ApkAdEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject)jsonArray.get(i);
			WebViewAdEntity ad = new WebViewAdEntity();
			instanceApkAdEntityFromJsonObj(jsonObj,ad);
			// A failure reading html_url or real_icon_url is printed and skipped, so the ad is
			// still listed with the shared fields. The icon goes to setIconUrl, which is separate
			// from the image URL filled from icon_url.
			try {
				if (jsonObj.has("html_url")) {
					ad.setHtmlUrl(jsonObj.getString("html_url"));
				}
				
				if (jsonObj.has("real_icon_url")) {
					ad.setIconUrl(jsonObj.getString("real_icon_url"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ad != null) {
				list.add(ad);
			}
		}
		insertAdToDb(list, from, context);
		return list;
	}  
	
	/**
	 * Copies only the keys that are present and returns the same object it was given. getLong and
	 * getInt throw JSONException when campaignid, fca or fcb is present but not numeric.
	 */
	private static ApkAdEntity instanceApkAdEntityFromJsonObj(JSONObject jsonObj,ApkAdEntity ad) throws JSONException {
		if(jsonObj == null) {
			throw new NullPointerException();
		}
		if (jsonObj.has(CAMPAIGN_ID)) {
			ad.setCampaignid(jsonObj.getLong(CAMPAIGN_ID));
		}
		
		// Each later key overwrites the earlier one, so bannerimg beats icon_url, which beats
		// imgurl. Given imgurl "a" and icon_url "b", the image URL ends as "b". In the same way,
		// redirecturl replaces clickurl below.
		if(jsonObj.has(IMG_URL)) {
			ad.setImgUrl(jsonObj.getString(IMG_URL)); 
		}
		
		if(jsonObj.has("icon_url")) {
		    ad.setImgUrl(jsonObj.getString("icon_url"));
		}
		
		if(jsonObj.has(BANNER_IMG)) {
			ad.setImgUrl(jsonObj.getString(BANNER_IMG)); 
		}
		
		if(jsonObj.has(CLICK_URL)) {
			ad.setDownloadUrl(jsonObj.getString(CLICK_URL)); 
		}
		
		if (jsonObj.has(REDIRECT_URL)) {
			ad.setDownloadUrl(jsonObj.getString(REDIRECT_URL));
		}
		if(jsonObj.has(TRACKING_URL)) {
			ad.setTrackingUrl(jsonObj.getString(TRACKING_URL)); 
		}
		
		if(jsonObj.has("packagename")) {
			ad.setPackageName(jsonObj.getString("packagename")); 
		}
		if(jsonObj.has(APP_NAME)) {
			ad.setAppName(jsonObj.getString(APP_NAME)); 
		} 
		
		// insertAdToDb copies fca into the cap row's FcCount and fcb into its FcClickCount.
		if (jsonObj.has("fca")) {
			ad.setFca(jsonObj.getInt("fca"));
		}
		
		if (jsonObj.has("fcb")) {
			ad.setFcb(jsonObj.getInt("fcb"));
		}
		
		if (jsonObj.has("only_impression")) {
			ad.setOnlyImpresson(jsonObj.getString("only_impression"));
		}
		
		if (jsonObj.has("app_name")) {
			ad.setApp_name(jsonObj.getString("app_name"));
		}
		
		if (jsonObj.has("appdesc")) {
			ad.setAppDesc(jsonObj.getString("appdesc"));
		}
		
		return ad;
	}
	
	private static AppWallEntity instanceAppWallEntityAdEntityFromJsonObj(JSONObject jsonObj) throws JSONException {
		if(jsonObj == null) {
			throw new NullPointerException();
		}
		AppWallEntity ad = new AppWallEntity();
		instanceApkAdEntityFromJsonObj(jsonObj, ad);
		return ad;
	}
	
	private synchronized static void insertAdToDb(ApkAdEntity entity, String from,Context context) {
		// A null source tag or entity skips recording entirely.
		if (from != null && entity != null) {
			FrequenceCapOperator operator = new FrequenceCapOperator(context);
			FrequenceIDOperator fidOperator = new FrequenceIDOperator(context);
			// An existing cap row keeps its counts and timestamp. Only a missing row is created,
			// with zero counts and tc set to now.
			FrequenceCapEntity fceInDb = operator.query(entity, from);
			if(fceInDb == null) {
				FrequenceCapEntity fcEntity = new FrequenceCapEntity();
				fcEntity.setFrom(from);
				fcEntity.setCampaignId(entity.getCampaignid());
				fcEntity.setClickCount(0L);
				fcEntity.setDisplayCount(0L);
				fcEntity.setFcClickCount(entity.getFcb());
				fcEntity.setFcCount(entity.getFca());
				fcEntity.setTc(System.currentTimeMillis());
				operator.insert(fcEntity);
			}
			// The package row is keyed by campaign id alone, so the first source that records a
			// campaign fixes its package name.
			FrequenceIDEntity fidInDb = fidOperator.query(entity.getCampaignid());
			if(fidInDb == null) {
				FrequenceIDEntity fidEntity = new FrequenceIDEntity();
				fidEntity.setCampaignId(entity.getCampaignid());
				fidEntity.setPkgName(entity.getPackageName());
				fidOperator.insert(fidEntity);
			}
			
		}
	}
	
	/**
	 * 说明：插入前做一步校验，如果FC表的Tc时间已超过FC_TC_INTERVAL，就删除后重新插入；不为空且时间有效就不插入，为空就插入
	 * 注意：只在加载广告的方法里调用，不在显示广告或者点击广告方法里调用
	 * @param adList
	 * @param from
	 * @param context
	 */
	private synchronized static void insertAdToDb(List adList, String from,Context context) {
		if (from != null && adList != null) {
			ApkAdEntity entity;
			FrequenceCapOperator operator = new FrequenceCapOperator(context);
			FrequenceIDOperator fidOperator = new FrequenceIDOperator(context);
			boolean insertCapRow = false;
			for (int i = 0;i < adList.size();i++) {
				// Reset for each ad so that a refresh decided for one campaign does not carry over
				// to the next.
				insertCapRow = false;
				entity  = (ApkAdEntity)adList.get(i);
				FrequenceCapEntity fceInDb = operator.query(entity, from);
				if(fceInDb == null) {
					insertCapRow = true;
				} else {
					// A row expires only when strictly older than the interval. With tc =
					// 1,000,000 and the 86,400,000 ms interval, it is replaced once now exceeds
					// 87,400,000.
					if(System.currentTimeMillis() - SDKUtils.FC_TC_INTERVAL > fceInDb.getTc()) {
						// The stale row is deleted before the new insert, which restarts both
						// counts at zero and tc at now.
						operator.delete(fceInDb, from);
						insertCapRow = true;
					}
				}
				if(insertCapRow) {
					FrequenceCapEntity fcEntity = new FrequenceCapEntity();
					fcEntity.setFrom(from);
					fcEntity.setCampaignId(entity.getCampaignid());
					fcEntity.setClickCount(0L);
					fcEntity.setDisplayCount(0L);
					fcEntity.setFcClickCount(entity.getFcb());
					fcEntity.setFcCount(entity.getFca());
					fcEntity.setTc(System.currentTimeMillis());
					operator.insert(fcEntity);
				}
				FrequenceIDEntity fidInDb = fidOperator.query(entity.getCampaignid());
				if(fidInDb == null) {
					FrequenceIDEntity fidEntity = new FrequenceIDEntity();
					fidEntity.setCampaignId(entity.getCampaignid());
					fidEntity.setPkgName(entity.getPackageName());
					fidOperator.insert(fidEntity);
				}
			}
		}
	}
}

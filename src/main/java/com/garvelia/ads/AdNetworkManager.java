/*
 * The constructor parses the config asset into an AppScreenVO for one screen. It then creates one
 * adapter per distinct network code, in the order the codes first appear. After that, the manager
 * only fans the activity's calls out to those adapters in that same order. When the asset is
 * missing, malformed or has no entry for the screen, screenVO is null and the adapter list stays
 * empty: every forwarder then does nothing and both boolean queries return false.
 */
package com.garvelia.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.garvelia.adnetwork.MobvistaAdNetwork;
import com.garvelia.adnetwork.SAAdNetwork;
import com.garvelia.ads.data.vo.AdOptionVO;
import com.garvelia.ads.data.vo.AppScreenVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads one screen's ad options from the app's ad config asset, creates one adapter per network
 * the screen names and passes the activity's lifecycle calls on to each of them.
 */
public class AdNetworkManager {

	/** The ad config: {"screens": {name: [{"type", "network", "params": {..}}, ..]}}. */
	public static final String CONFIG_ASSET = "ad_config.json";
	private static final String TAG = "AdNetworkManager";

	private AppScreenVO screenVO;
	private List<AbstractAdNetwork> networks = new ArrayList<AbstractAdNetwork>();

	public AdNetworkManager(Activity activity, String screenName, ViewGroup bannerContainer) {
		// readScreen logs failures and returns null instead of throwing, so a bad config never
		// makes this constructor fail.
		screenVO = readScreen(activity, screenName);
		if (screenVO == null) {
			return;
		}
		// Each adapter picks its own options from the whole screen, so one adapter per distinct
		// code is enough. A second adapter for the same code would receive every lifecycle call
		// twice.
		List<String> codes = new ArrayList<String>();
		for (AdOptionVO option : screenVO.getOptions()) {
			if (codes.contains(option.networkCode)) {
				continue;
			}
			codes.add(option.networkCode);
			// Once a code has been added to codes, later options with that code are skipped before
			// this check. So an unknown code is logged only once, however many options name it.
			if (MobvistaAdNetwork.CODE.equals(option.networkCode)) {
				networks.add(new MobvistaAdNetwork(screenVO, activity, bannerContainer));
			} else if (SAAdNetwork.CODE.equals(option.networkCode)) {
				networks.add(new SAAdNetwork(screenVO, activity, bannerContainer));
			} else {
				Log.w(TAG, "unknown ad network skipped: " + option.networkCode);
			}
		}
	}

	/**
	 * The screen's options, or null when the config has none for it.
	 */
	public AppScreenVO getScreenVO() {
		return screenVO;
	}

	private static AppScreenVO readScreen(Context context, String screenName) {
		try {
			// getJSONObject throws when "screens" is absent, which leads to the JSONException
			// branch. optJSONArray instead returns null when the screen is absent or is not an
			// array.
			JSONObject screens = new JSONObject(readAsset(context, CONFIG_ASSET))
					.getJSONObject("screens");
			JSONArray list = screens.optJSONArray(screenName);
			// An empty list counts as no screen, so getScreenVO never returns a screen without
			// options.
			if (list == null || list.length() == 0) {
				return null;
			}
			List<AdOptionVO> options = new ArrayList<AdOptionVO>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonParams = item.optJSONObject("params");
				// "params" is optional. Without it the option gets an empty map, so getParamValue
				// returns null rather than throwing.
				if (jsonParams != null) {
					Iterator<String> keys = jsonParams.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// getString also accepts numbers and booleans and stores their text, so
						// {"id": 42} becomes "42".
						params.put(key, jsonParams.getString(key));
					}
				}
				// "type" and "network" are required. If either is missing, a JSONException is
				// thrown and the whole screen is dropped, not just this option.
				options.add(new AdOptionVO(item.getString("type"), item.getString("network"), params));
			}
			return new AppScreenVO(options);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + CONFIG_ASSET, e);
		} catch (JSONException e) {
			Log.e(TAG, "bad " + CONFIG_ASSET, e);
		}
		return null;
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// The asset is read in 4 KB chunks until end of stream (-1), and the output buffer
			// grows as needed, so the asset's size need not be known in advance.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// The bytes are decoded only after all of them have been read, so a multi-byte UTF-8
			// character split across two reads still comes out whole.
			return out.toString("UTF-8");
		} finally {
			// finally closes the asset even when a read throws; the IOException still propagates
			// to readScreen.
			in.close();
		}
	}

	/**
	 * Like every forwarder below, this calls the adapters in creation order, which is the order
	 * their network codes first appear in the config.
	 */
	public void onActivityCreate() {
		for (AbstractAdNetwork network : networks) {
			network.onActivityCreate();
		}
	}

	public void onActivityStart() {
		for (AbstractAdNetwork network : networks) {
			network.onActivityStart();
		}
	}

	public void onActivityResume() {
		for (AbstractAdNetwork network : networks) {
			network.onActivityResume();
		}
	}

	public void onActivityPause() {
		for (AbstractAdNetwork network : networks) {
			network.onActivityPause();
		}
	}

	public void onActivityDestroy() {
		for (AbstractAdNetwork network : networks) {
			network.onActivityDestroy();
		}
	}

	public void onActivityConfigurationChanged(Configuration newConfig) {
		for (AbstractAdNetwork network : networks) {
			network.onActivityConfigurationChanged(newConfig);
		}
	}

	public void onActivityonBackPressed() {
		for (AbstractAdNetwork network : networks) {
			network.onActivityonBackPressed();
		}
	}

	/**
	 * True when any network handled the key; every network sees it.
	 */
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		for (AbstractAdNetwork network : networks) {
			// The |= operator, unlike ||, does not short-circuit, so every network still receives
			// the key after one has returned true.
			handled |= network.onActivityKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * True when any network blocks the back button.
	 */
	public boolean blockBackButton() {
		// The loop stops at the first true, so later networks are not asked.
		for (AbstractAdNetwork network : networks) {
			if (network.blockBackButton()) {
				return true;
			}
		}
		return false;
	}
}

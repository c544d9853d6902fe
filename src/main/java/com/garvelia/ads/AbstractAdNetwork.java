/*
 * At construction, the adapter scans the screen's options once and keeps the first option of each
 * type whose network code equals this adapter's code; subclasses read those fields. The activity's
 * lifecycle and key calls arrive through hooks that do nothing here and are meant for subclasses
 * to override. The key and back-button methods return false, so a network that overrides nothing
 * never claims input.
 */
package com.garvelia.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.garvelia.ads.data.vo.AdOptionVO;
import com.garvelia.ads.data.vo.AppScreenVO;

/**
 * Base of a network adapter: picks the screen's options that name this network and receives the
 * activity's lifecycle calls, which do nothing here.
 */
public abstract class AbstractAdNetwork {

	public static final String TYPE_BANNER = "banner";
	public static final String TYPE_INTRO = "intro";
	public static final String TYPE_EXIT = "exit";

	protected String code;
	protected AppScreenVO screenVO;
	protected Activity context;
	protected ViewGroup bannerContainer;
	protected AdOptionVO bannerOptionVO;
	protected AdOptionVO introOptionVO;
	protected AdOptionVO exitOptionVO;
	/** This network's first option of any type. */
	protected AdOptionVO firstNetworkOptionVO;

	public AbstractAdNetwork(String code, AppScreenVO screenVO, Activity context,
			ViewGroup bannerContainer) {
		this.code = code;
		this.screenVO = screenVO;
		this.context = context;
		this.bannerContainer = bannerContainer;
		// Options are scanned in config order, so a later option of a type already kept is
		// ignored. Example: with code x and options [banner/x, banner/x, exit/x], the first banner
		// and the exit are kept, and introOptionVO stays null.
		for (AdOptionVO option : screenVO.getOptions()) {
			// code is the receiver of equals, so an option whose networkCode is null is skipped; a
			// null code throws here.
			if (!code.equals(option.networkCode)) {
				continue;
			}
			if (firstNetworkOptionVO == null) {
				firstNetworkOptionVO = option;
			}
			// Because of the else-if chain, an option fills at most one slot. An option of an
			// unknown type only counts toward firstNetworkOptionVO.
			if (bannerOptionVO == null && TYPE_BANNER.equals(option.type)) {
				bannerOptionVO = option;
			} else if (introOptionVO == null && TYPE_INTRO.equals(option.type)) {
				introOptionVO = option;
			} else if (exitOptionVO == null && TYPE_EXIT.equals(option.type)) {
				exitOptionVO = option;
			}
		}
	}

	public void onActivityCreate() {
	}

	public void onActivityStart() {
	}

	public void onActivityResume() {
	}

	public void onActivityPause() {
	}

	public void onActivityDestroy() {
	}

	public void onActivityConfigurationChanged(Configuration newConfig) {
	}

	public void onActivityonBackPressed() {
	}

	/**
	 * Returning true reports the key as handled; AdNetworkManager ORs together the answers of all
	 * networks.
	 */
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean blockBackButton() {
		return false;
	}
}

/*
 * Builds a banner that loads ads off the UI thread, shows them in turn and refreshes itself.
 * showAd fetches a batch on a worker thread and posts the outcome to onAdsLoaded on the main
 * thread. That method reports an error or no ad, or stores the batch and shows its first ad.
 * Either way it arms the refresh timer, whose runnable calls showNext. showNext advances within
 * the batch or fetches a new one. The mLoading, mPaused and mDestroyed flags gate the cycle:
 * showAd and schemBannerTimer do nothing once the view is destroyed.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.view.View;

import com.kugou.download.DownloadFile;
import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.entity.MsgEntity;
import com.mobvista.sdk.ad.http.AbsAdRequestParams;
import com.mobvista.sdk.ad.http.AdHttpTask;
import com.mobvista.sdk.ad.http.AdResponse;
import com.mobvista.sdk.common.CommUrlHttpTask;
import com.mobvista.sdk.utils.SDKEntityParserUtil;
import com.mobvista.sdk.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Banner view: loads the banner ads of placement "banner" on a background thread, shows them one
 * after the other through the helper, every refreshTime seconds, and loads a new batch after the
 * last one. Each shown ad is tracked and counted.
 */
public class BannerAdImageLayout extends BaseAdWidget implements ITracking, View.OnClickListener {

	/**
	 * Used both as the request placement and as the from value passed to parsing, display and
	 * tracking, so all three agree.
	 */
	private static final String FROM = SDKUtils.FROM_BANNER;

	private SDKHelper mHelper;
	private AdListener mAdListener;
	/** Seconds between two ads; 0 or less: no refresh. */
	private int mRefreshTime;
	/**
	 * Set before the worker starts and cleared in onAdsLoaded, so a second showAd while a batch is
	 * loading is ignored rather than starting a parallel request.
	 */
	private boolean mLoading;
	private boolean mPaused;
	private boolean mDestroyed;

	/**
	 * One runnable instance is kept, so removeCallbacks in cancelSchemBannerTimer can find and
	 * drop the pending refresh.
	 */
	private final Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			showNext();
		}
	};

	public BannerAdImageLayout(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public void setRefreshTime(int refreshTime) {
		mRefreshTime = refreshTime;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void setHelper(SDKHelper helper) {
		mHelper = helper;
	}

	/**
	 * Loads a batch of banner ads and shows the first.
	 */
	public void showAd() {
		// Once destroyed, no new load starts; a load already running still finishes, but
		// onAdsLoaded ignores its result.
		if (mLoading || mDestroyed) {
			return;
		}
		mLoading = true;
		final Context context = getContext();
		new Thread(new Runnable() {

			@Override
			public void run() {
				AdHttpTask.AdHttpResponse response = new AdHttpTask().request(
						AbsAdRequestParams.getRequestParams(context, AdType.banner, FROM));
				// A null holder (network failure) and a holder with no parsed answer both end up
				// as rsp == null here.
				AdResponse rsp = response == null ? null : response.getAdResponse();
				List<ApkAdEntity> ads = null;
				MsgEntity error = null;
				// Outcomes: status 200 with data means parse; a parse failure gives a 500 error;
				// no answer gives 400 "time out". Status 300 gives neither ads nor error, so
				// onNoAd follows. Any other case gives an error carrying the server's status.
				if (rsp != null && rsp.getStatus() == 200 && rsp.getData() != null) {
					try {
						ads = new ArrayList<ApkAdEntity>(SDKEntityParserUtil
								.instanceBannerAdEntityFromJsonObj(rsp.getData(), FROM, context));
					} catch (JSONException e) {
						error = new MsgEntity();
						error.setStatus(500);
						error.setMsg("bad banner data");
					}
				} else if (rsp == null || rsp.getStatus() != 300) {
					error = new MsgEntity();
					error.setStatus(rsp == null ? 400 : rsp.getStatus());
					error.setMsg(rsp == null ? "time out" : "server error");
				}
				final List<ApkAdEntity> result = ads;
				final MsgEntity msg = error;
				// The listener and view calls must run on the main thread, so the results are
				// handed over through the main-looper handler.
				mUiHandler.post(new Runnable() {

					@Override
					public void run() {
						onAdsLoaded(result, msg);
					}
				});
			}
		}).start();
	}

	private void onAdsLoaded(List<ApkAdEntity> ads, MsgEntity error) {
		// Cleared before the destroyed check, so the flag never stays set after a load ends.
		mLoading = false;
		if (mDestroyed) {
			return;
		}
		if (error != null) {
			if (mAdListener != null) {
				mAdListener.onAdError(error);
			}
		} else if (ads == null || ads.isEmpty()) {
			if (mAdListener != null) {
				mAdListener.onNoAd();
			}
		} else {
			// setEntityList also makes the first ad current, which showNext later uses to find its
			// position.
			setEntityList(ads);
			show(ads.get(0));
		}
		// Also after a failure: the next refresh tries again.
		schemBannerTimer();
	}

	private void show(ApkAdEntity entity) {
		if (mHelper != null) {
			mHelper.showAdView(FROM, entity, this, this, mAdListener);
		}
	}

	/** The next ad of the batch, or a new batch after the last one. */
	private void showNext() {
		// The position comes from the current ad in the list: -1 when there is no list or that ad
		// is not in it, and then a fresh batch is loaded.
		int index = mEntityList == null ? -1 : mEntityList.indexOf(mEntity);
		// With 3 ads and the current at index 1, ad 2 is shown and the timer re-armed. At index 2,
		// 2 + 1 >= 3, so a new batch is loaded instead.
		if (index < 0 || index + 1 >= mEntityList.size()) {
			showAd();
		} else {
			show(mEntityList.get(index + 1));
			schemBannerTimer();
		}
	}

	/**
	 * (Re)starts the wait for the next ad; may be called from any thread.
	 */
	public void schemBannerTimer() {
		// Cancelling first means at most one refresh is ever pending, however often this is
		// called.
		cancelSchemBannerTimer();
		if (mRefreshTime > 0 && !mPaused && !mDestroyed) {
			// The long multiply keeps large values from overflowing int; refreshTime 30 posts the
			// refresh 30000 ms later.
			mUiHandler.postDelayed(mRefreshRunnable, mRefreshTime * 1000L);
		}
	}

	public void cancelSchemBannerTimer() {
		mUiHandler.removeCallbacks(mRefreshRunnable);
	}

	public void onPause() {
		mPaused = true;
		cancelSchemBannerTimer();
	}

	public void onResume() {
		// Only a view that was actually paused is re-armed, so a resume without a pause does not
		// start a timer the caller never asked for.
		if (mPaused) {
			mPaused = false;
			schemBannerTimer();
		}
	}

	public void onDestory() {
		mDestroyed = true;
		cancelSchemBannerTimer();
		// Clearing the list also clears the current ad, so a later onClick returns early.
		setEntityList(null);
	}

	/**
	 * Counts the impression and sends the ad's tracking and impression URLs, off the calling
	 * thread.
	 */
	@Override
	public boolean tracking(final ApkAdEntity entity, final String from) {
		if (entity == null) {
			return false;
		}
		final Context context = getContext();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Counts one impression for this ad in this placement before sending the URLs. The
				// tracking URL goes first, then the impression URL, each only when present.
				SDKHelper.updateFCShowMoreCounDB(from, entity, 1, context);
				CommUrlHttpTask task = new CommUrlHttpTask();
				if (entity.getTrackingUrl() != null) {
					task.request(entity.getTrackingUrl());
				}
				if (entity.getOnlyImpresson() != null) {
					task.request(entity.getOnlyImpresson());
				}
			}
		}).start();
		return true;
	}

	/**
	 * Downloads the shown ad; the refresh waits while the download runs.
	 */
	@Override
	public void onClick(View v) {
		if (mEntity == null || mHelper == null) {
			return;
		}
		if (mAdListener != null) {
			mAdListener.onAdClick();
		}
		// The busy bar is shown only when the helper reports that it took the click.
		if (mHelper.download(mEntity, getListener(), this, getContext(), this)) {
			prepareDownload();
		}
	}

	@Override
	public void onProgressChanged(DownloadFile file, int state) {
		super.onProgressChanged(file, state);
		// Any state other than downloading re-arms the refresh from zero. This runs on the
		// download thread, which is fine because the timer goes through the handler.
		if (state != DownloadFile.STATE_DOWNLOADING) {
			schemBannerTimer();
		}
	}
}

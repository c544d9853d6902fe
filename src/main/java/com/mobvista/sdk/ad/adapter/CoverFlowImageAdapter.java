/*
 * Supplies the app wall's items. setDatas copies the list it is given. getView builds a new
 * FullScreenAdWidget on each call, sized to 240x200 dp, and gives it its ad and every registered
 * IDownloadType. It fills the widget's image from AsyncImageLoader, at once when loadImage returns
 * a bitmap, or later through the callback. convertView is not reused.
 */
package com.mobvista.sdk.ad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.entity.AppWallEntity;
import com.mobvista.sdk.ad.view.BaseAdWidget;
import com.mobvista.sdk.ad.view.FullScreenAdWidget;
import com.mobvista.sdk.utils.AsyncImageLoader;
import com.mobvista.sdk.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app wall's items: one ad view (a BaseAdWidget holding its ad, so a click on it downloads
 * that ad) per ad, showing the ad's image. The wall itself tracks the selected item.
 */
public class CoverFlowImageAdapter extends BaseAdapter {
	/** Item size in dp, in the 300:250 ratio of the ad images. */
	private static final int ITEM_WIDTH = 240;
	/**
	 * Scaled to pixels in getView with the screen density.
	 */
	private static final int ITEM_HEIGHT = 200;

	private Context mContext;
	/**
	 * The adapter's own copy of the list. clearData notifies observers; setDatas leaves that to
	 * the caller.
	 */
	private List<AppWallEntity> mDatas = new ArrayList<AppWallEntity>();
	/**
	 * Each listener is kept once. Only widgets created after it was added receive it, since
	 * getView copies the list at creation.
	 */
	private List<IDownloadType> mDownloadTypes = new ArrayList<IDownloadType>();
	/**
	 * One loader serves every item.
	 */
	private AsyncImageLoader mImageLoader = new AsyncImageLoader();
	private String mFrom;
	private String mIconName;

	public CoverFlowImageAdapter(Context context, AdType adType, ITracking tracking) {
		mContext = context;
	}

	public void setDatas(List<AppWallEntity> datas) {
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
	}

	public void clearData() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	/** Each item view tells downloadType of its clicks' outcome. */
	public void addIDownloadType(IDownloadType downloadType) {
		if (downloadType != null && !mDownloadTypes.contains(downloadType)) {
			mDownloadTypes.add(downloadType);
		}
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getIconName() {
		return mIconName;
	}

	public void setIconName(String iconName) {
		mIconName = iconName;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public AppWallEntity getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppWallEntity entity = getItem(position);
		final BaseAdWidget widget = new FullScreenAdWidget(mContext);
		float density = mContext.getResources().getDisplayMetrics().density;
		// The cast truncates: at density 1.5 an item is 360x300 px, and at 2.0 it is 480x400 px.
		widget.setLayoutParams(new Gallery.LayoutParams((int) (ITEM_WIDTH * density),
				(int) (ITEM_HEIGHT * density)));
		widget.setEntity(entity);
		for (IDownloadType type : mDownloadTypes) {
			widget.addIDownloadType(type);
		}
		String url = entity.getImgUrl();
		// The image URL is passed twice, together with a saved path derived from it by
		// SDKUtils.getSavedIconPath.
		Bitmap cached = mImageLoader.loadImage(mContext, url, url, SDKUtils.getSavedIconPath(url),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// The callback keeps a reference to this widget, so a late result lands on
						// the view built for this position.
						widget.setImageViewBitmap(imageBitmap);
					}

					// On failure the widget stays without an image.
					@Override
					public void imageLoadedFailed(String msg, String imageUrl) {
					}
				});
		// A bitmap returned at once is shown right away, without waiting for the callback.
		if (cached != null) {
			widget.setImageViewBitmap(cached);
		}
		return widget;
	}
}

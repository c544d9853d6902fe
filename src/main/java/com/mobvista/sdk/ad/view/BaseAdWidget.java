/*
 * Provides the view and download plumbing every ad view shares. init adds a centred ImageView and
 * a hidden horizontal progress bar. setGif adds a GifView on first use and switches between the
 * two with showImageView. mImageView and mGifView always name whichever one is showing. Download
 * callbacks arrive on other threads and are posted to mUiHandler. There they drive the progress
 * bar and the extra IDownloadType listeners added by addIDownloadType.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kugou.download.DownloadFile;
import com.kugou.download.IProgressListener;
import com.mobvista.sdk.Manager.Interface.IDownloadType;
import com.mobvista.sdk.Manager.Interface.IImageScale;
import com.mobvista.sdk.ad.entity.ApkAdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every ad view: shows the ad's image or GIF, holds the ad (and the list it came from),
 * and, as the IDownloadType and progress listener SDKHelper.onClick hands to the download, shows
 * the download on its progress bar.
 */
public class BaseAdWidget extends RelativeLayout implements IDownloadType, IProgressListener {

	/**
	 * Always this view; subclasses add their children to it.
	 */
	protected RelativeLayout mRootView;
	protected ApkAdEntity mEntity;
	protected List<ApkAdEntity> mEntityList;
	/** The view showing the ad: one of these two is non-null, the other is null. */
	protected AdImageView mImageView;
	protected GifView mGifView;
	protected ProgressBar mProgressBar;
	protected Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * The ImageView itself, kept even while a GIF shows; mImageView is set to it only while it is
	 * visible.
	 */
	private AdImageView mImageHolder;
	/**
	 * Created on the first playable GIF and then reused for later GIFs.
	 */
	private GifView mGifHolder;
	private boolean mIsSpreadView = true;
	private boolean mShowDownloadProcess = true;
	/**
	 * Extra listeners told of click outcomes; addIDownloadType keeps out nulls and duplicates.
	 */
	private List<IDownloadType> mDownloadTypes = new ArrayList<IDownloadType>();

	public BaseAdWidget(Context context) {
		super(context);
		init();
	}

	public BaseAdWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseAdWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRootView = this;
		mImageHolder = new AdImageView(getContext());
		mImageView = mImageHolder;
		RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ilp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The image is added before the progress bar, so the bar is drawn above it.
		mRootView.addView(mImageView, ilp);
		setIsSpreadView(true);

		// The horizontal style with max 100 makes the progress a percentage; the bar is 200 dp
		// wide, 300 px at density 1.5.
		mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
				(int) (200 * getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRootView.addView(mProgressBar, plp);
	}

	public ApkAdEntity getEntity() {
		return mEntity;
	}

	public void setEntity(ApkAdEntity entity) {
		mEntity = entity;
	}

	/**
	 * Keeps the list and makes its first ad the current one.
	 */
	public void setEntityList(List<ApkAdEntity> entityList) {
		mEntityList = entityList;
		// An empty list is treated like null: there is then no current ad.
		mEntity = (entityList == null || entityList.isEmpty()) ? null : entityList.get(0);
	}

	public List<ApkAdEntity> getEntityList() {
		return mEntityList;
	}

	public ImageView getImageView() {
		return mImageHolder;
	}

	/**
	 * true (the default): the image keeps its aspect ratio inside the view; false: it is stretched
	 * over the whole image area.
	 */
	public void setIsSpreadView(boolean isSpreadView) {
		mIsSpreadView = isSpreadView;
		mImageHolder.setAdjustViewBounds(isSpreadView);
		mImageHolder.setScaleType(isSpreadView ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
	}

	/** false: downloads and loading are not shown on this view's progress bar. */
	public void setShowDownloadProcess(boolean show) {
		mShowDownloadProcess = show;
	}

	public void setImageViewBitmap(Bitmap bitmap) {
		setImageViewBitmap(bitmap, mIsSpreadView ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
	}

	public void setImageViewBitmap(Bitmap bitmap, ImageView.ScaleType scaleType) {
		showImageView(true);
		mImageHolder.setScaleType(scaleType);
		mImageHolder.setImageBitmap(bitmap);
	}

	/**
	 * Plays the GIF file at path; a file that is no GIF is shown as a still image.
	 */
	public void setGif(String path) {
		Movie movie = path == null ? null : Movie.decodeFile(path);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			// When path is null or the file decodes as neither GIF nor bitmap, nothing on screen
			// changes.
			Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				setImageViewBitmap(bitmap);
			}
			return;
		}
		if (mGifHolder == null) {
			mGifHolder = new GifView(getContext());
			mGifHolder.setVisibility(View.GONE);
			// The GIF view copies the image view's layout params, so it is centred in the same
			// way. It is inserted right after the image, so it sits at the same depth, below the
			// progress bar.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(RelativeLayout.LayoutParams) mImageHolder.getLayoutParams());
			mRootView.addView(mGifHolder, mRootView.indexOfChild(mImageHolder) + 1, lp);
		}
		showImageView(false);
		mGifHolder.setMovie(movie, mIsSpreadView);
	}

	private void showImageView(boolean image) {
		mImageView = image ? mImageHolder : null;
		mGifView = image ? null : mGifHolder;
		mImageHolder.setVisibility(image ? View.VISIBLE : View.GONE);
		if (mGifHolder != null) {
			mGifHolder.setVisibility(image ? View.GONE : View.VISIBLE);
			if (image) {
				// Clearing the movie stops GifView's redraw loop while the still image is showing.
				mGifHolder.setMovie(null, mIsSpreadView);
			}
		}
	}

	public void setImageViewMinWidth(int width) {
		mImageHolder.setMinimumWidth(width);
	}

	public void setImageViewMinHeight(int height) {
		mImageHolder.setMinimumHeight(height);
	}

	public void setImageViewMaxWidth(int width) {
		// ImageView honours max sizes only with adjustViewBounds on, so this is turned on even
		// when setIsSpreadView(false) had turned it off.
		mImageHolder.setAdjustViewBounds(true);
		mImageHolder.setMaxWidth(width);
	}

	public void setImageViewMaxHeight(int height) {
		mImageHolder.setAdjustViewBounds(true);
		mImageHolder.setMaxHeight(height);
	}

	/**
	 * Places the progress bar before it is shown; by default centred on the view.
	 */
	protected void setProgressBarLocation() {
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		// Added to the CENTER_HORIZONTAL rule from init, so the bar ends up centred both ways.
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		mProgressBar.setLayoutParams(rp);
	}

	/**
	 * Shows the progress bar as busy until the download reports progress or closePrepareDownload
	 * hides it.
	 */
	public void prepareDownload() {
		if (!mShowDownloadProcess) {
			return;
		}
		setProgressBarLocation();
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.VISIBLE);
		// Raised so the bar stays above a GIF view inserted after it was added.
		mProgressBar.bringToFront();
	}

	public void closePrepareDownload() {
		mProgressBar.setVisibility(View.GONE);
	}

	/** The listener SDKHelper.onClick hands to the download. */
	public IProgressListener getListener() {
		return this;
	}

	/** Told too of each click's outcome (onLocalDownload / onUnlocalDownload). */
	public void addIDownloadType(IDownloadType downloadType) {
		if (downloadType != null && !mDownloadTypes.contains(downloadType)) {
			mDownloadTypes.add(downloadType);
		}
	}

	/** Called on the download thread. */
	@Override
	public void onProgressChanged(final DownloadFile file, final int state) {
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				// Any non-downloading state hides the bar, even when mShowDownloadProcess is
				// false.
				if (state != DownloadFile.STATE_DOWNLOADING) {
					closePrepareDownload();
				} else if (mShowDownloadProcess && file != null && file.getFileSize() > 0) {
					mProgressBar.setIndeterminate(false);
					// The long product comes before the division: 512 of 2048 bytes gives 51200 /
					// 2048 = 25.
					mProgressBar.setProgress((int) (file.getDownloadSize() * 100 / file.getFileSize()));
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** A download started: the progress bar stays until it ends. */
	@Override
	public void onLocalDownload() {
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				// Listeners are called on the main thread, in the order they were added.
				for (IDownloadType type : mDownloadTypes) {
					type.onLocalDownload();
				}
			}
		});
	}

	/** The click was handled without a download here: nothing more to show. */
	@Override
	public void onUnlocalDownload() {
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				closePrepareDownload();
				for (IDownloadType type : mDownloadTypes) {
					type.onUnlocalDownload();
				}
			}
		});
	}

	/**
	 * The image view; its scale is the drawn size over the image's own size (0 before layout).
	 */
	public static class AdImageView extends ImageView implements IImageScale {

		public AdImageView(Context context) {
			super(context);
		}

		@Override
		public float getScale() {
			Drawable d = getDrawable();
			// Padding is subtracted, so only the area the drawable is actually drawn into counts.
			int w = getWidth() - getPaddingLeft() - getPaddingRight();
			int h = getHeight() - getPaddingTop() - getPaddingBottom();
			if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || w <= 0 || h <= 0) {
				return 0;
			}
			float sx = (float) w / d.getIntrinsicWidth();
			float sy = (float) h / d.getIntrinsicHeight();
			// In a 400 x 300 area, a 200 x 200 image gives sx 2 and sy 1.5. FIT_XY returns 2, the
			// x scale only; every other scale type returns 1.5.
			return getScaleType() == ScaleType.FIT_XY ? sx : Math.min(sx, sy);
		}
	}

	/**
	 * Plays a GIF (an android.graphics.Movie), fitted into the view or, when not fit, stretched
	 * over it.
	 */
	public static class GifView extends View implements IImageScale {
		private Movie mMovie;
		private boolean mFit;
		/**
		 * 0 means playback has not started; onDraw sets it on the first frame drawn.
		 */
		private long mStart;

		public GifView(Context context) {
			super(context);
			// Movie draws only on a software canvas.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		void setMovie(Movie movie, boolean fit) {
			mMovie = movie;
			mFit = fit;
			// Resetting the start makes a new movie play from its first frame.
			mStart = 0;
			requestLayout();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (mMovie == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			// The view asks for the movie's own size, cut down to what the parent's spec allows.
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		}

		@Override
		public float getScale() {
			if (mMovie == null || getWidth() <= 0 || getHeight() <= 0) {
				return 0;
			}
			float sx = (float) getWidth() / mMovie.width();
			// When not fitted, the height is stretched independently and only the x scale is
			// returned.
			return mFit ? Math.min(sx, (float) getHeight() / mMovie.height()) : sx;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mMovie == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			if (mStart == 0) {
				mStart = now;
			}
			int duration = mMovie.duration();
			// The frame is the elapsed time modulo the duration: 2500 ms into a 1000 ms GIF shows
			// the frame at 500 ms.
			mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
			canvas.save();
			if (mFit) {
				float scale = getScale();
				// Centres the scaled movie. A 100 x 100 movie at scale 2 in a 300 x 200 view is
				// shifted by (50, 0).
				canvas.translate((getWidth() - mMovie.width() * scale) / 2,
						(getHeight() - mMovie.height() * scale) / 2);
				canvas.scale(scale, scale);
			} else {
				canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
			}
			mMovie.draw(canvas, 0, 0);
			canvas.restore();
			if (duration > 0) {
				// A GIF with no duration is drawn once; otherwise each frame asks for the next.
				invalidate();
			}
		}
	}
}

/*
 * Holds display data in static fields that init fills once and the getters return. Also provides
 * helpers for cache file names, launching apps and URLs, and sizing ad views. init must run before
 * the getters: a getter called before init only prints a stack trace, then returns whatever is
 * cached, possibly null or 0. Each init step computes its value only while the field is still
 * unset, so later calls keep the first result. The sizing methods read the cached screen size and
 * shrink oversized defaults to three quarters of the screen.
 */
package com.mobvista.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.framework.download.CoreDownloadHelp;
import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.view.BaseAdWidget;

import java.util.List;

public class SDKUtils {
	public static final float DPI_DEFAULT = 164f;
	/**
	 * Frequency Capping 控制参数（毫秒）
	 */
	public static final int FC_TC_INTERVAL = 86400000;
	
	public static enum ImageAdType {
		gif,img
	}

	private static BitmapFactory.Options mOpts = null;
	private static Point mPointScreenSize = null;
	private static boolean mHasInit = false;
	private static float mScaleDensity = 0;
	private static final float DEFAULT_DENSITY = 1.5f;
	public final static String FROM_BANNER = AdType.banner.toString();
	public final static String FROM_2D_FULL_SCREEN = "2d_fullscreen";
	public final static String FROM_3D_APP_WALL = "3d_appwall";
	public static String FROM_ANIMATION = "interactive";
	public final static String FROM_OVERLAY = "html_overlay";
	public final static String FROM_BACK_FULL_SCREEN= "back_fullscreen";
	public final static String FROM_SPLASH_FULL_SCREEN = "splash_fullscreen";
	public final static String FROM_QUIT_FULL_SCREEN = "quit_overlay";
	public static String FROM_FLOATING_ICON = "floaticon";

	public static void init(Context context) {
		initDisplayScreenResolution(context);
		initDensityScale(context);
		initImageScaleOpts(context);
		mHasInit = true;
	}

	public static void initDisplayScreenResolution(Context context) {
		if (context == null) {
			throwContextNullException();
		}
		if (mPointScreenSize == null) {
			DisplayMetrics dm = new DisplayMetrics();
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(dm);
			mPointScreenSize = new Point(dm.widthPixels, dm.heightPixels);
		}
	}

	public static Point getDisplayScreenResolution() {
		checkIsInit();
		return mPointScreenSize;
	}

	/**
	 * The name is the int sum of the hashCode of the whole URL and the hashCode of its last path
	 * segment, so it can wrap and be negative. For "a/b", 94772 + 98 gives "94870". An empty URL,
	 * or one without a slash, gives "".
	 */
	public static String getFileNameFromUrl(String url) {
		String result = "";
		if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
			result = String.valueOf(url.hashCode()
					+ url.substring(url.lastIndexOf("/") + 1).hashCode());
		}
		return result;
	}

	public static String getSavedIconPath(String iconUrl) {
		// No separator is added, and a URL without a slash yields the bare folder path.
		return SDCardUtil.IMAGE_CACHE_FOLDER + getFileNameFromUrl(iconUrl);
	}

	public static PackageInfo getPackageInfo(Context context, String filePath) {
		PackageInfo pkgInfo = null;
		if (!TextUtils.isEmpty(filePath)) {
			PackageManager pm = context.getPackageManager();
			pkgInfo = pm.getPackageArchiveInfo(filePath, 0);
		}
		return pkgInfo;
	}

	/**
	 * Creates and catches its own exception, so it only prints a trace and callers continue past
	 * it.
	 */
	public static void throwContextNullException() {
		try {
			throw new Exception("context should not null");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initDensityScale(Context c) {
		if (c == null) {
			throwContextNullException();
		}
		if (mScaleDensity == 0) {
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			// This is float division by DPI_DEFAULT; 480 dpi gives about 2.93.
			mScaleDensity = dm.densityDpi / DPI_DEFAULT;
		}
	}

	public static float getDensityScale() {
		checkIsInit();
		return mScaleDensity;
	}

	public static void initImageScaleOpts(Context c) {
		if (c == null) {
			throwContextNullException();
		}
		if (mOpts == null) {
			mOpts = new BitmapFactory.Options();

			DisplayMetrics dm = c.getResources().getDisplayMetrics();

			mOpts.inPurgeable = true;
			mOpts.inInputShareable = true;
			mOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Since density is densityDpi / 160, inDensity comes to about 240 on any device. At
			// 480 dpi and density 3.0 the ratio is 0.5, so inDensity is 240 against a target of
			// 480, and decoded bitmaps are scaled up twice.
			float densityRatio = DEFAULT_DENSITY / dm.density;
			mOpts.inDensity = (int) ((dm.densityDpi) * densityRatio);
			mOpts.inTargetDensity = dm.densityDpi;
			mOpts.inScaled = true;
		}
	}

	public static BitmapFactory.Options getImageScaleOpts() {
		checkIsInit();
		return mOpts;
	}

	private static void checkIsInit() {
		if (!mHasInit) {
			try {
				throw new Exception("you should init the util first");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts only when the package name is non-empty and CoreDownloadHelp reports the app as
	 * present. Any exception, including one from startActivity, is caught and shown as a short
	 * toast.
	 */
	public static void openApp(Context context,String packageName) { 
		try {
			if (!TextUtils.isEmpty(packageName)&&CoreDownloadHelp.checkAppExistSimple(context,packageName)) {
				// 得到该应用程序的启动Activity
				PackageManager pm = context.getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				if(intent != null)
				{ 
					// The first activity that matches the launch intent becomes an explicit
					// component. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
					List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
					if(list != null && list.size() > 0){
						ResolveInfo ri = list.iterator().next();
						if(ri != null)
						{
							// 设置ComponentName参数1:packagename参数2:MainActivity路径
							ComponentName component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
							Intent startIntent = new Intent();
							startIntent.setComponent(component);
							startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							context.startActivity(startIntent);  
						}
					}
				}
			 
			} 
		} catch (Exception e) {
			Toast.makeText(context, "该应用不能正常启动", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public static void openBrowserUrl(Context c,String url) {
		if(url != null && c !=null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Pins the intent to the default handler when one resolves. If anything in this
				// block throws, the catch retries once with a plain implicit intent.
				ResolveInfo resolveInfo = c.getPackageManager()
						.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfo != null) {
					intent.setClassName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name);
				}
				
				c.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				try { 
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Width is checked first: if three quarters of the screen width is below defaultWidth, the
	 * width becomes that and the height follows proportionally; otherwise the same test runs on
	 * height. A branch runs only when its divisor is at least 1. On a 1080x1920 screen, 1200x600
	 * becomes 810x405 and is set as both max and min size. A default that fits is set only as a
	 * minimum, scaled by densityDpi / DPI_DEFAULT.
	 */
	public static void setLayoutSize(BaseAdWidget imageLayout,Context c,int defaultWidth,int defaultHight) {
		boolean isUseDefault = true;
		int x = defaultWidth;
		int y = defaultHight;
		Point p = getDisplayScreenResolution();
		if(p != null && p.x > 0 && p.y > 0) {
			if(p.x * 3 / 4 < defaultWidth) {//x轴尺寸示例超出屏幕，做一次压缩
				isUseDefault = false;
				x = p.x * 3 / 4;
				//对y轴等比例压缩
				y = x * defaultHight / defaultWidth;
			}else if(p.y * 3 / 4 < defaultHight)
			{
				isUseDefault = false;
				y = p.y  * 3 / 4;
				//对x轴等比例压缩
				x = (y * defaultWidth) / defaultHight;
			} 
		}  
		
		if(isUseDefault) {
			float spreadScale = c.getResources().getDisplayMetrics().densityDpi
					/ DPI_DEFAULT; // 根据DPI得到一个scale系数
			imageLayout.setImageViewMinWidth((int)(x * spreadScale));
			imageLayout.setImageViewMinHeight((int)(y * spreadScale));
		}else {
			imageLayout.setImageViewMaxWidth(x);
			imageLayout.setImageViewMaxHeight(y);
			imageLayout.setImageViewMinWidth(x);
			imageLayout.setImageViewMinHeight(y); 
		} 
	}
	
	/**
	 * Uses the same fitting rule as setLayoutSize and returns {width, height}. Only an unshrunk
	 * default gets the density factor; a shrunk size keeps a factor of 1.
	 */
	public static int[] calculateLayoutSize(View view,Context c,int defaultWidth,int defaultHight) {
		int[] result = new int[2];
		boolean isUseDefault = true;
		int x = defaultWidth;
		int y = defaultHight;
		float spreadScale = 1f;
		Point p = getDisplayScreenResolution();
		if(p != null && p.x > 0 && p.y > 0) {
			if(p.x * 3 / 4 < defaultWidth) {
				isUseDefault = false;
				x = p.x * 3 / 4;
				y = x * defaultHight / defaultWidth;
			}else if(p.y * 3 / 4 < defaultHight)
			{
				isUseDefault = false;
				y = p.y  * 3 / 4;
				x = (y * defaultWidth) / defaultHight;
			} 
		}  
		
		if(isUseDefault) {
			spreadScale = c.getResources().getDisplayMetrics().densityDpi
					/ DPI_DEFAULT; 
		}  
		result[0] = (int)(x * spreadScale);
		result[1] = (int)(y * spreadScale);
		return result;
	}
}

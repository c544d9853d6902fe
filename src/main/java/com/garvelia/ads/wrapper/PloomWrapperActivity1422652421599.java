/*
 * Wraps an activity's own layout in an ad layer. The layout is set on creation, but ad setup waits
 * for the first resume. Setup inflates a hidden banner strip, appends it on top of the content
 * frame and passes it to an ad network manager as the banner container. Once the strip reports its
 * size, the page content is shifted down by the banner's height. After setup, every lifecycle,
 * back, key and configuration event goes to the manager, unless the manager found no screen
 * settings and was dropped.
 */
package com.garvelia.ads.wrapper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvelia.ads.AdNetworkManager;
import com.garvelia.ads.PloomLinearLayout;
import com.garvelia.ads.R;
import com.garvelia.ads.ViewUtil;
import com.garvelia.ads.data.vo.AdOptionVO;
import com.garvelia.ads.data.vo.AppScreenVO;

public class PloomWrapperActivity1422652421599 extends Activity  {

    /**
     * This flag makes the ad setup in onResume run only once per instance.
     */
    protected boolean initialized = false;
    protected AdNetworkManager adNetworkManager;
    private ViewGroup contentGroup;
	private PloomLinearLayout bannerView;
    private View contentView;
    private ViewGroup androidContent;
    private ViewGroup rootGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moolpx_view_content);
    }
    
    protected void initAds() {
		int id = this.getResources().getIdentifier("moolpx_view_banner", "layout", this.getPackageName());
		bannerView = (PloomLinearLayout) this.getLayoutInflater().inflate(id, null);
		// The strip stays hidden until the resize callback below has pushed the content down, so
		// it never shows over the page.
		bannerView.setVisibility(View.INVISIBLE);
		bannerView.setOnPloomViewChangedListener(new PloomLinearLayout.OnPloomViewChanged() {
			
			@Override
			public void onResized(int w, int h) {
				updateContentMargin(h);
			}
		});
		
		androidContent = (ViewGroup) findViewById(android.R.id.content);
        // Both fields hold the same content frame. rootGroup receives the banner and is also where
        // the page content is looked up.
        rootGroup = (ViewGroup)findViewById(android.R.id.content);

        initNetworks(bannerView);
        AppScreenVO appScreenVO = adNetworkManager.getScreenVO();
        // With no screen settings the manager is dropped, and every handler below then skips ad
        // forwarding.
        if(appScreenVO == null) {
        	adNetworkManager = null;
        }else {
            AdOptionVO bannerOption = appScreenVO.getFirstOption("banner");

            if(bannerOption != null) {
                ViewGroup.LayoutParams param;

                // Banners from these two network codes get a fixed height of 50 dp converted to
                // pixels. All other networks wrap their content.
                if(bannerOption.networkCode.equals("stap") || bannerOption.networkCode.equals("mobvista")) {
                    int height = (int) ViewUtil.convertDpToPixel(50f, this);
                    param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
                } else {
                    param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
                }

                contentGroup = (ViewGroup)((ViewGroup)getWindow().getDecorView().getRootView()).getChildAt(0);
                // The banner is appended as the last child, so it draws above the page content,
                // which stays at child 0.
                rootGroup.addView(bannerView, rootGroup.getChildCount(), param);
            }
        	// This runs after the strip is attached, so networks add their banners to a container
        	// that is already in the window.
        	adNetworkManager.onActivityCreate();
        }
	}
	
	private void updateContentMargin(int margin) {
        // Child 0 is the page content because the banner was appended after it. Its top margin
        // becomes the banner height, so a 100 px banner moves the content down 100 px.
        contentView = rootGroup.getChildAt(0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.topMargin = margin;
        contentView.setLayoutParams(layoutParams);

		bannerView.setVisibility(View.VISIBLE);
	}
	
	protected void initNetworks(ViewGroup bannerView) {
        // This method is overridable, so a subclass can build the manager differently. initAds
        // relies on it to set adNetworkManager before reading the screen settings.
        adNetworkManager = new AdNetworkManager(this, "mainActivity", bannerView);
    }
    
    @Override
    protected void onStart() {
        // On the first start the manager doesn't exist yet because it is built in onResume, so
        // only later starts reach it.
        if(adNetworkManager != null)
            adNetworkManager.onActivityStart();
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        if(!initialized) {
            // Setup runs before the resume is forwarded, so the manager gets its create call
            // before its first resume.
            initAds();
            initialized = true;
        }
        
        if(adNetworkManager != null)
            adNetworkManager.onActivityResume();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        if(adNetworkManager != null)
            adNetworkManager.onActivityPause();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if(adNetworkManager != null)
            adNetworkManager.onActivityDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        
        if(adNetworkManager != null) {
            adNetworkManager.onActivityonBackPressed();
            // The manager's back handler always runs first. The default back action is skipped
            // while the manager asks to block it.
            if(!adNetworkManager.blockBackButton()) {
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();            
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(adNetworkManager != null)
            handled = adNetworkManager.onActivityKeyDown(keyCode, event);
        
        // The manager gets the first chance at the key. When it returns true, the default key
        // handling is skipped.
        return handled || super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    	super.onConfigurationChanged(newConfig);
    	if(adNetworkManager != null)
    		adNetworkManager.onActivityConfigurationChanged(newConfig);
    }
}

/*
 * Contract for native ad widgets: the setters hand over ad entities, the SDK helper, the ad
 * listener and tracking, and resetAd and displayAd act on the ad.
 */
package com.mobvista.sdk.ad.view;

import com.mobvista.sdk.Manager.Interface.AdListener;
import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;

import java.util.List;

public interface INativeAdWidget {
    void setEntityList(List<ApkAdEntity> entityList);
    void setHelper(SDKHelper mHelper);
    void setAdListener(AdListener listener);
    void setTracking(ITracking tracking);
    void resetAd();
    void displayAd();
}

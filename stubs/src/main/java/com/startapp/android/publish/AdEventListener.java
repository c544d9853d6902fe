// Stand-in for an outside ad SDK: plain stand-in for its load listener.
package com.startapp.android.publish;

public interface AdEventListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}

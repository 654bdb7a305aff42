/*
 * Reports whether preloading an ad finished, or failed with a code and description.
 */
package com.zenrimex.android.sdk.ads.self.playableads.listener;

public interface ApiPlayPreloadingListener {

    void onLoadFinished();

    void onLoadFailed(int errorCode, String errorDesc);

}

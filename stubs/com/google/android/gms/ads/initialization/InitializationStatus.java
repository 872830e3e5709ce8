// Stand-in for Google Mobile Ads: the state of the ad service once started.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

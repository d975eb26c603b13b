// Stand-in for Google Mobile Ads' reward item (the ad service is not had here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}

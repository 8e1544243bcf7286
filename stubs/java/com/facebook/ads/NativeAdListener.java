// Stand-in for the Facebook Audience Network SDK's native ad listener (not served).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}

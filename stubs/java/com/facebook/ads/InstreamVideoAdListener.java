// Stand-in for the Facebook Audience Network SDK's in-stream video ad listener (not served).
package com.facebook.ads;

public interface InstreamVideoAdListener extends AdListener {
    void onAdVideoComplete(Ad ad);
}

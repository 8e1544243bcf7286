// Stand-in for the IMA SDK's AdEvent (not served): an ad event, its listener and its types; the player stand-in raises them.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, AD_PROGRESS, FIRST_QUARTILE, MIDPOINT,
        THIRD_QUARTILE, COMPLETED, ALL_ADS_COMPLETED, SKIPPED, PAUSED, CLICKED
    }
}

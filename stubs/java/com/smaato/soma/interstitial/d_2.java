// Stand-in for the Smaato SOMA SDK's InterstitialAdListener under its shrunk name `interstitial.d_2` (not served).
package com.smaato.soma.interstitial;

public interface d_2 {
    /** onReadyToShow. */
    void a();

    /** onWillShow. */
    void b();

    /** onWillOpenLandingPage. */
    void c();

    /** onWillClose. */
    void d();

    /** onFailedToLoadAd. */
    void e();
}

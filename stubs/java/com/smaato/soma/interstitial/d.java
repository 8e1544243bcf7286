// Stand-in for the Smaato SOMA SDK's InterstitialAdListener under its shrunk name `interstitial.d` (not served): the same type as d_2.
package com.smaato.soma.interstitial;

public interface d extends d_2 {
}

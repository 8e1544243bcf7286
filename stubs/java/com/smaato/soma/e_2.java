// Stand-in for the Smaato SOMA SDK's AdListenerInterface under its shrunk name `e_2` (not served).
package com.smaato.soma;

public interface e_2 {
    /** onReceiveAd. */
    void a(d_2 sender, x receivedBanner);
}

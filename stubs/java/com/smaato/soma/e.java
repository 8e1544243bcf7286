// Stand-in for the Smaato SOMA SDK's AdListenerInterface under its shrunk name `e` (not served): the same listener as e_2, the sender typed `d`.
package com.smaato.soma;

public interface e extends e_2 {
    void a(d sender, x receivedBanner);

    default void a(d_2 sender, x receivedBanner) {
        a((d) sender, receivedBanner);
    }
}

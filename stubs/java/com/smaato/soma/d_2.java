// Stand-in for the Smaato SOMA SDK's AdDownloaderInterface under its shrunk name `d_2` (not served): the sender of a received ad.
package com.smaato.soma;

public interface d_2 {
}

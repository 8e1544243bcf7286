// Stand-in for the Smaato SOMA SDK's AdDownloaderInterface under its shrunk name `d` (not served): the same type as d_2.
package com.smaato.soma;

public interface d extends d_2 {
}

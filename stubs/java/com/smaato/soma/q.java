// Stand-in for the Smaato SOMA SDK's ErrorCode under its shrunk name `q` (not served); failLoads makes every stand-in load fail.
package com.smaato.soma;

public enum q {
    NO_ERROR, NO_AD_AVAILABLE;

    /** When true every Smaato stand-in load reports NO_AD_AVAILABLE, so the app's fallbacks run. */
    public static boolean failLoads;
}

// Stand-in for the Smaato SOMA SDK's ReceivedBannerInterface under its shrunk name `x` (not served): the result of a load.
package com.smaato.soma;

public class x {
    private final q errorCode;

    x(q errorCode) {
        this.errorCode = errorCode;
    }

    /** getErrorCode. */
    public q k() {
        return errorCode;
    }

    /** The result of a stand-in load: NO_ERROR unless q.failLoads is set. */
    public static x load() {
        return new x(q.failLoads ? q.NO_AD_AVAILABLE : q.NO_ERROR);
    }
}

// Stand-in for the Smaato SOMA SDK's ad settings (not served; the code never names this class): publisher and ad space ids.
package com.smaato.soma;

public class AdSettings {
    private int adSpaceId;

    /** setAdDimension. */
    public void a(c_2 dimension) {
    }

    /** setPublisherId. */
    public void a(int publisherId) {
    }

    /** setAdspaceId. */
    public void b(int adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void a(boolean enabled) {
    }

    public int getAdSpaceId() {
        return adSpaceId;
    }
}

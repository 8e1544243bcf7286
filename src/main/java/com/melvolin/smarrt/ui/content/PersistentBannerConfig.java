package com.melvolin.smarrt.ui.content;

import org.json.JSONObject;

/**
 * The persistent banner switch of each screen, read from the remote config value
 * "persistant_banner", e.g. {"main":1,"multiTab":0}. 1 shows the banner; a screen that is not
 * listed counts as 0.
 */
public class PersistentBannerConfig {

    private final JSONObject screens;

    private PersistentBannerConfig(JSONObject screens) {
        this.screens = screens;
    }

    public static PersistentBannerConfig fromJson(JSONObject json) {
        return new PersistentBannerConfig(json);
    }

    public int getStatus(String screen) {
        return screens.optInt(screen, 0);
    }
}

/*
 * Supplies configuration strings: the constructor registers a map of built-in values with
 * remoteConfig, initialize triggers a background call on it with a value of 0 or 3600, and
 * getConfigValue reads values by key. When the API server saved in Prefs matches the staging
 * server, reads try a "stg_"-prefixed key first. The single instance is created in the static
 * block and registered with Application, so Application must exist before this class is first
 * used.
 */
package com.melvolin.smarrt.service2;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ApiLifecycle;
import com.melvolin.smarrt.util.Logger;

import java.util.HashMap;

public class RemoteConfigManager implements ApiLifecycle {

    private static final String TAG = "m";
    private static volatile RemoteConfigManager instance;
    private com.google.firebase.d.a_2 remoteConfig;

    static {
        instance = new RemoteConfigManager();
        Application.getInstance().addObject(instance);
    }

    private RemoteConfigManager() {
        remoteConfig = com.google.firebase.d.a_2.a();
        remoteConfig.a(new com.google.firebase.d.f_2.a_2().a());

        // Every value is a string: numbers go through String.valueOf, so 300 becomes "300", and
        // JSON objects and %s templates are stored as raw text.
        HashMap<String, Object> map = new HashMap<>();
        map.put("delay_interstitial_display", String.valueOf(300));
        map.put("max_interstitial_per_delay", String.valueOf(1));

        map.put("delay_preroll_display", String.valueOf(0));
        map.put("max_preroll_per_delay", String.valueOf(0));

        map.put("video_coin_earn_string", "Watch video rewards, total point %s");

        map.put("market_icon_show", String.valueOf(1));
        map.put("add_to_cart_success_message","%s berhasil masuk ke keranjang. Apakah anda ingin melihat keranjang belanja?");
        map.put("continue_shopping_string", "Continue Shopping");
        map.put("going_to_cart_string", "Going To Cart");

        map.put("radio_background_image", "http://static.example/data/file/audio/background.png");

        map.put("announcement_referral_string", "Bagikan serunya menggunakan aplikasi Bimbel SMARRT ke temen-temen kamu. Makin banyak teman makin untung!");
        map.put("share_referral_string", "Download Bimbel SMARRT here");
        map.put("share_referral_url", "https://app.example/download/8/app");

        map.put("persistant_banner", "{\"main\":1,\"multiTab\":0,\"quiz\":0,\"quizDetail\":0,\"categoryMix\":0,\"inbox\":0,\"listMenu\":0,\"voting\":0,\"vodFavorite\":0,\"vod\":0,\"vodDetails\":0,\"vodList\":0,\"marketPlace\":0,\"marketPlaceDetail\":0}");

        map.put("search_icon_landing_show", "1");
        map.put("favorite_menu_show", "1");
        map.put("subject_feedback_string", "Bimbel SMARRT Support");
        map.put("recipient_feedback_string", "support@app.example");

        map.put("beta_toolbar_text", String.valueOf(0));

        map.put("first_tab_video", "{\"first\":\"comment\",\"second\":\"related-videos\",\"third\":\"interactive\"}");

        map.put("video_list_tag_display", String.valueOf(0));
        map.put("carousel_delay_auto_move", String.valueOf(5));

        remoteConfig.a(map);


    }

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    public String getConfigValue(String key) {
        String value = null;
        try {

            // Defaults to the production server when no "api_server" preference is set; the
            // comparison with the staging string ignores case.
            String apiServer = Prefs.getInstance().getString("api_server", Application.getInstance().getString(R.string.api_production));
            boolean isStg = apiServer.equalsIgnoreCase(Application.getInstance().getString(R.string.api_staging));

            // staging servers read "stg_"-prefixed keys, falling back to the plain key
            String k = isStg ? "stg_"+key : key;

            // For example, on staging "carousel_delay_auto_move" is first read as
            // "stg_carousel_delay_auto_move"; only a null or empty result falls back to the plain
            // key, while production reads the plain key once.
            value = remoteConfig.a(k);

            Logger.debug(TAG, k+" - "+value);

            if (isStg && (value == null || value.isEmpty())) {
                Logger.debug(TAG, key+" - "+value);
                value = remoteConfig.a(key);
            }

        } catch (Exception e) {
            // Any exception gives null rather than a partial value, so callers must handle null.
            e.printStackTrace();
            return null;
        }
        return value;
    }

    @Override
    public void initialize() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Chooses 0 when the boolean from remoteConfig.c().a().a() is true, otherwise
                // 3600.
                long cacheExp = remoteConfig.c().a().a() ? 0L : 3600L;

                remoteConfig.a(cacheExp).a(new com.google.android.gms.e.c_2<Void>() {
                    @Override
                    public void a(com.google.android.gms.e.g<Void> task) {
                        // remoteConfig.b() is called only when the task's b() returns true; the
                        // second callback only prints the exception.
                        if (task.b()) {
                            remoteConfig.b();
                        }
                    }
                }).a(new com.google.android.gms.e.d_2() {
                    @Override
                    public void a(Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}

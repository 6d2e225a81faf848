/*
 * Opens the asset file, reads all of it as UTF-8 and parses it into a list of per-network configs.
 */
package com.ss.lib_ads.utils;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.ss.lib_ads.adapter.AdConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the ad config that ships in the app's assets.
 */
public final class AdConfigLoader {
    private static final String FILE = "ad_config.json";

    private AdConfigLoader() {
    }

    /** The configs in the assets' ad_config.json, or null when it can't be read. */
    public static List<AdConfig> load(Application application, String key) {
        // try-with-resources closes the asset stream on both the success path and the error path.
        try (InputStream in = application.getAssets().open(FILE)) {
            // A JSON syntax error is not an IOException, so it leaves this method as a runtime
            // exception instead of returning null.
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), AdConfig.class);
        } catch (IOException e) {
            AdLog.error("AdConfigLoader", "no " + FILE + ": " + e);
            // Returns null, not an empty list, so callers must check before iterating.
            return null;
        }
    }
}

package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's basic config, the properties file he_basic_config.properties in the app's assets,
 * once; a missing key or file reads as "".
 */
public class PropertiesUtils {

    private static final String BASIC_CONFIG = "he_basic_config.properties";
    private static final PropertiesUtils INSTANCE = new PropertiesUtils();
    private Properties basicConfig;

    public static PropertiesUtils getInstance() {
        return INSTANCE;
    }

    public synchronized String getBasicConfigValueFromAssets(Context context, String key) {
        if (basicConfig == null) {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open(BASIC_CONFIG)) {
                properties.load(in);
            } catch (Exception e) {
                HeLog.e("[PropertiesUtils] cannot read " + BASIC_CONFIG + ": " + e);
            }
            basicConfig = properties;
        }
        return basicConfig.getProperty(key, "").trim();
    }
}

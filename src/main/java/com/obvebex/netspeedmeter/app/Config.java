/*
 * Holds the app's settings and keeps one shared instance, loaded lazily from default shared
 * preferences as Gson JSON and replaced by save. Other code reads the cached object through load,
 * while the settings dialog builds replacements with parse or the constructor and stores them with
 * save. The display style decides which background service runs: pixel maps to NotificationService
 * and into_background to WindowViewService, and stopService and startService pick the service from
 * that mapping.
 */
package com.obvebex.netspeedmeter.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.google.gson.Gson;
import com.obvebex.netspeedmeter.background.NotificationService;
import com.obvebex.netspeedmeter.background.WindowViewService;

public class Config {

    private static final String PREFERENCE_KEY = "CONFIG";
    private static final Gson gson = new Gson();
    /**
     * Cached settings shared by every caller of load; null until the first load or save.
     */
    private static Config instance = null;

    private boolean startOnBoot;
    private DisplayStyle style;
    private MainContent mainContent;
    private StyleSetting backgroundStyle;

    /**
     * Defaults used on first run and on reset: start on boot, the pixel style, total traffic as
     * the main content and default overlay styling.
     */
    Config() {
        startOnBoot = true;
        style = DisplayStyle.pixel;
        mainContent = MainContent.all;
        backgroundStyle = new StyleSetting();
    }

    private static Config reload(Context context) {
        String strConfig = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY, "");
        // An empty stored string means nothing was saved yet, so defaults are returned instead of
        // parsing.
        return strConfig.contentEquals("") ? new Config() : gson.fromJson(strConfig, Config.class);
    }

    static Config parse(String json) {
        // Parses without touching the cached instance; the caller must validate the result, since
        // enum fields can come back null.
        return gson.fromJson(json, Config.class);
    }

    public static Config load(Context context) {
        if (instance == null) {
            instance = reload(context);
        }
        return instance;
    }

    static void save(Context context, Config config) {
        // The cache is replaced before writing, so load returns the new settings at once even
        // though apply writes the preference file asynchronously.
        instance = config;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString(PREFERENCE_KEY, gson.toJson(instance));
        spEditor.apply();
    }

    static void stopService(Context context, DisplayStyle style) {
        // Ensures the cached settings exist before a service is stopped or started, so the
        // service's own call to load finds them.
        load(context);
        switch (style) {
            case pixel:
                context.stopService(new Intent(context, NotificationService.class));
                break;
            case into_background:
                context.stopService(new Intent(context, WindowViewService.class));
                break;
            default:
                break;
        }
    }

    public static void startService(Context context, DisplayStyle style) {
        load(context);
        switch (style) {
            case pixel:
                context.startService(new Intent(context, NotificationService.class));
                break;
            case into_background:
                context.startService(new Intent(context, WindowViewService.class));
                break;
            default:
                break;
        }
    }

    public boolean isStartOnBoot() {
        return startOnBoot;
    }

    void setStartOnBoot(boolean startOnBoot) {
        this.startOnBoot = startOnBoot;
    }

    public DisplayStyle getStyle() {
        return style;
    }

    void setStyle(DisplayStyle style) {
        this.style = style;
    }

    public MainContent getMainContent() {
        return mainContent;
    }

    void setMainContent(MainContent mainContent) {
        this.mainContent = mainContent;
    }

    public StyleSetting getBackgroundStyle() {
        return backgroundStyle;
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }

    /**
     * Overlay text appearance read by WindowViewService: position, width, text size in sp,
     * gravity, colors as ARGB ints, a typeface family name with its style, and a text shadow.
     */
    public class StyleSetting {
        public final int x;
        public final int y;
        public final int layoutGravity;
        public final int layoutWidth;
        public final int textSize;
        public final int gravity;
        public final int textColor;
        public final String typeface;
        public final int typefaceStyle;
        public final int shadowColor;
        public final float shadowRadius;
        public final float shadowDx;
        public final float shadowDy;
        public final int backgroundColor;

        StyleSetting() {
            x = 0;
            y = 180;
            layoutGravity = Gravity.TOP | Gravity.START;
            layoutWidth = 300;
            textSize = 14;
            gravity = Gravity.END;
            textColor = 0xfffafafa;
            typeface = "monospace";
            typefaceStyle = Typeface.NORMAL;
            shadowColor = 0xffbdbdbd;
            shadowRadius = 5f;
            shadowDx = 2f;
            shadowDy = 2f;
            backgroundColor = 0x2d000000;
        }
    }

    enum DisplayStyle {
        pixel, into_background
    }

    public enum MainContent {
        all, none, download, upload
    }
}

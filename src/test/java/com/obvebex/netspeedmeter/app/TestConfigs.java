package com.obvebex.netspeedmeter.app;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Config keeps a static cache that outlives each Robolectric test while the preferences are
 * reset: tests clear it first, and save a config through Config itself.
 */
public class TestConfigs {

    public static void clearCache() throws ReflectiveOperationException {
        Field instance = Config.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void save(Context context, String json) {
        Config.save(context, Config.parse(json));
    }
}

/*
 * Checks that a boot broadcast starts the saved style's service only when start on boot is on and
 * the main content is not none.
 */
package com.obvebex.netspeedmeter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvebex.netspeedmeter.app.TestConfigs;
import com.obvebex.netspeedmeter.background.WindowViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestConfigs.clearCache();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the cache after saving so the receiver reads the preferences, and idles the main
     * looper so the broadcast is handled before the queue is read, which gives null when nothing
     * started.
     */
    private Intent bootStarts(String json) throws Exception {
        TestConfigs.save(app, json);
        TestConfigs.clearCache();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsSavedStyleService() throws Exception {
        // The other fields keep their defaults, start on boot on and main content all, so the
        // style alone picks the service.
        Intent started = bootStarts("{\"style\":\"into_background\"}");
        assertEquals(WindowViewService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootStartsNothingWhenOffOrNone() throws Exception {
        assertNull(bootStarts("{\"startOnBoot\":false}"));
        assertNull(bootStarts("{\"mainContent\":\"none\"}"));
    }
}

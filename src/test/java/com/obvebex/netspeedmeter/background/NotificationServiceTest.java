/*
 * Checks the path from traffic totals to the foreground notification. TrafficTask reads the
 * TrafficStats totals on each run and starts NotificationService with the byte differences as
 * extras. The test then replays the second start intent into a real service to read the
 * notification it posts.
 */
package com.obvebex.netspeedmeter.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.obvebex.netspeedmeter.app.R;
import com.obvebex.netspeedmeter.app.TestConfigs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Before
    public void setUp() throws Exception {
        TestConfigs.clearCache();
    }

    @Test
    public void ticksShowSpeedInForegroundNotification() {
        Application app = RuntimeEnvironment.getApplication();
        TestConfigs.save(app, "{\"mainContent\":\"upload\"}");
        TrafficTask task = new TrafficTask(app, NotificationService.class);
        ShadowTrafficStats.setTotalRxBytes(1000000);
        ShadowTrafficStats.setTotalTxBytes(2000000);
        // The first run has no earlier totals to subtract, so its start intent carries 0 received
        // bytes.
        task.run();
        // The second run sees 3 MiB more received and 512 KiB more sent.
        ShadowTrafficStats.setTotalRxBytes(1000000 + 3 * 1024 * 1024);
        ShadowTrafficStats.setTotalTxBytes(2000000 + 512 * 1024);
        task.run();
        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(0, first.getLongExtra(TrafficTask.EXTRA_RX, -1));
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), second.getComponent().getClassName());

        ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class, second).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        controller.destroy();
        // The title is the sum, 3.0 MB/s plus 0.5 MB/s. The icon matches the upload speed of 512
        // KB/s, the chosen main content, which falls in the 100 to 999 range; neither the total
        // nor the download speed does.
        assertEquals("3.5 MB/s", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Down 3.0 MB/s | Up 512.0 KB/s", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_speed_under_1000, notification.getSmallIcon().getResId());
    }
}

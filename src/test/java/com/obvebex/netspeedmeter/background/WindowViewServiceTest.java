/*
 * Checks WindowViewService's overlay: with overlay permission, create adds one view to the window
 * manager, each start intent updates its speed text, and destroy removes the view. Without
 * permission a toast is shown and no view is added. tick builds start intents with the received
 * and sent byte counts under TrafficTask's extra keys.
 */
package com.obvebex.netspeedmeter.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvebex.netspeedmeter.app.R;
import com.obvebex.netspeedmeter.app.TestConfigs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowViewServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestConfigs.clearCache();
        app = RuntimeEnvironment.getApplication();
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static Intent tick(long rx, long tx) {
        return new Intent().putExtra(TrafficTask.EXTRA_RX, rx).putExtra(TrafficTask.EXTRA_TX, tx);
    }

    @Test
    public void overlayShowsMainContentSpeedInUnits() {
        TestConfigs.save(app, "{\"style\":\"into_background\",\"mainContent\":\"download\"}");
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<WindowViewService> controller =
                Robolectric.buildService(WindowViewService.class).create();
        // The view is read once after create, and this same TextView is checked after every tick,
        // so each start command updates it in place.
        TextView speed = overlays().get(0).findViewById(R.id.speed_text);

        // Main content is download, so only the 1000 received bytes show and the 5000 sent are
        // ignored; below 1024 the value stays in B/s.
        controller.withIntent(tick(1000, 5000)).startCommand(0, 1);
        assertEquals("1000.0 B/s", speed.getText().toString());
        // Units step by 1024 with one decimal: 2048 B/s shows as 2.0 KB/s and 3 × 1024 × 1024 as
        // 3.0 MB/s.
        controller.withIntent(tick(2048, 0)).startCommand(0, 2);
        assertEquals("2.0 KB/s", speed.getText().toString());
        controller.withIntent(tick(3 * 1024 * 1024, 0)).startCommand(0, 3);
        assertEquals("3.0 MB/s", speed.getText().toString());

        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void withoutPermissionToastsAndAddsNoView() {
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<WindowViewService> controller =
                Robolectric.buildService(WindowViewService.class).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.toast_no_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(overlays().isEmpty());
        controller.destroy();
    }
}

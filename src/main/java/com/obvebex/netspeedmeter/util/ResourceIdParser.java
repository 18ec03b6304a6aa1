package com.obvebex.netspeedmeter.util;

import com.obvebex.netspeedmeter.app.R;

/**
 * Picks the notification's small icon for a speed in whole KB/s.
 */
public class ResourceIdParser {

    public static int parse(int speed) {
        if (speed < 10) return R.drawable.ic_speed_under_10;
        if (speed < 100) return R.drawable.ic_speed_under_100;
        if (speed < 1000) return R.drawable.ic_speed_under_1000;
        if (speed < 10240) return R.drawable.ic_speed_under_10240;
        return R.drawable.ic_speed_over_10240;
    }
}

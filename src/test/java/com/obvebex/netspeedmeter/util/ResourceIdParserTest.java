/*
 * Pins each boundary of ResourceIdParser.parse by testing the last speed of one icon range and the
 * first speed of the next.
 */
package com.obvebex.netspeedmeter.util;

import static org.junit.Assert.assertEquals;

import com.obvebex.netspeedmeter.app.R;

import org.junit.Test;

public class ResourceIdParserTest {

    @Test
    public void iconRangesChangeAtTheirEdges() {
        assertEquals(R.drawable.ic_speed_under_10, ResourceIdParser.parse(9));
        assertEquals(R.drawable.ic_speed_under_100, ResourceIdParser.parse(10));
        assertEquals(R.drawable.ic_speed_under_100, ResourceIdParser.parse(99));
        assertEquals(R.drawable.ic_speed_under_1000, ResourceIdParser.parse(100));
        assertEquals(R.drawable.ic_speed_under_1000, ResourceIdParser.parse(999));
        assertEquals(R.drawable.ic_speed_under_10240, ResourceIdParser.parse(1000));
        assertEquals(R.drawable.ic_speed_under_10240, ResourceIdParser.parse(10239));
        // 10240 KB/s, that is 10 × 1024, is the first speed that gets the top icon.
        assertEquals(R.drawable.ic_speed_over_10240, ResourceIdParser.parse(10240));
    }
}

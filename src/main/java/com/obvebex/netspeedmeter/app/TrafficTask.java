/*
 * Samples device-wide received and transmitted byte totals on each timer tick and sends the change
 * since the previous tick to DisplayService as intent extras through startService. The previous
 * totals live in fields, so the same instance must run on every tick for the values to be
 * per-interval traffic.
 */
package com.obvebex.netspeedmeter.app;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import java.util.TimerTask;

public class TrafficTask extends TimerTask {
    public static final String EXTRA_TX = "EXTRA_TX";
    public static final String EXTRA_RX = "EXTRA_RX";

    /**
     * Zero means no earlier reading, so the first run reports 0 instead of the whole cumulative
     * total.
     */
    private long txByteCount = 0;
    private long rxByteCount = 0;
    private Context context;

    public TrafficTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context, DisplayService.class);
        //send rx change to displayService
        long currentByte = TrafficStats.getTotalRxBytes();
        if (rxByteCount == 0) {
            intent.putExtra(EXTRA_RX, 0L);
        } else {
            // Previous 10,000,000 and current 10,204,800 sends 204,800 bytes; if a reading is 0,
            // the next run again reports 0.
            intent.putExtra(EXTRA_RX, currentByte - rxByteCount);
        }
        rxByteCount = currentByte;

        //send tx change to displayService
        currentByte = TrafficStats.getTotalTxBytes();
        if (txByteCount == 0) {
            intent.putExtra(EXTRA_TX, 0L);
        } else {
            intent.putExtra(EXTRA_TX, currentByte - txByteCount);
        }
        txByteCount = currentByte;

        context.startService(intent);
    }
}

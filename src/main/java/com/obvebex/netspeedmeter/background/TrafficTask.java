/*
 * Timer job that samples the device's total received and sent byte counters and starts the given
 * service class with the change since the previous run as extras, so at a one-second period the
 * values are bytes per second.
 */
package com.obvebex.netspeedmeter.background;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;

import java.util.TimerTask;

class TrafficTask extends TimerTask {

    static final String EXTRA_RX = "EXTRA_RX";
    static final String EXTRA_TX = "EXTRA_TX";

    private Context context;
    private Class<?> clazz;

    private long txByteCount = 0, rxByteCount = 0;

    TrafficTask(Context context, Class<?> clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    @Override
    public void run() {
        Intent intentSpeed = new Intent(context, clazz);
        long newTx, newRx;
        newRx = TrafficStats.getTotalRxBytes();
        // A stored count of zero means no earlier sample, so the first run reports 0 rather than
        // the total since boot.
        if (rxByteCount == 0) { //first time
            intentSpeed.putExtra(EXTRA_RX, 0L);
        } else {
            intentSpeed.putExtra(EXTRA_RX, (newRx - rxByteCount));
        }
        rxByteCount = newRx;

        newTx = TrafficStats.getTotalTxBytes();
        if (txByteCount == 0) { //first time
            intentSpeed.putExtra(EXTRA_TX, 0L);
        } else {
            intentSpeed.putExtra(EXTRA_TX, (newTx - txByteCount));
        }
        txByteCount = newTx;

        context.startService(intentSpeed);
    }

}

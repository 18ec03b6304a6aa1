/*
 * Runs a foreground service that shows current network throughput in an ongoing notification. On
 * first start it schedules a TrafficTask every second. Each run of that task calls startService
 * back into this service with byte deltas as extras, so onStartCommand also serves as the
 * per-second handler that rebuilds and reposts the notification. The builder, fixed timestamp and
 * preferences handle are set up once in onCreate and reused by every update, and a stored
 * preference picks which rate drives the small icon.
 */
package com.obvebex.netspeedmeter.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.obvebex.netspeedmeter.util.ResourceIdParser;

import java.util.Timer;

public class DisplayService extends Service {
    public static final int ID_NET_SPEED_NOTIFICATION = 10;
    public static final String PREFS_DISPLAY_CONTENT="PREFS_DISPLAY_CONTENT";

    public static final int DISPLAY_ALL=0;
    public static final int DISPLAY_DOWN=1;
    public static final int DISPLAY_UP=2;

    private NotificationCompat.Builder mBuilder;
    private Timer mTimer;
    /**
     * Creation time is passed to setWhen on every update, so the notification's timestamp stays
     * fixed instead of changing each second.
     */
    private long then;
    private SharedPreferences sharedPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Intent appIntent = new Intent(this, MainActivity.class);
        PendingIntent pi =
                PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(getApplicationContext());
        // setOnlyAlertOnce keeps the once-per-second reposts of this reused builder from alerting
        // again.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pi).setOnlyAlertOnce(true);
        then = System.currentTimeMillis();

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TrafficTask calls startService every second, so without this guard each update would
        // schedule yet another sampling task.
        if (mTimer == null) {
            mTimer = new Timer();
            // sample traffic once per second
            mTimer.schedule(new TrafficTask(getApplication()), 0, 1000);
        }

        // A null intent arrives when the system restarts the sticky service; only the timer is
        // recreated then, and the notification waits for the first sample.
        if (intent != null) {
            // Extras hold bytes counted over one one-second tick, so dividing by 1024 gives KB per
            // second; a missing extra reads as 0.
            float down = intent.getLongExtra(TrafficTask.EXTRA_RX, 0) / 1024f;
            float up = intent.getLongExtra(TrafficTask.EXTRA_TX, 0) / 1024f;
            float all = up + down;
            String prefixUp = getString(R.string.notify_up) + " ";
            String prefixDown = getString(R.string.notify_down) + " ";
            String formatTextKB = getString(R.string.notify_speed_kb);
            String formatTextMB = getString(R.string.notify_speed_mb);
            String title, textUp, textDown;
            // Values above 1024 KB switch to the MB format: all = 2048 KB formats 2.0 with the MB
            // string, while 1000 KB formats 1000 with the KB string.
            if (all > 1024) {
                title = String.format(formatTextMB, all / 1024);
            } else {
                title = String.format(formatTextKB, all);
            }
            if (down > 1024) {
                textDown = String.format(prefixDown + formatTextMB, down / 1024);
            } else {
                textDown = String.format(prefixDown + formatTextKB, down);
            }
            if (up > 1024) {
                textUp = String.format(prefixUp + formatTextMB, up / 1024);
            } else {
                textUp = String.format(prefixUp + formatTextKB, up);
            }
            float icon;
            // The combined rate is used when the preference is unset or holds any value other than
            // DISPLAY_DOWN or DISPLAY_UP.
            switch (sharedPreferences.getInt(PREFS_DISPLAY_CONTENT,DISPLAY_ALL)){
                case DISPLAY_DOWN:
                    icon=down;
                    break;
                case DISPLAY_UP:
                    icon=up;
                    break;
                case DISPLAY_ALL:
                default:
                    icon=all;
                    break;
            }
            // The chosen rate is truncated to whole KB/s before ResourceIdParser.parse, whose
            // result is used as the small icon resource id; 512.7 becomes 512.
            Notification notify =
                    mBuilder.setSmallIcon(ResourceIdParser.parse((int) icon))
                            .setContentTitle(title).setContentText(textDown + " | " + textUp)
                            .setWhen(then).build();
            // Reusing the same id each time replaces the existing notification rather than adding
            // another.
            startForeground(ID_NET_SPEED_NOTIFICATION, notify);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops the per-second startService calls that would otherwise start
        // the service again; stopForeground(true) also removes the notification.
        mTimer.cancel();
        stopForeground(true);
        super.onDestroy();
    }

}

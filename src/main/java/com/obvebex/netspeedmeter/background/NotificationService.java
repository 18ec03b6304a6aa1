/*
 * Shows the current network speed in an ongoing foreground notification. The first start command
 * schedules a TrafficTask every second, which sends byte deltas back to this service as new start
 * commands. Each such command converts them to KB or MB, builds the title, the down and up text
 * and a small icon from the chosen speed, and reposts the notification under one fixed ID.
 */
package com.obvebex.netspeedmeter.background;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.obvebex.netspeedmeter.app.Config;
import com.obvebex.netspeedmeter.app.MainActivity;
import com.obvebex.netspeedmeter.app.R;
import com.obvebex.netspeedmeter.util.ResourceIdParser;

import java.util.Timer;

public class NotificationService extends Service {

    public static final int ID_NET_SPEED_NOTIFICATION = 10;

    private NotificationCompat.Builder mBuilder;
    private Timer mTimer;
    /**
     * Creation time, passed to setWhen so the notification timestamp stays fixed instead of
     * changing on every update.
     */
    private long then;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pi)
                .setOnlyAlertOnce(true);

        then = System.currentTimeMillis();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one timer is created per service instance, even though the task itself calls this
        // method every second.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TrafficTask(getApplication(), NotificationService.class), 0, 1000);
        }

        // A null intent, which a sticky restart can deliver, skips the update but still starts the
        // timer above.
        if (intent != null) {
            // Extras are bytes counted over the last one-second tick, divided by 1024 into KB; a
            // start without extras, such as the first one from Config, shows zero.
            float receive = intent.getLongExtra(TrafficTask.EXTRA_RX, 0) / 1024f;
            float transmit = intent.getLongExtra(TrafficTask.EXTRA_TX, 0) / 1024f;
            float sum = receive + transmit;

            String strUp = getString(R.string.notify_up) + " ";
            String strDown = getString(R.string.notify_down) + " ";
            String strSpeedKb = getString(R.string.notify_speed_kb);
            String strSpeedMb = getString(R.string.notify_speed_mb);

            String contentTitle;
            String upText;
            String downText;

            // Values over 1024 KB switch to the MB format, e.g. 1536 KB shows as 1.5 MB.
            if (sum > 1024) {
                contentTitle = String.format(strSpeedMb, sum / 1024);
            } else {
                contentTitle = String.format(strSpeedKb, sum);
            }

            if (receive > 1024) {
                downText = String.format(strDown + strSpeedMb, receive / 1024);
            } else {
                downText = String.format(strDown + strSpeedKb, receive);
            }

            if (transmit > 1024) {
                upText = String.format(strUp + strSpeedMb, transmit / 1024);
            } else {
                upText = String.format(strUp + strSpeedKb, transmit);
            }

            int speed;
            // The main content setting picks which value drives the icon; all and none both use
            // the sum, truncated to whole KB before ResourceIdParser turns it into the icon's
            // resource ID.
            switch (Config.load(getApplicationContext()).getMainContent()) {
                case download:
                    speed = (int) receive;
                    break;
                case upload:
                    speed = (int) transmit;
                    break;
                default:
                    speed = (int) sum;
            }

            Notification notification = mBuilder.setSmallIcon(ResourceIdParser.parse(speed))
                    .setContentTitle(contentTitle)
                    .setContentText(downText + " | " + upText)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setWhen(then)
                    .build();
            // Calling startForeground again with the same ID replaces the shown notification
            // rather than adding another.
            startForeground(ID_NET_SPEED_NOTIFICATION, notification);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) mTimer.cancel();
        stopForeground(true);
        super.onDestroy();
    }
}

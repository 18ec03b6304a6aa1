/*
 * Shows the network speed as a text overlay drawn over other apps. onCreate inflates a TextView
 * styled from the saved StyleSetting and adds it to the window manager at the configured gravity
 * and offset. The first start command schedules a TrafficTask each second, and every later command
 * formats the chosen speed into the text. On Android M and later, without the draw-over-apps
 * permission, onCreate adds nothing and onStartCommand shows a toast instead of starting the
 * timer.
 */
package com.obvebex.netspeedmeter.background;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obvebex.netspeedmeter.app.Config;
import com.obvebex.netspeedmeter.app.R;

import java.util.Timer;

public class WindowViewService extends Service {

    private WindowManager windowManager;
    private TextView speedText;
    private Timer mTimer;
    private View view;

    @Override
    public IBinder onBind(Intent intent) {
        return null;// 这个方法没有使用到，用不着管
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();

        // Without overlay permission the method returns early, leaving windowManager, view and
        // speedText null; onDestroy relies on that to skip removeView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Config.StyleSetting setting = Config.load(getApplicationContext()).getBackgroundStyle();
        view = LayoutInflater.from(this).inflate(R.layout.style_background, null);
        speedText = view.findViewById(R.id.speed_text);

        speedText.setTextColor(setting.textColor);
        // Text size is in scale-independent pixels, so it follows the user's font scale.
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, setting.textSize);
        speedText.setGravity(setting.gravity);
        speedText.setTypeface(Typeface.create(setting.typeface, setting.typefaceStyle));
        speedText.setBackgroundColor(setting.backgroundColor);
        // Width is in raw pixels, unlike the text size.
        speedText.setWidth(setting.layoutWidth);
        speedText.setShadowLayer(setting.shadowRadius, setting.shadowDx, setting.shadowDy, setting.shadowColor);

        // 设置layout参数（系统类型，不可获取焦点，不可触摸，半透明）
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = setting.layoutGravity;
        // 设定layout的起始坐标
        layoutParams.x = setting.x;
        layoutParams.y = setting.y;

        // 将Layout添加到windowManager里
        windowManager.addView(view, layoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, getString(R.string.toast_no_permission), Toast.LENGTH_SHORT).show();
            // START_STICKY is still returned, so a restarted service repeats this toast until the
            // permission is granted.
            return START_STICKY;
        } else {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new TrafficTask(getApplication(), WindowViewService.class), 0, 1000);
            }

            if (intent != null) {
                // Unlike NotificationService, the extras stay in bytes here, so the scaling below
                // has three steps.
                float receive = intent.getLongExtra(TrafficTask.EXTRA_RX, 0);
                float transmit = intent.getLongExtra(TrafficTask.EXTRA_TX, 0);
                float sum = receive + transmit;

                String strSpeedB = getString(R.string.notify_speed_b);
                String strSpeedKb = getString(R.string.notify_speed_kb);
                String strSpeedMb = getString(R.string.notify_speed_mb);

                float speed;
                // Download or upload picks one direction; all and none both show the sum.
                switch (Config.load(getApplicationContext()).getMainContent()) {
                    case download:
                        speed = receive;
                        break;
                    case upload:
                        speed = transmit;
                        break;
                    default:
                        speed = sum;
                }

                String text;
                // Bytes above 1024 become KB, and KB above 1024 are divided again for MB; e.g.
                // 3,145,728 bytes gives 3072 KB and shows 3 in the MB format, while 800 bytes
                // stays in the byte format.
                if (speed > 1024) {
                    speed /= 1024;
                    if (speed > 1024) {
                        text = String.format(strSpeedMb, speed / 1024);
                    } else {
                        text = String.format(strSpeedKb, speed);
                    }
                } else {
                    text = String.format(strSpeedB, speed);
                }

                speedText.setText(text);
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // speedText is set only when onCreate got past the permission check, so a non-null value
        // shows the view was added and must be removed.
        if (speedText != null) windowManager.removeView(view);
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }
}

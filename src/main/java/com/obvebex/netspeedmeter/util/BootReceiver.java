/*
 * Handles any broadcast it receives, without checking the intent, by loading the saved settings
 * and starting the service in the saved style unless start-on-boot is off or main content is none.
 */
package com.obvebex.netspeedmeter.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvebex.netspeedmeter.app.Config;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {

        Config config = Config.load(context);

        if(!config.isStartOnBoot() || config.getMainContent()== Config.MainContent.none)
            return;

        Config.startService(context, config.getStyle());
    }
}

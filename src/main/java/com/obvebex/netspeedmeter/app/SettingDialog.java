/*
 * Offers import, reset and export of the settings through the clipboard in one alert dialog whose
 * three buttons share a single listener. Import and reset both stop the service for the current
 * style, save the new settings, start the service for the new style, then call the activity's
 * onResume to refresh its screen. Export copies the current settings to the clipboard as JSON.
 */
package com.obvebex.netspeedmeter.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class SettingDialog implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    private SettingDialog(MainActivity context) {
        this.activity = context;
    }

    static AlertDialog create(MainActivity context) {
        SettingDialog listener = new SettingDialog(context);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.action_config)
                .setMessage(context.getString(R.string.content_config))
                .setPositiveButton(R.string.option_import, listener)
                .setNegativeButton(R.string.option_reset, listener)
                .setNeutralButton(R.string.option_export, listener)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Settings are loaded before the switch, so config stays the pre-change copy whose style
        // tells which service to stop.
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Config config = Config.load(activity);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Import Setting
                if (!cm.hasPrimaryClip()) {
                    Toast.makeText(activity, R.string.toast_empty_data, Toast.LENGTH_SHORT).show();
                    break;
                }

                ClipData clipData = cm.getPrimaryClip();

                // Only the first clip item is read; an item without text ends here with the
                // empty-data toast.
                if (clipData == null          ||
                    clipData.getItemAt(0) == null ||
                    clipData.getItemAt(0).getText() == null ) {
                    Toast.makeText(activity, R.string.toast_empty_data, Toast.LENGTH_SHORT).show();
                    break;
                }

                CharSequence text = clipData.getItemAt(0).getText();
                Config newConfig;

                // Malformed JSON throws here and is then handled the same way as an unusable parse
                // result.
                try {
                    newConfig = Config.parse(String.valueOf(text));
                } catch (Exception e) {
                    newConfig = null;
                    Log.i("", "onClick: json parse failed. " + e.toString());
                }

                // Gson gives null for an enum name this version does not know.
                if (newConfig == null || newConfig.getStyle() == null || newConfig.getMainContent() == null) {
                    Toast.makeText(activity, R.string.toast_wrong_data, Toast.LENGTH_SHORT).show();
                } else {
                    // The old style is passed to stop, so switching styles shuts down the service
                    // that was running; stopping before starting also recreates the service when
                    // the style is unchanged, so its onCreate sees the new settings.
                    Config.stopService(activity, config.getStyle());
                    Config.save(activity, newConfig);
                    Config.startService(activity, newConfig.getStyle());

                    Toast.makeText(activity, R.string.toast_imported, Toast.LENGTH_SHORT).show();
                    activity.onResume();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Reset Setting
                Config newDefaultConfig = new Config();

                // Reset follows the same stop, save, start order as import, using the constructor
                // defaults.
                Config.stopService(activity, config.getStyle());
                Config.save(activity, newDefaultConfig);
                Config.startService(activity, newDefaultConfig.getStyle());

                Toast.makeText(activity, R.string.toast_reset, Toast.LENGTH_SHORT).show();
                activity.onResume();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Export Setting
                String strConfig = config.toString();
                // Config.toString serializes the whole object with Gson, so the exported text is
                // the same JSON that import parses.
                ClipData clip = ClipData.newPlainText(activity.getString(R.string.action_config), strConfig);
                cm.setPrimaryClip(clip);

                Toast.makeText(activity, R.string.toast_exported, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}

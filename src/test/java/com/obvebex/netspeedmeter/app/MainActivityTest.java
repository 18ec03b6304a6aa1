/*
 * Drives MainActivity under Robolectric and checks four things: the main screen shows and saves
 * the config, the About item opens a dialog, and the setting dialog's buttons export, import and
 * reset. Results are read from the saved preferences, the toasts, and the application's queues of
 * started and stopped service intents. Each queue is popped in order, so every service assertion
 * sees the next intent after those already read.
 */
package com.obvebex.netspeedmeter.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.obvebex.netspeedmeter.background.NotificationService;
import com.obvebex.netspeedmeter.background.WindowViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        TestConfigs.clearCache();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /**
     * setup() runs create, start and resume, so onCreate may already have started a service and
     * onResume has shown the saved config with the listeners attached.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Reads the saved preferences again, not the cache. */
    private Config saved() throws Exception {
        TestConfigs.clearCache();
        return Config.load(app);
    }

    /**
     * Each call removes the intent it returns; on an empty queue getNextStartedService gives null
     * and this line throws, so it is only used where a start is expected.
     */
    private String startedService() {
        return shadowApp.getNextStartedService().getComponent().getClassName();
    }

    private String stoppedService() {
        return shadowApp.getNextStoppedService().getComponent().getClassName();
    }

    private void clickMenuItem(MainActivity activity, int id) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
    }

    /**
     * The buttons are used as neutral for export, positive for import and negative for reset.
     * Idling the main looper runs any work the click left queued, so the toast and saved config
     * are in place before the checks.
     */
    private void clickSettingButton(MainActivity activity, int which) {
        clickMenuItem(activity, R.id.action_config);
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setClipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("config", text));
    }

    @Test
    public void mainScreenShowsSavedConfigAndSwitchesServiceOnChange() throws Exception {
        // Style child 1 is into_background and content child 2 is download, matching the enum
        // order the activity relies on, and onCreate starts the window service.
        TestConfigs.save(app, "{\"startOnBoot\":false,\"style\":\"into_background\",\"mainContent\":\"download\"}");
        MainActivity activity = launch();
        CheckBox startOnBoot = activity.findViewById(R.id.start_on_boot);
        RadioGroup style = activity.findViewById(R.id.display_style);
        RadioGroup content = activity.findViewById(R.id.main_content);
        assertFalse(startOnBoot.isChecked());
        assertEquals(style.getChildAt(1).getId(), style.getCheckedRadioButtonId());
        assertEquals(content.getChildAt(2).getId(), content.getCheckedRadioButtonId());
        assertEquals(WindowViewService.class.getName(), startedService());

        // The old style's service is stopped before the new one starts, so the queues show
        // WindowViewService stopped and NotificationService started.
        style.getChildAt(0).performClick();
        assertEquals(Config.DisplayStyle.pixel, saved().getStyle());
        assertEquals(WindowViewService.class.getName(), stoppedService());
        assertEquals(NotificationService.class.getName(), startedService());

        // Content child 1 is none, so the current pixel service stops and nothing starts.
        content.getChildAt(1).performClick();
        assertEquals(Config.MainContent.none, saved().getMainContent());
        assertEquals(NotificationService.class.getName(), stoppedService());
        assertNull(shadowApp.getNextStartedService());

        // The checkbox listener only saves, so no service is touched.
        startOnBoot.performClick();
        assertTrue(saved().isStartOnBoot());
        assertNull(shadowApp.getNextStoppedService());
    }

    @Test
    public void aboutShowsVersion() {
        clickMenuItem(launch(), R.id.action_about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.2.0"));
    }

    @Test
    public void exportPutsConfigJsonOnClipboard() {
        MainActivity activity = launch();
        clickSettingButton(activity, DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String json = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // Export writes Config.toString(), and with nothing saved the loaded config has the
        // default style pixel.
        assertEquals(Config.load(app).toString(), json);
        assertTrue(json.contains("\"style\":\"pixel\""));
        assertEquals(app.getString(R.string.toast_exported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importSavesClipboardConfigAndSwitchesService() throws Exception {
        MainActivity activity = launch();
        // Drops the start made by onCreate under the default config, so the next start seen comes
        // from the import.
        shadowApp.clearStartedServices();
        setClipboard("{\"style\":\"into_background\",\"mainContent\":\"upload\"}");
        clickSettingButton(activity, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Config.DisplayStyle.into_background, saved().getStyle());
        assertEquals(Config.MainContent.upload, saved().getMainContent());
        // The old style was the default pixel, so its service stops and the imported
        // into_background style starts the window service.
        assertEquals(NotificationService.class.getName(), stoppedService());
        assertEquals(WindowViewService.class.getName(), startedService());
        assertEquals(app.getString(R.string.toast_imported), ShadowToast.getTextOfLatestToast());
        // The dialog calls onResume after an import, so the radio group already shows child 1.
        RadioGroup style = activity.findViewById(R.id.display_style);
        assertEquals(style.getChildAt(1).getId(), style.getCheckedRadioButtonId());
    }

    @Test
    public void importRejectsEmptyClipboardAndBadJson() throws Exception {
        MainActivity activity = launch();
        // Nothing is on the clipboard yet, which gets its own toast apart from text that fails to
        // parse.
        clickSettingButton(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.toast_empty_data), ShadowToast.getTextOfLatestToast());

        setClipboard("not json");
        clickSettingButton(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.toast_wrong_data), ShadowToast.getTextOfLatestToast());

        // Enum names this version does not know come out of Gson as null.
        for (String json : new String[] {"{\"style\":\"floating\"}", "{\"mainContent\":null}"}) {
            setClipboard(json);
            clickSettingButton(activity, DialogInterface.BUTTON_POSITIVE);
            assertEquals(app.getString(R.string.toast_wrong_data), ShadowToast.getTextOfLatestToast());
        }
        // No rejected import stopped a service or moved the saved style off the default pixel.
        assertNull(shadowApp.getNextStoppedService());
        assertEquals(Config.DisplayStyle.pixel, saved().getStyle());
    }

    @Test
    public void resetSavesDefaultsAndSwitchesService() throws Exception {
        // With main content none, launch starts no service, so the first start seen belongs to the
        // reset.
        TestConfigs.save(app, "{\"startOnBoot\":false,\"style\":\"into_background\",\"mainContent\":\"none\"}");
        MainActivity activity = launch();
        clickSettingButton(activity, DialogInterface.BUTTON_NEGATIVE);

        Config config = saved();
        // The defaults are start on boot, pixel and all, so the reset stops the into_background
        // window service and starts the pixel notification service.
        assertTrue(config.isStartOnBoot());
        assertEquals(Config.DisplayStyle.pixel, config.getStyle());
        assertEquals(Config.MainContent.all, config.getMainContent());
        assertEquals(WindowViewService.class.getName(), stoppedService());
        assertEquals(NotificationService.class.getName(), startedService());
        assertEquals(app.getString(R.string.toast_reset), ShadowToast.getTextOfLatestToast());
    }
}

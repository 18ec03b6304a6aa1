package com.obvebex.netspeedmeter.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * Shows the saved config and saves each change. A change of style or main content stops the old
 * style's service and starts the chosen one, unless the main content is none.
 */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private CheckBox startOnBoot;
    private RadioGroup displayStyle;
    private RadioGroup mainContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startOnBoot = findViewById(R.id.start_on_boot);
        displayStyle = findViewById(R.id.display_style);
        mainContent = findViewById(R.id.main_content);

        Config config = Config.load(this);
        if (config.getMainContent() != Config.MainContent.none) {
            Config.startService(this, config.getStyle());
        }
    }

    /**
     * Also called by SettingDialog after an import or reset. The listeners are off while the
     * saved config is shown, so showing it changes nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Config config = Config.load(this);
        startOnBoot.setOnCheckedChangeListener(null);
        displayStyle.setOnCheckedChangeListener(null);
        mainContent.setOnCheckedChangeListener(null);
        startOnBoot.setChecked(config.isStartOnBoot());
        // The radio buttons stand in the order of the enum constants.
        displayStyle.check(displayStyle.getChildAt(config.getStyle().ordinal()).getId());
        mainContent.check(mainContent.getChildAt(config.getMainContent().ordinal()).getId());
        startOnBoot.setOnCheckedChangeListener(this);
        displayStyle.setOnCheckedChangeListener(this);
        mainContent.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Config config = Config.load(this);
        config.setStartOnBoot(isChecked);
        Config.save(this, config);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Config config = Config.load(this);
        Config.DisplayStyle oldStyle = config.getStyle();
        int index = group.indexOfChild(group.findViewById(checkedId));
        if (group == displayStyle) {
            config.setStyle(Config.DisplayStyle.values()[index]);
        } else {
            config.setMainContent(Config.MainContent.values()[index]);
        }
        Config.save(this, config);

        Config.stopService(this, oldStyle);
        if (config.getMainContent() != Config.MainContent.none) {
            Config.startService(this, config.getStyle());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_config:
                SettingDialog.create(this).show();
                return true;
            case R.id.action_about:
                AboutDialog.create(this).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

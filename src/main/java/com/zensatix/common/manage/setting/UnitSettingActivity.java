/*
 * Lets the user pick a distance system and a temperature unit, holding each pick in an int field
 * and storing nothing until saved. initData loads both stored values and marks the matching
 * options. onClick changes a field and swaps the indicator drawables. The head_right_tv click
 * writes both values, fires UNIT_CHANGED and closes the screen, so leaving any other way discards
 * the picks.
 */
package com.zensatix.common.manage.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;

public class UnitSettingActivity extends BaseActivity {
    private String TAG = "UnitSettingActivity";
    private LinearLayout metric_llay;//米制
    private CheckBox metric_cb;
    private LinearLayout imperial_llay;//英制
    private CheckBox imperial_cb;
    private LinearLayout temp_c_llay;//温度c
    private CheckBox temp_c_cb;
    private LinearLayout temp_f_llay;//温度f
    private CheckBox temp_f_cb;
    /**
     * Working copy of the temperature choice, 0 for Celsius and 1 for Fahrenheit, saved only on
     * the head_right_tv click.
     */
    private int weather_unit = 0;//0 c 1 f
    /**
     * Working copy of the distance system, loaded in initData and saved only on the head_right_tv
     * click.
     */
    private int metric_british_system = 0;//0 米制，1英制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unit_setting);

        initView();
        // initData must follow initView because it sets backgrounds on the checkboxes looked up
        // there.
        initData();
    }

    private void initView() {

        initTitleBar(R.string.setting_unit, true, getString(R.string.save));

        metric_llay = findViewById(R.id.metric_llay);
        metric_llay.setOnClickListener(this);

        metric_cb = findViewById(R.id.metric_cb);
        imperial_llay = findViewById(R.id.imperial_llay);
        imperial_llay.setOnClickListener(this);
        imperial_cb = findViewById(R.id.imperial_cb);
        temp_c_llay = findViewById(R.id.temp_c_llay);
        temp_c_llay.setOnClickListener(this);
        temp_c_cb = findViewById(R.id.temp_c_cb);
        temp_f_llay = findViewById(R.id.temp_f_llay);
        temp_f_llay.setOnClickListener(this);
        temp_f_cb = findViewById(R.id.temp_f_cb);

    }

    private void initData() {

        // This read passes no default; any non-zero stored value is shown as Fahrenheit.
        weather_unit = SharedPreferencesSet.getSharedIntData(this, "weather_c_or_f");
        if (weather_unit == 0) {
            // Selection is shown by swapping each CheckBox's background drawable; their checked
            // state is never read.
            temp_c_cb.setBackgroundResource(R.drawable.icon_pitchon);
            temp_f_cb.setBackgroundResource(R.drawable.icon_unselected);
        } else {
            temp_f_cb.setBackgroundResource(R.drawable.icon_pitchon);
            temp_c_cb.setBackgroundResource(R.drawable.icon_unselected);

        }
        metric_british_system = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 0);//0 米制，1英制
        // Only 0 shows metric; 1 or any other stored value marks imperial.
        if (metric_british_system == 0) {
            metric_cb.setBackgroundResource(R.drawable.icon_pitchon);
            imperial_cb.setBackgroundResource(R.drawable.icon_unselected);
        } else {
            imperial_cb.setBackgroundResource(R.drawable.icon_pitchon);
            metric_cb.setBackgroundResource(R.drawable.icon_unselected);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.metric_llay) {
            // Tapping a row updates only the field and the indicators; nothing is stored yet.
            metric_british_system = 0;
            metric_cb.setBackgroundResource(R.drawable.icon_pitchon);
            imperial_cb.setBackgroundResource(R.drawable.icon_unselected);
        } else if (id == R.id.imperial_llay) {
            metric_british_system = 1;
            metric_cb.setBackgroundResource(R.drawable.icon_unselected);
            imperial_cb.setBackgroundResource(R.drawable.icon_pitchon);
        } else if (id == R.id.temp_c_llay) {
            weather_unit = 0;
            temp_c_cb.setBackgroundResource(R.drawable.icon_pitchon);
            temp_f_cb.setBackgroundResource(R.drawable.icon_unselected);
        } else if (id == R.id.temp_f_llay) {
            weather_unit = 1;
            temp_c_cb.setBackgroundResource(R.drawable.icon_unselected);
            temp_f_cb.setBackgroundResource(R.drawable.icon_pitchon);
        } else if (id == R.id.head_right_tv) {
            // Both values are written before the event fires, so code reacting to UNIT_CHANGED
            // reads the new settings; SettingActivity shows the new unit label on its next
            // onResume.
            SharedPreferencesSet.setSharedIntData(UnitSettingActivity.this, "weather_c_or_f", weather_unit);//0 c 1 f
            SharedPreferencesBles.setSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, metric_british_system);//0 米制，1英制
            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.UNIT_CHANGED, null);
            finish();
        }

    }
}

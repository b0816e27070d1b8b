/*
 * Lets the user pick which of seven repeat days an alarm uses and returns the choice to the caller
 * as an integer bitmask. onCreate reads the current value from the CHECKEDTEXT extra, turns it
 * into a character string with AlarmUtils.getConvertText, and loadDataSrc builds one row per
 * character. Each DeviceInfo row stores the character in deviceName, the day label in deviceMac
 * and the checked state in isConnection. Tapping a row flips its state. The confirm button packs
 * the states with getTransitionDay and returns them under RESULT_DATA with RESULT_OK, while cancel
 * finishes without setting a result.
 */
package com.zensatix.fd170.devices.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.AlarmUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.DeviceInfo;
import com.zensatix.fd170.devices.adapter.Fd170AlarmRepeatAdapter;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class Fd170AlarmSmartAddRepeatActivity extends BaseActivity {
    private static final String TAG = "AlarmSmartAddRepeatActivity";
    private ListView listview;
    private List<DeviceInfo> list = new ArrayList<>();
    /**
     * Day labels, indexed by row position; loadDataSrc reads data[i] for each character, so the
     * checked string must have at most seven characters. The array is built when the activity is
     * created, so AppConfig.mContext must already be set by then.
     */
    private String[] data = {AppConfig.mContext.getResources().getString(R.string.alarm_1),
            AppConfig.mContext.getResources().getString(R.string.alarm_2),
            AppConfig.mContext.getResources().getString(R.string.alarm_3),
            AppConfig.mContext.getResources().getString(R.string.alarm_4),
            AppConfig.mContext.getResources().getString(R.string.alarm_5),
            AppConfig.mContext.getResources().getString(R.string.alarm_6),
            AppConfig.mContext.getResources().getString(R.string.alarm_7)};
    private Fd170AlarmRepeatAdapter alarmRepeatAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_alarm_smart_add_repeat);
        initView();
        Intent intent = getIntent();
        // If the extra is missing the value defaults to 0.
        int checked = intent.getIntExtra(CHECKEDTEXT, 0);
        Log.i(TAG, "onCreate: checked--->" + checked);
        loadDataSrc(AlarmUtils.getConvertText(this, checked));
        initData();
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.fd170_device_listview1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.i(TAG, "onItemClick: position--->" + position);
                DeviceInfo deviceInfo = list.get(position);
                // A checked row (1) becomes 0 and any other value becomes 1, so each tap toggles
                // the row.
                int indicator = deviceInfo.getIsConnection() == 1 ? 0 : 1;
                deviceInfo.setIsConnection(indicator);
                list.set(position, deviceInfo);
                // The row object is changed in place, and the same list is handed back to the
                // adapter to redraw.
                alarmRepeatAdapter.setDeviceList(list);
            }
        });
        findViewById(R.id.fd170_cancel_tv).setOnClickListener(this);
        findViewById(R.id.fd170_again_tv).setOnClickListener(this);
    }

    private void initData() {
        alarmRepeatAdapter = new Fd170AlarmRepeatAdapter(this);
        alarmRepeatAdapter.setDeviceList(list);
        listview.setAdapter(alarmRepeatAdapter);
    }

    private void loadDataSrc(String checkedText) {
        char[] chars = checkedText.toCharArray();
        for (int i = 0; i < chars.length; i++){
            Log.i(TAG, "loadDataSrc: " + chars.length);
            DeviceInfo deviceInfo = new DeviceInfo();
            Log.i(TAG, "loadDataSrc: " + chars[i]);
            String value = String.valueOf(chars[i]);
            deviceInfo.setDeviceName(value);
            // Only the character '1' marks a day as checked; any other character leaves it
            // unchecked.
            if ("1".equals(value)) {
                deviceInfo.setIsConnection(1);
            } else {
                deviceInfo.setIsConnection(0);
            }
            deviceInfo.setDeviceMac(data[i]);
            list.add(deviceInfo);
        }
        Log.i(TAG, "loadDataSrc: " + list.size());
        for ( int i = 0 ; i < list.size(); i++){
            Log.i(TAG, "loadDataSrc: " + list.get(i).toString());
        }
    }

    /**
     * Row i sets the character at size-1-i, so row 0 becomes the least significant bit. For
     * example, with seven rows and rows 0 and 2 checked, the string is "0010101", which is 21.
     * This mapping assumes seven rows: with three rows, row 0 lands at position 2, giving
     * "0010000", which is 16. With an empty list the result is 0.
     */
    public int getTransitionDay() {
        // 0101010
        StringBuffer strBuffer = new StringBuffer("0000000");
        for (int i = 0; i < list.size(); i++) {
            int isConnection = list.get(i).getIsConnection();
            if (isConnection == 1) {
                strBuffer.replace((list.size() - 1 - i),
                        (list.size() - i),
                        "1");
            }
        }
        // The seven-character string is parsed as base 2, so the result always falls between 0 and
        // 127.
        int dayInt = Integer.valueOf(strBuffer.toString(), 2);

        return dayInt;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fd170_cancel_tv) {
            // No result is set here, so the caller receives RESULT_CANCELED with null data.
            finish();
        } else if (id == R.id.fd170_again_tv) {
            int day = getTransitionDay();
            Intent intent = new Intent();
            intent.putExtra(RESULT_DATA, day);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition; this also applies to the
        // cancel and confirm paths, since both call finish.
        overridePendingTransition(0, 0);
    }

    /**
     * RESULT_DATA carries the int bitmask back to the caller, and CHECKEDTEXT carries the incoming
     * int value.
     */
    public static final String RESULT_DATA = "result_data";
    public static final String CHECKEDTEXT = "checked_text";
}

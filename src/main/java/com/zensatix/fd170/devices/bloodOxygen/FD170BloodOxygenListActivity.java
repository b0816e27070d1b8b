/*
 * Offers a single-choice list of five blood-oxygen low-limit options: off, 75, 80, 85 and 90.
 * onCreate reads the caller's current limit, and loadData rebuilds the rows, marking the one whose
 * value matches and recording its position in index. Tapping a row rebuilds the list around that
 * row's value. Confirm sends and saves the chosen limit only when FD170BleManager reports a
 * connection, then returns selectedLimit under RESULT_DATA. Cancel finishes without a result.
 */
package com.zensatix.fd170.devices.bloodOxygen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.DeviceInfo;
import com.zensatix.fd170.devices.adapter.FD170BloodOxygenAdapter;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FD170BloodOxygenListActivity extends BaseActivity {

    private static final String TAG = "BloodOxygenListActivity";
    private ListView listView;
    private TextView cancel_tv;
    private TextView sure_tv;

    private FD170BloodOxygenAdapter fd170BloodOxygenAdapter;
    private List<DeviceInfo> list = new ArrayList<>();
    /**
     * Display labels that run parallel to low_limit; the two arrays must keep the same length and
     * order.
     */
    private String[] data_limit = {AppConfig.mContext.getResources().getString(R.string.text_close)
            , 75 + AppConfig.mContext.getResources().getString(R.string.activity_bo_check_limit_data)
            , 80 + AppConfig.mContext.getResources().getString(R.string.activity_bo_check_limit_data)
            , 85 + AppConfig.mContext.getResources().getString(R.string.activity_bo_check_limit_data)
            , 90 + AppConfig.mContext.getResources().getString(R.string.activity_bo_check_limit_data)
    };
    /**
     * Limit values for each row, where 0 means the reminder is off.
     */
    private final int[] low_limit = {0, 75, 80, 85, 90};
    /**
     * Position of the marked row; it is set only when loadData finds a match. An incoming value
     * such as 70 matches no row, so index keeps its previous value, which is 0 on first load.
     */
    private int index;
    /**
     * Starts as the incoming limit and changes only on a connected confirm. When no device is
     * connected, the original value is returned even if another row was picked.
     */
    private int selectedLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_bloodoxygen_list);
        initView();
        Intent intent = getIntent();
        selectedLimit = intent.getIntExtra(CHECKEDTEXT, 0);
        Log.i(TAG, "onCreate: value--->" + selectedLimit);
        loadData(selectedLimit);
        initData();
    }

    private void initData() {
        fd170BloodOxygenAdapter = new FD170BloodOxygenAdapter(this);
        fd170BloodOxygenAdapter.setDeviceList(list);
        listView.setAdapter(fd170BloodOxygenAdapter);
    }

    private void initView() {
        listView = findViewById(R.id.fd170_device_bo_check_list_listview1);
        cancel_tv = findViewById(R.id.fd170_device_bo_check_list_cancel_tv);
        sure_tv = findViewById(R.id.fd170_device_bo_check_list_ok_tv);
        cancel_tv.setOnClickListener(this);
        sure_tv.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick: position--->" + position);
                index = position;
                // Because the limit values are distinct, rebuilding with the clicked value marks
                // exactly that row and sets index to position.
                loadData(low_limit[position]);
                fd170BloodOxygenAdapter.setDeviceList(list);
            }
        });
    }

    private void loadData(int low_limit_value) {
        // Clearing first keeps repeated calls from adding duplicate rows.
        list.clear();
        for (int i = 0; i < data_limit.length; i++) {
            DeviceInfo deviceInfo = new DeviceInfo();
            String valueLevel = data_limit[i] + "";
            // The row label goes in the deviceMac field and the marked state in isConnection,
            // which is how the adapter reads them.
            deviceInfo.setDeviceMac(valueLevel);
            if (low_limit[i] == low_limit_value) {
                index = i;
                deviceInfo.setIsConnection(1);
            } else {
                deviceInfo.setIsConnection(0);
            }
            list.add(deviceInfo);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fd170_device_bo_check_list_cancel_tv) {
            finish();
        } else if (id == R.id.fd170_device_bo_check_list_ok_tv) {
            if (FD170BleManager.getInstance().isConnection()) {
                // Bounds guard so that low_limit[index] cannot throw.
                if (index < low_limit.length) {
                    selectedLimit = low_limit[index];
                    // The limit is sent to the device before it is stored locally, so both happen
                    // only while connected.
                    FD170DataSendUtil.getInstance().setBloodSugarLowRemind(selectedLimit);
                    SharedPreferencesSet.setSharedIntData(this, SharedPreferencesSet.BLOOD_OXYGEN_LOW_LIMIT_VAlUE, selectedLimit);
                }
            }
            // Confirm always returns a result, so the caller updates its display even when nothing
            // was sent.
            Intent intent = new Intent();
            intent.putExtra(RESULT_DATA, selectedLimit);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition on both cancel and confirm.
        overridePendingTransition(0, 0);
    }

    /**
     * CHECKEDTEXT carries the incoming int limit, and RESULT_DATA carries the chosen limit back.
     */
    public static final String CHECKEDTEXT = "checked_text";
    public static final String RESULT_DATA = "result_data";

}

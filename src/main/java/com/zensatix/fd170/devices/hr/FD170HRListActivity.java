/*
 * Single-choice picker for the high or low heart-rate alert threshold, selected by the TYPE extra
 * (0 high, 1 low). Each option string becomes a DeviceInfo row: the deviceMac field holds the
 * label and isConnection (1 or 0) marks the selection, while index tracks the chosen row. Confirm
 * saves the matching number from highHr or lowHr and sends it to the device when connected, then
 * returns the selected label as RESULT_DATA. Cancel closes without a result. Each label array and
 * number array run in parallel by position.
 */
package com.zensatix.fd170.devices.hr;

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
import com.zensatix.fd170.devices.adapter.FD170HRAdapter;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class FD170HRListActivity extends BaseActivity {

    public static final String RESULT_DATA = "result_data";
    public static final String CHECKEDTEXT = "checked_text";
    public static String TYPE="type";
    private static final String TAG = "HRListActivity";
    private FD170HRAdapter hrAdapter;
    private List<DeviceInfo> list = new ArrayList<DeviceInfo>();
    private TextView device_hr_title_tv;
    private ListView listview;
    private String title;
    /**
     * Label set for the current type, assigned in onCreate before loadDataSrc reads it.
     */
    private String[] data;
    /**
     * Defaults to 0, the off row, until a row is checked.
     */
    private int index;// 当前选中的index


    /**
     * Built from AppConfig.mContext during field initialisation, so that context must be set
     * before this activity is created; row i pairs with highHr[i], and the first row, text_close,
     * pairs with 0 (off).
     */
    private String[] data_high = {
            AppConfig.mContext.getResources().getString(R.string.text_close),
            "100"+AppConfig.mContext.getResources().getString(R.string.text_unit2),
            "110"+AppConfig.mContext.getResources().getString(R.string.text_unit2),
            "120"+AppConfig.mContext.getResources().getString(R.string.text_unit2),
            "130"+AppConfig.mContext.getResources().getString(R.string.text_unit2),
            "140"+AppConfig.mContext.getResources().getString(R.string.text_unit2),
            "150"+AppConfig.mContext.getResources().getString(R.string.text_unit2)
    };

    /**
     * Pairs by position with lowHr; for example row 2, "45" plus the unit, maps to 45.
     */
    private String[] data_low = {
            AppConfig.mContext.getResources().getString(R.string.text_close),
            "50"+AppConfig.mContext.getResources().getString(R.string.text_unit2),
            "45"+AppConfig.mContext.getResources().getString(R.string.text_unit2),
            "40"+AppConfig.mContext.getResources().getString(R.string.text_unit2)
    };

    /**
     * Index 0 holds 0, which confirm turns into an off command (0,0) rather than a threshold.
     */
    private int[] highHr = {0,100,110,120,130,140,150};
    private int[] lowHr = {0,50,45,40};

    /**
     * Read from the TYPE extra, defaulting to 0 (high) when the extra is absent.
     */
    private int type; // 0：高心率   1：低心率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_device_hr_list);
        initView();
        String checked = getIntent().getStringExtra(CHECKEDTEXT);
        type = getIntent().getIntExtra(TYPE, 0);
        Log.i(TAG, "onCreate: checked--->"+checked);
        Log.i(TAG, "onCreate: type--->"+type);
        if (type==0){
            title = AppConfig.mContext.getResources().getString(R.string.hr_tip_h);
            data = data_high;
        }else if (type==1){
            title = AppConfig.mContext.getResources().getString(R.string.hr_tip_d);
            data = data_low;
        }
        // Preselects the row whose label equals the caller's displayed text; if none matches, no
        // row is marked and index stays at 0.
        loadDataSrc(checked);
        initData();
    }

    private void initView(){
        device_hr_title_tv = (TextView) findViewById(R.id.fd170_device_hr_list_title_tv);
        listview = (ListView) findViewById(R.id.fd170_device_hr_list_listview1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Log.i(TAG, "onItemClick: position--->"+pos);
                index = pos;
                String checkText = list.get(pos).getDeviceMac();
                loadDataSrc(checkText);
                hrAdapter.setDeviceList(list);
            }
        });

        findViewById(R.id.fd170_device_hr_list_cancel_tv).setOnClickListener(this);
        findViewById(R.id.fd170_device_hr_list_again_tv).setOnClickListener(this);
    }

    private void initData(){
        device_hr_title_tv.setText(title);
        hrAdapter = new FD170HRAdapter(this);
        hrAdapter.setDeviceList(list);
        listview.setAdapter(hrAdapter);
    }

    /**
     * Clears and refills list from data, marking each row whose label equals checkText and setting
     * index to it. Example: on the high list with checkText "120" plus the unit, row 3 is marked
     * and index becomes 3.
     */
    private void loadDataSrc(String checkText){
        list.clear();
        for(int i=0;i<data.length;i++){
            DeviceInfo deviceInfo = new DeviceInfo();
            // The label lives in deviceMac; onItemClick and getCheckText read it back from there.
            deviceInfo.setDeviceMac(data[i]+"");
            if (data[i].equals(checkText)){
                index = i;
                deviceInfo.setIsConnection(1);
            }else {
                deviceInfo.setIsConnection(0);
            }
            list.add(deviceInfo);
        }
    }

    /**
     * Returns the label of the last marked row, or an empty string when none is marked, e.g. when
     * the caller's text matched no option and nothing was tapped.
     */
    private String getCheckText(){
        String checkText="";
        for(int i=0;i<list.size();i++){
            DeviceInfo deviceInfo = list.get(i);
            if (deviceInfo.getIsConnection()==1){
                checkText = deviceInfo.getDeviceMac();
            }
        }
        return checkText;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.fd170_device_hr_list_cancel_tv:
                finish();
                break;
            case R.id.fd170_device_hr_list_again_tv:
                // When disconnected nothing is saved or sent, but the selected label is still
                // returned, so the caller's label can change while the stored value does not.
                if (FD170BleManager.getInstance().isConnection()){
                    if (type==0){
                        // Keeps index within this type's number array.
                        if (index<highHr.length){
                            // Example: index 3 gives 120, which is stored under hr_high_remind and
                            // sent as setHRHighRemind(1,120); index 0 stores 0 and sends (0,0).
                            int high_hr = highHr[index];
                            SharedPreferencesSet.setSharedIntData(this, "hr_high_remind",high_hr);
                            if (high_hr==0){
                                FD170DataSendUtil.getInstance().setHRHighRemind(0,0);
                            }else {
                                FD170DataSendUtil.getInstance().setHRHighRemind(1,high_hr);
                            }
                        }
                    }else if (type==1){
                        if (index<lowHr.length){
                            // Example: index 2 gives 45, which is stored under hr_low_remind and
                            // sent as setHRLowRemind(1,45).
                            int low_hr = lowHr[index];
                            SharedPreferencesSet.setSharedIntData(this, "hr_low_remind",low_hr);
                            if (low_hr==0){
                                FD170DataSendUtil.getInstance().setHRLowRemind(0,0);
                            }else {
                                FD170DataSendUtil.getInstance().setHRLowRemind(1,low_hr);
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT_DATA,getCheckText());
                // The caller reads RESULT_DATA whenever data is non-null and does not check the
                // result code.
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources make every close, whether by either button or back, happen with
        // no transition.
        overridePendingTransition(0,0);
    }
}

/*
 * Shows the user's alarms as a list, lets each one be toggled or edited, and keeps the local
 * database, a paired BLE device and the cloud in step. Each time the screen resumes it subscribes
 * to BLE events, rebuilds the adapter and asks the presenter to load alarms from the database,
 * tagging the load with the add button's view id. When the device is connected it also asks the
 * device for its alarms. Loaded lists arrive in updataView, which sorts them and takes out the
 * alarm with id 0. A toggle saves to the database and then sends every stored alarm to the device.
 */
package com.zensatix.fd170.devices.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.event.ErrorID;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.presenters.FD170AlarmPresenter;
import com.zensatix.fd170.devices.adapter.Fd170AlarmAdapter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fd170AlarmActivity extends BaseActivity implements Fd170AlarmAdapter.OnFd170ClickListener {

    private static final String TAG = "AlarmActivity";

    /**
     * Alarms the list shows, sorted by time and without the id 0 alarm. It starts empty, so size
     * checks work before the first load. Its size limits adding to five and gives the new alarm's
     * id.
     */
    private List<AlarmInfo> mlist = new ArrayList<>();

    private Fd170AlarmAdapter alarmAdapter;
    private ListView listView;
    private ImageView add_iv;

    private FD170AlarmPresenter alarmPresenter;

    /**
     * The alarm with id 0: either found in the loaded list or made by initSmartAlarm. It never
     * appears in mlist.
     */
    private AlarmInfo smartAlarmInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_alarm);
        // Only the layout and views are set here; listeners and data are set again in every
        // onResume.
        initView();
    }

    /**
     * Subscribes this activity to the listed BLE events, which reach updateView. onPause removes
     * it, so events arrive only while the screen is resumed.
     */
    private void initAction() {
        BleEventImp[] imps = {
                FD170BleEvent.BLUETOOTH_ON, FD170BleEvent.BLUETOOTH_OFF, ErrorID.Error_ble
                , FD170BleEvent.STATE_CONNECTED, FD170BleEvent.STATE_DISCONNECTED
                , FD170BleEvent.GET_ALARM_SUCCESS
        };
        BlePropertyObservable.getInstance().addListener(this, imps);
    }

    /**
     * A new adapter is made on each resume, but an existing presenter is kept. The request id
     * R.id.fd170_alarm_add_iv is the handlerId that updataView acts on.
     */
    private void initData() {
        alarmAdapter = new Fd170AlarmAdapter(this);
        alarmAdapter.setOnFd170ClickListener(this);
        if (alarmPresenter == null){
            alarmPresenter = new FD170AlarmPresenter(this,this);
        }
        alarmPresenter.getAllAlarmFromDB(R.id.fd170_alarm_add_iv);
    }

    private void initView() {
        add_iv = findViewById(R.id.fd170_alarm_add_iv);
        add_iv.setOnClickListener(this);

        findViewById(R.id.fd170_alarm_back_iv).setOnClickListener(this);
        listView = findViewById(R.id.fd170_device_alarm_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mlist, the same list the adapter was given. Type 1 together
                // with the "info" extra opens the editor on an existing alarm.
                Intent intent = new Intent(Fd170AlarmActivity.this, Fd170AlarmAddActivity.class);
                intent.putExtra("info", (Serializable) mlist.get(position));
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered before the device is asked for data in the step below, so the
        // GET_ALARM_SUCCESS reply can be seen.
        initAction();
        initData();

        // When not connected, the screen shows only database contents plus a warning toast.
        if(!FD170BleManager.getInstance().isConnection()) {
            Toast.makeText(this, getResources().getString(R.string.alarm_ble_disconnect_tips), Toast.LENGTH_LONG).show();
        } else {
            FD170DataSendUtil.getInstance().getAlarmData();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.fd170_alarm_back_iv) {
            finish();
        } else if (id == R.id.fd170_alarm_add_iv) {
            // Ignores a quick second tap so two editors are not opened.
            if (CommonUtils.isFastDoubleClick())
                return;
            // The cap counts only visible alarms. With three listed, the new alarm gets id 4; with
            // five listed, nothing opens.
            if (mlist != null && mlist.size() < 5) {
                Intent intent = new Intent(this, Fd170AlarmAddActivity.class);
                intent.putExtra("id", mlist.size() + 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void updataView(int handlerId, long requestId, BaseInfo result, Collection<? extends BaseInfo> list, Object... object) {
        super.updataView(handlerId, requestId, result, list, object);
        if (handlerId == R.id.fd170_alarm_add_iv) {
            if (list != null) {
                mlist = (List<AlarmInfo>) list;
                // An empty database gets a default id 0 alarm, which is saved, while the visible
                // list stays empty.
                if (mlist.size() == 0) {
                    initSmartAlarm();
                } else {
                    // Sorts by time, earliest first. Collections.sort is stable, so alarms with
                    // equal times keep their loaded order.
                    Collections.sort(mlist, new Comparator<AlarmInfo>() {
                        @Override
                        public int compare(AlarmInfo o1, AlarmInfo o2) {
                            if(o1.getTime()<o2.getTime()){
                                return -1;
                            }else if(o1.getTime()>o2.getTime()){
                                return 1;
                            }
                            return 0;
                        }
                    });
                    // the entry with alarm id 0 is the smart alarm and is kept out of the list
                    for (AlarmInfo info : mlist) {
                        if (info.getAlarmId() == 0) {
                            smartAlarmInfo = info;
                        }
                    }
                    mlist.remove(smartAlarmInfo);
                    // Matches the cap in onClick: four visible alarms keep the normal icon, and
                    // five show the disabled one.
                    if (mlist.size() < 5) {
                        add_iv.setImageResource(R.drawable.icon_alarm_add);
                    } else {
                        add_iv.setImageResource(R.drawable.add_alarm_disabled);
                    }
                }
            } else {
                // A null result is treated like an empty database.
                mlist.clear();
                initSmartAlarm();
            }
            // The adapter is set again on each load because initData replaces it on every resume.
            alarmAdapter.setAlarmList(mlist);
            listView.setAdapter(alarmAdapter);
        }

    }

    /**
     * Builds the default id 0 alarm: named from a string resource, time value 450, interval and
     * frequency 0, switched off. It is saved only if a presenter exists.
     */
    private void initSmartAlarm() {
        smartAlarmInfo = new AlarmInfo();
        smartAlarmInfo.setName(AppConfig.mContext.getResources().getString(R.string.alarm_title1));
        smartAlarmInfo.setTime(450);
        smartAlarmInfo.setInterval(0);
        smartAlarmInfo.setFrequency(0);
        smartAlarmInfo.setIsOpen(0);
        smartAlarmInfo.setAlarmId(0);
        if (alarmPresenter != null)
            alarmPresenter.insertOrReplaceAlarmToDB(smartAlarmInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BlePropertyObservable.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uploads the visible list under the stored user id. After a load, this list no longer
        // holds the id 0 alarm.
        if (alarmPresenter != null && mlist != null) {
            String userId = SharedPreferencesUser.getSharedStringData(this, SharedPreferencesUser.USER_ID);
            alarmPresenter.setAllAlarmCloud(R.id.fd170_device_alarm_listview, userId, mlist);
        }
    }

    private void sendBleData(){
        // A resource flag gates syncing. When the flag is on and the device is connected, every
        // alarm re-read from the database is sent; otherwise this only logs.
        if(getResources().getBoolean(R.bool.is_syn_ble_master_switch)){
            if(FD170BleManager.getInstance().isConnection() && alarmPresenter!=null){
                FD170DataSendUtil.getInstance().setAlarm(alarmPresenter.updataAllAlarmFromDB());
            }else{
                Log.i(TAG, "sendBleData: no isConnection");
            }
        }else{
            Log.i(TAG, "sendBleData: ");
        }
    }

    @Override
    public void onClick(int position, boolean type) {
        Log.i(TAG, "onClick: "+position+"---"+type);
        if (alarmPresenter == null || mlist == null || mlist.size()<= position){
            return;
        }
        Log.i(TAG, "onClick: mlist.size--->"+mlist.size());
        AlarmInfo info = mlist.get(position);
        info.setIsOpen(type?1:0);

        alarmPresenter.insertOrReplaceAlarmToDB(info);
        sendBleData();
    }

    @Override
    public void updateView(BleEventImp event, String msg, Object... objects) {
        if (event == FD170BleEvent.GET_ALARM_SUCCESS) {
            if (alarmPresenter == null) {
                alarmPresenter = new FD170AlarmPresenter(this, this);
            }
            alarmPresenter.getAllAlarmFromDB(R.id.fd170_alarm_add_iv);
        }else if (event==FD170BleEvent.STATE_DISCONNECTED) {
            Toast.makeText(this, getResources().getString(R.string.alarm_ble_disconnect_tips), Toast.LENGTH_LONG).show();
        }

    }

}

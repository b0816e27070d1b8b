/*
 * Shows a screen that adds or edits one alarm on the band. Wheels pick the hour and minute, plus
 * an AM/PM wheel when the system uses 12-hour time, and two rows open child activities for the
 * name and the repeat value. onCreate reads the type, alarm and id from the Intent before initData
 * fills the wheels, because initData branches on those values. Save and delete go ahead only while
 * FD170BleManager reports a connection, through confirm dialogs that check the link again. Each
 * path writes or deletes the alarm through FD170AlarmPresenter and then sends the presenter's full
 * alarm list to the device through FD170DataSendUtil.
 */
package com.zensatix.fd170.devices.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.utils.AlarmUtils;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.view.wheel.WheelAlarmPicker;
import com.zensatix.common.view.wheel.WheelGenderPicker;
import com.zensatix.common.view.wheel.WheelView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.presenters.FD170AlarmPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

/**
 * 添加闹钟
 */
public class Fd170AlarmAddActivity extends BaseActivity {
    private static final String TAG = "AlarmAddActivity";
    private WheelView hourWheelView,minuterWheelView;
    private WheelGenderPicker wheelGenderPicker;
    private WheelAlarmPicker wheelAlarmPicker;
    /**
     * Intent extra keys read in onCreate: type is 0 for add and 1 for edit, info carries a
     * Serializable AlarmInfo, and id is the alarm slot used when adding.
     */
    public static final String action_type = "type";
    public static final String action_info = "info";
    public static final String action_id = "id";
    /**
     * Index 0 holds the AM label and index 1 the PM label. The array is built when the instance is
     * created, so AppConfig.mContext must already be set before this activity is instantiated.
     */
    private final String[] moringOrAfter = {AppConfig.mContext.getResources().getString(R.string.text_shangwu),AppConfig.mContext.getResources().getString(R.string.text_xiawu)};
    private WheelView wheelView;
    /**
     * The value 0 selects the add layout and the add save path. Any other value selects edit.
     */
    private int type = 0;
    private AlarmInfo alarmInfo;
    private TextView title_tv,save_tv,name_tv,repeat_tv;
    /**
     * Repeat value shared by the repeat row text, the Intent sent to the repeat activity, and
     * AlarmInfo.setFrequency in save().
     */
    private int repeat = 0;
    private Button device_alarm_del_bt;
    private FD170AlarmPresenter alarmPresenter;
    /**
     * Both request codes are matched in onActivityResult to route the returned extra.
     */
    private static final int request_code_repeat = 11;//重复编辑
    private static final int request_code_edit = 10;//名称编辑
    /**
     * Alarm slot id written into every saved AlarmInfo. In edit mode it comes from the alarm;
     * otherwise it comes from the id extra, which defaults to 1.
     */
    private Integer alarmId;
    private boolean get24HourMode = true;//true-24小时进制 , false-12小时进制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_alarm_add);
        // The mode is read before initView and initData because it decides whether the AM/PM wheel
        // is shown and how hours map to wheel positions.
        get24HourMode = DateTools.get24HourMode(this);
        Log.i(TAG, "onCreate: get24HourMode--->"+get24HourMode);
        initView();

        type = getIntent().getIntExtra(action_type,0);
        alarmInfo = (AlarmInfo) getIntent().getSerializableExtra(action_info);
        Log.i(TAG, "onCreate: type--->"+type);
        // Edit values are taken from the alarm only when both conditions hold. If type is 1 but no
        // alarm was passed, the id falls back to the extra.
        if (alarmInfo != null && type == 1){
            alarmId = alarmInfo.getAlarmId();
            repeat = alarmInfo.getFrequency();
            Log.i(TAG, "onCreate: alarmInfo--->"+alarmInfo.toString());
        }else {
            alarmId = getIntent().getIntExtra(action_id,1);
        }
        Log.i(TAG, "onCreate: alarmId--->"+alarmId);
        // initData runs last because it reads type, alarmInfo and repeat, which are set just
        // above.
        initData();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.fd170_alarm_add_title_tv);
        device_alarm_del_bt = (Button) findViewById(R.id.fd170_device_alarm_del_bt);
        save_tv = (TextView) findViewById(R.id.fd170_device_alarm_add_save_tv);
        // Each row, the back icon, the save text and the delete button route to this activity's
        // onClick.
        save_tv.setOnClickListener(this);
        name_tv = (TextView) findViewById(R.id.fd170_device_alarm_add_name_tv);
        repeat_tv = (TextView) findViewById(R.id.fd170_device_alarm_add_repeat_tv);
        findViewById(R.id.fd170_alarm_add_back_iv).setOnClickListener(this);
        findViewById(R.id.fd170_device_alarm_add_llay0).setOnClickListener(this);
        findViewById(R.id.fd170_device_alarm_add_llay1).setOnClickListener(this);
        findViewById(R.id.fd170_device_alarm_del_bt).setOnClickListener(this);
        wheelView = (WheelView)findViewById(R.id.fd170_device_alarm_add_wheelview0);
        hourWheelView = (WheelView)findViewById(R.id.fd170_device_alarm_add_wheelview1);
        minuterWheelView = (WheelView)findViewById(R.id.fd170_device_alarm_add_wheelview2);
    }

    private void initData() {
        alarmPresenter = new FD170AlarmPresenter(this,this);
        // All three wheels share the same selected-text colour value; only their text sizes
        // differ.
        wheelView.setValueTextSelColor(-40121);
        wheelView.setEdit_text_size(6);
        hourWheelView.setVisibleItems(5);
        hourWheelView.setValueTextSelColor(-40121);
        hourWheelView.setEdit_text_size(4);

        minuterWheelView.setVisibleItems(5);
        minuterWheelView.setValueTextSelColor(-40121);
        minuterWheelView.setEdit_text_size(4);

        wheelGenderPicker = new WheelGenderPicker(wheelView);

        // The picker takes 0 for 24-hour mode and 1 for 12-hour mode. In 24-hour mode the AM/PM
        // wheel is hidden and never read by save().
        if (get24HourMode){
            wheelView.setVisibility(View.GONE);
            wheelAlarmPicker = new WheelAlarmPicker(hourWheelView,minuterWheelView,0);
        }else {
            wheelView.setVisibility(View.VISIBLE);
            wheelAlarmPicker = new WheelAlarmPicker(hourWheelView,minuterWheelView,1);
        }

        if (type == 0){//add
            title_tv.setText(R.string.alarm_add);
            device_alarm_del_bt.setVisibility(View.GONE);
            // New alarms start at the current local time, formatted as HH:mm and split into hour
            // and minute strings.
            String date =  DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),"HH:mm");
            Log.i(TAG, "initData: date--->"+date);
            String[] split = date.split(":");
            if (get24HourMode){
                wheelAlarmPicker.initDateTimePicker(Integer.parseInt(split[0]),Integer.parseInt(split[1]));
            }else {
                int temp = Integer.parseInt(split[0]);
                // Maps a 24-hour value to a 12-hour value plus AM/PM. For example, 0 becomes 12
                // AM, 12 stays 12 PM, 15 becomes 3 PM and 9 stays 9 AM.
                if (temp == 0){
                    temp = 12;
                    wheelGenderPicker.initDateTimePicker(moringOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                }else if (temp >= 12){
                    if (temp == 12){
                        wheelGenderPicker.initDateTimePicker(moringOrAfter,AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                    }else {
                        temp = temp - 12;
                        wheelGenderPicker.initDateTimePicker(moringOrAfter,AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                    }
                }else {
                    wheelGenderPicker.initDateTimePicker(moringOrAfter,AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                }
                Log.i(TAG, "initData: temp--->"+temp);
                Log.i(TAG, "initData: time--->"+split[1]);
                // The hour wheel is zero-based from 1 o'clock, so the 12-hour value minus one is
                // its position. For example, 3 PM selects position 2.
                wheelAlarmPicker.initDateTimePicker(temp-1,Integer.parseInt(split[1]));
            }
            repeat_tv.setText(AlarmUtils.getText(this,repeat));
        }else{//edit
            title_tv.setText(R.string.alarm_edit);
            device_alarm_del_bt.setVisibility(View.VISIBLE);
            if (alarmInfo != null){
                // Stored time counts minutes since midnight. For example, 450 splits into hour 7
                // and minute 30.
                int time = alarmInfo.getTime();
                int hour = time / 60;//hour
                int minuter = time % 60;//minuter
                if (get24HourMode){
                    wheelAlarmPicker.initDateTimePicker(hour,minuter);
                }else {
                    if (hour == 0){
                        hour = 12;
                        wheelGenderPicker.initDateTimePicker(moringOrAfter, AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                    }else if (hour >= 12){
                        if (hour == 12){
                            wheelGenderPicker.initDateTimePicker(moringOrAfter,AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                        }else {
                            hour = hour - 12;
                            wheelGenderPicker.initDateTimePicker(moringOrAfter,AppConfig.mContext.getResources().getString(R.string.text_xiawu));
                        }
                    }else {
                        wheelGenderPicker.initDateTimePicker(moringOrAfter,AppConfig.mContext.getResources().getString(R.string.text_shangwu));
                    }
                    // Uses the same minus-one position mapping as the add branch, so 12 selects
                    // the last position, 11.
                    wheelAlarmPicker.initDateTimePicker(hour-1,minuter);
                }

                // The repeat value is reloaded here so the label matches the alarm even if
                // onCreate skipped it.
                repeat = alarmInfo.getFrequency();
                repeat_tv.setText(AlarmUtils.getText(this,repeat));
                if (alarmInfo.getName() != null){
                    name_tv.setText(alarmInfo.getName());
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fd170_alarm_add_back_iv) {
            finish();
        } else if (id == R.id.fd170_device_alarm_add_llay0) {
            // Passes the current name so the editor can prefill it. The result returns through
            // request_code_edit.
            Intent it_device_bind_add = new Intent(this, Fd170AlarmAddEditActivity.class);
            it_device_bind_add.putExtra(Fd170AlarmAddEditActivity.CHECKEDTEXT,name_tv.getText().toString());
            startActivityForResult(it_device_bind_add,request_code_edit);
        } else if (id == R.id.fd170_device_alarm_add_llay1) {
            Intent it_alarm_repeat = new Intent(this, Fd170AlarmSmartAddRepeatActivity.class);
            // The current repeat value goes out under checked_text, and the new value comes back
            // under result_data.
            it_alarm_repeat.putExtra("checked_text",repeat);
            startActivityForResult(it_alarm_repeat,request_code_repeat);
        } else if (id == R.id.fd170_device_alarm_add_save_tv) {
            // Without a connection, the user sees the disconnect notice instead of the confirm
            // dialog.
            if (FD170BleManager.getInstance().isConnection()){
                saveAlarmDialog();
            }else {
                isBleConnectDialog();
            }
        } else if (id == R.id.fd170_device_alarm_del_bt) { //闹钟删除
            if (FD170BleManager.getInstance().isConnection()){
                delAlarmDialog();
            }else {
                isBleConnectDialog();
            }
        }
    }

    /**
     * Builds an AlarmInfo from the wheels, name and repeat value, stores it, pushes all alarms to
     * the band and closes the screen. A new alarm whose time already exists waits for the
     * overwrite dialog instead.
     */
    private void save() {
        AlarmInfo info = new AlarmInfo();
        info.setName(name_tv.getText().toString());
        int hour = 0;//hour
        if (get24HourMode){
            hour = wheelAlarmPicker.getHour();
        }else {
            Log.i(TAG, "onClick: wheelAlarmPicker.getHour()--->"+wheelAlarmPicker.getHour());
            // Reverses the mapping used in initData. For AM, position 11 (12 o'clock) gives 0, and
            // any other position p gives p+1. For PM, position 11 gives 12, and p gives 13+p; for
            // example, position 2 gives 15.
            if (AppConfig.mContext.getResources().getString(R.string.text_shangwu).equals(wheelGenderPicker.getValueString())){//是否是上午
                if (wheelAlarmPicker.getHour() + 1 == 12){//时间是0~11
                    hour = 0;
                }else {
                    hour = wheelAlarmPicker.getHour() + 1;
                }
            }else {//下午
                if (wheelAlarmPicker.getHour() + 1 == 12){
                    hour = 12;
                }else {
                    hour = 12 + wheelAlarmPicker.getHour() + 1;
                }

            }
        }

        // For example, 15:30 is stored as 15*60+30 = 930 minutes.
        int time = hour * 60 + wheelAlarmPicker.getMinuter();//hour * 60 + minuter
        info.setTime(time);
        // Every save stores an interval of 0 and marks the alarm open.
        info.setInterval(0);
        info.setFrequency(repeat);
        info.setIsOpen(1);
        info.setAlarmId(alarmId);
        // An empty name is replaced with the default alarm label, so the stored name is never
        // blank.
        if (TextUtils.isEmpty(info.getName()) || info.getName() == null){
            info.setName(getResources().getString(R.string.device_detail_alarm));
        }
        Log.i(TAG, "add: info--->"+info.toString());
        // Only new alarms are checked for a clash on time; an edited alarm is replaced directly
        // under its id.
        if (type == 0){
            //判断数据库是否有存在闹钟时间（alarmPresenter.isAlarmHaveFromDB(time)）
            if (alarmPresenter.isAlarmHaveFromDB(time)){//存在
                isAlarmHaveDialog(info);
            }else {//不存在,直接执行添加
                if (alarmPresenter != null){
                    alarmPresenter.insertOrReplaceAlarmToDB(info);
                    sendBleData();
                }
                finish();
            }
        }else {
            if (alarmPresenter != null){
                alarmPresenter.insertOrReplaceAlarmToDB(info);
                sendBleData();
            }
            finish();
        }
    }

    /**
     * Rebuilds the full alarm list from the database and sends it, so the band receives every
     * alarm rather than just the one that changed.
     */
    private void sendBleData() {
        //发送指令修改手环
        if (FD170BleManager.getInstance().isConnection() && alarmPresenter != null){
            FD170DataSendUtil.getInstance().setAlarm(alarmPresenter.updataAllAlarmFromDB());
        }else {
            Log.i(TAG, "sendBleData: no isConnection");
        }
    }

    /**
     * Asks whether to keep a new alarm whose time matches a stored one. OK stores it and closes
     * the screen; Cancel only closes the dialog, so the user can change the time.
     */
    public void isAlarmHaveDialog(final AlarmInfo info) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, because an AlertDialog
        // installs its own layout when it is first shown and would otherwise replace the custom
        // view.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //标题
        TextView title = (TextView) view.findViewById(R.id.dialog_title_tv);
        title.setText(R.string.dialog_device_alarm_have_title);
        title.setGravity(Gravity.CENTER);
        //内容
        TextView content = (TextView) view.findViewById(R.id.dialog_content_tv);
        content.setVisibility(View.GONE);
        //取消
        TextView save_tv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        save_tv.setText(R.string.common_cancel);
        //确定
        TextView again_tv = (TextView) view.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.common_ok);

        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm is saved under its own alarmId, so a matching time in another slot
                // stays stored as well.
                if (alarmPresenter != null && info != null){
                    alarmPresenter.insertOrReplaceAlarmToDB(info);
                    sendBleData();
                }
                dialog.dismiss();
                finish();
            }
        });

    }

    /**
     * 删除闹钟dialog
     */
    public void delAlarmDialog() {
        // Uses the same layout and show-then-set-content order as the other dialogs.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //标题
        TextView title = (TextView) view.findViewById(R.id.dialog_title_tv);
        title.setText(R.string.dialog_device_alarm_del_title);
        title.setGravity(Gravity.CENTER);
        //内容
        TextView content = (TextView) view.findViewById(R.id.dialog_content_tv);
        content.setVisibility(View.GONE);
        //取消
        TextView save_tv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        save_tv.setText(R.string.common_cancel);
        //确定
        TextView again_tv = (TextView) view.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.delete);

        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //删除闹钟dialog
                if (FD170BleManager.getInstance().isConnection()){
                    if (alarmInfo != null && alarmPresenter != null){
                        // The alarm passed in at start is deleted. The band then gets the
                        // remaining list, and the screen closes only when an alarm was present.
                        int flag = alarmPresenter.deleteAlarmLocalDB(alarmInfo);
                        sendBleData();
                        Log.i(TAG, "onClick: flag--->"+flag);
                        //发送指令修改手环
                        finish();
                    }
                }else {
                    isBleConnectDialog();
                }

            }
        });
    }

    /**
     * 保存闹钟dialog
     */
    public void saveAlarmDialog() {
        // Confirms before saving, and save() runs only if the band is still connected when OK is
        // tapped.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //标题
        TextView title = (TextView) view.findViewById(R.id.dialog_title_tv);
        title.setText(R.string.dialog_device_alarm_save_title);
        title.setGravity(Gravity.CENTER);
        //内容
        TextView content = (TextView) view.findViewById(R.id.dialog_content_tv);
        content.setVisibility(View.GONE);
        //取消
        TextView save_tv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        save_tv.setText(R.string.common_cancel);
        //确定
        TextView again_tv = (TextView) view.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.common_ok);

        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (FD170BleManager.getInstance().isConnection()){
                    save();
                }else {
                    isBleConnectDialog();
                }

            }
        });
    }

    /**
     * Tells the user the band is disconnected; both of its buttons only dismiss it.
     */
    public void isBleConnectDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //标题
        TextView title = (TextView) view.findViewById(R.id.dialog_title_tv);
        title.setText(R.string.ble_disconnect_tip);
        title.setGravity(Gravity.CENTER);
        //内容
        TextView content = (TextView) view.findViewById(R.id.dialog_content_tv);
        content.setVisibility(View.GONE);
        //取消
        TextView save_tv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        save_tv.setText(R.string.text_settings);
        //确定
        TextView again_tv = (TextView) view.findViewById(R.id.dialog_again_tv);
        again_tv.setText(R.string.text_close);

        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * resultCode is not checked. A null Intent, which is what the name editor leaves when
     * cancelled, is the only case that is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == request_code_repeat){
            if (data != null){
                // A missing extra gives 0, which replaces the current repeat value.
                int result = data.getIntExtra("result_data",0);
                repeat = result;
                repeat_tv.setText(AlarmUtils.getText(this,result));
            }
        }else if (requestCode == request_code_edit){
            if (data != null){
                // A missing extra gives null, which clears the name label; save() then falls back
                // to the default name.
                String result = data.getStringExtra(Fd170AlarmAddEditActivity.RESULT_DATA);
                name_tv.setText(result);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

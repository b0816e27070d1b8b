/*
 * Lets the user type in a blood-pressure reading with a date, a time, an optional pulse and status
 * labels, then checks it and stores it as a manual record. onCreate reads the unit setting once
 * into flag, builds the views and registers for BP_CHANGED; onDestroy removes that listener.
 * submitData reads the date and time back from the shown text and converts the values to mmHg
 * integers when the unit is not mmHg. It then grades the reading and packs the selected labels
 * into a bit mask. It saves only when the time is positive and not in the future and both values
 * pass the checks. After a save it recounts the summary for that time, fires BP_CHANGED and
 * closes.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.utils.DateTools;
import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.common.utils.KeyboardUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.utils.EditTextInputFilter;
import com.zensatix.fd170.ZY017BloodPressure.view.LabelsView;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @desciption 手动添加血压数据的界面
 */

public class ZY017ManuallyAddActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = ZY017ManuallyAddActivity.class.getSimpleName();
    /**
     * Written as the device address of every manually entered record.
     */
    private static final String DEFAULT_MAC = "00:00:00:00:00:00";

    private EditText highValue_et, lowValue_et;

    private Button btn;
    private ImageView pulseAdd, pulseCancel;
    private EditText pulseEdit;
    private RelativeLayout pulseInput;
    private TextView pulseShow;
    private LabelsView labelsView;

    /**
     * Read only once, in initView, so both pickers start from the moment the screen was created.
     */
    private Calendar calendar = Calendar.getInstance();
    private LinearLayout dataAlert, timeAlert;
    private TextView dataShow, timeShow;
    /**
     * Snapshot of the current date and time taken in initView; mMonth is zero-based as Calendar
     * returns it. The picker callbacks update only the shown text, never these fields, so a
     * reopened picker starts from the creation time again.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private TextView unit_tv;

    private static final int min_plus = 1;//脉率最小值
    private static final int max_plus = 220;//脉率最大值
    private static final float min_bp = 1;//高低压最小值

    private List<ZY017BpInfo> bpInfoList =new ArrayList<>();
    private String _date = null;
    private String _time = null;
    /**
     * Final mmHg values and pulse written by submitData; every submit overwrites them.
     */
    private int low = 0;
    private int high = 0;
    private int pulse = 0;

    /**
     * True when the unit setting is mmHg; it selects whole-number or decimal input and decides
     * whether submitData converts the entered values.
     */
    private boolean flag;
    /**
     * Bit mask of the selected status labels, built in submitData and reset to 0 after each use so
     * a second submit does not add onto the previous mask.
     */
    private long userStatus = 0;
    /**
     * Both values are in seconds, the moment of submit and the parsed entry time, so submitData
     * can compare them directly to reject future entries.
     */
    long currentTimeStamp = 0;
    long timeStamp = 0;//设备数据时间戳
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy017_activity_manually_add);
        // Read before initView because initView uses flag to pick the input types.
        flag = DeviceUnitTools.getInstance().isBpUnit_mmHg();
        initView();
        initLableEvent();
        initAction();
    }

    private void initAction() {
        BleEventImp[] bleEvent = {BaseBleEvent.BP_CHANGED};
        BlePropertyObservable.getInstance().addListener(this, bleEvent);
    }

    private void initLableEvent() {
        // Label 0 is treated as exclusive: clicking it switches to single, irrevocable selection.
        // Clicking any other label switches to multiple selection of at most two labels, with none
        // required.
        labelsView.setOnLabelClickListener((label, data, position) -> {
            if (position != 0) {
                labelsView.setSelectType(LabelsView.SelectType.MULTI);
                labelsView.setMaxSelect(2);
                labelsView.setMinSelect(0);
            } else {
                labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
            }

        });
    }

    private void initView() {
        initTitleBar(getResources().getString(R.string.bp_data_add), true);
        labelsView = findViewById(R.id.labels);
        dataAlert = findViewById(R.id.data_alert);
        dataShow = findViewById(R.id.data_show);
        timeAlert = findViewById(R.id.time_alert);
        timeShow = findViewById(R.id.time_show);

        pulseAdd = findViewById(R.id.pulse_add);
        pulseInput = findViewById(R.id.pulse_input);
        pulseEdit = findViewById(R.id.pulse_edit);
        pulseShow = findViewById(R.id.pulse_show);
        pulseCancel = findViewById(R.id.pulse_cancel);

        lowValue_et = findViewById(R.id.lowValue_et);
        highValue_et = findViewById(R.id.highValue_et);
        btn = findViewById(R.id.submit_btn);
        unit_tv = findViewById(R.id.unit_tv);
        // The unit branch below replaces this formatted text, so the label finally shown depends
        // only on whether the unit is mmHg.
        unit_tv.setText(String.format(getString(R.string.bp_detail_content1), DeviceUnitTools.getInstance().getBpUnitStrings()));
        if (DeviceUnitTools.getInstance().isBpUnit_mmHg()) {
            unit_tv.setText(getString(R.string.bp_detail_content1_2));
        } else {
            unit_tv.setText(getString(R.string.bp_detail_content1_3));
        }

        String[] labels = getResources().getStringArray(R.array.bp_action);
        List<String> strings = new ArrayList<>();
        Collections.addAll(strings, labels);
        // Label 0 starts selected, matching the rule in initLableEvent that makes it the exclusive
        // choice.
        labelsView.setSelects(0);//默认空腹
        labelsView.setSelectType(LabelsView.SelectType.SINGLE);
        labelsView.setLabels(strings, (label, position, labelText) -> labelText);


        labelsView.setMaxLines(4);

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        // Month is zero-based, hence the +1. submitData parses this text back with yyyy/MM/dd, so
        // this format and the one in showDate must stay in step with that pattern.
        dataShow.setText(String.format("%04d/%02d/%02d", mYear, mMonth + 1, mDay));
        // Twenty-four-hour HH:mm, the second half of the pattern that submitData parses.
        timeShow.setText(String.format("%02d:%02d", mHour, mMinute));
        dataAlert.setOnClickListener(this);
        timeAlert.setOnClickListener(this);

        pulseAdd.setOnClickListener(this);
        pulseCancel.setOnClickListener(this);

        btn.setOnClickListener(this);

        pulseEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Pulse input is bounded by min_plus and max_plus, 1 to 220.
        pulseEdit.setFilters(new InputFilter[]{new EditTextInputFilter(Float.valueOf(min_plus), Float.valueOf(max_plus))});

        // mmHg values are whole numbers; the other unit also allows a decimal point.
        if (flag) {
            highValue_et.setInputType(InputType.TYPE_CLASS_NUMBER);
            lowValue_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            highValue_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            lowValue_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // Both pressure fields share the range from 1 to the maximum the unit tool reports for the
        // current unit.
        highValue_et.setFilters(new InputFilter[]{new EditTextInputFilter(1f, DeviceUnitTools.getInstance().getBpMaxValue())});
        lowValue_et.setFilters(new InputFilter[]{new EditTextInputFilter(1f, DeviceUnitTools.getInstance().getBpMaxValue())});
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();//点击不同组件弹窗
        if (i == R.id.head_left_iv) {
            finish();
        } else if (i == R.id.data_alert) {
            showDate();

        } else if (i == R.id.time_alert) {
            showTime();

        } else if (i == R.id.pulse_add) {
            // Focus is requested before the input row appears. The focus listener set here
            // replaces any earlier one on each click. Once focus leaves the field, it shows the
            // entered pulse with its unit, or empty text, and brings back the add button;
            // clearFocus in dispatchKeyEvent is one way focus leaves.
            pulseEdit.requestFocus();
            pulseAdd.setVisibility(View.GONE);
            pulseShow.setVisibility(View.GONE);
            pulseInput.setVisibility(View.VISIBLE);
            pulseEdit.setOnFocusChangeListener((v1, hasFocus) -> {
                if (!hasFocus) {
                    pulseShow.setText(TextUtils.isEmpty(pulseEdit.getText()) ? "" : pulseEdit.getText() + getString(R.string.bp_pulse_unit));
                    pulseShow.setVisibility(View.VISIBLE);
                    pulseInput.setVisibility(View.GONE);
                    pulseAdd.setVisibility(View.VISIBLE);
                }
            });

        } else if (i == R.id.pulse_cancel) {
            // Only the text is cleared; the input row stays open until focus moves away.
            pulseEdit.getText().clear();

        } else if (i == R.id.submit_btn) {
            // Keeps a quick double tap from saving the same reading twice.
            if (!CommonUtils.isFastDoubleClick())
                submitData();

        }

    }

    private void showDate() {
        // The picked date only updates dataShow, and submitData reads it back from there.
        new DatePickerDialog(ZY017ManuallyAddActivity.this, AlertDialog.THEME_HOLO_LIGHT, (view, year, month, dayOfMonth) -> dataShow.setText(String.format("%04d/%02d/%02d", year, month + 1, dayOfMonth)), mYear, mMonth, mDay).show();
    }

    private void showTime() {
        new TimePickerDialog(ZY017ManuallyAddActivity.this, AlertDialog.THEME_HOLO_LIGHT, (view, hourOfDay, minute) -> timeShow.setText(String.format("%02d:%02d", hourOfDay, minute)), mHour, mMinute, true).show();
    }

    private void submitData() {
        _date = dataShow.getText().toString();
        _time = timeShow.getText().toString();

        currentTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
        // Date and time text are joined with no separator, which is why the pattern has no gap
        // between dd and HH.
        String dateTime = _date + _time;
        if (!TextUtils.isEmpty(dateTime)) {
            timeStamp = DateTools.convertStringToTime(dateTime, "yyyy/MM/ddHH:mm") / 1000;
        } else {
            timeStamp = 0;
        }

        ZY017BpInfo bpInfo = new ZY017BpInfo();
        // Times are set on the record only when the parsed time is positive and not later than
        // now; the same test gates the save further down.
        if (timeStamp > 0 && timeStamp <= currentTimeStamp) {
            bpInfo.setStartTime(timeStamp);
            bpInfo.setEndTime(timeStamp);
            bpInfo.setBt_time(timeStamp);
        }

        bpInfo.setSource(1);//1：表示手动输入

        double highValue = 0;
        double lowValue = 0;
        // An empty field leaves the value at 0, which the later zero check rejects.
        if (!TextUtils.isEmpty(highValue_et.getText().toString())) {
            highValue = Double.valueOf(highValue_et.getText().toString());
        }
        if (!TextUtils.isEmpty(lowValue_et.getText().toString())) {
            lowValue = Double.valueOf(lowValue_et.getText().toString());
        }

        pulse = TextUtils.isEmpty(pulseEdit.getText().toString()) ? 0 : Integer.valueOf(pulseEdit.getText().toString());
        // For non-mmHg input each value is converted to an mmHg int; for mmHg the cast drops any
        // decimal part.
        if (!flag) {
            high = DeviceUnitTools.getInstance().getSingleBpValue_mmHg(highValue);
            low = DeviceUnitTools.getInstance().getSingleBpValue_mmHg(lowValue);
        } else {
            high = (int) highValue;
            low = (int) lowValue;
        }

        // Readings whose gap is under 20 are refused: 120 and 105 give 15 and are rejected, while
        // 120 and 80 give 40 and pass.
        int nor = high - low;//收缩压可靠性判断高压-低压>=20


        int show_type = 0;//血压等级
        // Grades by mmHg thresholds: both below 120/80 gives 2, either above 139/89 gives 4, and
        // anything else gives 3. For 125/78 the first two tests fail and 125 lies in 120 to 139,
        // so the grade is 3. Together the three tests cover every pair, so show_type never stays
        // 0.
        if ((high < 120) && (low < 80)) {
            show_type = 2;//正常
        } else if ((high > 139) || (low > 89)) {
            show_type = 4;//偏高
        } else if (((high >= 120) && (high <= 139)) || ((low >= 80) && (low <= 89))) {
            show_type = 3;//正常偏高
        }

        List<Integer> selectLabels;
        selectLabels = labelsView.getSelectLabels();
        if (selectLabels != null && selectLabels.size() > 0) {
            // Label 0 adds nothing and label n adds bit n-1, so selecting labels 1 and 3 gives 1 +
            // 4 = 5. The compound assignment narrows the double from Math.pow to long.
            for (int i = 0; i < selectLabels.size(); i++) {
                int position = selectLabels.get(i);
                if (position == 0) {
                    userStatus += 0;
                } else {
                    userStatus += Math.pow(2, (position - 1));//用户状态按位表示
                }
            }
        }

        bpInfo.setStatus(show_type);
        bpInfo.setLowValue(low);
        bpInfo.setHighValue(high);
        bpInfo.setPlus(pulse);
        bpInfo.setUserStatus(userStatus);

        bpInfo.setBt_mac(DEFAULT_MAC);
        bpInfo.setIsupload(0);
        bpInfo.setAverage(0);
        bpInfo.setSource_id("手动输入");
        userStatus = 0;//清0 否则下次设置会累加

        // Checks run in order: the time test first, with a future time and a zero or unparsed time
        // each getting their own message. Then comes a zero value, then the 20 mmHg gap.
        if (timeStamp > 0 && timeStamp <= currentTimeStamp) {//时间不晚于当前时间才可以写入数据库
            if (low == 0 || high == 0) {
                Toast.makeText(this, getText(R.string.bp_manually_add_content3), Toast.LENGTH_SHORT).show();
            } else if (nor < 20) {//一次错误的测量
                Toast.makeText(this, getText(R.string.bp_manually_add_content8), Toast.LENGTH_SHORT).show();
            } else {

                //保存数据到数据库
                ZY017BpPresenter bpPresenter = new ZY017BpPresenter(this, this);
                // The record is stored through a presenter bound to this activity. A separate
                // presenter on the app context then recounts the summary for the entry's
                // timestamp.
                bpPresenter.insertOrReplaceToDB(bpInfo);

                //统计数据
                ZY017BpPresenter manager = new ZY017BpPresenter(AppConfig.mContext, null);
                manager.countBPToSummary(timeStamp);

                Toast.makeText(this, getText(R.string.bp_manually_add_content1), Toast.LENGTH_SHORT).show();
                // Tells the other BP_CHANGED listeners that stored data changed; this activity
                // closes right after.
                BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BP_CHANGED, null);
                finish();
            }
        } else if (timeStamp > currentTimeStamp) {
            Toast.makeText(this, getText(R.string.bp_manually_add_content5), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getText(R.string.bp_manually_add_content2), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 66 is Enter and 0 is an unknown key. On either, the keyboard is hidden and each
        // input field loses focus, which fires the pulse field's focus listener and shows the
        // entered pulse.
        if (event.getKeyCode() == 66 || event.getKeyCode() == 0) {
            KeyboardUtils.hideInputMethod(this);
            if (highValue_et.isFocused()) {
                highValue_et.clearFocus();
            }
            if (lowValue_et.isFocused()) {
                lowValue_et.clearFocus();
            }
            if (pulseEdit.isFocused()) {
                pulseEdit.clearFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the listener added in initAction.
        BlePropertyObservable.getInstance().removeListener(this);
    }

}

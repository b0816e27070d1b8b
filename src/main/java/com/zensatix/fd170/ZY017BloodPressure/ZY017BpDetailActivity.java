/*
 * Shows one blood pressure record, received as the serializable "bpInfo" extra, and lets the user
 * edit and resave records whose source is 1. onCreate builds a read-only detail view: initView,
 * dealEvents and dealLableEvent fill the layout from bpInfo. The right header icon calls initEdit
 * and initEditView, which turn the same layout into an edit form. submitData checks the form,
 * builds a new record and hands it to the presenter together with the old one, then recomputes the
 * summary, fires BP_CHANGED and closes. The display and edit modes share bpInfo, edit_pulse and
 * flag. The record's userStatus bitmask is translated to and from label positions in the
 * LabelsView.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.utils.EditTextInputFilter;
import com.zensatix.fd170.ZY017BloodPressure.view.LabelsView;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ZY017BpDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ZY017BpDetailActivity";
    /**
     * Created once when the activity is constructed; initEditView copies its fields as the date
     * and time pickers' starting values, so the pickers open at that moment rather than at the
     * record's own time.
     */
    private Calendar calendar = Calendar.getInstance();
    private List<ZY017BpInfo> bpInfoList = new ArrayList<>();
    private Intent intent;
    private Context context;
    private LabelsView labelsView;

    //数据修改部分
    private TextView timeShow;
    private TextView dataShow;
    private TextView pulseShow;
    private RelativeLayout dataAlert;
    private RelativeLayout from_lly;
    private RelativeLayout timeAlert;
    private ImageView pulseAdd, pulseCancel;
    private EditText pulseEdit;
    private RelativeLayout pulseInput;

    //数据展示部分
    private ImageView date_iv;
    private ImageView time_iv;
    private TextView from_tv;
    private EditText high_et;
    private EditText low_et;
    private Button submit_btn;
    private ImageView right_iv;
    private ImageView left_iv;
    private TextView title_tv;

    private TextView unit_tv; // 单位 mmHg 或 kPa
    private String _date = null, _time = null;

    private int low = 0, high = 0;
    private int pulse = 0;//脉搏
    /**
     * Pulse typed in edit mode. -1 means the field has not been changed since the detail view was
     * last built, so submitData keeps bpInfo's pulse; 0 means the field was cleared.
     */
    private int edit_pulse = -1;
    /**
     * Copied from bpInfo in dealEvents. 0 makes the source line show a device name and hides the
     * edit icon; 1 shows the manual-source text and the edit icon.
     */
    private int from;//判断数据来源
    private int mYear, mMonth, mDay, mHour, mMinute;
    private long userStatus;
    /**
     * Read once in onCreate. When true, entered values are stored as whole numbers unchanged;
     * otherwise the fields accept decimals and submitData converts them with
     * getSingleBpValue_mmHg.
     */
    private boolean flag;//血压单位是否为 mmHg
    private int temp;
    /**
     * Both hold seconds since the epoch. They are compared in submitData to reject a measurement
     * time that is missing or in the future.
     */
    private long currentTimeStamp = 0,timeStamp = 0;

    /**
     * Lower bound for both blood pressure fields' EditTextInputFilter; the upper bound comes from
     * DeviceUnitTools.getBpMaxValue().
     */
    private static final float min_bp = 1;//血压最小值
    private static final String DEFAULT_MAC = "00:00:00:00:00:00";
    /**
     * Together with min_plus, this gives the 1–220 range passed to the pulse field's
     * EditTextInputFilter.
     */
    private static final int max_plus =220;//脉搏最大值
    private static final int min_plus = 1;//脉搏最小值



    /**
     * Subscribes this activity to BP_CHANGED; onDestroy removes the subscription, so the two must
     * stay paired.
     */
    private void initAction() {
        BleEventImp[] events = {BaseBleEvent.BP_CHANGED};
        BlePropertyObservable.getInstance().addListener(this, events);

    }

    private ZY017BpInfo bpInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy017_activity_data_detail);
        context = this;
        intent = getIntent();
        bpInfo = (ZY017BpInfo) intent.getSerializableExtra("bpInfo");
        flag = DeviceUnitTools.getInstance().isBpUnit_mmHg();
        // initView runs before initTouchEvent, so the first pulseEdit.setText in dealEvents
        // happens before the TextWatcher is attached.
        initView();
        initAction();
        initTouchEvent();
    }

    private void initTouchEvent() {

        //详情 编辑界面 设置脉搏
        pulseEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(pulseEdit.getText()) || pulseEdit.getText().toString().equals("")) {
                    edit_pulse = 0;
                    pulseShow.setText("");
                } else {
                    edit_pulse = Integer.parseInt(pulseEdit.getText().toString());
                    pulseShow.setText(TextSpannableUtils.createZY017BPForm(context, pulseEdit.getText().toString(), getString(R.string.bp_pulse_unit)));
                }
                pulseShow.setVisibility(View.VISIBLE);
                pulseInput.setVisibility(View.GONE);
                pulseAdd.setVisibility(View.VISIBLE);
            }
        });
        pulseEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!CommonUtils.isEmtype(editable.toString().trim())) {
                    edit_pulse = Integer.parseInt(editable.toString().trim());
                } else {
                    edit_pulse = 0;
                }
            }
        });
    }


    private void initLableEvent() {
        String[] mDatas = getResources().getStringArray(R.array.bp_action);
        List<String> data = Arrays.stream(mDatas).collect(Collectors.toList());

        // Turns the bitmask into 1-based label positions read from the lowest bit. For userStatus
        // 5 the string is "101": i=0 gives |0-3|=3 and i=2 gives 1, so labels 3 and 1 are
        // preselected.
        String str = Long.toString(bpInfo.getUserStatus(), 2);

        List<Integer> mList = new ArrayList<>();
        for (int i = 0; i < str.length(); i++) {  //二进制字符串长度
            if ((str.charAt(i) - 48) == 1) {    //str.charat(i)-48表示取字符i处的二进制数，-48将字符转换为int型
                mList.add(Math.abs(i - str.length()));
            }

        }

        // With no bits set, label 0 is selected alone in single-select mode; otherwise at most two
        // labels may be selected.
        if (mList.size() > 0) {
            labelsView.setSelectType(LabelsView.SelectType.MULTI);
            labelsView.setMaxSelect(2);
            labelsView.setIndicator(false);
            labelsView.setSelects(mList);
        } else {
            labelsView.setSelectType(LabelsView.SelectType.SINGLE);
            labelsView.setIndicator(false);
            labelsView.setSelects(new int[]{0});
        }

        labelsView.setLabels(data, (label, position, data1) -> {
            return data1;
        });//使用xml指定的布局文件,并使用TextView显示
        labelsView.setMaxLines(4);//最大显示行数

        // Tapping label 0 clears the others and returns to single mode with only 0 selected.
        // Tapping any other label switches to multi-select with a maximum of 2 and a minimum of 0,
        // so the 0 label can be dropped.
        labelsView.setOnLabelClickListener((label, data1, position) -> {

            if (position != 0) {
                labelsView.setSelectType(LabelsView.SelectType.MULTI);
                labelsView.setMaxSelect(2);
                labelsView.setMinSelect(0);
            } else {
                labelsView.clearAllSelect();
                labelsView.setSelectType(LabelsView.SelectType.SINGLE);
                labelsView.setSelects(new int[]{0});
            }
        });
    }

    /**
     * Read-only version of initLableEvent. It uses the same bitmask-to-position mapping, turns the
     * indicator on and removes the click listener that edit mode installs. It does nothing when
     * bpInfo is null.
     */
    public void dealLableEvent(){
        if(bpInfo!=null){
            String[] mDatas = getResources().getStringArray(R.array.bp_action);
            List<String> data = Arrays.stream(mDatas).collect(Collectors.toList());

            String str = Long.toString(bpInfo.getUserStatus(), 2);
            List<Integer> mList = new ArrayList<>();
            for (int i = 0; i < str.length(); i++) {  //二进制字符串长度
                if ((str.charAt(i) - 48) == 1) {    //str.charat(i)-48表示取字符i处的二进制数，-48将字符转换为int型
                    mList.add(Math.abs(i - str.length()));
                }

            }

            if (mList.size() > 0) {
                labelsView.setSelectType(LabelsView.SelectType.MULTI);
                labelsView.setMaxSelect(2);
                labelsView.setMinSelect(0);
                labelsView.setIndicator(true);
                labelsView.setSelects(mList);
            } else {
                labelsView.setSelectType(LabelsView.SelectType.SINGLE);
                labelsView.setIndicator(true);
                labelsView.setSelects(new int[]{0});
            }

            labelsView.setLabels(data, (label, position, data1) -> {
                return  data1;
            });//使用xml指定的布局文件,并使用TextView显示
            labelsView.setMaxLines(4);//最大显示行数
            labelsView.setOnLabelClickListener(null);
        }

    }


    /**
     * Builds detail (display) mode. The exit dialog calls it again, which re-reads bpInfo and so
     * discards unsaved edits. It also resets left_iv's listener to this activity, replacing the
     * dialog-opening listener set by initEdit, and hides the submit button.
     */
    private void initView() {
        labelsView = findViewById(R.id.labels);//标签
        dataAlert = findViewById(R.id.data_alert);
        dataShow = findViewById(R.id.data_show);
        timeAlert = findViewById(R.id.time_alert);
        timeShow = findViewById(R.id.time_show);
        pulseAdd = findViewById(R.id.pulse_add);
        pulseAdd.setClickable(false);
        pulseInput = findViewById(R.id.pulse_input);
        pulseEdit = findViewById(R.id.pulse_edit);
        pulseShow = findViewById(R.id.pulse_show);
        pulseCancel = findViewById(R.id.pulse_cancel);
        from_lly = findViewById(R.id.from_lly);
        from_tv = findViewById(R.id.from_tv);
        date_iv = findViewById(R.id.date_iv);
        time_iv = findViewById(R.id.time_iv);
        high_et = findViewById(R.id.highValue_et);
        low_et = findViewById(R.id.lowValue_et);
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setVisibility(View.INVISIBLE);
        title_tv = findViewById(R.id.head_title_tv);
        title_tv.setText(getString(R.string.bp_detail_data));
        left_iv = findViewById(R.id.head_left_iv);
        left_iv.setImageDrawable(getDrawable(R.drawable.back));
        right_iv = findViewById(R.id.head_right_iv);
        // Made visible here, then hidden again by dealEvents for source 0 records, so only source
        // 1 records offer the edit icon.
        right_iv.setVisibility(View.VISIBLE);
        pulseInput.setVisibility(View.GONE);
        pulseAdd.setVisibility(View.GONE);

        unit_tv = findViewById(R.id.detail_unit_tv);
        unit_tv.setText(String.format(context.getString(R.string.bp_detail_content1), DeviceUnitTools.getInstance().getBpUnitStrings()));
        if (DeviceUnitTools.getInstance().isBpUnit_mmHg()) {
            unit_tv.setText(context.getString(R.string.bp_detail_content1_2));
        } else {
            unit_tv.setText(context.getString(R.string.bp_detail_content1_3));
        }
        //数据展示
        dealEvents();
        //事件复写
        left_iv.setOnClickListener(this);
        right_iv.setOnClickListener(this);


    }

    /**
     * Same layout, so these lookups return the same views as initView. It also seeds the picker
     * defaults from calendar and installs the editable labels before showEvents unlocks the
     * fields.
     */
    private void initEditView() {
        labelsView = findViewById(R.id.labels);//标签
        dataAlert = findViewById(R.id.data_alert);
        dataShow = findViewById(R.id.data_show);
        timeAlert = findViewById(R.id.time_alert);
        timeShow = findViewById(R.id.time_show);
        pulseAdd = findViewById(R.id.pulse_add);
        pulseInput = findViewById(R.id.pulse_input);
        pulseEdit = findViewById(R.id.pulse_edit);
        pulseShow = findViewById(R.id.pulse_show);
        pulseCancel = findViewById(R.id.pulse_cancel);
        from_lly = findViewById(R.id.from_lly);
        from_tv = findViewById(R.id.from_tv);
        date_iv = findViewById(R.id.date_iv);
        time_iv = findViewById(R.id.time_iv);
        high_et = findViewById(R.id.highValue_et);
        low_et = findViewById(R.id.lowValue_et);
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setVisibility(View.VISIBLE);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);


        //标签选中
        initLableEvent();

        //事件复写
        submit_btn.setOnClickListener(this);
        showEvents();

    }

    /**
     * Unlocks fields only for source 1 records. For any other source the views stay as dealEvents
     * left them, and submit does nothing for them either.
     */
    private void showEvents() {
        //展示部分
        if (bpInfo.getSource() == 1) {//手动
            dataShow.setTextColor(getColor(R.color.dial_FF7757));
            dataAlert.setOnClickListener(this);
            timeShow.setTextColor(getColor(R.color.dial_FF7757));
            timeAlert.setOnClickListener(this);
            high_et.setTextColor(getColor(R.color.dial_FF7757));
            low_et.setTextColor(getColor(R.color.color0091FF));
            pulseShow.setText("");
            pulseEdit.setText("");

            pulseShow.setVisibility(View.VISIBLE);
            pulseAdd.setVisibility(View.VISIBLE);


            if (bpInfo != null) {
                int h = bpInfo.getHighValue();
                int l = bpInfo.getLowValue();
                high_et.setText(DeviceUnitTools.getInstance().getSingleBpValue(h));
                low_et.setText(DeviceUnitTools.getInstance().getSingleBpValue(l));
                // This setText fires the TextWatcher, so edit_pulse becomes the stored pulse
                // rather than -1.
                pulseEdit.setText(bpInfo.getPlus()+"");
                pulseShow.setText(TextSpannableUtils.createZY017BPForm(context, bpInfo.getPlus()+"", getString(R.string.bp_pulse_unit)));
            }
            // setEditTextEnable sets a plain number input type. The decimal flag for non-mmHg
            // units has to be applied after it, or it would be overwritten.
            setEditTextEnable(high_et, true);
            setEditTextEnable(low_et, true);

            if (!flag) {
                high_et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                low_et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            high_et.setFilters(new InputFilter[]{new EditTextInputFilter(min_bp,DeviceUnitTools.getInstance().getBpMaxValue())});
            low_et.setFilters(new InputFilter[]{new EditTextInputFilter(min_bp,DeviceUnitTools.getInstance().getBpMaxValue())});

            pulseEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            pulseEdit.setFilters(new InputFilter[]{new EditTextInputFilter(Float.valueOf(min_plus),Float.valueOf(max_plus))});
            dataAlert.setOnClickListener(this);
            timeAlert.setOnClickListener(this);
            pulseAdd.setOnClickListener(this);
            pulseCancel.setOnClickListener(this);
        }
    }

    private void dealEvents() {
        int h = 0, l = 0, pluse = 0;//同步上来的数据
        String data = "";
        String timestr = "";
        String from_str = "";
        String get_mac = "";
        if (bpInfo != null) {
            from = bpInfo.getSource();
            data = DateConvertUtils.convertUTCToUser(bpInfo.getEndTime() * 1000L, "yyyy/MM/dd");
            timestr = DateConvertUtils.convertUTCToUser(bpInfo.getEndTime() * 1000L, "HH:mm");
            h = bpInfo.getHighValue();
            l = bpInfo.getLowValue();
            pluse = bpInfo.getPlus();
            from_str = bpInfo.getSource_id();
            get_mac = bpInfo.getBt_mac();
        }


        pulseShow.setText("");
        // A pulse of 0 or less counts as missing: the add icon is shown instead of the value.
        if (pluse <= 0) {
            pulseAdd.setVisibility(View.VISIBLE);
            pulseShow.setVisibility(View.INVISIBLE);
        } else {
            pulseShow.setVisibility(View.VISIBLE);
            pulseShow.setText(TextSpannableUtils.createZY017BPForm(context, pluse + "", getString(R.string.bp_pulse_unit)));
            pulseAdd.setVisibility(View.INVISIBLE);
        }

        dataAlert.setClickable(false);
        timeAlert.setClickable(false);

        dataShow.setTextColor(getColor(R.color.color_A8B4C1));
        timeShow.setTextColor(getColor(R.color.color_A8B4C1));
        from_tv.setTextColor(getColor(R.color.color_A8B4C1));

        high_et.setTextColor(getColor(R.color.black));
        low_et.setTextColor(getColor(R.color.black));
        pulseShow.setTextColor(getColor(R.color.black));

        setEditTextEnable(high_et, false);
        setEditTextEnable(low_et, false);


        // For source 0 with no stored source name, the label is a fixed prefix plus the last five
        // characters of the Bluetooth MAC with colons removed and letters uppercased, so the final
        // two octets become four hex characters. With no MAC, the prefix alone is used.
        if (from == 0) {//0 手表测量 1手动传入
            if (CommonUtils.isEmtype(from_str)) {
                if (!CommonUtils.isEmtype(get_mac)) {
                    from_str =  "Gamma Watch-" + get_mac.substring(get_mac.length() - 5)
                            .replaceAll(":", "").toUpperCase(Locale.ENGLISH);
                } else {
                    from_str =  "Gamma Watch";
                }
            }
            from_tv.setText(from_str);
            right_iv.setVisibility(View.INVISIBLE);
        } else if (from == 1) {
            String source = context.getResources().getString(R.string.bp_detail_source_1);
            from_tv.setText(source);
            right_iv.setVisibility(View.VISIBLE);
        }
        high_et.setText(DeviceUnitTools.getInstance().getSingleBpValue(h));
        low_et.setText(DeviceUnitTools.getInstance().getSingleBpValue(l));
        dataShow.setText(data);
        timeShow.setText(timestr);
        // Clearing pulseEdit fires the TextWatcher once it is attached (on later initView calls)
        // and sets edit_pulse to 0. The next line must come after this one to restore the -1
        // "unchanged" marker.
        pulseEdit.setText("");
        edit_pulse= -1;
        dealLableEvent();

    }


    @Override
    public void onClick(View v) {
        // Routes every click registered with this listener by view id; head_left_iv only reaches
        // here in detail mode, because initEdit gives it its own listener.
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_iv) {
            initEdit();
        } else if (id == R.id.data_alert) {
            showDate();
        } else if (id == R.id.time_alert) {
            showTime();
        } else if (id == R.id.pulse_add) {
            pulseEdit.requestFocus();
            pulseAdd.setVisibility(View.GONE);
            pulseShow.setVisibility(View.GONE);
            pulseInput.setVisibility(View.VISIBLE);

        } else if (id == R.id.pulse_cancel) {
            pulseEdit.getText().clear();
        } else if (id == R.id.submit_btn) {
            // Ignores rapid repeat taps so one press cannot save twice; only source 1 records are
            // submitted.
            if (!CommonUtils.isFastDoubleClick()) {
                if (bpInfo.getSource() == 1) {
                    submitData();
                }

            }
        }

    }

    /**
     * Switches the header to edit mode. The left icon now asks for confirmation before going back
     * to detail mode instead of closing the activity.
     */
    private void initEdit() {
        //页面设置
        title_tv = findViewById(R.id.head_title_tv);
        title_tv.setText(getString(R.string.bp_data_edit));
        left_iv = findViewById(R.id.head_left_iv);
        left_iv.setImageDrawable(context.getDrawable(R.drawable.cancel02));
        right_iv = findViewById(R.id.head_right_iv);
        right_iv.setVisibility(View.INVISIBLE);
        left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        initEditView();
    }


    private void showDate() {
        new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, (view, year, month, dayOfMouth) -> {
            // The picker reports months from 0, so the month is incremented before formatting as
            // yyyy/MM/dd.
            String str = String.format("%04d/%02d/%02d", year, ++month, dayOfMouth);
            dataShow.setText(str);
        }, mYear, mMonth, mDay).show();
    }

    private void showTime() {
        new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, (view, hourOfDay, minute) -> {
            String str = String.format("%02d:%02d", hourOfDay, minute);
            timeShow.setText(str);
        }, mHour, mMinute, true).show();
    }

    private void submitData() {
        temp = 0;
        high = 0;
        low = 0;
        _date = dataShow.getText().toString();
        _time = timeShow.getText().toString();
        currentTimeStamp =  Calendar.getInstance().getTimeInMillis()/1000;
        // Date and time text are joined without a separator, which is why the pattern is
        // "yyyy/MM/ddHH:mm". The result is divided by 1000 to get seconds. Only when both texts
        // are empty does the record's original end time apply.
        String datetime = _date + _time;
        if (!TextUtils.isEmpty(datetime)) {
            timeStamp = DateTools.convertStringToTime(datetime, "yyyy/MM/ddHH:mm")/1000;
        } else {
            timeStamp = bpInfo.getEndTime();
        }
        ZY017BpInfo info = new ZY017BpInfo();
        // Start, end and Bluetooth time are set only for a positive time that is not in the
        // future. An invalid time leaves them unset, and the check further down stops the save
        // with a message.
        if(timeStamp>0 && timeStamp<= currentTimeStamp){
            info.setStartTime(timeStamp);
            info.setEndTime(timeStamp);
            info.setBt_time(timeStamp);
        }

        info.setSource(1);
        // Uses the typed pulse if the field was touched since detail mode was built; otherwise
        // keeps the stored value.
        if (edit_pulse != -1) {
            pulse = edit_pulse;
        } else { //没做输入改变 脉搏不变
            pulse = bpInfo.getPlus();
        }
        double new_h= 0,new_l = 0;
        if (!TextUtils.isEmpty(high_et.getText().toString()) && high_et.getText().toString() != "") {
            new_h = Double.valueOf(high_et.getText().toString());
        }
        if (!TextUtils.isEmpty(low_et.getText().toString()) && low_et.getText().toString() != "") {
            new_l = Double.valueOf(low_et.getText().toString());
        }

        // Unit handling: in mmHg mode the value is truncated to an int; otherwise it is converted
        // by DeviceUnitTools. Empty fields stay 0, which the zero check below rejects.
        if (flag) {
            high = (int)new_h;
            low = (int)new_l;
        } else {
            high = DeviceUnitTools.getInstance().getSingleBpValue_mmHg(new_h);
            low = DeviceUnitTools.getInstance().getSingleBpValue_mmHg(new_l);
        }

        // Difference between high and low, checked against 20 before saving. For example, 125 over
        // 110 gives 15, which shows a message and saves nothing.
        temp = high - low;
        int s;
        // The status code is chosen by thresholds. For example, 118/78 gives 2; 130/85 falls in
        // the second branch with high in 120–139, giving 3; 130/95 fails low<90 and gives 4.
        if (high < 120 && low < 80) {
            s = 2;
        } else if (high < 140 && low < 90) {
            if ((high >= 120 && high <= 139) || (low >= 80 && low <= 89)) {
                s = 3;
            } else {
                s = 0;
            }
        } else {
            s = 4;
        }
        userStatus = 0;
        // Inverse of the mapping in initLableEvent: each selected position p≥1 adds 2^(p-1) and
        // position 0 adds nothing. So labels 1 and 3 give 1+4=5, which reselects the same labels
        // when the record is shown again.
        List<Integer> list = labelsView.getSelectLabels();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == 0) {
                    userStatus += 0;
                } else {
                    userStatus += Math.pow(2, list.get(i)-1);
                }
            }
        }


        info.setSource_id("手动输入");
        info.setStatus(s);
        info.setLowValue(low);
        info.setHighValue(high);
        info.setPlus(pulse);
        info.setUserStatus(userStatus);
        info.setIsupload(bpInfo.getIsupload());
        // Keeps the old record's MAC, or uses DEFAULT_MAC when it has none, so the saved record
        // always has a MAC value.
        if (!CommonUtils.isEmtype(bpInfo.getBt_mac())) {
            info.setBt_mac(bpInfo.getBt_mac());
        } else {
            info.setBt_mac(DEFAULT_MAC);
        }
        // Checks run in this order: the time range (a future time and a non-positive time get
        // different messages), then zero values, then the minimum difference. Only if all pass is
        // anything written.
        if (timeStamp <= 0 || timeStamp > currentTimeStamp) {
            if (timeStamp > currentTimeStamp) {
                Toast.makeText(this, getText(R.string.bp_manually_add_content5), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getText(R.string.bp_manually_add_content2), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (low == 0 || high == 0) {
                Toast.makeText(this, getText(R.string.bp_manually_add_content3), Toast.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, "submitData: bpinfo=" + info);
                //更新数据
                if (temp < 20) {
                    Toast.makeText(this, getText(R.string.bp_manually_add_content8), Toast.LENGTH_SHORT).show();
                } else {
                    // updateBpInfo receives the new and the old record, and -1 signals failure. On
                    // success the summary for the new timestamp is recomputed, BP_CHANGED is
                    // broadcast to listeners (this activity included) and the screen closes.
                    if (new ZY017BpPresenter(this, this).updateBpInfo(info,bpInfo) != -1) {
                        new ZY017BpPresenter(AppConfig.mContext, null).countBPToSummary(timeStamp);
                        Toast.makeText(this, getText(R.string.bp_manually_add_content6), Toast.LENGTH_SHORT).show();
                        BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BP_CHANGED, null);
                        finish();
                    } else {
                        Toast.makeText(this, getText(R.string.bp_manually_add_content7), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }

    /**
     * Confirmation shown when leaving edit mode. Cancel only dismisses it; OK dismisses it and
     * rebuilds detail mode through initView, dropping any edits.
     */
    public void showExitDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_device_base, null);
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(dialogView);

        TextView dialog_title_tv = dialogView.findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setVisibility(View.GONE);

        TextView dialog_content_tv = dialogView.findViewById(R.id.dialog_content_tv);
        dialog_content_tv.setText(R.string.bp_exit_dialog);

        TextView cancel = dialogView.findViewById(R.id.dialog_cancel_tv);
        cancel.setText(R.string.common_cancel);
        TextView again = dialogView.findViewById(R.id.dialog_again_tv);
        again.setText(R.string.common_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                initView();
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter, or a key reported as unknown, hides the keyboard and clears focus from the three
        // inputs. For pulseEdit this runs the focus listener that commits the typed pulse. The
        // event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            KeyboardUtils.hideInputMethod(this);// 点击enter键 隐藏键盘
            if (high_et.isFocused()) {
                high_et.clearFocus();
            }
            if (low_et.isFocused()) {
                low_et.clearFocus();
            }
            if (pulseEdit.isFocused()) {
                pulseEdit.clearFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Disabling also sets TYPE_NULL so no keyboard opens; enabling restores a plain number type,
     * which callers may widen afterwards.
     */
    public void setEditTextEnable(EditText editText, boolean enable) {
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        editText.setLongClickable(enable);
        if (enable) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the BP_CHANGED listener added in initAction, so the observable no longer
        // calls back into the destroyed activity.
        BlePropertyObservable.getInstance().removeListener(this);
    }


}

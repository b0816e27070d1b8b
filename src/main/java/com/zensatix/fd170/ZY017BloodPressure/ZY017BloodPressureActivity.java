/*
 * Shows blood pressure pages for day, week and month inside the pager that ZY017BpBaseActivity
 * provides, and answers that class's button callbacks. One header action opens the manual-entry
 * screen. The other opens a calendar dialog, and the chosen day is broadcast in seconds as a
 * BP_TIME event. The measure area opens a dialog of body-state labels; the choice is packed into a
 * bit mask, saved under ZY017_BP_USER_STATUS, and the measuring activity is then started.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.adapter.ZY017BpPageAdapter;
import com.zensatix.fd170.ZY017BloodPressure.fragment.ZY017BpDayFragment;
import com.zensatix.fd170.ZY017BloodPressure.fragment.ZY017BpMonthFragment;
import com.zensatix.fd170.ZY017BloodPressure.fragment.ZY017BpWeekFragment;
import com.zensatix.fd170.ZY017BloodPressure.view.LabelsView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>type:血压</p>
 * <p>description:血压 </p>
 */

public class ZY017BloodPressureActivity extends ZY017BpBaseActivity<ZY017BpPageAdapter> {
    private static final String TAG = "BloodPressureActivity";
    private List<Fragment> fragmentList = new ArrayList<>();
    private ZY017BpPageAdapter bpPageAdapter;
    private RelativeLayout lly;
    private Bundle bundle = new Bundle();


    /**
     * Day last picked in the calendar, in seconds; 0 means none yet. The value persists across
     * dialog openings, so the calendar reopens on that day.
     */
    private long currentUTC = 0;

    /**
     * Created once with the activity, so initAdapter always hands these same three fragment
     * instances to the adapter.
     */
    ZY017BpDayFragment dayFragment = new ZY017BpDayFragment();
    ZY017BpWeekFragment weekFragment = new ZY017BpWeekFragment();
    ZY017BpMonthFragment monthFragment = new ZY017BpMonthFragment();
    /**
     * Bit mask built by the confirm button. It starts at 0 and is reset to 0 after each save, so
     * the next confirmation does not add onto the old mask.
     */
    private long userStatus = 0;

    @Override
    protected int setLayoutId() {
        return R.layout.zy017_activity_blood_pressure;
    }

    @Override
    protected ZY017BpPageAdapter initAdapter() {

        // The base class calls this from onCreate after setting the layout. A positive timestamp
        // extra is forwarded to the day page as its "timestamp" argument, while a missing extra
        // reads as 0 and is ignored.
        long timestamp = getIntent().getLongExtra("timestamp",0);
        if (timestamp > 0){
            Bundle bundle = new Bundle();
            bundle.putLong("timestamp",timestamp);
            dayFragment.setArguments(bundle);
        }

        // Clearing first keeps three pages if this runs again. The order day, week, month fixes
        // pager positions 0, 1 and 2, which the base class's tab handling relies on.
        fragmentList.clear();
        fragmentList.add(dayFragment);
        fragmentList.add(weekFragment);
        fragmentList.add(monthFragment);
        bpPageAdapter = new ZY017BpPageAdapter(getSupportFragmentManager(), fragmentList);
        return bpPageAdapter;
    }

    @Override
    public void initTitleBar(Object packDate, boolean isShowTitle, int leftIcon, int rightIcon) {
        super.initTitleBar(packDate, isShowTitle, leftIcon, rightIcon);
    }

    @Override
    protected void initBar(ImageView iv_left, ImageView iv_right) {
        super.initBar(iv_left, iv_right);
        // Called by the base class at the end of initEvents; sets the title text and the two
        // header icons.
        initTitleBar(this.getString(R.string.fragment_main_card_type_bp_017), true, R.drawable.add_icon,R.drawable.bp_today_icon_calendar);
    }

    @Override
    protected void shareOrSettingEvents(int current_page_item) {
        startActivity(new Intent(this, ZY017ManuallyAddActivity.class));
    }

    @Override
    protected void jumpDialogEvents(int current_page_item) {
        showCalendarDialog();
    }

    @Override
    protected void setMeasureEvents() {
        showSelectUserStatusDialog();
    }

    /**
     * 弹框设置当前的用户身体状态
     */
    public void showSelectUserStatusDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.zy017_dialog_select_userstatus, null);
        Dialog dialog2 = new AlertDialog.Builder(this).create();
        dialog2.show();
        Window window2 = dialog2.getWindow();
        window2.setContentView(view);
        window2.setBackgroundDrawable(new ColorDrawable(0));
        // Tapping outside does not close it; the confirm button dismisses it only when at least
        // one label is selected.
        dialog2.setCanceledOnTouchOutside(false);
        window2.setGravity(Gravity.BOTTOM);

        LabelsView labels =  view.findViewById(R.id.label);
        String[] stringArray = getResources().getStringArray(R.array.bp_action);
        List<String> strings = new ArrayList<>();
        Collections.addAll(strings, stringArray);
        // Position 0 starts selected and contributes nothing to the mask.
        labels.setSelects(new int[]{0});
        labels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        labels.setLabels(strings,(LabelsView.LabelTextProvider<String>) (label, position, data) -> data);
        // 设置最大显示行数，将根据此行数平均分配每行显示的数量。（默认不限制行数）
        labels.setMaxLines(4);
        labels.setOnLabelClickListener((label, data, position) -> {
            // position == 0 单独
            if (position != 0){
                labels.setSelectType(LabelsView.SelectType.MULTI);// 多选
                labels.setMaxSelect(2);// 多选最多为2个选项
                labels.setMinSelect(0);
            }else{
                labels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);//单选
            }
        });
        Button bt_sure = view.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> labels1 = labels.getSelectLabels();
                // An empty selection only shows a tip and leaves the dialog open.
                if (labels1!=null && labels1.size()>0) {
                    for (int i = 0; i < labels1.size(); i++) {
                        int label = labels1.get(i);
                        if (label == 0) {
                            userStatus = userStatus + 0;
                        } else {
                            // Label k above 0 sets bit k-1: labels 1 and 3 give 1 + 4 = 5, logged
                            // as binary 101, and label 0 alone leaves the mask at 0.
                            userStatus = (long) (userStatus + Math.pow(2, label - 1));
                        }
                    }

                    Log.i(TAG, "submitData: userStatus -->"+userStatus+",String-->"+Long.toUnsignedString(userStatus, 2));
                    // Saved before the measuring activity starts; userStatus is cleared afterwards
                    // for the next dialog.
                    SharedPreferencesUser.setSharedLongData(AppConfig.mContext, SharedPreferencesUser.ZY017_BP_USER_STATUS, userStatus);
                    Intent intent = new Intent(ZY017BloodPressureActivity.this, ZY017MeasureBloodPressureActivity.class);
                    startActivity(intent);
                    dialog2.dismiss();
                    userStatus = 0;
                }else {
                    Toast.makeText(ZY017BloodPressureActivity.this,ZY017BloodPressureActivity.this.getString(R.string.bp_measure_select_tip),Toast.LENGTH_SHORT).show();
                }
            }
        });



    }



    private void showCalendarDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.zy017_dialog_calendar, null);
        Dialog dialog2 = new AlertDialog.Builder(this).create();
        dialog2.show();
        Window window2 = dialog2.getWindow();
        window2.setContentView(view);
        window2.setBackgroundDrawable(new ColorDrawable(0));
        dialog2.setCanceledOnTouchOutside(false);

        CalendarView calendarView = view.findViewById(R.id.calendar);

        // The stored seconds are turned back into milliseconds for CalendarView.setDate; with 0,
        // the calendar keeps its default date.
        if (currentUTC !=0){
            calendarView.setDate(currentUTC * 1000);// currentUTC 单位为秒
        }
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are 0-based, hence the +1. Month and day are not
                // zero-padded, and the string is converted with the pattern yyyy/MM/dd, then
                // divided by 1000 to get seconds.
                String selectedDate = year + "/" + (month + 1) + "/" + dayOfMonth;
                currentUTC = DateConvertUtils.convertUserToUTCMill(selectedDate, "yyyy/MM/dd") / 1000;
                Log.i(TAG, "onSelectedDayChange: " + year + "/" + (month+1) + "/" + (dayOfMonth) + "---" + currentUTC);
                // Only a positive result is broadcast, but currentUTC keeps the value either way
                // and the dialog closes in both cases.
                if (currentUTC > 0) {
                    BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BP_TIME, null, currentUTC);
                }
                dialog2.dismiss();
            }

        });

    }
}

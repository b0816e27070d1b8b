/*
 * Lets the user set one sport goal, distance, calorie or time, and saves it as a status plus a
 * value string through SharedPreferencesSport. onCreate reads the goal kind from the "goal_mold"
 * extra and the unit setting, initView wires the views, then initData fills parallel display and
 * value lists from string arrays, binds the matching list to the picker and preselects a
 * previously saved value. Saving a picker row stores the value-list entry at the same index, while
 * row 0 opens a dialog for a typed number that is range-checked first. Every successful save
 * writes status, then value, and finishes the activity.
 */
package com.zensatix.fd170.sport.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.view.picker.DialogCallBack;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.fd170.R;
import com.zensatix.fd170.constant.SportConst;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Use for 设置运动目标
 */
public class FD170SportGoalActivity extends BaseActivity {
    private String TAG = FD170SportGoalActivity.class.getSimpleName();

    private PickerView pickerView;
    private TextView tv_sport_goal_mold, tv_goal_unit;
    /**
     * Goal kind from the intent, compared with SportConst's DISTANCE_GOAL, CALORIE_GOAL and
     * TIME_GOAL; it may be null or empty.
     */
    private String mold;//模式

    /**
     * Value lists (this one, timeNumList, calorieNumList) line up index by index with the display
     * lists: the picker shows distanceList, timeList or calorieList, and the entry at the same
     * position in the matching value list is what gets saved and what a saved value is looked up
     * in.
     */
    private List<String> distanceKmList = new ArrayList<>();
    private List<String> distanceList = new ArrayList<>();
    private List<String> timeList = new ArrayList<>();
    private List<String> calorieList = new ArrayList<>();
    private List<String> timeNumList = new ArrayList<>();
    private List<String> calorieNumList = new ArrayList<>();
    // 1 = imperial units
    private int unit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView looks up its views.
        setContentView(R.layout.fd170_activity_goal_setting);

        mold = getIntent().getStringExtra("goal_mold");
        // Read once here, so a change of the unit setting while this screen is open is not picked
        // up.
        unit = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // initView must run first: initData uses pickerView and the two text views it looks up,
        // which would otherwise still be null.
        initView();
        initData();

    }

    /**
     * Builds the lists, binds one of them to the picker and restores the saved choice; lists are
     * appended to with addAll, so calling this twice would duplicate every entry.
     */
    private void initData() {
        // Read before the lists are built and used at the end to decide whether to preselect a
        // saved goal.
        String sportGoalStatus = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);
        // Only the displayed distance labels depend on the unit; the saved distance values always
        // come from distance_num, whichever unit is shown.
        if (unit == 1) {
            String[] mi_id = getResources().getStringArray(R.array.distance_mi);
            distanceList.addAll(Arrays.asList(mi_id));
        } else {
            String[] distance = getResources().getStringArray(R.array.distance);
            distanceList.addAll(Arrays.asList(distance));
        }

        String[] distance_id = getResources().getStringArray(R.array.distance_num);
        distanceKmList.addAll(Arrays.asList(distance_id));

        String[] time = getResources().getStringArray(R.array.time);
        timeList.addAll(Arrays.asList(time));
        String[] catorie = getResources().getStringArray(R.array.calorie);
        calorieList.addAll(Arrays.asList(catorie));

        String[] time_id = getResources().getStringArray(R.array.time_num);
        timeNumList.addAll(Arrays.asList(time_id));
        String[] catorie_id = getResources().getStringArray(R.array.calorie_num);
        calorieNumList.addAll(Arrays.asList(catorie_id));

        // An empty or missing mold shows the distance picker like DISTANCE_GOAL, but the
        // preselection below and the save handler only act on a known mold, so in this case
        // nothing is preselected or saved.
        if (TextUtils.isEmpty(mold)) { //距离
            PickerView.Adapter adapter = new PickerView.Adapter() {

                @Override
                public PickerView.PickerItem getItem(int index) {
                    return null;
                }

                @Override
                public int getItemCount() {
                    return distanceList.size();
                }

                @Override
                public String getText(int position) {
                    return distanceList.get(position);
                }
            };


            pickerView.setAdapter(adapter);

            tv_sport_goal_mold.setText(getResources().getString(R.string.goal_distance));
            if (unit == 1) {
                tv_goal_unit.setText(getResources().getString(R.string.mile));
            } else {
                tv_goal_unit.setText(getResources().getString(R.string.kilometre));
            }
        } else if (SportConst.DISTANCE_GOAL.equals(mold)) { //距离
            PickerView.Adapter adapter = new PickerView.Adapter() {

                @Override
                public PickerView.PickerItem getItem(int index) {
                    return null;
                }

                @Override
                public int getItemCount() {
                    return distanceList.size();
                }

                @Override
                public String getText(int position) {
                    return distanceList.get(position);
                }
            };

            pickerView.setAdapter(adapter);
            tv_sport_goal_mold.setText(getResources().getString(R.string.goal_distance));
            if (unit == 1) {
                tv_goal_unit.setText(getResources().getString(R.string.mile));
            } else {
                tv_goal_unit.setText(getResources().getString(R.string.kilometre));
            }

        } else if (SportConst.CALORIE_GOAL.equals(mold)) { //卡路里
            PickerView.Adapter adapter = new PickerView.Adapter() {

                @Override
                public PickerView.PickerItem getItem(int index) {
                    return null;
                }

                @Override
                public int getItemCount() {
                    return calorieList.size();
                }

                @Override
                public String getText(int position) {
                    return calorieList.get(position);
                }
            };
            pickerView.setAdapter(adapter);
            tv_sport_goal_mold.setText(getResources().getString(R.string.goal_calorie));
            // Calorie and time pickers use a fixed unit label that does not depend on the unit
            // setting.
            tv_goal_unit.setText(getResources().getString(R.string.text_qianka));
        } else if (SportConst.TIME_GOAL.equals(mold)) {  //时间
            PickerView.Adapter adapter = new PickerView.Adapter() {

                @Override
                public PickerView.PickerItem getItem(int index) {
                    return null;
                }

                @Override
                public int getItemCount() {
                    return timeList.size();
                }

                @Override
                public String getText(int position) {
                    return timeList.get(position);
                }
            };

            pickerView.setAdapter(adapter);
            tv_sport_goal_mold.setText(getResources().getString(R.string.goal_time));
            tv_goal_unit.setText(getResources().getString(R.string.text_minute));
        }
        // A null status also passes, since equalsIgnoreCase(null) is false; GOAL_NONE is matched
        // regardless of case.
        if (!SportConst.GOAL_NONE.equalsIgnoreCase(sportGoalStatus)) {
            // The saved value is matched against the value list of the current mold, not the
            // display list, even when the saved status names another goal kind.
            String value = SharedPreferencesSport.getSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);
            if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(mold)) {
                // indexOf gives -1 when the value is absent; with > 0 both that and index 0, the
                // custom row, fall back to row 0. For example a custom distance whose string is
                // not present in distance_num gives -1 and selects row 0.
                int indexOf = distanceKmList.indexOf(value);
                if (indexOf > 0) {
                    pickerView.setSelectedItemPosition(indexOf);
                    tv_goal_unit.setVisibility(View.GONE);
                } else {
                    pickerView.setSelectedItemPosition(0);
                    tv_goal_unit.setVisibility(View.GONE);
                }
            } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(mold)) {
                int indexOf = calorieNumList.indexOf(value);
                if (indexOf > 0) {
                    pickerView.setSelectedItemPosition(indexOf);
                    tv_goal_unit.setVisibility(View.GONE);
                } else {
                    pickerView.setSelectedItemPosition(0);
                    tv_goal_unit.setVisibility(View.GONE);
                }
            } else if (SportConst.TIME_GOAL.equalsIgnoreCase(mold)) {
                int indexOf = timeNumList.indexOf(value);
                if (indexOf > 0) {
                    pickerView.setSelectedItemPosition(indexOf);
                    tv_goal_unit.setVisibility(View.GONE);
                } else {
                    pickerView.setSelectedItemPosition(0);
                    tv_goal_unit.setVisibility(View.GONE);
                }
            }
        }

    }

    private void initView() {
        findViewById(R.id.goal_value_back_iv).setOnClickListener(this);
        tv_sport_goal_mold = (TextView) findViewById(R.id.tv_sport_goal_mold);
        findViewById(R.id.tv_sport_goal_save).setOnClickListener(this);
        tv_goal_unit = (TextView) findViewById(R.id.tv_goal_unit);
        pickerView = (PickerView) findViewById(R.id.goal_value);
        pickerView.setTextSize(50);
        pickerView.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int height) {
                // Each row gets a fifth of the reported height, e.g. a reported 500 gives rows of
                // 100.
                pickerView.setItemHeight(height / 5);
            }
        });
        pickerView.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPos, int newPos) {
                // The unit label shows only on row 0 and hides on every other row.
                if (newPos == 0) {
                    tv_goal_unit.setVisibility(View.VISIBLE);
                } else {
                    tv_goal_unit.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first for every click; the ids below are then handled here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.goal_value_back_iv) { //返回
            finish();
        } else if (id == R.id.tv_sport_goal_save) { //保存
            //选择项 位置
            int selectedItemPosition = pickerView.getSelectedItemPosition();
            if (!TextUtils.isEmpty(mold)) {
                if (SportConst.DISTANCE_GOAL.equalsIgnoreCase(mold)) {
                    if (selectedItemPosition == 0) {//自定义
                        showDistanceGoalSetDialog();
                    } else {
                        // Status is written before the value; initData reads them back as a pair.
                        SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.DISTANCE_GOAL);
                        // Row n saves distanceKmList.get(n) while the picker showed
                        // distanceList.get(n), so under imperial units the saved number is the
                        // distance_num entry, not the mile label shown.
                        String s = distanceKmList.get(selectedItemPosition);

                        SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, s);
                        finish();
                    }
                } else if (SportConst.CALORIE_GOAL.equalsIgnoreCase(mold)) {
                    if (selectedItemPosition == 0) {//自定义
                        // Calorie and time share one integer-entry dialog, told apart by the kind
                        // passed in.
                        showGoalSettingDialog(SportConst.CALORIE_GOAL);
                    } else {
                        SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.CALORIE_GOAL);
                        String s = calorieNumList.get(selectedItemPosition);
                        SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, s);
                        finish();
                    }
                } else if (SportConst.TIME_GOAL.equalsIgnoreCase(mold)) {
                    if (selectedItemPosition == 0) {//自定义
                        showGoalSettingDialog(SportConst.TIME_GOAL);
                    } else {
                        SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.TIME_GOAL);
                        String s = timeNumList.get(selectedItemPosition);
                        SharedPreferencesSport.setSharedStringData(this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, s);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Custom distance entry: accepts a decimal in miles or kilometres depending on unit, checks
     * the range and saves a kilometre value, converting miles with StepUtil.miToKm.
     */
    private void showDistanceGoalSetDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_sport_distance_goal_setting, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, because showing an AlertDialog
        // builds its default layout, which would replace content set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final EditText sport_value = (EditText) view.findViewById(R.id.sport_value);
        TextView tv_value_note = (TextView) view.findViewById(R.id.tv_value_note);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);


        sport_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while the field holds text, so any edit re-enables it
                // after a failed range check disabled it.
                if (s.length() > 0) {
                    tv_confirm.setEnabled(true);
                } else {
                    tv_confirm.setEnabled(false);
                }

                // A leading point gets a 0 in front, e.g. ".5" becomes "0.5", with the caret moved
                // to the end; setText fires this watcher again with the new text.
                if (sport_value.getText().toString().trim() != null && !sport_value.getText().toString().trim().equals("")
                        && sport_value.getText().toString().trim().substring(0, 1).equals(".")) {
                    sport_value.setText("0" + sport_value.getText().toString().trim());
                    Editable edittext = sport_value.getText();
                    sport_value.setSelection(edittext.length());
                }

                // Keeps at most two digits after the point: for "1.234" the point is at index 1
                // and 5 - 1 - 1 = 3 > 2, so the text is cut to subSequence(0, 4) = "1.23".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        sport_value.setText(s);
                        sport_value.setSelection(s.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    s.clear();
                }

            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                double value = Double.parseDouble(sport_value.getText().toString());
                // Limits are 0.06 to 62 for miles and 0.1 to 100 for kilometres, both ends
                // inclusive; outside them a toast appears and confirm stays disabled until the
                // text changes.
                if (unit == 1) {
                    if (value < 0.06 || value > 62) {
                        Toast.makeText(FD170SportGoalActivity.this, getResources().getString(R.string.sport_goal_value_limit), Toast.LENGTH_LONG).show();
                        tv_confirm.setEnabled(false);
                    } else {
                        SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.DISTANCE_GOAL);
                        // The converted kilometres are kept to two decimals rounded half up, e.g.
                        // a result of 8.0467 is stored as "8.05" and 0.1 as "0.10".
                        DecimalFormat df = new DecimalFormat("0.00");
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, df.format(StepUtil.miToKm(value)));
                        dialog.dismiss();
                        finish();
                    }
                } else {
                    if (value < 0.1 || value > 100) {
                        Toast.makeText(FD170SportGoalActivity.this, getResources().getString(R.string.sport_goal_value_limit), Toast.LENGTH_LONG).show();
                        tv_confirm.setEnabled(false);
                    } else {
                        SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.DISTANCE_GOAL);
                        // Kilometres are stored in Double's string form, so "5" is saved as "5.0"
                        // and "5.25" as "5.25".
                        String s = value + "";
                        SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, s);
                        dialog.dismiss();
                        finish();
                    }
                }
            }
        });
        // Labels are filled after the listeners are attached; only the note text depends on the
        // unit.
        tv_title.setText(getResources().getString(R.string.distance));
        sport_value.setHint(new SpannableString(getResources().getString(R.string.sport_goal_distance_setting_note)));
        if (unit == 1) {
            tv_value_note.setText(getResources().getString(R.string.sport_goal_distance_mile_setting));
        } else {
            tv_value_note.setText(getResources().getString(R.string.sport_goal_distance_setting));
        }

    }

    /**
     * Custom integer entry for calorie or time goals; sportStatus picks the range check, the
     * labels and the status that is saved.
     */
    private void showGoalSettingDialog(final String sportStatus) {
        final View view = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_sport_goal_setting, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        //解决软键盘无法弹出问题
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final EditText sport_value = (EditText) view.findViewById(R.id.sport_value);
        TextView tv_value_note = (TextView) view.findViewById(R.id.tv_value_note);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        sport_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    tv_confirm.setEnabled(true);
                } else {
                    tv_confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text starting with 0 is wiped, so no value can have a leading zero; typing
                // "0" or pasting "0500" leaves the field empty.
                if (s.toString().startsWith("0") || s.toString().equals("")) {
                    s.clear();
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
                    // The length check runs before parsing, so Integer.parseInt never sees more
                    // than four characters and cannot overflow; e.g. "99" fails on length, while
                    // "6000" passes length but fails the 100 to 5000 range.
                    if (sport_value.length() >= 3 && sport_value.length() <= 4) {
                        int i = Integer.parseInt(sport_value.getText().toString());
                        if (i < 100 || i > 5000) {
                            Toast.makeText(FD170SportGoalActivity.this, getResources().getString(R.string.sport_goal_value_limit), Toast.LENGTH_LONG).show();
                            tv_confirm.setEnabled(false);
                        } else {
                            SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.CALORIE_GOAL);
                            // The saved value is the parsed int turned back into text, i.e. the
                            // plain digits of the number.
                            SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, i + "");
                            dialog.dismiss();
                            finish();
                        }

                    } else {
                        Toast.makeText(FD170SportGoalActivity.this, getResources().getString(R.string.sport_goal_value_limit), Toast.LENGTH_LONG).show();
                        tv_confirm.setEnabled(false);
                    }
                } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
                    // Time accepts two to four characters and then 10 to 1440; e.g. "9" fails on
                    // length and "1500" on range.
                    if (sport_value.length() >= 2 && sport_value.length() <= 4) {
                        int i = Integer.parseInt(sport_value.getText().toString());
                        if (i < 10 || i > 1440) {
                            Toast.makeText(FD170SportGoalActivity.this, getResources().getString(R.string.sport_goal_value_limit), Toast.LENGTH_LONG).show();
                            tv_confirm.setEnabled(false);
                        } else {
                            SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_STATUS, SportConst.TIME_GOAL);
                            SharedPreferencesSport.setSharedStringData(FD170SportGoalActivity.this, SharedPreferencesSport.NEW_SPORT_GOAL_VALUE, i + "");
                            dialog.dismiss();
                            finish();
                        }
                    } else {
                        Toast.makeText(FD170SportGoalActivity.this, getResources().getString(R.string.sport_goal_value_limit), Toast.LENGTH_LONG).show();
                        tv_confirm.setEnabled(false);
                    }
                }
            }
        });
        // Any other sportStatus leaves the dialog's title, hint and note as the layout sets them.
        if (SportConst.CALORIE_GOAL.equalsIgnoreCase(sportStatus)) {
            tv_title.setText(getResources().getString(R.string.device_detail_calorie_data));
            sport_value.setHint(new SpannableString(getResources().getString(R.string.sport_goal_cal_setting_note)));
            tv_value_note.setText(getResources().getString(R.string.sport_goal_cal_setting));
        } else if (SportConst.TIME_GOAL.equalsIgnoreCase(sportStatus)) {
            tv_title.setText(getResources().getString(R.string.time));
            sport_value.setHint(new SpannableString(getResources().getString(R.string.sport_goal_time_setting_note)));
            tv_value_note.setText(getResources().getString(R.string.sport_goal_time_setting));
        }
    }

}

/*
 * Lets the user pick a breathing session length and rhythm, then starts the session. On each
 * resume both stored values are read back from shared preferences and shown. Each row opens a
 * dialog with a picker; its selection listener keeps the current index in a field, and only the OK
 * button writes that index to the label and to preferences. The start button opens
 * FD170PressureBTPlayActivity, which reads the same two keys, so the values last confirmed here
 * set its length and rhythm.
 */
package com.zensatix.fd170.pressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.picker.DialogCallBack;
import com.zensatix.common.view.picker.PickerView;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

/**
 * 压力 呼吸训练界面
 */
public class FD170PressureBreathTActivity extends BaseActivity {
    private final static String TAG = "PressureBreathTActivity";

    private TextView tv_time;
    private TextView tv_rhythm;

    private String time;
    private String rhythm;
    /**
     * Picker index of the session length, which is minutes minus one; it is set when the dialog
     * opens, updated while scrolling and saved only on OK.
     */
    private int nowTimeSelectP;
    private int nowRhythmSelectP;
    /**
     * Rhythm labels, resolved once when the activity is built. The stored rhythm is one of these
     * texts, not an index, and its position in this array is the picker row.
     */
    private String[] breathRhythmTexts = new String[]{AppConfig.mContext.getResources()
            .getString(R.string.text_shaokuai), AppConfig.mContext.getResources()
            .getString(R.string.text_shuhuan),AppConfig.mContext.getResources()
            .getString(R.string.text_huanman)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_breatht);
        initView();
    }

    private void initView() {
        initTitleBar(R.string.activity_pressure_guide_tv_b_t, true);
        findViewById(R.id.fd170_rl_breath_time).setOnClickListener(this);
        findViewById(R.id.fd170_rl_breath_rhythm).setOnClickListener(this);
        findViewById(R.id.fd170_bt_start).setOnClickListener(this);

        tv_time = (TextView) findViewById(R.id.fd170_tv_breath_time_data);
        tv_rhythm = (TextView) findViewById(R.id.fd170_tv_breath_rhythm_data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The values are reloaded on every resume, so the labels match preferences each time the
        // screen comes back to the front.
        time = SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.BREATH_TRAIN_TIME);
        rhythm = SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.BREATH_TRAIN_RHYTHM);

        tv_time.setText(time+AppConfig.mContext.getResources().getString(R.string.text_minute));
        tv_rhythm.setText(rhythm);
    }

    /**
     * 呼吸时长
     */
    public void showBreathTimeDialog(){
        // Stored minutes map to picker row minutes minus one, so 2 minutes selects row 1; parseInt
        // throws if the stored text is not numeric.
        int defaultSelect = Integer.parseInt(SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.BREATH_TRAIN_TIME))-1;

        View dialogView = LayoutInflater.from(FD170PressureBreathTActivity.this).inflate(
                R.layout.fd170_breath_time_dialog,null);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.fd170_tv_cancel);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.fd170_tv_ok);
        int screen = 3;
        // The picker has three rows, so only 1 to 3 minutes can be chosen.
        int COUNT = 3;
        PickerView pickerViewTime = (PickerView) dialogView.findViewById(R.id.fd170_dialog_bt_pickerView);
        initTimePickerView(pickerViewTime,COUNT,defaultSelect,screen);
        // Resets the pending choice, so a row scrolled to and then cancelled in an earlier dialog
        // is not saved.
        nowTimeSelectP = defaultSelect;

        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setContentView(dialogView);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the scrolled choice; preferences and the label keep the old
                // value.
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Converts the row back to minutes, so row 2 becomes 3, and saves it as text, the
                // form the play screen parses.
                tv_time.setText((nowTimeSelectP+1)+AppConfig.mContext.getResources().getString(R.string.text_minute));
                SharedPreferencesUser.setSharedStringData(FD170PressureBreathTActivity.this,
                        SharedPreferencesUser.BREATH_TRAIN_TIME,String.valueOf(nowTimeSelectP+1));
            }
        });
    }

    /**
     * 呼吸频率
     */
    public void showBreathRhythmDialog(){
        String defaultrhythm = SharedPreferencesUser.getSharedStringData(this,
                SharedPreferencesUser.BREATH_TRAIN_RHYTHM);
        int defaultSelect = 0;
        int COUNT = breathRhythmTexts.length;



        // Finds the index of the stored text. With no match the picker starts at row 0, and
        // because the loop does not break, a later equal entry would win.
        for(int i = 0;i<breathRhythmTexts.length;i++){
            if(defaultrhythm.equals(breathRhythmTexts[i])){
                defaultSelect = i;
            }
        }


        View dialogView = LayoutInflater.from(FD170PressureBreathTActivity.this)
                .inflate(R.layout.fd170_breath_rhythm_dialog,null);
        TextView tvCancel = dialogView.findViewById(R.id.fd170_tv_cancel);
        TextView tvOk = dialogView.findViewById(R.id.fd170_tv_ok);
        int screen = 3;

        PickerView pickerViewRhythm =  dialogView.findViewById(R.id.fd170_dialog_br_pickerView);
        initRhythmPickerView(pickerViewRhythm,COUNT,defaultSelect,screen);
        // Like the time dialog, the pending choice starts at the stored row, so a cancelled scroll
        // from earlier is forgotten.
        nowRhythmSelectP = defaultSelect;

        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setContentView(dialogView);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The label text itself is stored; the play screen compares it with the same
                // resources to choose 3, 4 or 5 seconds.
                tv_rhythm.setText(breathRhythmTexts[nowRhythmSelectP]);
                SharedPreferencesUser.setSharedStringData(FD170PressureBreathTActivity.this,
                        SharedPreferencesUser.BREATH_TRAIN_RHYTHM,breathRhythmTexts[nowRhythmSelectP]);
            }
        });
    }

    private void initTimePickerView(PickerView pickerView,int COUNT,int defaultSelect,int screen) {
        pickerView.setAdapter(new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return COUNT;
            }

            @Override
            public String getText(int position) {
                // Integer addition runs before string joining, so row 0 reads 1 followed by the
                // minute unit.
                return String.valueOf(position + 1+AppConfig.mContext.getResources()
                        .getString(R.string.text_minute));
            } // 自定义显示文字

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        });
        pickerView.setSelectedItemPosition(defaultSelect); // 设置默认选中
        pickerView.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int dialogWidth) {
                // Each row's height is a third of the width passed to this callback, since screen
                // is 3.
                pickerView.setItemHeight(dialogWidth/screen);
            }
        });
        pickerView.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPosition, int newPosition) {
                // Only records the row; nothing is saved until OK.
                nowTimeSelectP = newPosition;
            }
        });
    }

    private void initRhythmPickerView(PickerView pickerView,int COUNT,int defaultSelect,int screen) {
        pickerView.setAdapter(new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                return COUNT;
            }

            @Override
            public String getText(int position) {
                // Rows show the rhythm texts in array order, matching the index later saved.
                return String.valueOf(breathRhythmTexts[position]);
            } // 自定义显示文字

            @Override
            public PickerView.PickerItem getItem(int position) {
                return null;
            }
        });
        pickerView.setSelectedItemPosition(defaultSelect); // 设置默认选中
        pickerView.setDialogCallBack(new DialogCallBack() {
            @Override
            public void itemHeight(int dialogWidth) {
                pickerView.setItemHeight(dialogWidth/screen);
            }
        });
        pickerView.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView pickerView, int oldPosition, int newPosition) {
                nowRhythmSelectP = newPosition;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.fd170_rl_breath_time) {
            showBreathTimeDialog();
        } else if (id == R.id.fd170_rl_breath_rhythm) {
            showBreathRhythmDialog();
        } else if (id == R.id.fd170_bt_start) {
            startActivity(new Intent(FD170PressureBreathTActivity.this,
                    FD170PressureBTPlayActivity.class));
        }
    }
}

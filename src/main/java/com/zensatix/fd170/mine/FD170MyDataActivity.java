/*
 * Shows a summary of today's health data (steps, distance, calories, heart rate, pressure, blood
 * oxygen, HRV and sleep) and opens a detail screen for each when its row is tapped. The latest
 * records are read through one presenter per data type on a pool thread. A Handler message then
 * hands control back to the thread that created the activity, where initdata writes the values
 * into the text views. Except for the step summary, records stamped before local midnight are
 * ignored, so older readings are never shown as today's.
 */
package com.zensatix.fd170.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.SleepSummaryInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.presenters.FD170HRPresenter;
import com.zensatix.fd170.business.presenters.FD170HrvPresenter;
import com.zensatix.fd170.business.presenters.FD170PressurePresenter;
import com.zensatix.fd170.business.presenters.FD170SleepSummaryPresenter;
import com.zensatix.fd170.business.presenters.FD170Spo2Presenter;
import com.zensatix.fd170.business.presenters.FD170StepPresenter;
import com.zensatix.fd170.calorie.FD170CalorieActivity;
import com.zensatix.fd170.distance.activity.FD170DistanceActivity;
import com.zensatix.fd170.heartrate.FD170HeartRateActivity;
import com.zensatix.fd170.oxygensaturation.FD170OxygenSaturationActivity;
import com.zensatix.fd170.pressure.FD170PressureActivity;
import com.zensatix.fd170.sleep.FD170SleepActivity;
import com.zensatix.fd170.step.activity.StepActivity;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Calendar;
import java.util.Date;

public class FD170MyDataActivity extends BaseActivity {


    /**
     * Message code the background load sends to mHandler once every record has been read.
     */
    private static final int LOAD_DATA = 10001;
    private final String TAG = "MyDataActivity";
    private ImageView backIv;

    private TextView tvStep, tvDistance, tvCalorie, tvHr, tvPress, tvHrv, tvSpo2, tvSleep;
    /**
     * Start of the current local day in epoch seconds; record times are compared with it to decide
     * whether a reading is from today.
     */
    private long currentTimeStap = 0;
    /**
     * Step totals default to 0 and keep their last values when no step summary is found, so the
     * views then show zeros.
     */
    private long currentStep = 0;
    private long currentDistance = 0;
    private long currentCalorie = 0;

    private FD170StepPresenter stepPresenter;
    private FD170HRPresenter hrPresenter;
    private FD170HrvPresenter hrvPresenter;
    private FD170Spo2Presenter spo2Presenter;
    private FD170PressurePresenter pressPresenter;
    private FD170SleepSummaryPresenter sleepSummaryPresenter;
    private StepSummaryInfo stepSummaryInfos;
    private HrInfo hrInfo;
    private PressInfo pressInfo;
    private Spo2Info spo2Info;
    private HrvInfo hrvInfo;
    private SleepSummaryInfo sleepSummaryInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_my_data);
        initView();
        loadData();
        // Runs before the background load has finished, so the views first show the default zeros
        // and are filled again when LOAD_DATA arrives.
        initdata();
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        initTitleBar(R.string.mine_my_data);
        backIv = findViewById(R.id.data_back_iv);
        backIv.setOnClickListener(this);

        findViewById(R.id.step_rly).setOnClickListener(this);

        findViewById(R.id.distance_rly).setOnClickListener(this);
        findViewById(R.id.calorie_rly).setOnClickListener(this);
        findViewById(R.id.heartrate_rly).setOnClickListener(this);
        findViewById(R.id.sleep_rly).setOnClickListener(this);
        findViewById(R.id.pressure_rly).setOnClickListener(this);
        findViewById(R.id.xueyang_rly).setOnClickListener(this);
        findViewById(R.id.hrv_rly).setOnClickListener(this);

        // Each presenter receives this activity twice, through two constructor parameters.
        stepPresenter = new FD170StepPresenter(this, this);
        hrPresenter = new FD170HRPresenter(this, this);
        hrvPresenter = new FD170HrvPresenter(this, this);
        spo2Presenter = new FD170Spo2Presenter(this, this);
        pressPresenter = new FD170PressurePresenter(this, this);

        sleepSummaryPresenter = new FD170SleepSummaryPresenter(this, this);
        tvStep = findViewById(R.id.account_accout_phone_tv);
        tvDistance = findViewById(R.id.account_accout_wechat_tv);
        tvCalorie = findViewById(R.id.account_accout_qq_tv);
        tvHr = findViewById(R.id.tv_hr);
        tvHrv = findViewById(R.id.tv_hrv);
        tvSpo2 = findViewById(R.id.tv_spo2);
        tvSleep = findViewById(R.id.tv_sleep);
        tvPress = findViewById(R.id.tv_press);

    }

    /**
     * 获取时间戳（一天的）
     */
    public void initTimeStap() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Clears hour, minute and second, then divides the millisecond time by 1000, which drops
        // any leftover milliseconds. For example, a midnight of 1,700,000,000 s makes a reading
        // stamped 1,699,999,999 count as yesterday.
        currentTimeStap = calendar.getTime().getTime() / 1000;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The day start is computed before the load starts, so the comparisons in initdata use the
        // date on which the screen was opened.
        initTimeStap();
        HttpThreadPoolUtil.getInstands().getPool().execute(() -> {
            // All six reads run in order on one pool thread, and the fields are assigned there.
            // The UI only reads them after the message below is handled.
            stepSummaryInfos = stepPresenter.getStepFromDB();
            hrInfo = hrPresenter.getLastInfo();
            pressInfo = pressPresenter.getLastInfo();
            spo2Info = spo2Presenter.getLastInfo();
            hrvInfo = hrvPresenter.getLastInfo();
            sleepSummaryInfo = sleepSummaryPresenter.getLastInfo();
            Message message = new Message();
            message.what = LOAD_DATA;
            // View updates are not made from the pool thread. The message is delivered through the
            // handler's looper, where initdata runs.
            mHandler.sendMessage(message);
        });

    }

    /**
     * Bound to the looper of the thread that constructs the activity, so initdata is called on
     * that thread when LOAD_DATA is dispatched.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The superclass dispatch runs first, then LOAD_DATA is handled here. Other message
            // codes are ignored.
            super.dispatchMessage(msg);
            int what = msg.what;
            if (LOAD_DATA == what) {
                LoggerUtil.e(TAG, "====刷新UI=====");
                //刷新UI
                initdata();
            }
        }
    };

    /**
     * Shows today's loaded values in the views.
     */
    private void initdata() {
        if (stepSummaryInfos != null && stepSummaryInfos != null) {
            currentStep = stepSummaryInfos.getSteps();
            currentDistance = stepSummaryInfos.getDistance();
            currentCalorie = stepSummaryInfos.getCalories();

        }
        // Steps are shown as the raw count followed by the step unit string, with no formatting.
        tvStep.setText(currentStep + AppConfig.mContext.getResources().getString(R.string.text_step));
        // A stored value of 1 selects miles. Any other value, including an unset preference,
        // selects kilometres.
        int type = SharedPreferencesBles.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        String measurement = type == 1 ? AppConfig.mContext.getResources().getString(R.string.mile) : AppConfig.mContext.getResources().getString(R.string.kilometre);
        // A zero distance is written as a plain "0" plus the unit and skips StepUtil formatting.
        if (currentDistance == 0) {
            tvDistance.setText("0");
            tvDistance.append(measurement);
        } else {
            // The path is chosen by comparing the unit label with the kilometre string. In miles
            // mode the distance is first converted with kmToMiLong and then formatted with the
            // same divisor of 1000.
            if (measurement.equals(AppConfig.mContext.getResources().getString(R.string.kilometre))) {
                tvDistance.setText(StepUtil.formatData(currentDistance, 1000));
            } else {
                tvDistance.setText(StepUtil.formatData(StepUtil.kmToMiLong(currentDistance), 1000));
            }

            tvDistance.append(measurement);
        }
        // A zero calorie value is written as a plain "0"; otherwise it is formatted with
        // formatData2 and a divisor of 1000 before the unit is added.
        if (currentCalorie == 0) {
            tvCalorie.setText("0" + AppConfig.mContext.getResources().getString(R.string.text_qianka));
        } else {
            tvCalorie.setText(StepUtil.formatData2(currentCalorie, 1000) + AppConfig.mContext.getResources().getString(R.string.text_qianka));
        }
        //心率
        if (hrInfo != null) {
            // A heart-rate reading stamped before today's midnight leaves the view as it is, so
            // only same-day values are written.
            if (hrInfo.getBt_time() < currentTimeStap) {
            } else {
                tvHr.setText(hrInfo.getValue() + AppConfig.mContext.getResources().getString(R.string.text_unit2));
            }
        }
        //气压
        if (pressInfo != null) {
            if (pressInfo.getBt_time() < currentTimeStap) {
            } else {
                tvPress.setText(String.valueOf(pressInfo.getPressure()));
            }

        }
        //血氧
        if (spo2Info != null) {
            if (spo2Info.getBt_time() < currentTimeStap) {
            } else {
                tvSpo2.setText(spo2Info.getSaturation() + "%");
            }
        }
        //hrv
        if (hrvInfo != null) {
            if (hrvInfo.getBt_time() < currentTimeStap) {
            } else {
                tvHrv.setText(hrvInfo.getValue() + AppConfig.mContext.getResources().getString(R.string.text_haomiao));
            }
        }

        // Sleep follows the same same-day rule as the readings above.
        if (sleepSummaryInfo != null) {
            if (sleepSummaryInfo.getBt_time() < currentTimeStap) {
            } else {
                // Light, deep and sporadic values are added together and treated as minutes. For
                // example, 200 + 150 + 25 = 375 is shown as 6 hours 15 minutes.
                int minu = 0;
                minu += sleepSummaryInfo.getLight();
                minu += sleepSummaryInfo.getDeep();
                minu += sleepSummaryInfo.getSporadic();
                int h = minu / 60;
                int m = minu % 60;
                tvSleep.setText(h + AppConfig.mContext.getResources().getString(R.string.text_hours) + m + AppConfig.mContext.getResources().getString(R.string.text_minute));

            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Each branch is a separate if, but a view has only one id, so a single tap triggers at
        // most one action.
        if (id == R.id.data_back_iv) {
            this.finish();
        }
        if (id == R.id.step_rly) {
            startActivity(new Intent(this, StepActivity.class));
        }
        if (id == R.id.distance_rly) {
            startActivity(new Intent(this, FD170DistanceActivity.class));
        }
        if (id == R.id.calorie_rly) {
            startActivity(new Intent(this, FD170CalorieActivity.class));
        }
        if (id == R.id.heartrate_rly) {
            startActivity(new Intent(this, FD170HeartRateActivity.class));
        }
        if (id == R.id.sleep_rly) {
            startActivity(new Intent(this, FD170SleepActivity.class));
        }
        if (id == R.id.pressure_rly) {
            startActivity(new Intent(this, FD170PressureActivity.class));
        }
        if (id == R.id.xueyang_rly) {
            startActivity(new Intent(this, FD170OxygenSaturationActivity.class));

        }
        if (id == R.id.hrv_rly) {
            // The HRV row opens no detail screen; it only shows the not_open message as a short
            // toast.
            Toast.makeText(this, getString(com.zensatix.common.R.string.not_open), Toast.LENGTH_SHORT).show();
        }

    }


}

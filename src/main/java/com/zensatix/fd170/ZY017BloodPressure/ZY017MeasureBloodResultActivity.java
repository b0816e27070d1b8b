/*
 * Shows one finished blood pressure reading passed in through the intent, saves it and tells
 * listeners that blood pressure data changed. onCreate reads the ZY017BpInfo extra and the saved
 * user status bitmask. initView then binds the views, fills the label strip from that bitmask and
 * calls initData. initData renders the values, writes the record through ZY017BpPresenter and
 * fires BP_CHANGED. Leaving through the finish button clears the saved user status, while the back
 * icon keeps it.
 */
package com.zensatix.fd170.ZY017BloodPressure;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ZY017BloodPressure.view.LabelsView;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.business.presenters.ZY017BpPresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ZY017MeasureBloodResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView head_title_tv, timeShow, dateShow, status_tv, plus_tv, value_tv, unit_tv;
    private ImageView leftIv;
    private Context context;
    private Button btn_finish;
    private ZY017BpInfo bpInfo;
    private  LabelsView labelsView;
    /**
     * Bitmask of user-chosen conditions read from SharedPreferences. Each set bit preselects one
     * label, and the whole value is copied onto the stored record.
     */
    private long userStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy017_activity_measure_blood_result);
        context = this;
        // Null when the extra is missing. initLableEvent and initData then do nothing, so the
        // layout stays as inflated.
        bpInfo = (ZY017BpInfo) getIntent().getSerializableExtra("measureBpInfo");
        userStatus = SharedPreferencesUser.getSharedLongData(context, SharedPreferencesUser.ZY017_BP_USER_STATUS);
        initView();
    }


    /**
     * Preselects labels in the strip from userStatus. Runs only when a reading is present.
     */
    private void initLableEvent() {

        if (bpInfo != null) {

            List labelList = Arrays.stream(getResources().getStringArray(R.array.bp_action)).collect(Collectors.toList());
            // The binary digits run from most to least significant, so index i maps to label len -
            // i, which is the bit position plus one. Example: userStatus 5 gives "101" with len 3;
            // i=0 selects 3 and i=2 selects 1, so the list is [3, 1].
            String pString = Long.toString(userStatus,2);
            List<Integer> selectList = new ArrayList<>();
            for(int i = 0; i< pString.length();i++){
                char currentChar = pString.charAt(i);
                int number = currentChar - '0';
                if(number == 1){
                    int select = Math.abs((i - pString.length()));
                    selectList.add(select);
                }
            }
            // When at least one bit is set, the strip allows multiple selection, capped at two and
            // allowing none. When no bit is set (userStatus 0), it falls back to single selection
            // on label 0.
            if (selectList.size() > 0) {
                labelsView.setSelectType(LabelsView.SelectType.MULTI);
                labelsView.setMaxSelect(2);
                labelsView.setMinSelect(0);
                labelsView.setIndicator(true);
                labelsView.setSelects(selectList);
            }else {
                labelsView.setSelectType(LabelsView.SelectType.SINGLE);
                labelsView.setIndicator(true);
                labelsView.setSelects(new int[]{0});
            }
            // The converter returns each string from the array unchanged as the label text.
            labelsView.setLabels(labelList, (jiguang_labelsView, position, labelData) -> labelData);
            //最多四行
            labelsView.setMaxLines(4);
            // The null click listener means the labels here only display the saved choice.
            labelsView.setOnLabelClickListener(null);
        }
    }

    private void initView() {
        labelsView = (LabelsView) findViewById(R.id.labels);
        head_title_tv = findViewById(R.id.head_title_tv);
        leftIv = findViewById(R.id.head_left_iv);// 设置顶部左侧图片
        dateShow = findViewById(R.id.date_show);
        timeShow = findViewById(R.id.time_show);
        status_tv = findViewById(R.id.bp_measure_status);
        value_tv = findViewById(R.id.bp_measure_value);
        plus_tv = findViewById(R.id.bp_measure_plus);
        btn_finish = findViewById(R.id.bp_measure_finish);
        unit_tv = findViewById(R.id.bp_measure_unit_tv);
        btn_finish.setOnClickListener(this);

        head_title_tv.setText(getResources().getString(R.string.bp_measure));
        initLableEvent();
        leftIv.setOnClickListener(this);
        initData();
    }

    /**
     * Renders the reading and then persists it. Statuses 1 to 4 pick the status text and colour;
     * status 3 reuses the low colour with the slightly-high text. Any other status leaves
     * status_tv as laid out.
     */
    private void initData() {
        if (bpInfo != null) {
            int status = bpInfo.getStatus();
            int maxValue = bpInfo.getHighValue();
            int minValue = bpInfo.getLowValue();
            int plus = bpInfo.getPlus();
            long endTime = bpInfo.getEndTime();
            if (status == 1) {
                status_tv.setTextColor(getColor(R.color.color_bp_low));
                status_tv.setText(getString(R.string.bp_value_status_low));
            } else if (status == 2) {
                status_tv.setTextColor(getColor(R.color.color_bp_normal));
                status_tv.setText(getString(R.string.bp_value_status_normal));
            }else if (status == 3) {
                status_tv.setTextColor(getColor(R.color.color_bp_low));
                status_tv.setText(getString(R.string.bp_value_status_little_high));
            }else if (status == 4) {
                status_tv.setTextColor(getColor(R.color.color_bp_high));
                status_tv.setText(getString(R.string.bp_value_status_high));
            }
            // Joins the high and low values with a '-' separator through DeviceUnitTools, which
            // also supplies the unit label set just below.
            String valueStr = DeviceUnitTools.getInstance().getBpData(maxValue, minValue, "-");
            value_tv.setText(valueStr);
            unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());
            // endTime is in seconds, so it is multiplied by 1000 to get milliseconds before
            // conversion to the user's time and date text. For example, an endTime of 90 becomes
            // 90000.
            String time = DateConvertUtils.convertUTCToUser(endTime*1000, "HH:mm");
            String date = DateConvertUtils.convertUTCToUser(endTime*1000, "yyyy/MM/dd");
            timeShow.setText(time);
            dateShow.setText(date);
            plus_tv.setText(TextSpannableUtils.createZY017BPForm(this, String.valueOf(plus), getString(R.string.bp_pulse_unit)));

            // userStatus must be set on the record before insertOrReplaceToDB so that the saved
            // row carries the selected conditions.
            bpInfo.setUserStatus(userStatus);

            ZY017BpPresenter bpPresenter = new ZY017BpPresenter(context, new ViewListCallback() {
                @Override
                public void showLoading(int actionType, Object... value) {

                }

                @Override
                public void hideLoading(int actionType, Object... value) {

                }

                @Override
                public void updataView(int action, long models, BaseInfo model, Collection<? extends BaseInfo> lists, Object... result) {

                        // After the write reports back, a second presenter with no callback
                        // recomputes the summary, so the summary includes the newly inserted
                        // reading.
                        new ZY017BpPresenter(context, null).countBPToSummary();

                }
            });
            bpPresenter.insertOrReplaceToDB(bpInfo);

            //告诉血压页面，测量完毕了，更新数据看
            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BP_CHANGED, null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bp_measure_finish:
                // 判断双击
                if (!CommonUtils.isFastDoubleClick()) {
                    // Clears the saved status bitmask so the next measurement starts with no
                    // preselected labels. The back icon path skips this reset.
                    SharedPreferencesUser.setSharedLongData(AppConfig.mContext, SharedPreferencesUser.ZY017_BP_USER_STATUS, 0L);
                    finish();
                }
                break;
            case R.id.head_left_iv:
                finish();
                break;
        }
    }
}

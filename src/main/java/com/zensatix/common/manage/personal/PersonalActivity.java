/*
 * Shows the stored user's gender, height, weight and birth year and month, and each row opens the
 * screen that edits that value. onCreate binds the views and click listeners once through
 * initView. initData runs from onResume, so the values are read again from UserPresenter each time
 * this screen returns to the front, including after an editor screen closes. When a user record
 * exists, the screen also fires a SET_PERSONAL event with no payload through
 * BlePropertyObservable.
 */
package com.zensatix.common.manage.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

/**
 * 个人信息设置
 */
public class PersonalActivity extends BaseActivity {

    /**
     * Log tag used by initData.
     */
    private static final String TAG = "PersonalActivity";

    private TextView sexTv;
    private TextView heightTv;
    private TextView weightTv;
    private TextView birthTv;
    private ConstraintLayout sexRly;
    private ConstraintLayout birthRly;
    private ConstraintLayout heightRly;
    private ConstraintLayout weightRly;
    private ImageView backIv;

    private UserInfo userInfo;

    private UserPresenter userPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_personal);

        initView();
    }

    private void initView() {
        // The presenter must exist before onResume runs initData, which reads the user record
        // through it.
        userPresenter = new UserPresenter(this, this);

        initTitleBar(R.string.mine_person_info);

        sexTv = (TextView) findViewById(R.id.sex_tv);
        heightTv = (TextView) findViewById(R.id.height_tv);
        weightTv = (TextView) findViewById(R.id.weight_tv);
        birthTv = (TextView) findViewById(R.id.birthday_tv);
        backIv = (ImageView) findViewById(R.id.personal_back_iv);

        sexRly = (ConstraintLayout) findViewById(R.id.sex_rly);
        birthRly = (ConstraintLayout) findViewById(R.id.birthday_rly);
        heightRly = (ConstraintLayout) findViewById(R.id.height_rly);
        weightRly = (ConstraintLayout) findViewById(R.id.weight_rly);

        // Every row and the back icon route to this activity's onClick, which branches on the view
        // id.
        sexRly.setOnClickListener(this);
        birthRly.setOnClickListener(this);
        heightRly.setOnClickListener(this);
        weightRly.setOnClickListener(this);

        backIv.setOnClickListener(this);

    }

    private void initData() {
        userInfo = userPresenter.getUserInfo();
        if (userInfo != null) {
            LoggerUtil.i(TAG, "userInfo--->" + userInfo.toString());
            // 0 表示男性
            int sexId = userInfo.getGender() == 0 ? R.string.text_male: R.string.text_female;
            sexTv.setText(getString(sexId));


            // A height of zero or less is replaced by the default_heigh integer resource, so an
            // unset height still shows a number.
            if(userInfo.getHeight() > 0){
                heightTv.setText(""+userInfo.getHeight());
            }else {
                heightTv.setText(""+getResources().getInteger(R.integer.default_heigh));
            }

            if(userInfo.getWeight() > 0){
                // Stored and default weights go through the same StepUtil.formatHeight_1
                // formatter, so both read the same way.
                weightTv.setText(StepUtil.formatHeight_1(userInfo.getWeight()));
            }else {
                weightTv.setText(StepUtil.formatHeight_1(getResources().getInteger(R.integer.default_weight)));
            }

            String birth = userInfo.getBirth();
            // An empty birth string falls back to the default_birth string resource before
            // parsing.
            if (CommonUtils.isEmtype(birth)) {
                birth = getString(R.string.default_birth);
            }
            // Slashes become dashes so both separators split the same way, e.g. "1990/05/12"
            // becomes ["1990","05","12"] and shows as 1990 + text_year + 05 + text_month; the day
            // part is not displayed.
            birth = birth.replace("/", "-");
            String births[] = birth.split("-");
            birthTv.setText(births[0] + getString(R.string.text_year) + births[1] + getString(R.string.text_month));
            // Fired on every resume that finds a user record, not only once.
            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.SET_PERSONAL, null);
        } else {
            LoggerUtil.i(TAG, "userInfo is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the values after an editor screen
        // finishes.
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.sex_rly) {
            startActivity(new Intent(this, SexActivity.class));
        } else if (id == R.id.birthday_rly) {
            startActivity(new Intent(this, BirthdayActivity.class));
        } else if (id == R.id.height_rly) {
            startActivity(new Intent(this, HeightActivity.class));
        } else if (id == R.id.weight_rly) {
            startActivity(new Intent(this, WeightActivity.class));
        } else if (id == R.id.personal_back_iv) {
            // The back icon only closes this screen; nothing is saved here.
            finish();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }
}

/*
 * Report screen with week, month and year entries. Each of them only shows the same not_open
 * toast, and the back icon finishes the activity.
 */
package com.zensatix.common.manage.count;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;

public class MyReportActivity extends BaseActivity {
    private static final String TAG = "MyReportActivity";
    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_report);
        initView();
        initdata();
    }

    private void initView() {
        backIv = findViewById(R.id.report_back_iv);
        backIv.setOnClickListener(this);
        initTitleBar(R.string.report_title);
        // All three entries share this activity's onClick and are told apart there by view id.
        findViewById(R.id.week_lay).setOnClickListener(this);
        findViewById(R.id.month_lay).setOnClickListener(this);
        findViewById(R.id.year_lay).setOnClickListener(this);

    }

    /**
     * Empty: the screen loads no report data.
     */
    private void initdata() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.report_back_iv) {
            finish();
        }
        // Separate ifs, not else-if, but the ids differ, so one click matches at most one branch;
        // the three report entries behave the same.
        if (resId == R.id.week_lay) {
            Toast.makeText(this, getString(R.string.not_open), Toast.LENGTH_SHORT).show();
        }
        if (resId == R.id.month_lay) {
            Toast.makeText(this, getString(R.string.not_open), Toast.LENGTH_SHORT).show();
        }
        if (resId == R.id.year_lay) {
            Toast.makeText(this, getString(R.string.not_open), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Lists the naps recorded around a given timestamp, together with their total length. onCreate
 * binds the views and shows the "napTime" extra (minutes) as hours plus minutes. It then asks
 * FD170SleepPresenter for nap records, using NAP_SLEEP as the request type. The presenter answers
 * through updataView, which keeps the returned list and posts a NAP_SLEEP message. The main-thread
 * handler then builds an FD170NapAdapter over that list and attaches it to the RecyclerView.
 */
package com.zensatix.fd170.sleep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.fd170.business.presenters.FD170SleepPresenter;
import com.zensatix.fd170.sleep.adapter.FD170NapAdapter;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FD170SleepSporadicNapsActivity extends BaseActivity implements ViewListCallback {

    private final static String TAG = "SleepSporadicNapsActivity";
    /**
     * This value is both the data type sent to the presenter and the handler's message code, so
     * both switch statements must keep matching it.
     */
    private static final int NAP_SLEEP = 2021113;

    private TextView totalTimeTv;
    private RecyclerView mRecyclerView;
    private FD170NapAdapter napAdapter;
    private List<SleepInfo> mNapSleepList;
    private FD170SleepPresenter sleepPresenter;
    private long currentTimeStap = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_sleep_sporadic_naps);
        // initView must run before the total is written below, because it is what assigns
        // totalTimeTv.
        initView();
        sleepPresenter = new FD170SleepPresenter(this, this);
        Intent intent = getIntent();
        intent.getLongExtra("totalTime", 0);
        long napTime = intent.getLongExtra("napTime", 0);
        currentTimeStap = intent.getLongExtra("currentTimeStap", 0);
        // 95 minutes renders as "1" plus the hours label plus "35" plus the minutes label. The
        // only spacing is whatever the string resources contain.
        totalTimeTv.setText(getTimeHour(napTime) + "" + AppConfig.mContext.getResources().getString(R.string.text_hours)
                + getTimeMin(napTime) + AppConfig.mContext.getResources().getString(R.string.text_min));
        sleepPresenter.getNapSleepFormDB(NAP_SLEEP, currentTimeStap);

    }

    private int getTimeHour(long time) {
        return (int) (time / 60);
    }

    private int getTimeMin(long time) {
        return (int) (time % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        initTitleBar(R.string.activity_sleep_model_linxin, true);
        totalTimeTv = (TextView) findViewById(R.id.fd170_dataTv);
        mRecyclerView = (RecyclerView) findViewById(R.id.fd170_detailDataTv_rcv);
        mNapSleepList = new ArrayList<>();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void updataView(int dataType, long endTime, BaseInfo baseInfo, Collection<? extends BaseInfo> dataList, Object... objects) {
        super.updataView(dataType, endTime, baseInfo, dataList, objects);
        switch (dataType) {
            case NAP_SLEEP:
                mNapSleepList.clear();
                // The field now refers to the collection the presenter returned, and the adapter
                // built in the handler reads this reference.
                mNapSleepList = (List<SleepInfo>) dataList;
                Message mDatabaseMessage = new Message();
                mDatabaseMessage.what = NAP_SLEEP;
                // Posting to a Handler on the main looper moves the RecyclerView setup onto the UI
                // thread, whichever thread the presenter calls back on.
                mHandler.sendMessage(mDatabaseMessage);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NAP_SLEEP:
                    // Each NAP_SLEEP message creates a fresh adapter and layout manager, replacing
                    // whatever the list showed before.
                    napAdapter = new FD170NapAdapter(FD170SleepSporadicNapsActivity.this, mNapSleepList);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(FD170SleepSporadicNapsActivity.this));
                    mRecyclerView.setAdapter(napAdapter);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_left_iv) {
            finish();
        }
    }

}

/*
 * Base fragment for the blood-pressure screens: it binds four summary text views by fixed ids and
 * turns the setUserVisibleHint calls into one onFragmentVisibleChange callback that subclasses can
 * override. Visibility is tracked in isFragmentVisible, so a hide is reported only after a show.
 * onViewCreated reports the first show when the fragment is already visible as its view is
 * created, unless a hint has already been handled with a view present.
 */
package com.zensatix.fd170.ZY017BloodPressure.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.fd170.R;

public class ZY017BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Must be set before setUserVisibleHint does anything; while it is null, visibility hints are
     * logged and otherwise ignored.
     */
    protected View rootView;
    //是否可以view创建
    private boolean hasCreateView;
    //是否对用户可见
    private boolean isFragmentVisible;


    public TextView data2_tv, data3_tv,data4_tv ,unit_tv;



    private static final String TAG = "ZY017BaseFragment";

    @Override
    public void onClick(View v) {


    }

    /**
     * Only looks up the views; callers must fill them in, as the day fragment does right after.
     */
    public void initLayoutMdata(View mView){
        data2_tv = mView.findViewById(R.id.data2_tv);
        data3_tv = mView.findViewById(R.id.data3_tv);
        data4_tv = mView.findViewById(R.id.data4_tv);
        unit_tv = mView.findViewById(R.id.unit_tv);
    }

    /**
     * Same lookup as above, then fills the three data fields and sets the unit text from the
     * current blood-pressure unit setting.
     */
    public void initLayoutMdata(View mView,String data2,String data3,String data4){
        data2_tv = mView.findViewById(R.id.data2_tv);
        data3_tv = mView.findViewById(R.id.data3_tv);
        data4_tv = mView.findViewById(R.id.data4_tv);
        unit_tv = mView.findViewById(R.id.unit_tv);
        data2_tv.setText(data2);
        data3_tv.setText(data3);
        data4_tv.setText(data4);
        unit_tv.setText(DeviceUnitTools.getInstance().getBpUnitStrings());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint() -> isVisibleToUser: " + isVisibleToUser);
        //是否能获取到view
        if (rootView == null) {
            return;
        }
        // Marks that a hint arrived with a view present, which makes onViewCreated skip its own
        // visible report.
        hasCreateView = true;

        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // A hide is reported only if a show was reported before, so repeated false hints give at
        // most one callback.
        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //判断一下当前fragment的可见状态
        if (!hasCreateView && getUserVisibleHint()) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
        }
    }


    private void initVariable() {
        // Reset in onCreate so each new fragment instance starts as not visible and without a
        // handled hint.
        hasCreateView = false;
        isFragmentVisible = false;
    }


    /**
     * 是否第一次可见 / 可见到不可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.w(TAG, "onFragmentVisibleChange -> isVisible: " + isVisible);
    }

}

/*
 * Acts as the base for ViewPager pages: it wires the previous and next buttons and three data text
 * views, and it turns setUserVisibleHint and onViewCreated into a single onFragmentVisibleChange
 * callback. Visibility state lives in hasCreateView and isFragmentVisible, which are reset in
 * onCreate.
 */
package com.zensatix.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "BaseFragment";
    protected View rootView;

    public ImageButton last_step_ib, next_step_ib;
    public TextView mdata1_tv, mdata2_tv, mdata3_tv;

    /**
     * 初始化上一步/下一步按钮和数据文本控件
     */
    public void initLayoutMdata(View v) {
        // There are no null checks, so the view must contain all five ids.
        last_step_ib = v.findViewById(R.id.last_step_ib);
        last_step_ib.setOnClickListener(this);
        next_step_ib = v.findViewById(R.id.next_step_ib);
        next_step_ib.setOnClickListener(this);
        mdata1_tv = v.findViewById(R.id.mdata1_tv);
        mdata2_tv = v.findViewById(R.id.mdata2_tv);
        mdata3_tv = v.findViewById(R.id.mdata3_tv);
    }
    //初始化控件，并在代码中给数据文本赋值
    public void initLayoutMdata(View v,String data1,String data2,String data3) {
        last_step_ib = v.findViewById(R.id.last_step_ib);
        last_step_ib.setOnClickListener(this);
        next_step_ib = v.findViewById(R.id.next_step_ib);
        next_step_ib.setOnClickListener(this);
        mdata1_tv = v.findViewById(R.id.mdata1_tv);
        mdata2_tv = v.findViewById(R.id.mdata2_tv);
        mdata3_tv = v.findViewById(R.id.mdata3_tv);
        mdata1_tv.setText(data1);
        mdata2_tv.setText(data2);
        mdata3_tv.setText(data3);
    }

    /**
     * This is empty, and subclasses override it to handle the two step buttons.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * ViewPager中的Fragment可见性变化时调用，rootView已创建时通知可见性变化
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint() -> isVisibleToUser: " + isVisibleToUser);
        // rootView is never assigned in this class, so hint changes are ignored until a subclass
        // sets it.
        if (rootView == null) {    //如果rootView为NULL
            return;
        }
        // Once a hint arrives with a view present, onViewCreated no longer reports visibility.
        hasCreateView = true;
        if (isVisibleToUser) {    //当前可见
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // false is reported only after true was reported, so a page that was never shown never
        // gets a hide callback.
        if (isFragmentVisible) {  //之前可见，现在不可见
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
        // This covers the page that is already visible when its view is created, since it receives
        // no later hint change.
        if (!hasCreateView && getUserVisibleHint()) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
        }
    }

    /**
     * 初始化变量
     * 变量:1.是否能被查看2.是否已被初始化
     */
    private void initVariable() {
        hasCreateView = false;
        isFragmentVisible = false;
    }

    private boolean hasCreateView; //是否已经被初始化
    private boolean isFragmentVisible; //是否可以被查看

    /**
     * 当fragment可见性改变时执行，子类可重写
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.w(TAG, "onFragmentVisibleChange -> isVisible: " + isVisible);
    }

}

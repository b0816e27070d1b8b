/*
 * Serves as the common base screen: onCreate registers it with RunActivityManager, colors the
 * status bar and subscribes to BLE power events, and onDestroy removes that subscription. The
 * static isActive flag, set in onResume and cleared in onStop after a foreground-process check,
 * detects when the app returns from the background and then fires power-refresh and
 * connection-check events. Subclasses call the title-bar and time-tab helpers after setting their
 * layout, and they handle clicks by overriding onClick. Every resource lookup goes through the
 * overridden getResources, which resets the configuration so the system font size is ignored. A
 * tap outside the focused EditText hides the soft keyboard.
 */
package com.zensatix.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.utils.StatusBarUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.RunActivityManager;

import java.util.Collection;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, ViewListCallback, BleEvent {

    private final static String TAG = "BaseActivity";

    public Context mContext;
    public TextView head_title_tv, head_right_tv;
    public ImageView head_left_iv, head_right_iv, head_right_second_iv;
    public TextView tv_d, tv_w, tv_m, tv_y;
    public View mark_d, mark_w, mark_m, mark_y;
    /**
     * This is shared by every instance of every subclass. It is true while the app counts as
     * foreground and starts false, so the first activity that resumes also fires the wake-up
     * events.
     */
    public static boolean isActive;

    /**
     * These are the event ids passed to addListener in onCreate. updateView only reacts to
     * BLE_POWER.
     */
    BleEventImp[] bleIDs = {BaseBleEvent.BLE_POWER};
    /**
     * Holds the epoch seconds of the last low-power reading that was noted. It starts at 0, so the
     * first low reading always qualifies.
     */
    private long powerTooLow = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunActivityManager.getInstance().pushActivity(this);
        //设置状态栏颜色
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.system_theme));
        // This registration is paired with removeListener in onDestroy.
        BlePropertyObservable.getInstance().addListener(this, bleIDs);
        //创建页面时将SharedPreferencesUser.IS_EXIT_DIALOG_SHOW 置为false，表示未弹窗
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_EXIT_DIALOG_SHOW, false);
    }


    @Override
    protected void onResume() {
        // The events fire only on a background-to-foreground change. Moving between this app's own
        // activities leaves isActive true, because onStop then finds the app still in the
        // foreground.
        if (!isActive) {
            isActive = true;
            LoggerUtil.e(TAG, "程序从后台唤醒");
            //当程序唤醒时，刷新电量并检查连接
            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.POWER_REFRESH, null);

            BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.CHECK_CONNECTION, null);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * APP从前台进入后台
     */
    @Override
    protected void onStop() {
        // When one activity stops, another activity of the app may already be in the foreground.
        // The process check keeps isActive true in that case.
        if (!isAppOnForeground()) {
            isActive = false;
            LoggerUtil.e(TAG, "程序进入后台");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePropertyObservable.getInstance().removeListener(this);
    }

    /**
     * 获取语言环境的标示
     */
    public String getLanguage() {
        return getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back arrow is handled here. The title views and time tabs are also given this
        // listener, so subclasses override onClick to handle them and call super to keep the back
        // behaviour.
        if (id == R.id.head_left_iv) {
            finish();

        }
    }


    /**
     * 判断app是否在前台
     *
     * @return true前台 ,false 后台
     */

    public boolean isAppOnForeground() {
        // Returns true only when a running process has this package's name and
        // IMPORTANCE_FOREGROUND. A null process list counts as background. Every path also stores
        // the result in AppConfig.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            AppConfig.setIsRunFrontDesk(false);
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                AppConfig.setIsRunFrontDesk(true);
                return true;
            }
        }
        AppConfig.setIsRunFrontDesk(false);
        return false;
    }

    /**
     * Shows the back arrow and hides both right-side views. The title must be a String or a
     * string-resource Integer, and any other value, including null, leaves the title text
     * unchanged. Call this after the content view is set, because views missing from the layout
     * are skipped by the null checks.
     */
    public void initTitleBar(Object post){
        initTitleBarBase(post,true,null,null);
    }

    public void initTitleBar(Object post,boolean isSHowHead_left_iv){
        initTitleBarBase(post,isSHowHead_left_iv,null,null);
    }
    /**
     * The int is boxed to an Integer, which makes the right icon visible with that image.
     */
    public void initTitleBar(Object post,boolean isSHowHead_left_iv,int head_right_iv_id){
        initTitleBarBase(post,isSHowHead_left_iv,head_right_iv_id,null);
    }
    public void initTitleBar(Object post,boolean isSHowHead_left_iv,int head_right_iv_id, int head_right_second_iv_id){
        // This is the only overload that reaches the five-parameter base, which also sets up the
        // second right icon. The right text stays hidden.
        initTitleBarBase(post,isSHowHead_left_iv,head_right_iv_id, head_right_second_iv_id, null);
    }
    public void initTitleBar(Object post,boolean isSHowHead_left_iv,String head_right_tv_string){
        initTitleBarBase(post,isSHowHead_left_iv,null,head_right_tv_string);
    }
    /**
     * Each of the four views is looked up again on every call. A right view is shown only when its
     * value is non-null and is hidden otherwise, so a later call can undo what an earlier one
     * showed.
     */
    private void initTitleBarBase(Object post,boolean isSHowHead_left_iv,Integer head_right_iv_id,String head_right_tv_string){
        head_title_tv = findViewById(R.id.head_title_tv);
        if(null != head_title_tv){
            head_title_tv.setOnClickListener(this);
            // For example, "Settings" is set as literal text, while an Integer such as a string id
            // is resolved through the resource lookup.
            if (post instanceof String) {
                head_title_tv.setText(post.toString());
            } else if (post instanceof Integer) {
                head_title_tv.setText((Integer) post);
            }
        }

        head_left_iv = findViewById(R.id.head_left_iv);
        if(null != head_left_iv){
            head_left_iv.setOnClickListener(this);
            if(isSHowHead_left_iv){
                head_left_iv.setVisibility(View.VISIBLE);
            }else{
                head_left_iv.setVisibility(View.GONE);
            }
        }

        head_right_iv = findViewById(R.id.head_right_iv);
        if(null != head_right_iv){
            head_right_iv.setOnClickListener(this);
            if(null != head_right_iv_id){
                head_right_iv.setVisibility(View.VISIBLE);
                head_right_iv.setImageResource(head_right_iv_id);
            }else{
                head_right_iv.setVisibility(View.GONE);
            }
        }

        head_right_tv = (TextView) findViewById(R.id.head_right_tv);
        if(null != head_right_tv){
            head_right_tv.setOnClickListener(this);
            if(null != head_right_tv_string){
                head_right_tv.setVisibility(View.VISIBLE);
                head_right_tv.setText(head_right_tv_string);
            }else{
                head_right_tv.setVisibility(View.GONE);
            }
        }
    }
    

    /**
     * Does the same work as the four-parameter base and then also configures head_right_second_iv.
     */
    private void initTitleBarBase(Object post, boolean isSHowHead_left_iv, Integer head_right_iv_id, Integer head_right_second_iv_id, String head_right_tv_string) {
        head_title_tv = findViewById(R.id.head_title_tv);
        if (null != head_title_tv) {
            head_title_tv.setOnClickListener(this);
            if (post instanceof String) {
                head_title_tv.setText(post.toString());
            } else if (post instanceof Integer) {
                head_title_tv.setText((Integer) post);
            }
        }

        head_left_iv = findViewById(R.id.head_left_iv);
        if (null != head_left_iv) {
            head_left_iv.setOnClickListener(this);
            if (isSHowHead_left_iv) {
                head_left_iv.setVisibility(View.VISIBLE);
            } else {
                head_left_iv.setVisibility(View.GONE);
            }
        }

        head_right_iv = findViewById(R.id.head_right_iv);
        if (null != head_right_iv) {
            head_right_iv.setOnClickListener(this);
            if (null != head_right_iv_id) {
                head_right_iv.setVisibility(View.VISIBLE);
                head_right_iv.setImageResource(head_right_iv_id);
            } else {
                head_right_iv.setVisibility(View.GONE);
            }
        }


        head_right_tv = (TextView) findViewById(R.id.head_right_tv);
        if (null != head_right_tv) {
            head_right_tv.setOnClickListener(this);
            if (null != head_right_tv_string) {
                head_right_tv.setVisibility(View.VISIBLE);
                head_right_tv.setText(head_right_tv_string);
            } else {
                head_right_tv.setVisibility(View.GONE);
            }
        }

        head_right_second_iv = findViewById(R.id.head_right_second_iv);
        if (null != head_right_second_iv) {
            head_right_second_iv.setOnClickListener(this);
            if (null != head_right_iv_id) {
                head_right_second_iv.setVisibility(View.VISIBLE);
                head_right_second_iv.setImageResource(head_right_second_iv_id);
            } else {
                head_right_second_iv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 初始化时间按钮
     */
    public void initTimeView() {
        // There are no null checks here, so the layout must contain all four tabs and all four
        // marks. This must run before changeTimeViewClick.
        tv_d = findViewById(R.id.tv_day);
        tv_d.setOnClickListener(this);
        tv_w = findViewById(R.id.tv_week);
        tv_w.setOnClickListener(this);
        tv_m = findViewById(R.id.tv_month);
        tv_m.setOnClickListener(this);
        tv_y = findViewById(R.id.tv_year);
        tv_y.setOnClickListener(this);

        mark_d = findViewById(R.id.mark_day);
        mark_w = findViewById(R.id.mark_week);
        mark_m = findViewById(R.id.mark_month);
        mark_y = findViewById(R.id.mark_year);
    }

    /**
     * 初始化日期按钮（无年）
     */
    public void initDateView() {
        // Leaves tv_y and mark_y unassigned. Pair it with changeBPTimeViewClick, because
        // changeTimeViewClick also touches the year views.
        tv_d = findViewById(R.id.tv_day);
        tv_d.setOnClickListener(this);
        tv_w = findViewById(R.id.tv_week);
        tv_w.setOnClickListener(this);
        tv_m = findViewById(R.id.tv_month);
        tv_m.setOnClickListener(this);

        mark_d = findViewById(R.id.mark_day);
        mark_w = findViewById(R.id.mark_week);
        mark_m = findViewById(R.id.mark_month);
    }

    /**
     * 转换时间按钮状态
     */
    public void changeTimeViewClick(TextView t, View v) {
        // Clears all four tabs to the default color and hides their marks, then highlights the
        // pair that was passed in. t and v should be the matching tab and mark, for example tv_w
        // with mark_w.
        mark_d.setVisibility(View.INVISIBLE);
        tv_d.setTextColor(getResources().getColor(R.color.colorMainRbDefault));
        mark_w.setVisibility(View.INVISIBLE);
        tv_w.setTextColor(getResources().getColor(R.color.colorMainRbDefault));
        mark_m.setVisibility(View.INVISIBLE);
        tv_m.setTextColor(getResources().getColor(R.color.colorMainRbDefault));
        mark_y.setVisibility(View.INVISIBLE);
        tv_y.setTextColor(getResources().getColor(R.color.colorMainRbDefault));
        v.setVisibility(View.VISIBLE);
        t.setTextColor(getResources().getColor(R.color.colorTimeSelect));
    }

    /**
     * 转换时间按钮状态//血压专用
     */
    public void changeBPTimeViewClick(TextView t, View v) {
        // Clears only the day, week and month tabs, matching the layout set up by initDateView.
        mark_d.setVisibility(View.INVISIBLE);
        tv_d.setTextColor(getResources().getColor(R.color.colorMainRbDefault));
        mark_w.setVisibility(View.INVISIBLE);
        tv_w.setTextColor(getResources().getColor(R.color.colorMainRbDefault));
        mark_m.setVisibility(View.INVISIBLE);
        tv_m.setTextColor(getResources().getColor(R.color.colorMainRbDefault));
        v.setVisibility(View.VISIBLE);
        t.setTextColor(getResources().getColor(R.color.colorTimeSelect));
    }

    /**
     * 设置选中按钮状态
     */
    public void changeTempViewClick(TextView t, View v) {
        // Highlights without clearing the other tabs, so the caller must reset them first.
        v.setVisibility(View.VISIBLE);
        t.setTextColor(getResources().getColor(R.color.colorTimeSelect));
    }



    /**
     * These empty ViewListCallback hooks are left for subclasses to override.
     */
    @Override
    public void updataView(int event, long id, BaseInfo datas, Collection<? extends BaseInfo> updataDatas, Object... objects) {

    }

    @Override
    public void showLoading(int params, Object... args) {

    }

    @Override
    public void hideLoading(int params, Object... args) {

    }

    @Override
    public void updateView(BleEventImp event, String id, Object... objects) {
        if (event == BaseBleEvent.BLE_POWER) {
            // objects[0] must be an Integer level, since the cast unboxes it. For example, with a
            // level of 25 and powerTooLow at 0, the reading is noted at now. A level of 20 ten
            // minutes later is ignored, because 600 seconds is not more than 3600.
            if (objects != null && objects.length > 0 && (int) objects[0] <= 30 && System.currentTimeMillis() / 1000 - powerTooLow > 60 * 60) {
                powerTooLow = System.currentTimeMillis() / 1000;
            }
        }
    }

    /**
     * 重写getResources，使用默认配置，保证APP内字体大小不随系统字体大小改变而改变
     */
    @Override
    public Resources getResources() {
        // Resets the shared Resources to a default Configuration, with font scale 1.0, on every
        // call. Color and string lookups in this class all pass through here.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // isShouldHideInput returns false when there is no focused view, so getCurrentFocus()
            // below is dereferenced only when an EditText has focus.
            if (isShouldHideInput(getCurrentFocus(), ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus().getWindowToken() != null && imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // The down event is still dispatched normally after the keyboard is hidden, so the
            // tapped view still receives it.
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the tap lies outside its window bounds. For
     * example, with a field at (0,100) sized 300x50, a tap at (150,120) is inside and returns
     * false, while a tap at (150,200) returns true. Taps exactly on an edge count as outside
     * because the comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int left = leftTop[0];
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


}

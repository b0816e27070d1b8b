/*
 * Hosts the pressure history as four pages (day, week, month and year fragments) in a
 * DetailViewPager, switched by the four time tabs handled in onClick. A positive "timestamp"
 * intent extra is passed on to the day page only. The right header icon opens a popup menu with
 * three entries, each starting another pressure activity, but only while FD170BleManager reports a
 * connection; otherwise a disconnect dialog is shown. onCreate builds the pages before the popup,
 * and the popup must exist before the header icon is tapped.
 */
package com.zensatix.fd170.pressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.view.DetailViewPager;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.pressure.adapter.FD170PressurePageAdapter;
import com.zensatix.fd170.pressure.fragment.FD170PressureDayFragment;
import com.zensatix.fd170.pressure.fragment.FD170PressureMonthFragment;
import com.zensatix.fd170.pressure.fragment.FD170PressureWeekFragment;
import com.zensatix.fd170.pressure.fragment.FD170PressureYearFragment;

import java.util.ArrayList;
import java.util.List;

//压力页面
public class FD170PressureActivity extends BaseActivity {
    private static final String TAG = "PressureActivity";

    private List<Fragment> pressureFragmentList = new ArrayList<>();
    private DetailViewPager pressurePager;
    /**
     * Page shown first; index 0 is the day page.
     */
    private int current_page_item = 0;//当前viewpager显示 item

    private FD170PressurePageAdapter pressurePageAdapter;

    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure);
        initView();
        initPopupWindow();
    }

    //初始化view
    private void initView() {
        initTimeView();
        initTitleBar(getString(R.string.fragment_main_card_type_p), true, R.drawable.material_icon2);
        pressurePager = findViewById(R.id.fd170_activity_pressure_pager);

        Intent intent = getIntent();
        // The default of 0 means no extra was given, so no arguments are set and the day page uses
        // its own default.
        long timestamp = intent.getLongExtra("timestamp", 0);

        FD170PressureDayFragment pressureDayFragment = new FD170PressureDayFragment();
        FD170PressureWeekFragment pressureWeekFragment = new FD170PressureWeekFragment();
        FD170PressureMonthFragment pressureMonthFragment = new FD170PressureMonthFragment();
        FD170PressureYearFragment pressureYearFragment = new FD170PressureYearFragment();


        if (timestamp > 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("timestamp", timestamp);
            pressureDayFragment.setArguments(bundle);
        }

        // The insertion order fixes the page indices used by onClick: 0 day, 1 week, 2 month, 3
        // year. Clearing first keeps the list at four pages if this runs again.
        pressureFragmentList.clear();
        pressureFragmentList.add(pressureDayFragment);
        pressureFragmentList.add(pressureWeekFragment);
        pressureFragmentList.add(pressureMonthFragment);
        pressureFragmentList.add(pressureYearFragment);


        pressurePageAdapter = new FD170PressurePageAdapter(getSupportFragmentManager(), pressureFragmentList);
        pressurePager.setAdapter(pressurePageAdapter);
        changeMainPageItem(current_page_item);
        // Marks the day tab to match page 0, which was just selected.
        changeTimeViewClick(tv_d, mark_d);

    }

    private void changeMainPageItem(int position) {
        pressurePager.setCurrentItem(position);
    }


    private void initPopupWindow() {
        // Inflated with no parent, so the popup's wrap-content size comes from the layout's own
        // measurement below.
        LinearLayout popupWindowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fd170_dialog_pressure_setting, null);


        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(popupWindowView);
        popupWindow.setAnimationStyle(R.style.anim_popupwindow);
        // The transparent background, together with outside touch and focus, lets a tap outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(true);
        // Measuring ahead of time gives a measured width before the popup is ever shown, and
        // showPopupWindow needs that width to place it.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        // Each menu entry starts its activity and then closes the popup, so the menu is gone when
        // the user returns.
        popupWindowView.findViewById(R.id.fd170_pressure_item_p_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FD170PressureActivity.this, FD170PressureCheckGActivity.class));
                popupWindow.dismiss();
            }
        });

        popupWindowView.findViewById(R.id.fd170_pressure_item_p_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FD170PressureActivity.this, FD170PressureExplainActivity.class));
                popupWindow.dismiss();
            }
        });

        popupWindowView.findViewById(R.id.fd170_pressure_item_p_calibration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FD170PressureActivity.this, FD170PressureCalibrationGActivity.class));
                popupWindow.dismiss();
            }
        });
    }

    //显示弹窗
    private void showPopupWindow() {
        int width = head_right_iv.getWidth();

        int popupWindowViewWidth = popupWindow.getContentView().getMeasuredWidth();

        // The x offset lines the popup's right edge up with the icon's right edge. For example, an
        // icon 48 wide and a popup 200 wide give an offset of -152.
        popupWindow.showAsDropDown(head_right_iv, width - popupWindowViewWidth, 0);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_iv) {
            // The settings menu is offered only while the device is connected; a second tap on the
            // icon closes a menu that is already open.
            if (FD170BleManager.getInstance().isConnection()) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPopupWindow();
                }
            } else {//dialog
                showDeviceNotConnectDialog();
            }
        } else if (id == R.id.tv_day) {
            changeTimeViewClick(tv_d, mark_d);
            changeMainPageItem(0);
        } else if (id == R.id.tv_week) {
            changeTimeViewClick(tv_w, mark_w);
            changeMainPageItem(1);
        } else if (id == R.id.tv_month) {
            changeTimeViewClick(tv_m, mark_m);
            changeMainPageItem(2);
        } else if (id == R.id.tv_year) {
            changeTimeViewClick(tv_y, mark_y);
            changeMainPageItem(3);
        }
    }

    //显示设备未连接dialog
    private void showDeviceNotConnectDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_device_disconnect, null);

        Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content is replaced, because AlertDialog installs its own
        // layout when it is first shown.
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside does not close the dialog; it is closed by the tv_know button.
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_know = dialogView.findViewById(R.id.tv_know);
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


}

/*
 * Landing screen for the pressure feature that routes to its other screens. Row taps open breath
 * training or the learning page, or report that there is no data. The title bar's right icon
 * toggles a dropdown menu for check, explanation and calibration, but only while FD170BleManager
 * reports a connection; otherwise a notice dialog appears. The PopupWindow is kept in a field so
 * the same icon can close it again.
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.utilslibrary.config.AppConfig;

public class FD170PressureGuideActivity extends BaseActivity {
    private static final String TAG = "PressureGuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_pressure_guide);
        initView();
    }

    private void initView() {
        initTitleBar(getString(R.string.fragment_main_card_type_p), true, R.drawable.material_icon2);
        findViewById(R.id.fd170_activity_pressure_guide_bt_learn).setOnClickListener(this);
        findViewById(R.id.fd170_rl_pressure_data).setOnClickListener(this);
        findViewById(R.id.fd170_rl_breath_train).setOnClickListener(this);
    }

    /**
     * Created on first use and then reused. Each show gives it a freshly inflated layout, so the
     * item listeners below are bound again every time.
     */
    private PopupWindow popupWindow;

    /**
     * Shows the menu under head_right_iv with its right edge lined up with the icon's right edge.
     * Each item opens its screen and then closes the menu.
     */
    private void showPopupWindow() {
        LinearLayout popView01 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fd170_dialog_pressure_setting, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setContentView(popView01);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置外部可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        // 对View内容测量
        int width = 0;
        int height = 0;
        // A spec of 0 is MeasureSpec UNSPECIFIED with size 0 on both axes, so the content reports
        // its natural size before the window is shown.
        popupWindow.getContentView().measure(width, height);
        // 获得测量后的宽
        width = popupWindow.getContentView().getMeasuredWidth();
        //设置PopupWindow的位置，offsetX，offsetY参数是基于Anchor左下角的偏移。
        popupWindow.showAsDropDown(head_right_iv, (head_right_iv.getWidth() - width), 10);

        //压力检测
        popView01.findViewById(R.id.fd170_pressure_item_p_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FD170PressureGuideActivity.this, FD170PressureCheckGActivity.class));
                popupWindow.dismiss();
            }
        });
        //压力说明
        popView01.findViewById(R.id.fd170_pressure_item_p_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FD170PressureGuideActivity.this, FD170PressureExplainActivity.class));
                popupWindow.dismiss();
            }
        });
        //压力校准
        popView01.findViewById(R.id.fd170_pressure_item_p_calibration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FD170PressureGuideActivity.this, FD170PressureCalibrationGActivity.class));
                popupWindow.dismiss();
            }
        });
    }


    /*
     * 是否连接设备提示dialog
     * */
    private void showDeviceNotConnectDialog() {
        // Notice shown when the menu is asked for without a device connection. Outside taps are
        // disabled, so only its button closes it.
        View view = LayoutInflater.from(this).inflate(R.layout.fd170_dialog_device_disconnect, null);

        //view处理
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        TextView tvknow = (TextView) view.findViewById(R.id.tv_know);
        tvknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_iv) {
            finish();
        } else if (id == R.id.head_right_iv) {
            // A tap while the menu is showing closes it even if the connection has dropped since;
            // otherwise the menu opens only when connected.
            if (FD170BleManager.getInstance().isConnection()) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPopupWindow();
                }
            } else {
                showDeviceNotConnectDialog();
            }
        } else if (id == R.id.fd170_rl_pressure_data) {
            // This row only shows a no-data toast and opens no screen.
            String info = AppConfig.mContext.getResources().getString(R.string.text_no_data);
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        } else if (id == R.id.fd170_rl_breath_train) {
            startActivity(new Intent(this, FD170PressureBreathTActivity.class));
        } else if (id == R.id.fd170_activity_pressure_guide_bt_learn) {
            startActivity(new Intent(this, FD170PressureLearnActivity.class));
        }
    }


}

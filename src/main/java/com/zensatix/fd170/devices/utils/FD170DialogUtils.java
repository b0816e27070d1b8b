/*
 * Builds two confirmation dialogs for the bound band, a reset dialog and an unpair dialog, each
 * inflating the same base layout and filling its title, content, cancel and confirm text views.
 * Confirming a reset sends a reset command, clears the stored band name, MAC and reconnect flag,
 * fires DEL_BAND_REFRESH with the old MAC and finishes the calling activity. Confirming an unpair
 * may first send an unpair command, then clears stored binding data depending on whether the given
 * address matches the stored MAC, deletes the device record through the presenter, and finishes
 * the activity. Both dialogs end by broadcasting DEL_BAND_REFRESH through BlePropertyObservable so
 * that listeners can refresh.
 */
package com.zensatix.fd170.devices.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.presenters.FD170DevicePresenter;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LoggerUtil;

public class FD170DialogUtils {
    private static final String TAG = "DialogUtils";

    public static void showResetDialog(final Activity context) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.dialog_device_base, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // show() runs before the window content is replaced because AlertDialog installs its own
        // content when it is first shown, which would otherwise override the custom layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);

        TextView dialog_title_tv = view.findViewById(R.id.dialog_title_tv);
        TextView dialog_content_tv = view.findViewById(R.id.dialog_content_tv);
        TextView dialog_cancel_tv = view.findViewById(R.id.dialog_cancel_tv);
        TextView dialog_again_tv = view.findViewById(R.id.dialog_again_tv);

        dialog_title_tv.setText(R.string.device_detail_reset);
        dialog_content_tv.setText(R.string.dialog_reset_content);
        dialog_cancel_tv.setText(R.string.common_cancel);
        dialog_again_tv.setText(R.string.common_ok);

        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoggerUtil.i(TAG,"恢复出厂设置","LogData/bleConnectLog.txt",false);
                FD170DataSendUtil.getInstance().setReset();
                //清空手环数据
                dialog.dismiss();
                String name = SharedPreferencesBle.getSharedStringData(context, SharedPreferencesBle.BLE_NAME);
                // The MAC is read before it is cleared below, so the refresh event still carries
                // the address of the band that was reset.
                String mac = SharedPreferencesBle.getSharedStringData(context, SharedPreferencesBle.BLE_MAC);
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT,false);
                // The binding is cleared by storing null for the MAC and an empty string for the
                // name; any code reading these keys has to treat both as "no band".
                SharedPreferencesBle.setSharedStringData(context, SharedPreferencesBle.BLE_MAC, null);
                SharedPreferencesBle.setSharedStringData(context, SharedPreferencesBle.BLE_NAME, "");
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH,mac);
                // The calling activity closes after the dialog, so the user leaves the device
                // screen of a band that is no longer bound.
                context.finish();
            }
        });
    }


    public static void showUnpairDialog(final Activity context, final String address, final FD170DevicePresenter devicePresenter) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.dialog_device_base, null);
        final Dialog unPairdialog = new AlertDialog.Builder(context).create();
        unPairdialog.show();
        Window window = unPairdialog.getWindow();
        window.setContentView(view);
        // A transparent background leaves only the inflated layout's own drawing visible around
        // the dialog.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // With cancelable set to false, back presses and outside touches do not close the dialog;
        // only the two buttons do.
        unPairdialog.setCancelable(false);

        TextView dialog_title_tv = view.findViewById(R.id.dialog_title_tv);
        TextView dialog_content_tv = view.findViewById(R.id.dialog_content_tv);
        TextView dialog_cancel_tv = view.findViewById(R.id.dialog_cancel_tv);
        TextView dialog_again_tv = view.findViewById(R.id.dialog_again_tv);
        dialog_title_tv.setText(R.string.device_detail_unpair);
        dialog_content_tv.setText(R.string.dialog_unpair_content);
        dialog_cancel_tv.setText(R.string.common_cancel);
        dialog_again_tv.setText(R.string.device_detail_unpair);

        dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unPairdialog.dismiss();
            }
        });
        dialog_again_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 发送消息确认与app解除绑定
                LoggerUtil.i(TAG,"解除绑定","LogData/bleConnectLog.txt",false);
                String mac = SharedPreferencesBle.getSharedStringData(context, SharedPreferencesBle.BLE_MAC);
                String name = SharedPreferencesBle.getSharedStringData(context, SharedPreferencesBle.BLE_NAME);
                // The unpair command goes to the band only when the stored name passes one of the
                // two BaseUtils name checks. Other bands skip the command but still get the local
                // cleanup below.
                if(BaseUtils.checkISZY023BleName(name) || BaseUtils.checkISZY017BleName(name)) {
                    FD170DataSendUtil.getInstance().sendUnpairData();
                }

                // Connected to this same band: disconnect, then delete its record. Same band but
                // not connected: delete without disconnecting. Any other address: only that band's
                // record is deleted; the stored binding and the reconnect flag are left as they are.
                if (FD170BleManager.getInstance().isConnection() && address.equalsIgnoreCase(mac)) {
                    SharedPreferencesBle.setSharedStringData(context, SharedPreferencesBle.BLE_MAC, null);
                    SharedPreferencesBle.setSharedStringData(context, SharedPreferencesBle.BLE_NAME, "");
                    // Unpairing also clears BLE_LOCATION_VERSION, which the reset dialog leaves
                    // untouched.
                    SharedPreferencesBles.setSharedStringData(context, SharedPreferencesBles.BLE_LOCATION_VERSION, "");
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT,false);
                    // The connection to this address is closed before its record is deleted.
                    FD170BleManager.getInstance().disconnect(address);
                    devicePresenter.deleteDeviceInfo(address);
                    context.finish();
                    unPairdialog.dismiss();
                } else if (address.equalsIgnoreCase(mac)) {
                    unPairdialog.dismiss();
                    SharedPreferencesBle.setSharedStringData(context, SharedPreferencesBle.BLE_MAC, null);
                    SharedPreferencesBle.setSharedStringData(context, SharedPreferencesBle.BLE_NAME, "");
                    SharedPreferencesBles.setSharedStringData(context, SharedPreferencesBles.BLE_LOCATION_VERSION, "");
                    //解绑后的处理
                    devicePresenter.deleteDeviceInfo(address);
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT,false);
                    context.finish();
                } else {
                    unPairdialog.dismiss();
                    //解绑后的处理
                    mac = address;
                    //解绑后的处理
                    devicePresenter.deleteDeviceInfo(address);
                    context.finish();

                }
                // This runs in all three branches with the address of the band being unpaired.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEL_BAND_REFRESH,mac);
            }
        });

    }
}

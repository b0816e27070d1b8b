/*
 * Shows the privacy settings: five switches for syncing personal, sport and health data, updating
 * profile weight automatically, and sharing usage data, each stored as 1 or 0. onCreate fills a
 * UserSettingInfo from shared preferences with resource defaults, then initView wires the switches
 * and initData copies the values onto them. A user's tap updates both that object and
 * SharedPreferencesSet. The notice row opens a dialog with clickable agreement links that leads to
 * a stop-service dialog; from there the user can ask the presenter to delete cloud data, or revoke
 * authorization and end the process. Presenter replies come through updataView and become Handler
 * messages that show toasts.
 */
package com.zensatix.common.manage.setting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.entity.UserSettingInfo;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.NetWorkUtils;
import com.zensatix.utilslibrary.tools.RunActivityManager;

import java.util.Collection;

/**
 * 用户隐私协议设置
 */
public class PrivateActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView backIv;
    private RelativeLayout notic_rlt;

    private UserPresenter userPresenter;

    private CheckBox sysInfoCb;
    private CheckBox sysSportCb;
    private CheckBox sysHealthCb;
    private CheckBox sysWeightToInfoCb;
    private CheckBox shareOtherCb;

    private UserSettingInfo userSettingInfo;


    /**
     * Request id for cloud deletion, so updataView can tell its reply apart from the switch ids.
     */
    private int DELETE_USER_NET_DATA = 23010;


    /**
     * Message 0 is the network-error toast, 1 means deleting cloud data failed, and 2 means it
     * succeeded; any other code does nothing.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                Toast.makeText(PrivateActivity.this,AppConfig.mContext.getResources().getString(R.string.net_status_error),Toast.LENGTH_LONG).show();
            }
            if (msg.what == 1){
                Toast.makeText(PrivateActivity.this,AppConfig.mContext.getResources().getString(R.string.text_clear_cloud_fail),Toast.LENGTH_LONG).show();
            }
            if (msg.what == 2){
                Toast.makeText(PrivateActivity.this,AppConfig.mContext.getResources().getString(R.string.text_clear_cloud_ok),Toast.LENGTH_LONG).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);

        userPresenter = new UserPresenter(this,this);
        // The field has no initializer, so on a fresh activity this branch always runs; each
        // switch value comes from SharedPreferencesSet, with its default_switch_* integer resource
        // as the fallback.
        if (userSettingInfo == null){
            userSettingInfo = new UserSettingInfo();
            userSettingInfo.setUserId(SharedPreferencesUser.getSharedStringData(this,SharedPreferencesUser.USER_ID));
            // The unit setting is read through SharedPreferencesUser using a key defined in
            // SharedPreferencesBles.
            userSettingInfo.setUnitSetting(SharedPreferencesUser.getSharedIntData(this, SharedPreferencesBles.METRIC_BRITISH_SYSTEM));
            userSettingInfo.setSyncPersonalInf(SharedPreferencesSet.getSharedIntData(this,SharedPreferencesSet.SYNC_USER_MESSAGE,getResources().getInteger(R.integer.default_switch_sync_user_message)));
            userSettingInfo.setSyncSportData(SharedPreferencesSet.getSharedIntData(this,SharedPreferencesSet.SYNC_SPORT_DATA,getResources().getInteger(R.integer.default_switch_sync_sport)));
            userSettingInfo.setSyncHealthData(SharedPreferencesSet.getSharedIntData(this,SharedPreferencesSet.SYNC_HEALTH_DATA,getResources().getInteger(R.integer.default_switch_sync_health)));
            userSettingInfo.setWeightUpdateAuto(SharedPreferencesSet.getSharedIntData(this,SharedPreferencesSet.WEIGHT_AUTO_REFRESH_USER,getResources().getInteger(R.integer.default_switch_refresh_user)));
            userSettingInfo.setShareUsageData(SharedPreferencesSet.getSharedIntData(this,SharedPreferencesSet.SHARE_BEHAVIOUR_DATA,getResources().getInteger(R.integer.default_switch_sync_share)));
        }

        // initView must run before initData, because initData sets the check boxes that initView
        // finds.
        initView();
        initData();
    }

    private void initView() {
        backIv = findViewById(R.id.private_back_iv);
        backIv.setOnClickListener(this);

        notic_rlt = findViewById(R.id.private_notice_zensatix_rly);
        notic_rlt.setOnClickListener(this);

        sysInfoCb = findViewById(R.id.syc_person_info_cb);
        sysSportCb = findViewById(R.id.syc_sport_data_cb);
        sysHealthCb = findViewById(R.id.syc_health_data_cb);
        sysWeightToInfoCb = findViewById(R.id.syc_weight_to_info_auto_cb);
        shareOtherCb = findViewById(R.id.share_other_data_cb);

        sysInfoCb.setOnCheckedChangeListener(this);
        sysSportCb.setOnCheckedChangeListener(this);
        sysHealthCb.setOnCheckedChangeListener(this);
        sysWeightToInfoCb.setOnCheckedChangeListener(this);
        shareOtherCb.setOnCheckedChangeListener(this);

    }

    private void initData() {

        if (userSettingInfo!=null){
            // A null value leaves the box in its layout state; only 1 counts as checked, so 0 or
            // any other number clears it.
            if (userSettingInfo.getSyncPersonalInf() != null) {
                sysInfoCb.setChecked(userSettingInfo.getSyncPersonalInf() == 1);
            }
            if (userSettingInfo.getSyncSportData() != null) {

                sysSportCb.setChecked(userSettingInfo.getSyncSportData() == 1);
            }
            if (userSettingInfo.getSyncHealthData() != null) {

                sysHealthCb.setChecked(userSettingInfo.getSyncHealthData() == 1);
            }
            if (userSettingInfo.getWeightUpdateAuto() != null) {

                sysWeightToInfoCb.setChecked(userSettingInfo.getWeightUpdateAuto() == 1);
            }
            if (userSettingInfo.getShareUsageData() != null) {

                shareOtherCb.setChecked(userSettingInfo.getShareUsageData() == 1);

            }

        }


    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The setChecked calls in initData also fire this listener; the isPressed check drops
        // them, so only a user's tap is saved.
        if (!compoundButton.isPressed()){
            return;
        }
        if (userSettingInfo!=null){
            if (compoundButton.getId() == R.id.syc_person_info_cb){
                // The object and the stored preference are written together; b and isChecked both
                // give the new state here, so both receive the same 1 or 0.
                userSettingInfo.setSyncPersonalInf(sysInfoCb.isChecked()?1:0);
                SharedPreferencesSet.setSharedIntData(PrivateActivity.this,SharedPreferencesSet.SYNC_USER_MESSAGE,b?1:0);
            }else  if (compoundButton.getId() == R.id.syc_sport_data_cb){
                userSettingInfo.setSyncSportData(sysSportCb.isChecked()?1:0);
                SharedPreferencesSet.setSharedIntData(PrivateActivity.this,SharedPreferencesSet.SYNC_SPORT_DATA,b?1:0);
            }else  if (compoundButton.getId() == R.id.syc_health_data_cb){
                userSettingInfo.setSyncHealthData(sysHealthCb.isChecked()?1:0);
                SharedPreferencesSet.setSharedIntData(PrivateActivity.this,SharedPreferencesSet.SYNC_HEALTH_DATA,b?1:0);
            }else  if (compoundButton.getId() == R.id.syc_weight_to_info_auto_cb){
                userSettingInfo.setWeightUpdateAuto(sysWeightToInfoCb.isChecked()?1:0);
                SharedPreferencesSet.setSharedIntData(PrivateActivity.this,SharedPreferencesSet.WEIGHT_AUTO_REFRESH_USER,b?1:0);
            }else  if (compoundButton.getId() == R.id.share_other_data_cb){
                userSettingInfo.setShareUsageData(shareOtherCb.isChecked()?1:0);
                SharedPreferencesSet.setSharedIntData(PrivateActivity.this,SharedPreferencesSet.SHARE_BEHAVIOUR_DATA,b?1:0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.private_back_iv) {
            finish();
        } else if (vId == R.id.private_notice_zensatix_rly) {
            showHealthNoticeDailog();
        }
    }

    private void showHealthNoticeDailog() {
        Dialog dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_zensatix_health_notice, null);
        dialog.show();
        // The inflated view is placed on the dialog's window after show, over a transparent window
        // background, so the layout's own background is what appears.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(view);
        // Taps outside the dialog do not close it; the Cancel view or the Back key still can.
        dialog.setCanceledOnTouchOutside(false);
        TextView contentTv = (TextView) view.findViewById(R.id.private_dialog_about_note_tv);
        String note = getString(R.string.about_note1);
        String priv = getString(R.string.about_private1);
        // about_and1 is formatted with the two link texts, so both must appear verbatim in the
        // result; the spans are then placed by searching for them.
        String allStr = getString(R.string.about_and1, note, priv);

        SpannableString spUse = new SpannableString(allStr);
        String sp = spUse.toString();
        // indexOf returns the first match: for example, if note starts at index 10 with length 4,
        // characters 10 to 13 become the link for type 0.
        int userStart = sp.indexOf(note);
        spUse.setSpan(new UserAgreementClickSpan(this, 0), userStart, userStart + note.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        userStart = spUse.toString().indexOf(priv);
        spUse.setSpan(new UserAgreementClickSpan(this, 1), userStart, userStart + priv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spUse);
        // Without LinkMovementMethod, the TextView would not pass taps to the click spans.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView cancel_tv = view.findViewById(R.id.private_dialog_cancel_1_tv);
        cancel_tv.setOnClickListener(v -> dialog.dismiss());
        TextView ok_tv = view.findViewById(R.id.private_dialog_cancel_2_tv);
        // Confirming here does not revoke anything yet; it only moves on to the stop-service
        // dialog.
        ok_tv.setOnClickListener(v -> {
            dialog.dismiss();
            showStopHealthNoticeDailog();
        });
    }

    /**
     * 显示停止服务对话框
     */
    private void showStopHealthNoticeDailog() {
        Dialog dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_stop_zensatix_health_notice, null);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        TextView del_cloud_tv = view.findViewById(R.id.private_clear_cloud_data);
        // This action leaves the dialog open, so the user can delete data and then still cancel or
        // confirm; the result toast comes from updataView under DELETE_USER_NET_DATA.
        del_cloud_tv.setOnClickListener(v -> {
            //删除云端数据
            try {
                // No request is made unless mobile data or Wi-Fi is enabled; with no stored user,
                // nothing happens and no toast is shown.
                if (!NetWorkUtils.isMobileDataEnable(this) && !NetWorkUtils.isWifiDataEnable(this)){
                    mHandler.sendEmptyMessage(0);
                }else {
                    if (userPresenter!=null){
                        UserInfo userInfo = userPresenter.getUserInfo();
                        if (userInfo!=null){
                            userPresenter.deleteUserNetData(DELETE_USER_NET_DATA,userInfo);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        });


        TextView cancel_tv = view.findViewById(R.id.private_dialog_cancel_1_tv);
        cancel_tv.setOnClickListener(v -> dialog.dismiss());
        //确定--将是否同意用户授权值设置成false  然后关闭应用
        TextView ok_tv = view.findViewById(R.id.private_dialog_cancel_2_tv);
        ok_tv.setOnClickListener(v -> {
            dialog.dismiss();
           // The preference is written first, before every tracked activity is finished and
           // System.exit(0) ends the whole process.
           SharedPreferencesUser.setSharedBooleanData(PrivateActivity.this, SharedPreferencesUser.ALLOW_AUTHORIZATION, false);
            RunActivityManager.getInstance().finishAllActivity();
            System.exit(0);
        });
    }

    @Override
    public void updataView(int message_id, long status, BaseInfo result, Collection<? extends BaseInfo> list, Object... obj) {
        // A switch id used as a message id with status 0 is treated as a network failure and shows
        // the generic error toast.
        if (message_id == R.id.syc_person_info_cb && status == 0L){//个人信息同步
            mHandler.sendEmptyMessage(0);
        }
        if (message_id == R.id.syc_sport_data_cb  && status == 0L){//运动数据同步
            mHandler.sendEmptyMessage(0);
        }
        if (message_id == R.id.syc_health_data_cb  && status == 0L){//健康数据同步
            mHandler.sendEmptyMessage(0);
        }
        if (message_id == R.id.syc_weight_to_info_auto_cb  && status == 0L){//同步用户体当天体重数据
            mHandler.sendEmptyMessage(0);
        }
        if (message_id == R.id.share_other_data_cb  && status == 0L){//共享数据
            mHandler.sendEmptyMessage(0);
        }
        // For cloud deletion, status 0 means failure and 1 means success; any other status shows
        // nothing.
        if (message_id == DELETE_USER_NET_DATA){ //删除云端数据的返回
            if (status == 0L){
                mHandler.sendEmptyMessage(1);
            }
            if (status == 1L){
                mHandler.sendEmptyMessage(2);
            }
        }


    }


}

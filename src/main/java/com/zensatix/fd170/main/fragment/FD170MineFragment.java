/*
 * Drives the "mine" page: a profile header with the user's avatar, name and sign, and a menu of
 * rows that open account, goal, about, settings, feedback and data screens, check for an app
 * update, or show a not-open toast. Views, presenters and the update dialog are wired in
 * onActivityCreated, so code that touches them must run after it. Presenter results arrive in
 * updataView and are forwarded as what-codes to a main-looper Handler, which shows a toast,
 * refreshes the header from UserPresenter, or shows the update dialog. While the page is visible
 * it listens for four BLE events and, when the device is connected, pushes the matching stored
 * settings to it.
 */
package com.zensatix.fd170.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.AppUpdatePresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.manage.about.AboutActivity;
import com.zensatix.common.manage.account.AccountCenterActivity;
import com.zensatix.common.manage.advise.AdviseActivity;
import com.zensatix.common.manage.goal.GoalActivity;
import com.zensatix.common.manage.personal.PersonalActivity;
import com.zensatix.common.manage.setting.SettingActivity;
import com.zensatix.common.manage.update.AppUpgradePop;
import com.zensatix.common.net.tool.StateCode;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.ZensatixToast;
import com.zensatix.common.view.CircleImageView;
import com.zensatix.common.view.LoadDialog;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.dialog.UpdateDialog;
import com.zensatix.fd170.mine.FD170MyDataActivity;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.util.Collection;

public class FD170MineFragment extends BaseFragment implements ViewListCallback, BleEvent {
    private static final String TAG = "FD170MineFragment";
    /**
     * Message code for showing the update dialog; the handler also uses 1 and 2 as literal codes,
     * so this value must stay distinct from them.
     */
    private static final int SHOW_UPDATA_DIALOG = 3;
    private CircleImageView circleImageView;
    private TextView nameTv;
    private TextView signTv;
    private UserPresenter userPresenter;
    private Activity mActivity;
    private UserInfo userInfo;
    private AppUpdatePresenter appUpdatePresenter;
    private UpdateDialog updateDialog;
    /**
     * Last value received by onFragmentVisibleChange; updateView drops every BLE event while it is
     * false.
     */
    private boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from BaseFragment and is kept across view recreations, so the layout is
        // inflated only once and the same view is returned on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fd170_fragment_mine, null);
        }
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The cast requires the host to be a FragmentActivity; both presenters receive this
        // fragment as their ViewListCallback, so their results come back through updataView.
        appUpdatePresenter = new AppUpdatePresenter((FragmentActivity) mActivity, this);
        userPresenter = new UserPresenter(mActivity, this);
        // Every clickable row registers this fragment as its listener so clicks reach onClick; a
        // row not registered here never reaches the dispatcher.
        TextView mineMessageLly = rootView.findViewById(R.id.mine_message_lly);
        mineMessageLly.setOnClickListener(this);
        TextView mineGoalLly = rootView.findViewById(R.id.mine_goal_lly);
        mineGoalLly.setOnClickListener(this);
        TextView personLly = rootView.findViewById(R.id.person_lly);
        personLly.setOnClickListener(this);
        circleImageView = rootView.findViewById(R.id.mime_person_pic_iv);
        circleImageView.setOnClickListener(this);
        nameTv = rootView.findViewById(R.id.name_tv);
        signTv = rootView.findViewById(R.id.sign_tv);
        RelativeLayout myAboutRly = rootView.findViewById(R.id.my_about_rly);
        myAboutRly.setOnClickListener(this);
        RelativeLayout mySettingRly = rootView.findViewById(R.id.my_setting_rly);
        mySettingRly.setOnClickListener(this);
        RelativeLayout myQuestionAdviceRly = rootView.findViewById(R.id.my_question_advice_rly);
        myQuestionAdviceRly.setOnClickListener(this);
        RelativeLayout myCheckUpdateRly = rootView.findViewById(R.id.my_check_update_rly);
        myCheckUpdateRly.setOnClickListener(this);
        // 添加故障上报页面
        RelativeLayout myReportRly = rootView.findViewById(R.id.my_report_rly);
        myReportRly.setOnClickListener(this);
        // 添加我的数据
        RelativeLayout myDataRly = rootView.findViewById(R.id.my_data_rly);
        myDataRly.setOnClickListener(this);
        // 添加我的积分
        RelativeLayout myScoreRly = rootView.findViewById(R.id.my_score_rly);
        myScoreRly.setOnClickListener(this);

        // Built once and made non-cancelable, so back or outside taps do not dismiss it; only a
        // positive choice in the listener opens AppUpgradePop.
        updateDialog = new UpdateDialog(getActivity());
        updateDialog.setCancelable(false);
        updateDialog.setOnUpdateDialogListener(new UpdateDialog.OnUpdateDialog() {
            @Override
            public void onUpdateDialogClick(boolean update) {
                if (update) {
                    startActivity(new Intent(getActivity(), AppUpgradePop.class));
                }
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Visibility changes can arrive before the view exists; in that case nothing is registered
        // and isVisible keeps its old value.
        if (rootView == null)
            return;
        this.isVisible = isVisible;
        Log.i(TAG, "onFragmentVisibleChange: isVisible" + isVisible);
        // Listeners are added on becoming visible and removed on becoming hidden, so BLE events
        // are handled only while the page is shown.
        if (isVisible) {
            initAction();
        } else {
            BlePropertyObservable.getInstance().removeListener(this);
        }
    }

    private void initAction() {
        // These are the four events updateView handles; an event added here needs a matching
        // branch there.
        BleEventImp[] events = new BleEventImp[]{
                BaseBleEvent.SET_GOAL,
                BaseBleEvent.UNIT_CHANGED,
                BaseBleEvent.SYNC_DEVICE_LOG,
                BaseBleEvent.SET_PERSONAL};

        BlePropertyObservable.getInstance().addListener(this, events);
    }

    private void initdata() {
        // A null user and an empty icon both fall back to the default avatar drawable.
        if (userInfo!=null){
            if (!CommonUtils.isEmtype(userInfo.getIcon())) {
                String url;
                // An icon containing "http" is used as a full URL; otherwise it is appended to the
                // http_setting_resource string, e.g. icon "a.png" becomes that base string
                // followed by "a.png".
                if (userInfo.getIcon().contains("http")) {
                    url = userInfo.getIcon();
                } else {
                    url = getString(R.string.http_setting_resource) + userInfo.getIcon();
                }
                Glide.with(this)
                        .load(url)
                        .addListener(new RequestListener<Drawable>() {
                            // Both callbacks return false, so Glide still applies the result
                            // itself: the loaded image on success, the avatar error drawable on
                            // failure.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .placeholder(com.zensatix.common.R.drawable.avatar)
                        .error(com.zensatix.common.R.drawable.avatar)
                        .dontAnimate()
                        .into(circleImageView);
            } else {
                circleImageView.setImageResource(R.drawable.avatar);
            }
        }else {
            circleImageView.setImageResource(R.drawable.avatar);
        }

    }

    /**
     * Stores the user, then fills the header: the name falls back to the account number when the
     * user name is empty, and an empty sign shows as blank text. With a null user the texts stay
     * as they were, but initdata still resets the avatar.
     */
    private void flashInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            nameTv.setText(CommonUtils.isEmtype(userInfo.getUserName()) ? this.userInfo.getNumber() : this.userInfo.getUserName());
            signTv.setText(CommonUtils.isEmtype(this.userInfo.getSign()) ? "" : this.userInfo.getSign());
        }
        initdata();
    }

    /**
     * No loading indicator is shown for presenter requests; updataView only dismisses LoadDialog
     * when results arrive.
     */
    @Override
    public void showLoading(int requestCode, Object... params) {
    }

    @Override
    public void hideLoading(int requestCode, Object... params) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // userPresenter is null until onActivityCreated, so an earlier onResume skips the refresh;
        // a null user from the presenter also leaves the header unchanged.
        if (userPresenter != null) {
            UserInfo userInfo = userPresenter.getUserInfo();
            this.userInfo = userInfo;
            if (userInfo != null) {
                flashInfo(userInfo);
            }
        }
    }

    /**
     * 点击事件分发
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Each branch acts only when CommonUtils.isFastDoubleClick returns false, so a rapid
        // repeat tap is ignored instead of opening a screen twice.
        if (id == R.id.person_lly) { /*个人信息,暂时保留*/
            if (!CommonUtils.isFastDoubleClick()) {
                startActivity(new Intent(getActivity(), PersonalActivity.class));
            }
        } else if (id == R.id.mime_person_pic_iv) { /*个人信息*/
            if (!CommonUtils.isFastDoubleClick()) {
                startActivity(new Intent(getActivity(), AccountCenterActivity.class));
            }
        } else if (id == R.id.my_about_rly) { /*关于*/
            if (!CommonUtils.isFastDoubleClick()) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        } else if (id == R.id.my_setting_rly) { /*设置*/
            if (!CommonUtils.isFastDoubleClick()) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        } else if (id == R.id.my_question_advice_rly) { /*问题反馈*/
            if (!CommonUtils.isFastDoubleClick()) {
                startActivity(new Intent(getActivity(), AdviseActivity.class));
            }
        } else if (id == R.id.my_check_update_rly) { /*检测更新*/
            if (!CommonUtils.isFastDoubleClick()) {
                // The version_type integer resource picks the behaviour: 1 shows the
                // not_open_market toast, while 0 and any other value ask the presenter to check
                // the version, tagged with this row's id so updataView can recognise the result.
                int type = getResources().getInteger(R.integer.version_type);
                switch (type) {
                    case 0: // 默认
                        if (appUpdatePresenter != null) {
                            appUpdatePresenter.checkAppVersion(R.id.my_check_update_rly, 0);
                        }
                        break;
                    case 1:
                        Toast.makeText(getActivity(), getString(R.string.not_open_market), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        if (appUpdatePresenter != null) {
                            appUpdatePresenter.checkAppVersion(R.id.my_check_update_rly, 0);
                        }
                        break;

                }
            }
        } else if (id == R.id.mine_goal_lly) {/* 设置目标 */
            if (!CommonUtils.isFastDoubleClick()) {
                startActivity(new Intent(getActivity(), GoalActivity.class));
            }
        } else if (id == R.id.mine_message_lly) {/* 我的消息 */
            if (!CommonUtils.isFastDoubleClick()) {
                Toast.makeText(getActivity(), getString(R.string.not_open), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.my_report_rly) {/* 故障与报告 */
            if (!CommonUtils.isFastDoubleClick()) {
                Toast.makeText(getActivity(), getString(R.string.not_open), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.my_data_rly) {/* 我的数据 */
            if (!CommonUtils.isFastDoubleClick()) {
                startActivity(new Intent(getActivity(), FD170MyDataActivity.class));
            }
        } else if (id == R.id.my_score_rly) {/* 我的积分 */
            if (!CommonUtils.isFastDoubleClick()) {
                Toast.makeText(getActivity(), getString(R.string.not_open), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void updataView(int requestCode, long issuccess, BaseInfo data, Collection<? extends BaseInfo> datas, Object... params) {
        // Guarded because the result can arrive after the fragment is detached, when getActivity
        // would no longer give a usable host.
        if (isAdded()) {
            LoadDialog.dismiss(getActivity());
        }
        // A successful check with a newer version posts SHOW_UPDATA_DIALOG; success without one
        // and a failed request both post 1, which shows the text_local_new_version toast. A result
        // tagged with the avatar id posts 2 to refresh the header.
        if (requestCode == R.id.my_check_update_rly) {
            if (issuccess == StateCode.HTTP_REQUEST_SUCCESS) {
                if (appUpdatePresenter.isHasNewAPPVersion()) {
                    mHandler.sendEmptyMessage(SHOW_UPDATA_DIALOG);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            } else {
                mHandler.sendEmptyMessage(1);
            }
        } else if (requestCode == R.id.mime_person_pic_iv) {
            mHandler.sendEmptyMessage(2);
        }

    }

    /**
     * Bound to the main looper so the view and dialog work triggered from updataView runs on the
     * UI thread whatever thread delivered the result; onDestroy clears its queue.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ZensatixToast.showToast(mActivity, R.string.text_local_new_version);
                    break;
                case 2:
                    if (userPresenter != null) {
                        userInfo = userPresenter.getUserInfo();
                        flashInfo(userInfo);
                    }
                    break;
                case SHOW_UPDATA_DIALOG:
                    // Skipped when not added, since the dialog content is read through
                    // getActivity. The version, size and note come from SharedPreferencesBles
                    // entries stored elsewhere.
                    if (!isAdded())
                        break;
                    updateDialog.setContent(
                            SharedPreferencesBles.getSharedStringData(getActivity(), SharedPreferencesBles.APP_SERVICE_VERSION),
                            SharedPreferencesBles.getSharedStringData(getActivity(), SharedPreferencesBles.APP_UPDATE_SIZE),
                            SharedPreferencesBles.getSharedStringData(getActivity(), SharedPreferencesBles.APP_UPDATE_NOTE));
                    // The isShowing check keeps a second update result from showing the dialog
                    // again on top of itself.
                    if (!updateDialog.isShowing())
                        updateDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void updateView(BleEventImp event, String data, Object... param) {
        // Events are ignored while hidden, as a second guard next to removing the listener on
        // hide.
        if (!isVisible)
            return;

        // Every branch sends only when FD170BleManager reports a connection; otherwise the event
        // is dropped, not queued for later.
        if (BaseBleEvent.SET_GOAL == event) {/* 同步目标 */
            if (FD170BleManager.getInstance().isConnection()) {
                // The goal is read from "goal_sport", with the default_goal_step integer resource
                // used when nothing is stored.
                int goal = SharedPreferencesSet.getSharedIntData(mActivity, "goal_sport", getResources().getInteger(R.integer.default_goal_step));
                FD170DataSendUtil.getInstance().setGoal(goal);
            }
        } else if (BaseBleEvent.UNIT_CHANGED == event) {/* 同步温度与公英制 */
            if (FD170BleManager.getInstance().isConnection()) {
                // Both stored values are reduced to 0 or 1 before sending: 0 stays 0 and any other
                // value becomes 1, e.g. a stored 2 sends 1. The temperature flag comes from
                // SharedPreferencesSet, the length unit from SharedPreferencesBles with default 0.
                int isCelsius = SharedPreferencesSet.getSharedIntData(mActivity, "weather_c_or_f");
                FD170DataSendUtil.getInstance().setTempIUnit(isCelsius == 0 ? 0 : 1);
                int isBritish = SharedPreferencesBles.getSharedIntData(mActivity, SharedPreferencesBles.METRIC_BRITISH_SYSTEM, 0);
                FD170DataSendUtil.getInstance().setUnit(isBritish == 0 ? 0 : 1);
            }
        } else if (BaseBleEvent.SYNC_DEVICE_LOG == event) {
            if (FD170BleManager.getInstance().isConnection()) {
                FD170DataSendUtil.getInstance().getAllFileInfo(3);
            }
        }
        // 设置个人信息
        else if (BaseBleEvent.SET_PERSONAL == event) {
            if (FD170BleManager.getInstance().isConnection()) {
                // The profile is read from the presenter at the moment of the event, so the device
                // gets the current stored user info.
                UserInfo info = userPresenter.getUserInfo();
                FD170DataSendUtil.getInstance().setPersonalInfo(info);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the BLE listener and clears every pending handler message, so no queued message
        // or event touches this fragment's views after it is destroyed.
        BlePropertyObservable.getInstance().removeListener(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}

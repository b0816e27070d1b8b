/*
 * Tab for indoor running that shows the total indoor-run distance, the saved sport goal, and a
 * start button that asks the band whether a run may begin. The distance is requested through the
 * presenter and arrives in updataView under the TextView id used as the request id. Tapping start
 * while connected sets two flags and sends a command over BLE. The REQUEST_RUN_STATUS event
 * listener is registered only while the tab is visible and reads those flags in updateView, so
 * that each tap opens the indoor sport screen or shows an explanatory dialog at most once. When
 * the band is not connected, a dialog asks the user to connect instead.
 */
package com.zensatix.fd170.sport.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.BaseFragment;
import com.zensatix.common.BaseInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSport;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleEvent;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.presenters.FD170SportPresenter;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.sport.activity.FD170SportIndoorActivity;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;

/**
 * 室内跑
 */

public class FD170SportIndoorRunFragment extends BaseFragment implements BleEvent, ViewListCallback {

    private static final String TAG = FD170SportIndoorRunFragment.class.getSimpleName();
    /**
     * Created with this fragment as its callback, so distance results come back through
     * updataView.
     */
    private FD170SportPresenter sportPresenter;

    private TextView tvSportDistance;
    /**
     * Set by a start tap and cleared by the next REQUEST_RUN_STATUS reply, so that a status event
     * not preceded by a tap never opens the sport screen.
     */
    private boolean isStartSport = false;
    private TextView test_tv;
    private TextView tvSportGoal;
    private String goal_status;
    private String goal_value;
    /**
     * Set together with isStartSport; it ensures the refusal dialog is shown only once per tap.
     */
    private boolean isShowSporting = false;
    /**
     * Mirrors the visibility passed to onFragmentVisibleChange and makes updateView ignore BLE
     * events while the tab is hidden.
     */
    private boolean isVisible;
    /**
     * Unit setting refreshed on every onResume; 1 selects miles and any other value selects
     * kilometres.
     */
    private int unit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited rootView is reused if it is already inflated, and the view lookups and
        // click listeners are set again on it.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fd170_fragment_sport_indoor_run, null);
        }
        tvSportGoal = (TextView) rootView.findViewById(R.id.indoor_run_goal);

        // Both clicks are handled by this fragment's onClick.
        rootView.findViewById(R.id.indoor_sport_start).setOnClickListener(this);
        rootView.findViewById(R.id.tv_indoor_total_run).setOnClickListener(this);
        tvSportDistance = (TextView) rootView.findViewById(R.id.tv_sport_indoor_distance);

        sportPresenter = new FD170SportPresenter(getActivity(), this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Visibility changes that arrive before the view exists are ignored, so isVisible stays
        // unchanged and no listener is registered.
        if (rootView == null)
            return;
        this.isVisible = isVisible;
        if (isVisible) {
            initAction();
            // The distance total is requested again on each show, and the listener is removed on
            // hide so that no events arrive while hidden.
            sportPresenter.getAllInDoorRunDistance(R.id.tv_sport_indoor_distance);
        } else {
            BlePropertyObservable.getInstance().removeListener(this);
        }
    }

    private void initAction() {
        // Only REQUEST_RUN_STATUS is subscribed; other BLE events do not reach updateView.
        BleEventImp[] eventImpArr = {FD170BleEvent.REQUEST_RUN_STATUS};
        BlePropertyObservable.getInstance().addListener(this, eventImpArr);
    }

    @Override
    public void onResume() {
        super.onResume();
        unit = SharedPreferencesBles.getSharedIntData(getActivity(), SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
        // isAdded guards the presenter call, since onResume may run when the fragment is not
        // attached.
        if (isAdded()) {
            sportPresenter.getAllInDoorRunDistance(R.id.tv_sport_indoor_distance);
        }
        /**
         * 重新显示设置的计划
         */
        goal_status = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_STATUS);
        // The goal row is shown only when a status other than GOAL_NONE and a non-empty value are
        // both saved; otherwise it is hidden.
        if (!TextUtils.isEmpty(goal_status) && !goal_status.equals(SportConst.GOAL_NONE)) {
            goal_value = SharedPreferencesSport.getSharedStringData(getActivity(), SharedPreferencesSport.NEW_SPORT_GOAL_VALUE);
            if (!TextUtils.isEmpty(goal_value) && null != goal_value) {
                tvSportGoal.setVisibility(View.VISIBLE);
                if (goal_status.equalsIgnoreCase(SportConst.DISTANCE_GOAL)) {
                    DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    format.setRoundingMode(RoundingMode.HALF_UP);
                    if (null != goal_value && !TextUtils.isEmpty(goal_value)) {
                        if (unit == 1){
                            // Distance goals are stored as kilometre strings and must parse as a
                            // double, because a NumberFormatException is not caught here; e.g. "5"
                            // shows "5.00" plus the kilometre label, or about "3.11" miles when
                            // unit is 1.
                            tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + format.format(StepUtil.kmToMiDouble(Double.parseDouble(goal_value))) + getActivity().getResources().getString(R.string.mile));
                        }else{
                            tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + format.format(Double.parseDouble(goal_value)) + getActivity().getResources().getString(R.string.kilometre));
                        }
                    }
                } else if (goal_status.equalsIgnoreCase(SportConst.CALORIE_GOAL)) {
                    tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value + getActivity().getResources().getString(R.string.text_qianka));
                } else if (goal_status.equalsIgnoreCase(SportConst.TIME_GOAL)) {
                    tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value + getActivity().getResources().getString(R.string.text_minute));
                } else {
                    // A status that matches none of the three known goals shows the raw value
                    // without a unit.
                    tvSportGoal.setText(getActivity().getResources().getString(R.string.target) + " " + goal_value);
                }
            } else {
                tvSportGoal.setVisibility(View.GONE);
            }
        } else {
            tvSportGoal.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.indoor_sport_start) {// 开始跑步
            // 发送命令获取是否可以开始跑步
            if (!CommonUtils.isFastDoubleClick()) {
                if (FD170BleManager.getInstance().isConnection()) {
                    isStartSport = true;
                    isShowSporting = true;
                    // Both flags are set before the request is sent, so a REQUEST_RUN_STATUS reply
                    // handled in updateView can act on this tap.
                    FD170DataSendUtil.getInstance().getSportType();
                } else {
                    isStartSport = false;
                    showDisconnectDialog();
                }
            }
        } else if (id == R.id.tv_indoor_total_run) {
            if (!CommonUtils.isFastDoubleClick()){
                // Opens the records screen through ARouter with the indoor-run sport type as the
                // "sport_type" extra.
                ARouter.getInstance().build("/fd170/FD170MotionRecordActivity").withInt("sport_type", SportConst.SPORT_INDOOR_RUN).navigation();
            }
        }
    }

    /**
     * Only the close button is shown: the connect button and the divider are hidden, even though
     * the connect button still gets a text and a listener.
     */
    private void showDisconnectDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // The custom layout is installed after show(), because an AlertDialog sets up its own
        // content on first show; the transparent ColorDrawable lets the layout's own background
        // show through.
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tvTitle = (TextView) view.findViewById(R.id.sport_dialog_content_tv);
        tvTitle.setText(getActivity().getResources().getString(R.string.dialog_ble_disconnect_sport_tip));
        TextView dialog_sport_again_tv = (TextView) view.findViewById(R.id.dialog_sport_again_tv);
        dialog_sport_again_tv.setVisibility(View.GONE);
        TextView dialog_sport_cancel_tv = (TextView) view.findViewById(R.id.dialog_sport_cancel_tv);
        View view_line = view.findViewById(R.id.dialog_line_view);
        view_line.setVisibility(View.GONE);
        dialog_sport_cancel_tv.setText(getActivity().getResources().getString(R.string.text_close));
        dialog_sport_again_tv.setText(getActivity().getResources().getString(R.string.text_connect));
        dialog_sport_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_sport_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void updateView(final BleEventImp eventID, final String address, final Object... values) {

        if (!isVisible)
            return;

        // 跑量动作是否可以开始
        if (FD170BleEvent.REQUEST_RUN_STATUS == eventID && null != values && values.length == 2) {
            int runStatus = (int) values[0];
            int bigSt = (int) values[1];//大类
            // A run status of 0X07 or 0X04, or a category of 0X03, opens FD170SportIndoorActivity,
            // but only when a start tap is pending.
            if (runStatus == 0X07 || runStatus == 0X04 || bigSt == 0X03) {
                if (isStartSport) {
                    isStartSport = false;
                    isShowSporting = false;
                    Intent intent = new Intent(getActivity(), FD170SportIndoorActivity.class);
                    startActivity(intent);
                }
            } else {
                // On any other status the pending start is cancelled, and the dialog appears only
                // if this reply answers a tap.
                isStartSport = false;
                if (isShowSporting) {
                    isShowSporting = false;
                    showSportingDialog(runStatus);
                }
            }
        }
    }

    private void showSportingDialog(int status) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fd170_dialog_sport_base, null);
        Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tvTitle = (TextView) view.findViewById(R.id.sport_dialog_content_tv);
        // Statuses 0X01, 0X02, 0X03, 0X05 and 0X06 show the text_app_no_start_sport message; every
        // other status shows text_app_start_sport_error.
        if (status == 0X01 || status == 0X02 || status == 0X03 || status == 0X05 || status == 0X06) {
            tvTitle.setText(getActivity().getResources().getString(R.string.text_app_no_start_sport));
        } else {
            tvTitle.setText(getActivity().getResources().getString(R.string.text_app_start_sport_error));
        }
        TextView dialog_sport_again_tv = (TextView) view.findViewById(R.id.dialog_sport_again_tv);
        TextView dialog_sport_cancel_tv = (TextView) view.findViewById(R.id.dialog_sport_cancel_tv);
        dialog_sport_cancel_tv.setText(getActivity().getResources().getString(R.string.common_cancel));
        dialog_sport_again_tv.setVisibility(View.GONE);
        dialog_sport_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_sport_again_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void updataView(int i, long timestamp, BaseInfo baseInfo, Collection<? extends BaseInfo> infos, Object... object) {
        // Only results for the distance request id are handled; other request ids are ignored.
        if (i == R.id.tv_sport_indoor_distance) {
            if (object != null && object.length > 0) {
                // object[0] must be a boxed Long holding metres; e.g. 12000 shows "12.00" km.
                long w = (long) object[0];
                DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                format.setRoundingMode(RoundingMode.HALF_UP);
                if (unit == 1) {
                    String distance = format.format(StepUtil.kmToMiLong(w) / 1000D);
                    tvSportDistance.setText(TextSpannableUtils.createValue70Form(getActivity(),distance, getActivity().getResources().getString(R.string.mile)));
                } else {
                    String distance = format.format(w / 1000D);
                    tvSportDistance.setText(TextSpannableUtils.createValue70Form(getActivity(),distance, getActivity().getResources().getString(R.string.kilometre)));
                }
            } else {
                // A missing or empty result shows a zero distance in the current unit.
                if (unit == 1) {
                    String distance = "0.00";
                    tvSportDistance.setText(TextSpannableUtils.createValue70Form(getActivity(),distance, getActivity().getResources().getString(R.string.mile)));
                } else {
                    String distance = "0.00";
                    tvSportDistance.setText(TextSpannableUtils.createValue70Form(getActivity(),distance, getActivity().getResources().getString(R.string.kilometre)));
                }
            }
        }
    }

    @Override
    public void showLoading(int requestID, Object... params) {

    }

    @Override
    public void hideLoading(int requestID, Object... params) {

    }

}

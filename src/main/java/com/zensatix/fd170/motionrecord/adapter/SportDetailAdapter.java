/*
 * Renders one ListView row per workout record. Each row gets an icon chosen by sport type, a
 * duration and a date. It also shows either distance plus pace, or calories plus heart rate,
 * depending on the numeric type code. Callers set the record list and a sport-type filter through
 * two setters that don't notify, so the owning list must refresh afterwards. The metric or
 * imperial choice is read from shared preferences on every bind, so a changed setting appears the
 * next time rows are drawn. Rows whose type doesn't match the filter stay in the adapter, but
 * their content view is set to GONE.
 */
package com.zensatix.fd170.motionrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensatix.common.BaseInfo;
import com.zensatix.common.business.entity.UserSettingInfo;
import com.zensatix.common.callback.ViewListCallback;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.fd170.motionrecord.info.SportDetailInfo;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SportDetailAdapter extends BaseAdapter implements ViewListCallback {
    private Context mContext;
    /**
     * Starts as an empty list rather than null, so getCount is 0 before any data arrives.
     */
    private List<SportDetailInfo> sportDetailInfoList = new ArrayList<>();
    /**
     * Defaults to SPORT_ALL_TYPE, which shows every row. A value equal to one of the SportConst
     * types tested in getView hides rows of other types. Any other value hides nothing, because no
     * filter branch matches it.
     */
    private int clickSportType = SportConst.SPORT_ALL_TYPE;    //是否是根据 运动类型点击过滤
    /**
     * Overwritten from shared preferences on each bind: 1 selects miles and any other value
     * kilometres.
     */
    private int unit = 0;
    /**
     * Unit label appended to the distance text and, after a slash, to the pace text. It is
     * refreshed together with unit in getView.
     */
    private String unitStr;
    private UserSettingInfo userSettingInfo;

    public SportDetailAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes show up at the next
     * getCount or getView. A null argument becomes a new empty list, so getCount and getView never
     * see null.
     */
    public void setSportDetailInfoList(List<SportDetailInfo> sportDetailInfoList) {
        if (sportDetailInfoList != null) {
            this.sportDetailInfoList = sportDetailInfoList;
        } else {
            this.sportDetailInfoList = new ArrayList<>();
        }
    }

    /**
     * Takes effect at the next getView. Nothing here asks the list to redraw.
     */
    public void setClickSportType(int clickSportType) {
        this.clickSportType = clickSportType;
    }

    @Override
    public int getCount() {
        return sportDetailInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return sportDetailInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they don't follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewhold viewhold ;
        // The row is inflated once and its child lookups are cached in a Viewhold stored as the
        // view's tag. A recycled view reuses that holder instead of searching again.
        if(convertView == null){
            viewhold = new Viewhold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sport_detail,null);
            viewhold.sportIcon = (ImageView) convertView.findViewById(R.id.iv_sport_icon);
            viewhold.enterIv = (ImageView) convertView.findViewById(R.id.iv_enter);
            viewhold.speedIv = (ImageView) convertView.findViewById(R.id.iv_speed);
            viewhold.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewhold.duration = (TextView) convertView.findViewById(R.id.tv_time);
            viewhold.pace = (TextView) convertView.findViewById(R.id.tv_speed);
            viewhold.date = (TextView) convertView.findViewById(R.id.tv_date);
            viewhold.mItemView = convertView.findViewById(R.id.layout_item);
            convertView.setTag(viewhold);
        }
        else{
            viewhold = (Viewhold) convertView.getTag();
        }
        // 重置条目显示为可见。条目均可见，如果符合过滤条件则显示，否则必须消失
        viewhold.mItemView.setVisibility(View.VISIBLE);
        // When the record is null, the recycled row keeps whatever it last showed; only its
        // visibility was reset above.
        SportDetailInfo info = sportDetailInfoList.get(position);
        if(info != null){
            // Type codes not listed fall back to the same free-movement icon as SPORT_OTHER_TYPE.
            switch (info.getType()){
                case SportConst.SPORT_OUTDOOR_RUN:
                    viewhold.sportIcon.setImageResource(R.drawable.running);
                    break;
                case SportConst.SPORT_INDOOR_RUN:
                    viewhold.sportIcon.setImageResource(R.drawable.paobuji);
                    break;
                case SportConst.SPORT_OUTDOOR_WALK:
                    viewhold.sportIcon.setImageResource(R.drawable.outdoor_walk);
                    break;
                case SportConst.SPORT_INDOOR_WALK:
                    viewhold.sportIcon.setImageResource(R.drawable.walk);
                    break;
                case SportConst.SPORT_CYCLE:
                    viewhold.sportIcon.setImageResource(R.drawable.riding);
                    break;
                case SportConst.SPORT_INDOOR_CYCLE:
                    viewhold.sportIcon.setImageResource(R.drawable.donggandanche);
                    break;
                case SportConst.SPORT_ROWING_MACHINE:
                    viewhold.sportIcon.setImageResource(R.drawable.huachuan);
                    break;
                case SportConst.SPORT_OTHER_TYPE:
                    viewhold.sportIcon.setImageResource(R.drawable.free_movement);
                    break;
                case SportConst.SPORT_ELLIPTICAL_MACHINE:
                    viewhold.sportIcon.setImageResource(R.drawable.elliptical_machine);
                    break;
                default:
                    viewhold.sportIcon.setImageResource(R.drawable.free_movement);
                    break;
            }
            // Read per row so a unit change in settings shows on the next redraw. The labels come
            // from AppConfig.mContext resources, not from mContext.
            unit = SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
            if (unit == 1) {
                unitStr = AppConfig.mContext.getResources().getString(R.string.mile);
            } else {
                unitStr = AppConfig.mContext.getResources().getString(R.string.kilometre);
            }
            long duration = info.getDuration();
            // The long duration is cast to int for the span formatter, so it must fit in an int.
            viewhold.duration.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(mContext, (int) duration));
            long pace = info.getPace();
            // This switch uses raw numeric type codes. Codes 7, 5, 8 and 12, and any unlisted
            // code, put heart rate in the pace view and calories in the distance view with a heart
            // icon. Codes 1, 2, 3, 4 and 6 show distance and pace with a speed icon.
            switch (info.getType()) {
                case 7:
                case 5:
                case 8:
                case 12:
                    if (info != null){
                        viewhold.pace.setText(info.getHr() + AppConfig.mContext.getResources().getString(R.string.text_unit2));
                        // Calories go through StepUtil.formatData2 with a divisor of 1 and are
                        // followed by the text_qianka label. Heart rate is followed by text_unit2.
                        viewhold.distance.setText(StepUtil.formatData2(info.getCalorie(),1L) + AppConfig.mContext.getResources().getString(R.string.text_qianka));
                    }
                    viewhold.speedIv.setImageResource(R.drawable.xinlv_1);
                    break;
                case 1:
                case 4:
                case 2:
                case 3:
                case 6:
                    if (info != null){

                        // US symbols keep a dot as the decimal separator whatever the device
                        // locale. HALF_UP rounds 2.125 to 2.13, where the default half-even would
                        // give 2.12.
                        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        if (unit == 1) {
                            // For miles, the stored distance goes through kmToMiDouble, is divided
                            // by 1000 and printed with two decimals. For example, a converted
                            // value of 3106.86 becomes 3.10686 and prints as 3.11 followed by the
                            // mile label.
                            viewhold.distance.setText(df.format(StepUtil.kmToMiDouble(info.getDistance()) / 1000) + unitStr);
                            // Dividing the pace by 0.6213712, the miles-per-kilometre factor,
                            // turns a per-kilometre time into a per-mile one. For example, 300
                            // becomes about 482.8, and the int cast truncates it to 482 before
                            // timeToPace formats it.
                            viewhold.pace.setText(ToolUtils.timeToPace((int) (pace / 0.6213712)) + "/" + unitStr);
                        } else {
                            // For kilometres, StepUtil.formatData gets a divisor of 1000, and the
                            // pace is passed through unchanged.
                            viewhold.distance.setText(StepUtil.formatData(info.getDistance(), 1000L) + unitStr);
                            viewhold.pace.setText(ToolUtils.timeToPace((int) pace) + "/" + unitStr);
                        }
                    }

                    viewhold.speedIv.setImageResource(R.drawable.speed);
                    break;
                default:
                    if (info != null) {
                        viewhold.pace.setText(info.getHr() + AppConfig.mContext.getResources().getString(R.string.text_unit2));
                        viewhold.distance.setText(StepUtil.formatData2(info.getCalorie(), 1L) + AppConfig.mContext.getResources().getString(R.string.text_qianka));
                    }
                    viewhold.speedIv.setImageResource(R.drawable.xinlv_1);
                    break;
            }


            viewhold.date.setText(String.valueOf(info.getDateText()));

            // 根据搜索条件显示条目
            if (clickSportType == SportConst.SPORT_ALL_TYPE) {
                viewhold.mItemView.setVisibility(View.VISIBLE);
            } else if (clickSportType == SportConst.SPORT_OUTDOOR_RUN) {
                // Each branch can only hide a row, making it GONE when its type differs from the
                // selected type. A recycled row shows again only because of the reset to VISIBLE
                // near the top of getView.
                if (info.getType() != SportConst.SPORT_OUTDOOR_RUN) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_CYCLE) {
                if (info.getType() != SportConst.SPORT_CYCLE) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_OUTDOOR_WALK) {
                if (info.getType() != SportConst.SPORT_OUTDOOR_WALK) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_INDOOR_RUN) {
                if (info.getType() != SportConst.SPORT_INDOOR_RUN) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_INDOOR_WALK) {
                if (info.getType() != SportConst.SPORT_INDOOR_WALK) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_INDOOR_CYCLE) {
                if (info.getType() != SportConst.SPORT_INDOOR_CYCLE) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_ROWING_MACHINE) {
                if (info.getType() != SportConst.SPORT_ROWING_MACHINE) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_OTHER_TYPE) {
                if (info.getType() != SportConst.SPORT_OTHER_TYPE) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            } else if (clickSportType == SportConst.SPORT_ELLIPTICAL_MACHINE) {
                if (info.getType() != SportConst.SPORT_ELLIPTICAL_MACHINE) {
                    viewhold.mItemView.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Per-row cache of child views, created once per inflated row and kept as that view's tag.
     */
    static class Viewhold{
        ImageView sportIcon;
        ImageView enterIv;
        ImageView speedIv;
        TextView distance;
        TextView duration;
        TextView pace;
        TextView date;
        View mItemView;
    }

    @Override
    public void showLoading(final int STATE, final Object... tag) {

    }

    @Override
    public void hideLoading(final int closemethod, final Object... tag) {

    }

    @Override
    public void updataView(final int STATE, final long time, final BaseInfo info, final Collection<? extends BaseInfo> infos, final Object... tag) {
    }
}

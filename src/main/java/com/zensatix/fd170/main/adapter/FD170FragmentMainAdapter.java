/*
 * Binds the home-screen health cards shown in a RecyclerView. Each row's card type comes from
 * cardSource, while the values for every card come from one shared MainCardInfo, so one
 * setCardInfo call refreshes all rows at once. Every row inflates the same item layout.
 * onBindViewHolder picks the block for the row's type, fills the header, the date or prompt lines
 * and the large reading text, and shows at most one chart view while hiding the others. Each typed
 * card has an open state that shows data and a closed state that shows a prompt and a placeholder
 * image. A payload bind with code 0 redraws only the air-pump blood pressure reading, and taps are
 * forwarded with the row position, the card type and the shared info.
 */
package com.zensatix.fd170.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.function.editcard.CardInfo;
import com.zensatix.common.function.editcard.CardTypeConstant;
import com.zensatix.common.function.editcard.MainCardInfo;
import com.zensatix.common.function.editcard.info.AirPumpBPViewInfo;
import com.zensatix.common.function.editcard.info.HrViewInfo;
import com.zensatix.common.function.editcard.info.PressViewInfo;
import com.zensatix.common.function.editcard.info.SleepViewInfo;
import com.zensatix.common.function.editcard.view.CardAirPumpBPView;
import com.zensatix.common.function.editcard.view.CardBpView;
import com.zensatix.common.function.editcard.view.CardHrView;
import com.zensatix.common.function.editcard.view.CardOsView;
import com.zensatix.common.function.editcard.view.CardPressView;
import com.zensatix.common.function.editcard.view.CardSleepView;
import com.zensatix.common.function.editcard.view.CardTempView;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.DeviceUnitTools;
import com.zensatix.common.utils.StepUtil;
import com.zensatix.common.utils.TempDataTools;
import com.zensatix.common.utils.TextSpannableUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.constant.SportConst;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter whose rows are all the same card layout. Which parts of that layout are visible and what
 * they show depends on the row's card type and on the open flags in the shared MainCardInfo.
 */
public class FD170FragmentMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "FragmentMainAdapter";
    /**
     * Used for inflating rows, reading the unit setting and building the styled reading text.
     * Resource strings and colours are read through AppConfig.mContext instead.
     */
    private Context mContext;
    /**
     * One object that carries the readings for every card type. The constructor makes it non-null.
     * If it is later set to null, onBindViewHolder skips all of its work, including attaching the
     * click listener.
     */
    private MainCardInfo cardInfo;
    /**
     * Decides the number, order and type of the rows. Only getCardType() is read from each entry;
     * all shown values come from cardInfo.
     */
    private List<CardInfo> cardSource;
    /**
     * May be null. Taps are then ignored, because onClick checks this field each time rather than
     * capturing it at bind time.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Replaces the shared data and rebinds every row. A full refresh is used because any card,
     * whatever its type, may read fields that changed.
     */
    public void setCardInfo(MainCardInfo cardInfo) {
        this.cardInfo = cardInfo;
        notifyDataSetChanged();
    }

    /**
     * Starts with an empty list, so the item count is 0, and with a blank MainCardInfo, so a bind
     * before the first setCardInfo never finds cardInfo null.
     */
    public FD170FragmentMainAdapter(Context context) {
        this.mContext = context;
        cardSource = new ArrayList<>();
        cardInfo = new MainCardInfo();
    }

    /**
     * Keeps the caller's list object itself rather than a copy. Later changes made through that
     * reference reach the rows only after the next notify call.
     */
    public void setCardInfoSource(List<CardInfo> cardSource) {
        this.cardSource = cardSource;
        notifyDataSetChanged();
    }

    /**
     * 设置回调监听
     *
     * @param listener 回调监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Because onClick reads this field when the tap happens, a listener set after rows were
        // bound still receives taps from those rows.
        this.onItemClickListener = listener;
    }

    /**
     * viewType is ignored and every row gets the same layout. Recycled holders therefore carry
     * whatever visibility the previous card left, which is why every bind block sets each overlay
     * view explicitly.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself. The parent
        // is still passed so the layout params from the item XML are honoured.
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.fd170_fragment_main_item_card, parent, false);
        return new MyViewHolder(v);
    }


    /**
     * Full bind. The cardType checks are separate ifs, not an else-if chain. A type that matches
     * none of them leaves the recycled views exactly as the last card drew them, though the click
     * listener is still replaced.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        if (cardInfo != null) {
            // Only the type is taken from the row entry. The data for that type is read from the
            // shared cardInfo further down.
            int cardType = cardSource.get(position).getCardType();
            if (cardType == CardTypeConstant.MOTION_RECORD) {
                final String mrDateType = cardInfo.getMrDateType();
                String mrDistance = cardInfo.getMrDistance();
                String mrCalorie = cardInfo.getMrCalorie();
                int mrType = cardInfo.getMrType();
                // Open state: shows the date type line, the sport icon and the distance or calorie
                // value. Closed state: shows two prompt lines and the grey placeholder instead.
                if (cardInfo.isMROpen()) {
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_mr);
                    myViewHolder.mTvContent1.setText(mrDateType);
                    // The second content line is hidden but keeps its space, so the layout does
                    // not shift between the open and closed states.
                    myViewHolder.mTvContent2.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setBackgroundResource(R.drawable.home_card_icon_sport);
                    myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);
                    myViewHolder.mTvData.setVisibility(View.VISIBLE);
                    myViewHolder.mrIV.setVisibility(View.VISIBLE);

                    // Motion records use the sport icon mrIV rather than a chart, so every chart
                    // view is hidden here.
                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);

                    // The unit setting is read on every bind, so a changed setting shows up on the
                    // next refresh. The value 1 selects the mile branch, and any other value shows
                    // kilometres.
                    int metric = SharedPreferencesBles.getSharedIntData(mContext, SharedPreferencesBles.METRIC_BRITISH_SYSTEM);
                    // The US symbols fix the decimal separator as a dot whatever the device
                    // locale. The "0.00" pattern always gives two decimals, for example 3.456
                    // becomes "3.46" with half-up rounding.
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)); // 格式化类型
                    df.setRoundingMode(RoundingMode.HALF_UP);// 四舍五入
                    // When CommonUtils.isEmtype reports the text as empty, the distance stays 0
                    // and the card shows "0.00". Any other text must parse as a number, or
                    // Double.parseDouble throws NumberFormatException.
                    double distance = 0;
                    if (!CommonUtils.isEmtype(mrDistance)) {
                        distance = Double.parseDouble(mrDistance);
                    }
                    // The kilometre value is converted by StepUtil.kmToMiDouble before it is
                    // formatted, so the two-decimal rounding applies to the mile figure.
                    if (metric == 1) {
                        myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(mContext,
                                "" + df.format(StepUtil.kmToMiDouble(distance)),
                                AppConfig.mContext.getResources().getString(R.string.mile)));
                    } else {
                        myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                                mContext, df.format(distance), AppConfig.mContext.getResources().getString(R.string.kilometre)));
                    }

                    // The icon chain runs after the distance text is set. The four run and walk
                    // types keep that distance text. The cycle type sets only its icon, so it also
                    // keeps the distance. Every later branch overwrites the text with calories, so
                    // the calorie types depend on this order of steps.
                    if (mrType == SportConst.SPORT_OUTDOOR_RUN) {
                        myViewHolder.mrIV.setImageResource(R.drawable.outdoor_run_01);
                    } else if (mrType == SportConst.SPORT_INDOOR_RUN) {
                        myViewHolder.mrIV.setImageResource(R.drawable.indoor_01);
                    } else if (mrType == SportConst.SPORT_OUTDOOR_WALK) {
                        myViewHolder.mrIV.setImageResource(R.drawable.walk_01);
                    } else if (mrType == SportConst.SPORT_INDOOR_WALK) {
                        myViewHolder.mrIV.setImageResource(R.drawable.walk_indoor);
                    } else if (mrType == SportConst.SPORT_CYCLE) {
                        myViewHolder.mrIV.setImageResource(R.drawable.bike_01);
                    } else if (mrType == SportConst.SPORT_INDOOR_CYCLE) {
                        myViewHolder.mrIV.setImageResource(R.drawable.bike_indoor);
                        // For indoor cycling the calorie value replaces the distance text that was
                        // set just above.
                        myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                                mContext, "" + mrCalorie, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                    } else if (mrType == SportConst.SPORT_ROWING_MACHINE) {
                        myViewHolder.mrIV.setImageResource(R.drawable.rowing);
                        myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                                mContext, "" + mrCalorie, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                    } else if (mrType == SportConst.SPORT_OTHER_TYPE) {
                        myViewHolder.mrIV.setImageResource(R.drawable.free_training);
                        myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                                mContext, "" + mrCalorie, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                    } else if (mrType == SportConst.SPORT_ELLIPTICAL_MACHINE) {
                        myViewHolder.mrIV.setImageResource(R.drawable.elliptical);
                        myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                                mContext, "" + mrCalorie, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                    } else {
                        myViewHolder.mrIV.setImageResource(R.drawable.free_training);
                        myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                                mContext, "" + mrCalorie, AppConfig.mContext.getResources().getString(R.string.text_qianka)));
                    }
                } else {
                    // Closed motion card: static header and prompt strings, and the no-data image
                    // in place of the cartoon. All value views are hidden.
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_mr);
                    myViewHolder.mTvContent1.setText(R.string.fragment_main_content1_mr);
                    myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                    myViewHolder.mTvContent2.setText(R.string.fragment_main_content2_mr);
                    // GONE here, unlike INVISIBLE in the open state, removes the cartoon from the
                    // layout while the placeholder image shows.
                    myViewHolder.cartoonBg.setVisibility(View.GONE);
                    myViewHolder.mNoDataImg.setVisibility(View.VISIBLE);
                    myViewHolder.mNoDataImg.setBackgroundResource(R.drawable.home_card_icon_sport_01);
                    myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                }
            }
            // Heart-rate card. All values are read up front, but they are used only when the
            // heart-rate flag is open.
            if (cardType == CardTypeConstant.HEART_RATE) {
                boolean isHrOpen = cardInfo.isHROpen();
                String hrDate = cardInfo.getHrDate();
                String hrValue = cardInfo.getHrValue();
                int last = cardInfo.getLastHrIndex();
                int first = cardInfo.getFirstHrIndex();
                List<HrViewInfo> hrInfoList = cardInfo.getHrInfoList();
                List<HrViewInfo> dataHrInfoList = cardInfo.getDataHrInfoList();
                if (isHrOpen) {
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_hr);
                    myViewHolder.mTvContent1.setText(hrDate);
                    myViewHolder.mTvContent2.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setBackgroundResource(R.drawable.home_card_icon_hr);
                    myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);
                    myViewHolder.mTvData.setVisibility(View.VISIBLE);

                    // The value is prefixed with an empty string, so it is passed as text and
                    // appears unchanged before the unit label.
                    myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(mContext, "" + hrValue,
                            AppConfig.mContext.getResources().getString(R.string.text_unit2)));
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    // The heart-rate chart is the only chart view shown for this type.
                    myViewHolder.hrView.setVisibility(View.VISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    // The index bounds are given to the chart before its lists.
                    myViewHolder.hrView.setLastHrIndex(last);
                    myViewHolder.hrView.setFirstHrIndex(first);
                    // A null list skips its setter, so a recycled chart keeps whatever list it was
                    // last given. The same applies to the data list below.
                    if (hrInfoList != null)
                        myViewHolder.hrView.setHrInfoList(hrInfoList);

                    if (dataHrInfoList != null) {
                        myViewHolder.hrView.setDataInfoList(dataHrInfoList);
                    }
                } else {
                    // Closed heart-rate card: prompt strings and placeholder image, with every
                    // chart and value view hidden.
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_hr);
                    myViewHolder.mTvContent1.setText(R.string.fragment_main_content1_hr);
                    myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                    myViewHolder.mTvContent2.setText(R.string.fragment_main_content2_hr);
                    myViewHolder.cartoonBg.setVisibility(View.GONE);
                    myViewHolder.mNoDataImg.setVisibility(View.VISIBLE);
                    myViewHolder.mNoDataImg.setBackgroundResource(R.drawable.home_card_icon_hr_01);
                    myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                }
            }
            // Sleep card. Minute totals are read from cardInfo. The shown duration leaves out
            // awake time, while the chart ratios divide by the full total.
            if (cardType == CardTypeConstant.SLEEP) {
                boolean isSleepOpen = cardInfo.isSleepOpen();
                String sleepDate = cardInfo.getSleepDate();
                int totalSleepTime = cardInfo.getSleepTime();
                int deepTime = cardInfo.getDeepTime();
                int lightTime = cardInfo.getLightTime();
                int awakeTime = cardInfo.getAwakeTime();
                int napTime = cardInfo.getNapTime();
                // Sleep actually slept, in minutes. For example, a total of 480 with 30 awake
                // gives 450.
                int realSleepTime = totalSleepTime - awakeTime;
                if (isSleepOpen) {
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_s);
                    myViewHolder.mTvContent1.setText(sleepDate);
                    myViewHolder.mTvContent2.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setBackgroundResource(R.drawable.home_card_icon_sleep);
                    myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);
                    myViewHolder.mTvData.setVisibility(View.VISIBLE);
                    // Splits minutes into hours and minutes, so 450 becomes 7 and 30. A negative
                    // difference would give negative parts, because Java division and remainder
                    // keep the sign.
                    int totalSleepH = realSleepTime / 60;
                    int totalSleepM = realSleepTime % 60;
                    myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                            mContext, String.valueOf(totalSleepH), AppConfig.mContext.getResources().getString(R.string.text_hours)));
                    // append adds the minutes span after the hours span instead of replacing it,
                    // giving one "7 h 30 min" style line.
                    myViewHolder.mTvData.append(TextSpannableUtils.createMainCardForm(
                            mContext, String.valueOf(totalSleepM), AppConfig.mContext.getResources().getString(R.string.text_minute)));
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);
                    myViewHolder.sleepView.setVisibility(View.VISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);

                    // A new info object is built on each bind, so the chart never shares ratio
                    // state with another row.
                    SleepViewInfo sleepViewInfo = new SleepViewInfo();
                    // The ratios default to 0, so an empty night draws an empty chart instead of
                    // dividing by zero.
                    float deepSleepRate = 0;
                    float shallowSleepRate = 0;
                    float awakeRate = 0;
                    float napRate = 0;
                    if (totalSleepTime > 0) {
                        // Each ratio is its phase's minutes over totalSleepTime, rounded half-up
                        // to two places. For example, 180 deep of 480 gives 0.375, stored as 0.38.
                        // The rounded ratios need not add up to exactly 1.
                        deepSleepRate = new BigDecimal(deepTime / (float) totalSleepTime).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        shallowSleepRate = new BigDecimal(lightTime / (float) totalSleepTime).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        awakeRate = new BigDecimal(awakeTime / (float) totalSleepTime).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        napRate = new BigDecimal(napTime / (float) totalSleepTime).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                    sleepViewInfo.setDeepRate(deepSleepRate);
                    sleepViewInfo.setAwakeRate(awakeRate);
                    sleepViewInfo.setLightRate(shallowSleepRate);
                    sleepViewInfo.setNapRate(napRate);
                    myViewHolder.sleepView.setSleepViewInfo(sleepViewInfo);
                } else {
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_s);
                    myViewHolder.mTvContent1.setText(R.string.fragment_main_content1_s);
                    myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                    myViewHolder.mTvContent2.setText(R.string.fragment_main_content2_s);
                    myViewHolder.cartoonBg.setVisibility(View.GONE);
                    myViewHolder.mNoDataImg.setVisibility(View.VISIBLE);
                    myViewHolder.mNoDataImg.setBackgroundResource(R.drawable.home_card_icon_sleep_01);
                    myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                }
            }
            // Stress card: the score text, a band label for that score, and the stress chart.
            if (cardType == CardTypeConstant.PRESSURE) {
                boolean isPressOpen = cardInfo.isPressOpen();
                String pressDate = cardInfo.getPressDate();
                String pressScore = cardInfo.getPressValue();
                List<PressViewInfo> pressViewInfoList = cardInfo.getPressViewInfoList();
                if (isPressOpen) {
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_p);
                    myViewHolder.mTvContent1.setText(pressDate);
                    myViewHolder.mTvContent2.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setBackgroundResource(R.drawable.home_card_icon_stress);
                    myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);
                    myViewHolder.mTvData.setVisibility(View.VISIBLE);
                    // Some views are hidden before the text is built and the rest after it.
                    // Together the two groups cover every chart view except pressView.
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    String pressText = null;
                    // The score text must hold an integer here. Integer.valueOf throws
                    // NumberFormatException for null, empty or non-numeric text.
                    int score = Integer.valueOf(pressScore);
                    // Bands: 1–29, 30–59, 60–79 and 80–99 each pick their own label string. A
                    // score of 0, below 0 or above 99 matches no band, and pressText stays null.
                    if (score >= 1 && score <= 29) {
                        pressText = AppConfig.mContext.getResources().getString(R.string.activity_device_press_relax);
                    } else if (score >= 30 && score <= 59) {
                        pressText = AppConfig.mContext.getResources().getString(R.string.activity_device_press_normal);
                    } else if (score >= 60 && score <= 79) {
                        pressText = AppConfig.mContext.getResources().getString(R.string.activity_device_press_mid);
                    } else if (score >= 80 && score <= 99) {
                        pressText = AppConfig.mContext.getResources().getString(R.string.activity_device_press_high);
                    }
                    // The trailing space separates the score from the band label inside the styled
                    // text.
                    myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                            mContext, pressScore + " ", pressText));
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);
                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.VISIBLE);

                    myViewHolder.pressView.setPressViewInfoList(pressViewInfoList);
                } else {
                    // Closed stress card: prompt strings and placeholder image, with every chart
                    // and value view hidden.
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_p);
                    myViewHolder.mTvContent1.setText(R.string.fragment_main_content1_p);
                    myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                    myViewHolder.mTvContent2.setText(R.string.fragment_main_content2_p);
                    myViewHolder.cartoonBg.setVisibility(View.GONE);
                    myViewHolder.mNoDataImg.setVisibility(View.VISIBLE);
                    myViewHolder.mNoDataImg.setBackgroundResource(R.drawable.home_card_icon_stress_01);
                    myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                }
            }
            // Blood-oxygen card: a percentage reading and a gauge view.
            if (cardType == CardTypeConstant.OXYGEN_SATURATION) {
                boolean isOS = cardInfo.isOSOpen();
                String osDate = cardInfo.getOsDate();
                String osValue = cardInfo.getOsValue();
                if (isOS) {
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_os);
                    myViewHolder.mTvContent1.setText(osDate);
                    myViewHolder.mTvContent2.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setBackgroundResource(R.drawable.home_card_icon_spo2);
                    myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);
                    myViewHolder.mTvData.setVisibility(View.VISIBLE);
                    // A null reading shows a single space before the percent sign, so the text
                    // line keeps its height.
                    myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                            mContext, osValue != null ? "" + osValue : " ", "%"));
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);
                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.VISIBLE);
                    // The gauge is updated only for a non-null reading, so a null leaves the
                    // recycled gauge at its old value. A non-integer reading throws
                    // NumberFormatException.
                    if (osValue != null) {
                        myViewHolder.osView.setOsValue(Integer.valueOf(osValue));
                    }
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                } else {
                    // Closed blood-oxygen card: prompt strings and placeholder image, with every
                    // chart and value view hidden.
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_os);
                    myViewHolder.mTvContent1.setText(R.string.fragment_main_content1_os);
                    myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                    myViewHolder.mTvContent2.setText(R.string.fragment_main_content2_os);
                    myViewHolder.cartoonBg.setVisibility(View.GONE);
                    myViewHolder.mNoDataImg.setVisibility(View.VISIBLE);
                    myViewHolder.mNoDataImg.setBackgroundResource(R.drawable.home_card_icon_spo2_01);
                    myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                }
            }
            // Air-pump blood pressure card. A status code from cardInfo picks the label and colour
            // shown beside the chart.
            if (cardType == CardTypeConstant.AIR_PUMP_BLOOD_PRESSURE) {
                boolean isBP = cardInfo.isBpOpen_zy017();
                String bpDate = cardInfo.getBpDate_zy017();
                int status = cardInfo.getBpStatus_zy017();
                String bpLow = cardInfo.getBpLowValue_zy017();
                String bpHigh = cardInfo.getBpHighValue_zy017();
                AirPumpBPViewInfo bpViewInfo_zy017 = cardInfo.getBpViewInfo_zy017();
                if (isBP) {
                    // Defaults used when the status is not 1 to 4: an empty label and colour value
                    // 0.
                    String bpValue = "";
                    int textColor = 0;
                    // Status 1 to 4 each select one label string. Status 1 and 3 both use the low
                    // colour, 2 the normal colour and 4 the high colour.
                    if (status == 1) {
                        bpValue = AppConfig.mContext.getResources().getString(R.string.bp_value_status_low);
                        textColor = AppConfig.mContext.getColor(R.color.color_bp_low);
                    } else if (status == 2) {
                        bpValue = AppConfig.mContext.getResources().getString(R.string.bp_value_status_normal);
                        textColor = AppConfig.mContext.getColor(R.color.color_bp_normal);
                    } else if (status == 3) {
                        bpValue = AppConfig.mContext.getResources().getString(R.string.bp_value_status_little_high);
                        textColor = AppConfig.mContext.getColor(R.color.color_bp_low);
                    } else if (status == 4) {
                        bpValue = AppConfig.mContext.getResources().getString(R.string.bp_value_status_high);
                        textColor = AppConfig.mContext.getColor(R.color.color_bp_high);
                    }
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_bp_017);
                    myViewHolder.mTvContent1.setText(bpDate);
                    myViewHolder.mTvContent2.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setBackgroundResource(R.drawable.home_card_icon_bp);
                    myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);
                    myViewHolder.mTvData.setVisibility(View.VISIBLE);
                    // DeviceUnitTools formats the high and low readings and supplies the unit
                    // text. The payload refresh below uses the same two calls, so both paths show
                    // identical text.
                    myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                            mContext, DeviceUnitTools.getInstance().getBpData(bpHigh, bpLow), DeviceUnitTools.getInstance().getBpUnitStrings()));
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);
                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    // For this card type, CardBpView stays hidden and CardAirPumpBPView is shown.
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.VISIBLE);
                    // The chart data is set first, then the status label and colour picked above.
                    myViewHolder.pumpBPView.setZY017BpInfo(bpViewInfo_zy017);
                    myViewHolder.pumpBPView.setValue(bpValue, textColor);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                } else {
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_bp_017);
                    myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_bp_017);
                    // Closed air-pump blood pressure card uses its own prompt strings and
                    // placeholder image, with every chart and value view hidden.
                    myViewHolder.mTvContent1.setText(R.string.fragment_main_content3_bp);
                    myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                    myViewHolder.mTvContent2.setText(R.string.fragment_main_content4_bp);
                    myViewHolder.mNoDataImg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.INVISIBLE);
                    myViewHolder.mNoDataImg.setBackgroundResource(R.drawable.home_card_icon_bp_01);
                    myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                }
            }
            // Temperature card. The stored value text is parsed once for the reading text and once
            // more for the gauge.
            if (cardType == CardTypeConstant.TEMPERATURE_PASTE) {
                if (cardInfo.isTPOpen()) {
                    myViewHolder.mTvHead.setText(R.string.add_device_type_temperature_paste);
                    myViewHolder.mTvContent1.setText(cardInfo.getTPDate());
                    myViewHolder.mTvContent2.setVisibility(View.INVISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                    myViewHolder.cartoonBg.setBackgroundResource(R.drawable.home_card_icon_temp);
                    myViewHolder.mTvData.setVisibility(View.VISIBLE);
                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                    // The stored value must be numeric text, or Double.parseDouble throws.
                    // TempDataTools then produces the displayed number and the unit label from the
                    // parsed value.
                    double tpVal = Double.parseDouble(cardInfo.getTPValue());
                    myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                            mContext, "" + TempDataTools.getInstance().getTempDate(tpVal), TempDataTools.getInstance().getTempUnitCF()));
                    myViewHolder.tempView.setVisibility(View.VISIBLE);
                    String tpValue = cardInfo.getTPValue();
                    // The gauge receives the parsed value directly, separate from the formatted
                    // text above.
                    myViewHolder.tempView.setTempValue(Double.valueOf(tpValue));

                    myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);
                } else {
                    // Closed temperature card. The first content line is made visible explicitly,
                    // as are the prompt line and the placeholder image.
                    myViewHolder.mTvHead.setText(R.string.add_device_type_temperature_paste);
                    myViewHolder.mTvContent1.setText(R.string.fragment_main_content1_tp);
                    myViewHolder.mTvContent1.setVisibility(View.VISIBLE);
                    myViewHolder.mTvContent2.setText(R.string.fragment_main_content2_tp);
                    myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                    myViewHolder.mrIV.setVisibility(View.INVISIBLE);
                    myViewHolder.cartoonBg.setVisibility(View.GONE);
                    myViewHolder.mNoDataImg.setVisibility(View.VISIBLE);
                    myViewHolder.mNoDataImg.setBackgroundResource(R.drawable.home_card_icon_temp_01);
                    myViewHolder.mTvData.setVisibility(View.INVISIBLE);

                    myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                    myViewHolder.osView.setVisibility(View.INVISIBLE);
                    myViewHolder.tempView.setVisibility(View.INVISIBLE);
                    myViewHolder.pressView.setVisibility(View.INVISIBLE);
                    myViewHolder.bpView.setVisibility(View.INVISIBLE);
                    myViewHolder.hrView.setVisibility(View.INVISIBLE);
                    myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
                }
            }
            // Physiological-period card has no open flag. It always shows the same header, the two
            // prompt lines and a cartoon, with every value and chart view hidden.
            if (cardType == CardTypeConstant.PHYSIOLOGICAL_PERIOD) {
                myViewHolder.mTvHead.setText(R.string.fragment_main_card_type_pp);
                myViewHolder.mTvContent1.setText(R.string.fragment_main_content1_pp);
                myViewHolder.mTvContent1.setVisibility(View.VISIBLE);
                myViewHolder.mTvContent2.setText(R.string.fragment_main_content2_pp);
                myViewHolder.mTvContent2.setVisibility(View.VISIBLE);
                myViewHolder.mrIV.setVisibility(View.INVISIBLE);
                myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                myViewHolder.cartoonBg.setVisibility(View.VISIBLE);
                myViewHolder.cartoonBg.setBackgroundResource(R.drawable.physiology);
                myViewHolder.mNoDataImg.setVisibility(View.INVISIBLE);

                myViewHolder.sleepView.setVisibility(View.INVISIBLE);
                myViewHolder.osView.setVisibility(View.INVISIBLE);
                myViewHolder.tempView.setVisibility(View.INVISIBLE);
                myViewHolder.pressView.setVisibility(View.INVISIBLE);
                myViewHolder.bpView.setVisibility(View.INVISIBLE);
                myViewHolder.hrView.setVisibility(View.INVISIBLE);
                myViewHolder.pumpBPView.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind, replacing the one a recycled holder carried. It
            // captures this bind's cardType, but it reads onItemClickListener and cardInfo from
            // the adapter only when the tap happens.
            myViewHolder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at tap time, so it follows moves made after the
                        // bind. getAdapterPosition returns RecyclerView.NO_POSITION, which is -1,
                        // while the adapter has pending updates or the holder is detached.
                        int position = myViewHolder.getAdapterPosition();
                        onItemClickListener.onItemClick(position);
                        // The info passed is the whole shared MainCardInfo, not a per-card slice.
                        // The receiver uses the type to decide which part matters.
                        onItemClickListener.clickType(cardType, cardInfo);
                    }
                }
            });
        }
    }

    /**
     * Partial bind. With no payloads it falls back to the full bind. With payloads, only the first
     * payload is checked.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Payloads must be Integer objects. Anything else makes this cast throw
            // ClassCastException. Later payloads in the same batch are not examined.
            int code = (int) payloads.get(0);
            // Code 0 refreshes only the blood pressure reading text and leaves the chart, header
            // and visibility of other views as they are. Other codes change nothing here.
            if (code == 0) {
                if (cardInfo != null) {
                    int cardType = cardSource.get(position).getCardType();
                    // Only the air-pump blood pressure row reacts to code 0. Rows of every other
                    // type keep their current views.
                    if (cardType == CardTypeConstant.AIR_PUMP_BLOOD_PRESSURE) {
                        boolean isBP = cardInfo.isBpOpen_zy017();
                        String bpLow = cardInfo.getBpLowValue_zy017();
                        String bpHigh = cardInfo.getBpHighValue_zy017();
                        // A closed flag hides the reading text but does not switch the card to its
                        // closed layout. A full bind is needed for that.
                        if (isBP) {
                            myViewHolder.mTvData.setVisibility(View.VISIBLE);
                            myViewHolder.mTvData.setText(TextSpannableUtils.createMainCardForm(
                                    mContext, DeviceUnitTools.getInstance().getBpData(bpHigh, bpLow), DeviceUnitTools.getInstance().getBpUnitStrings()));
                        } else {
                            myViewHolder.mTvData.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

        }

    }

    private void inputData(MyViewHolder myViewHolder, int head, int
            content1, int content2, int data, int cartoon) {
        myViewHolder.mTvHead.setText(head);
        myViewHolder.mTvContent1.setText(content1);
        myViewHolder.mTvContent2.setText(content2);
        myViewHolder.mTvData.setText(data);
        myViewHolder.cartoonBg.setBackgroundResource(cartoon);
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list, so an empty list shows no cards.
        return cardSource.size();
    }

    /**
     * Holds every view of the shared card layout. Each bind block turns on the views it needs and
     * hides the rest.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        View mRL;
        TextView mTvHead;
        TextView mTvContent1;
        TextView mTvContent2;
        ImageView mrIV;
        View cartoonBg;
        View mNoDataImg;
        TextView mTvData;
        CardSleepView sleepView;
        CardOsView osView;
        CardPressView pressView;
        CardHrView hrView;
        CardBpView bpView;
        CardTempView tempView;
        CardAirPumpBPView pumpBPView;

        /**
         * The views are looked up once per holder, and every rebind reuses these references.
         */
        public MyViewHolder(View view) {
            super(view);

            mRL = view.findViewById(R.id.fragment_main_item_card_rl);
            mTvHead = (TextView) view.findViewById(R.id.fragment_main_item_card_tv_head);
            mTvContent1 = (TextView) view.findViewById(R.id.fragment_main_item_card_tv_content1);
            mTvContent2 = (TextView) view.findViewById(R.id.fragment_main_item_card_tv_content2);
            mTvData = (TextView) view.findViewById(R.id.fragment_main_item_card_tv_data);
            cartoonBg = view.findViewById(R.id.card_cartoon_bg);
            mNoDataImg = view.findViewById(R.id.card_no_data_bg);

            mrIV = view.findViewById(R.id.iv_mr);

            sleepView = view.findViewById(R.id.view_sleep);
            osView = view.findViewById(R.id.view_os);
            pressView = view.findViewById(R.id.view_press);
            hrView = view.findViewById(R.id.view_hr);
            bpView = view.findViewById(R.id.view_bp);
            tempView = view.findViewById(R.id.view_temp);
            pumpBPView = view.findViewById(R.id.view_pumpBp);

            // The root view is the tap target, so a tap anywhere on the card triggers the
            // listener.
            mItemView = view;
        }
    }

    /**
     * RecycleView的Item点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the holder's position at tap time, which can be RecyclerView.NO_POSITION.
         */
        void onItemClick(int postion);

        /**
         * Receives the card type captured at bind time and the adapter's current shared
         * MainCardInfo.
         */
        void clickType(int type, MainCardInfo info);

    }

}

/*
 * Shows the dials the user already has in a RecyclerView and marks the one the watch is currently
 * using. Each bind sets the dial name for the device language and loads the logo with Glide,
 * either from a full URL or from a path added to a resource prefix. Dials without a logo fall back
 * to bundled drawables picked by clock id. The row whose id equals
 * DeviceDail.DailIDData.getCurrentDailId() gets accent-coloured text and, when a network is up, an
 * outline whose shape depends on isRectangleView. Icon taps go to the listener passed to the
 * constructor.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.net.tool.NetWorkUtil;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.devices.dial.DeviceDail;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows use the same item layout as the search adapter, but the install frame is hidden in each
 * holder, so only the icon responds to taps here.
 */
public class FD170ClockDialMineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ClockDialInfo> clockDialInfos;
    private static final String TAG = "FD170ClockDialMineListAdapter";
    /**
     * Must be non-null, since the icon click handler calls it directly with the bound position.
     */
    public setOnClickListener setOnClickListener;
    /**
     * Set once in the constructor from the check on the stored BLE name. It chooses the reference
     * drawable that sizes every icon and whether the current-dial outline is a rectangle or an
     * oval.
     */
    private boolean isRectangleView;

    public FD170ClockDialMineListAdapter(Context context, setOnClickListener onClickListener) {
        clockDialInfos = new ArrayList<>();
        this.mContext = context;
        this.setOnClickListener = onClickListener;
        // Reads the stored BLE name through the application-wide AppConfig.mContext, not the
        // context passed in, so the flag reflects whatever name was saved before this adapter was
        // built.
        String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        isRectangleView = BaseUtils.checkISZY017BleName(bleName);
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up on the next
     * bind. notifyDataSetChanged rebinds every row. A null list would make getItemCount throw.
     */
    public void setDialList(List<ClockDialInfo> clockDialInfoList) {
        this.clockDialInfos = clockDialInfoList;
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface setOnClickListener {
        void onClick(int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes the parent with attachToRoot false so the item's layout params resolve against
        // the RecyclerView, which attaches the view itself.
        View item = LayoutInflater.from(mContext).inflate(R.layout.fd170_item_device_clock_dial, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Locale locale = mContext.getResources().getConfiguration().locale;
        // Fixes the icon box before any image loads, so every row has the same size whatever the
        // downloaded logo's dimensions.
        setImageSize(myViewHolder.iconIv, mContext);
        // Any language code containing "zh" selects the Chinese name. The search adapter requires
        // an exact match instead.
        if (locale.getLanguage().contains("zh")) {
            myViewHolder.tagTv.setText(clockDialInfos.get(position).getName_ch());
        } else {
            myViewHolder.tagTv.setText(clockDialInfos.get(position).getName_en());
        }
        // TextUtils.isEmpty treats both null and "" as missing, which routes the row to the
        // bundled-drawable fallback.
        if (!TextUtils.isEmpty(clockDialInfos.get(position).getLogo())) {
            String url = "";
            // A logo containing "http" anywhere is used as is. Otherwise it is appended to the
            // http_setting_resource string, so a logo of "dial/a.png" becomes that prefix followed
            // by "dial/a.png".
            if (String.valueOf(clockDialInfos.get(position).getLogo()).contains("http")) {
                url = clockDialInfos.get(position).getLogo();
            } else {
                url = mContext.getString(R.string.http_setting_resource) + clockDialInfos.get(position).getLogo();
            }
            // Both listener callbacks return false, so Glide still handles failure and success
            // itself. The request keeps the memory cache, caches all disk variants and skips the
            // fade-in.
            Glide.with(mContext)
                    .load(url).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            })
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate() // 取消图片淡入淡出效果
                    .into(myViewHolder.iconIv);
        } else {
            // No logo: fall back to the built-in preview for known dial ids
            long clockId = clockDialInfos.get(position).getClockId();
            // Each listed id maps to one fixed bundled drawable. The small ids 0 to 4 are not in
            // file order: 1 uses wf_4, 2 uses wf_1, 3 uses wf_2 and 4 uses wf_3.
            if (clockId == 1219000022) {
                Glide.with(mContext).load(R.drawable.zy017_watch_01).into(myViewHolder.iconIv);
            } else if (clockId == 1275300023) {
                Glide.with(mContext).load(R.drawable.zy017_watch_03).into(myViewHolder.iconIv);
            } else if (clockId == 1291100017) {
                Glide.with(mContext).load(R.drawable.zy017_watch_02).into(myViewHolder.iconIv);
            } else if (clockId == 46100005) {
                Glide.with(mContext).load(R.drawable.plate_170_04).into(myViewHolder.iconIv);
            } else if (clockId == 1001000006) {
                Glide.with(mContext).load(R.drawable.plate_170_06).into(myViewHolder.iconIv);
            } else if (clockId == 417700005) {
                Glide.with(mContext).load(R.drawable.plate_170_07).into(myViewHolder.iconIv);
            } else if (clockId == 1842100007) {
                Glide.with(mContext).load(R.drawable.plate_170_08).into(myViewHolder.iconIv);
            } else if (clockId == 151200005) {
                Glide.with(mContext).load(R.drawable.plate_170_09).into(myViewHolder.iconIv);
            } else if (clockId == 421300005) {
                Glide.with(mContext).load(R.drawable.plate_170_10).into(myViewHolder.iconIv);
            } else if (clockId == 0) {
                Glide.with(mContext).load(R.drawable.wf_0).into(myViewHolder.iconIv);
            } else if (clockId == 1) {
                Glide.with(mContext).load(R.drawable.wf_4).into(myViewHolder.iconIv);
            } else if (clockId == 2) {
                Glide.with(mContext).load(R.drawable.wf_1).into(myViewHolder.iconIv);
            } else if (clockId == 3) {
                Glide.with(mContext).load(R.drawable.wf_2).into(myViewHolder.iconIv);
            } else if (clockId == 4) {
                Glide.with(mContext).load(R.drawable.wf_3).into(myViewHolder.iconIv);
            } else {
                // For an unknown id, any Glide request still pending on this recycled view is
                // cancelled, so an earlier row's image cannot arrive here. The icon is then
                // emptied.
                Glide.with(mContext).clear(myViewHolder.iconIv);
                myViewHolder.iconIv.setImageDrawable(null);
            }
        }

        // Logged at error level on every bind.
        Log.e(TAG, "updateView: " + clockDialInfos.get(position).getClockId() + ",currentId->" + DeviceDail.DailIDData.getCurrentDailId());
        if (clockDialInfos.get(position).getClockId() == DeviceDail.DailIDData.getCurrentDailId()) {
            myViewHolder.tagTv.setTextColor(mContext.getResources().getColor(R.color.dial_FF7757));
            // The outline is drawn only when a network is available and mobile data or Wi-Fi is
            // enabled. Without one, the current dial is marked by its text colour alone.
            if (NetWorkUtil.isNetWorkAvailable(mContext) && (NetWorkUtil.isMobileDataEnable(mContext) || NetWorkUtil.isWifiDataEnable(mContext))) {
                setImageType(myViewHolder.iconIv, mContext);
            }
        } else {
            myViewHolder.tagTv.setTextColor(mContext.getResources().getColor(R.color.dial_9AA8B6));
            // Clears any outline left on a recycled holder that previously showed the current
            // dial.
            myViewHolder.iconIv.setBackground(null);
        }
        // The lambda captures the position of this bind, so it reports that index until the row is
        // bound again.
        myViewHolder.iconIv.setOnClickListener(v -> {
            setOnClickListener.onClick(position);
        });


    }

    @Override
    public int getItemCount() {
        // Throws if setDialList was given null.
        return clockDialInfos.size();
    }

    /**
     * stateTv and progressBar are looked up but not used by this adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView tagTv;
        FrameLayout clickFlt;
        TextView stateTv;

        ProgressBar progressBar;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.device_clock_dial_iv);
            tagTv = itemView.findViewById(R.id.device_clock_dial_name_tv);
            clickFlt = itemView.findViewById(R.id.device_clock_fl);
            stateTv = itemView.findViewById(R.id.state_tv);
            progressBar = itemView.findViewById(R.id.clock_dial_pb);

            // Hides the install frame and makes it non-clickable, so taps reach only the icon.
            clickFlt.setClickable(false);
            clickFlt.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * A throwaway ImageView resolves the reference drawable to read its intrinsic pixel size. For
     * a 200x240 drawable, the icon gets LinearLayout params 200 wide and 240 tall, replacing its
     * earlier params.
     */
    private void setImageSize(ImageView logoIv, Context context) {
        if (logoIv == null || context == null) {
            return;
        }

        ImageView imageView = new ImageView(context);
        if (isRectangleView) {
            imageView.setImageResource(R.drawable.zy017_watch_01);
        } else {
            imageView.setImageResource(R.drawable.plate_170_08);
        }
        Drawable drawable = imageView.getDrawable();
        int dailHeight = drawable.getIntrinsicHeight();
        int dailWidth = drawable.getIntrinsicWidth();
        logoIv.setLayoutParams(new LinearLayout.LayoutParams(dailWidth, dailHeight));
    }

    /**
     * Builds a background with only a 3-pixel accent stroke and no fill colour, so the outline
     * frames the image drawn on top of it.
     */
    private void setImageType(ImageView imageView, Context context) {
        if (imageView == null || context == null) {
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        if (isRectangleView) {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        } else {
            gradientDrawable.setShape(GradientDrawable.OVAL);
        }
        gradientDrawable.setStroke(3, context.getColor(R.color.dial_FF7757));
        imageView.setBackground(gradientDrawable);
    }
}

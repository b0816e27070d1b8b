/*
 * Lists downloadable watch faces in a BaseQuickAdapter with load-more support. Each row shows a
 * localized name, a network logo and an install state. A full bind decides between installed and
 * installable by checking whether the clock id is in DeviceDail.DailIDData.dailId. Integer
 * payloads sent through partial updates move a row between not installed, downloading, installing
 * and installed, and read progress from the DialDownLoadInfo given to setDialList. Install taps on
 * the row frame go to setOnClickListener.onClick, and taps on the image go to onItemClick, both
 * with the item's current position.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.entity.DialDownLoadInfo;
import com.zensatix.fd170.devices.dial.DeviceDail;
import com.zensatix.fd170.devices.dial.FD170ClockDialActions;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.List;

public class FD170ClockDialLoadingMoreAdapter extends BaseQuickAdapter<ClockDialInfo, FD170ClockDialViewHolder>
        implements LoadMoreModule {
    private Context context;
    private String TAG = "FD170ClockDialLoadingMoreAdapter";
    /**
     * Reachable both directly and through the getter and setter. It must be set before any row is
     * tapped, because the click lambdas call it without a check.
     */
    public setOnClickListener setOnClickListener;

    /**
     * Supplies the progress shown for INSTALLING and DOWNLOADING payloads, so setDialList must be
     * called before such a payload arrives.
     */
    private DialDownLoadInfo dialDownLoadInfo;
    /**
     * Computed once in the constructor from the stored BLE name, so a later change to that name
     * does not affect this adapter.
     */
    private boolean isRectangleView = false;

    public void setDialList(DialDownLoadInfo dialList) {
        this.dialDownLoadInfo = dialList;
    }

    public FD170ClockDialLoadingMoreAdapter(Context context) {
        // The base adapter inflates this layout for every row.
        super(R.layout.fd170_item_device_clock_dial);
        this.context = context;
        isRectangleView = BaseUtils
                .checkISZY017BleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext,
                        SharedPreferencesBle.BLE_NAME));
    }

    public FD170ClockDialLoadingMoreAdapter.setOnClickListener getSetOnClickListener() {
        return setOnClickListener;
    }

    public void setSetOnClickListener(FD170ClockDialLoadingMoreAdapter.setOnClickListener setOnClickListener) {
        this.setOnClickListener = setOnClickListener;
    }

    /**
     * Full bind, used for fresh rows, empty payloads and REFRESH payloads. It sets the name, image
     * size, logo and install state from scratch.
     */
    @Override
    protected void convert(FD170ClockDialViewHolder baseViewHolder, ClockDialInfo clockDialInfo) {
        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            baseViewHolder.setText(R.id.device_clock_dial_name_tv, clockDialInfo.getName_ch());
        } else {
            baseViewHolder.setText(R.id.device_clock_dial_name_tv, clockDialInfo.getName_en());
        }
        ImageView imageView = baseViewHolder.getView(R.id.device_clock_dial_iv);
        setImageSize(imageView, context);

        // A logo containing "http" is used as is; anything else is appended to
        // http_setting_resource. String.valueOf turns a null logo into "null", which is then
        // appended the same way instead of throwing.
        String http = String.valueOf(clockDialInfo.getLogo()).contains("http")
                ? String.valueOf(clockDialInfo.getLogo()) :
                context.getString(R.string.http_setting_resource)
                        + clockDialInfo.getLogo();

        // Both listener callbacks return false, so Glide applies the result itself.
        // DiskCacheStrategy.ALL keeps downloaded logos on disk, so list rows can reload them
        // without the network.
        Glide.with(context)
                .asDrawable()
                .load(http)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                })
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);


        long clockId = clockDialInfo.getClockId();


        // A clock id in the device's dial list marks the face as already installed.
        if (DeviceDail.DailIDData.dailId.contains(clockId)) {
            baseViewHolder.setText(R.id.state_tv,
                    AppConfig.mContext.getResources().getString(R.string.text_installed));
            // Installed rows are made non-clickable, hide the progress bar and drop the frame
            // listener. This way a recycled row that last showed an installable item cannot start
            // an install.
            baseViewHolder.setClickable(R.id.device_clock_fl, false);
            baseViewHolder.setVisible(R.id.clock_dial_pb, false);
            baseViewHolder.setClickable(R.id.state_tv, false);

            baseViewHolder.getView(R.id.device_clock_fl).setOnClickListener(null);

        } else {
            // Installable rows show an empty bar in the idle style. The click looks up the item's
            // position at tap time, so the index stays correct after rows above it move.
            baseViewHolder.setText(R.id.state_tv,
                    AppConfig.mContext.getResources().getString(R.string.text_install2));
            baseViewHolder.setClickable(R.id.device_clock_fl, true);
            baseViewHolder.setVisible(R.id.clock_dial_pb, true);
            baseViewHolder.setProgressBarDrawable(R.id.clock_dial_pb,
                    context.getDrawable(R.drawable.progressbar_clock_dial));
            baseViewHolder.setProgress(R.id.clock_dial_pb, 0);
            baseViewHolder.getView(R.id.device_clock_fl).setOnClickListener(view ->
                    setOnClickListener.onClick(getItemPosition(clockDialInfo)));
        }
        // The image tap is wired in both states, so details can open for installed faces too.
        baseViewHolder.getView(R.id.device_clock_dial_iv).setOnClickListener(view ->
                setOnClickListener.onItemClick(getItemPosition(clockDialInfo)));
    }

    /**
     * Partial bind. The base handling runs first; an empty payload list then falls back to the
     * full bind. Each payload is cast to int, and the payloads are applied in order, so when
     * several arrive the last one decides the final state.
     */
    @Override
    protected void convert(
            FD170ClockDialViewHolder holder,
            ClockDialInfo item,
            List<?> payloads
    ) {
        super.convert(holder, item, payloads);
        Log.i("RecyclerView", "payloads : " + payloads.isEmpty());


        LoggerUtil.e("Clock", "item--->" + item.toString() + ",payloads--->" + payloads.toString());


        if (payloads.isEmpty()) {
            convert(holder, item);
        } else {
            for (Object payload : payloads) {
                int state = (int) payload;
                // Same result as the installed branch of the full bind, except that state_tv
                // clickability is left untouched.
                if (state == FD170ClockDialActions.INSTALLED) {
                    holder.setText(R.id.state_tv,
                            AppConfig.mContext.getResources().getString(R.string.text_installed));
                    holder.setClickable(R.id.device_clock_fl, false);
                    holder.setVisible(R.id.clock_dial_pb, false);
                    holder.getView(R.id.device_clock_fl).setOnClickListener(null);
                } else if (state == FD170ClockDialActions.INSTALLING) {
                    holder.setText(R.id.state_tv,
                            AppConfig.mContext.getResources().getString(R.string.text_installing));
                    holder.setClickable(R.id.device_clock_fl, false);
                    holder.setVisible(R.id.clock_dial_pb, true);
                    holder.setProgressBarDrawable(R.id.clock_dial_pb
                            , context.getDrawable(R.drawable.progressbar_down_clock_dial));
                    holder.setProgress(R.id.clock_dial_pb, dialDownLoadInfo.getProgress());
                    holder.getView(R.id.device_clock_fl).setOnClickListener(null);
                } else if (state == FD170ClockDialActions.DOWNLOADING) {
                    holder.setText(R.id.state_tv,
                            AppConfig.mContext.getResources().getString(R.string.text_downloading));
                    holder.setClickable(R.id.device_clock_fl, false);
                    holder.setVisible(R.id.clock_dial_pb, true);
                    holder.setProgressBarDrawable(R.id.clock_dial_pb
                            , context.getDrawable(R.drawable.progressbar_down_clock_dial));
                    holder.setProgress(R.id.clock_dial_pb, dialDownLoadInfo.getProgress());
                    holder.getView(R.id.device_clock_fl).setOnClickListener(null);
                } else if (state == FD170ClockDialActions.DOWNLOADED) {
                    holder.setText(R.id.state_tv,
                            AppConfig.mContext.getResources().getString(R.string.text_downloading));
                    holder.setClickable(R.id.device_clock_fl, false);
                    holder.setVisible(R.id.clock_dial_pb, true);
                    holder.setProgressBarDrawable(R.id.clock_dial_pb
                            , context.getDrawable(R.drawable.progressbar_down_clock_dial));
                    holder.setProgress(R.id.clock_dial_pb, 100);
                    holder.getView(R.id.device_clock_fl).setOnClickListener(null);
                } else if (state == FD170ClockDialActions.NOT_INSTALL) {
                    holder.setText(R.id.state_tv,
                            AppConfig.mContext.getResources().getString(R.string.text_install2));
                    holder.setClickable(R.id.device_clock_fl, true);

                    holder.setVisible(R.id.clock_dial_pb, true);
                    holder.setProgressBarDrawable(R.id.clock_dial_pb
                            , context.getDrawable(R.drawable.progressbar_clock_dial));
                    holder.setProgress(R.id.clock_dial_pb, 0);
                    holder.getView(R.id.device_clock_fl).setOnClickListener(view ->
                            setOnClickListener.onClick(getItemPosition(item)));
                } else if (state == FD170ClockDialActions.DEVICE_DISCONNECT) {
                    long clockId = item.getClockId();
                    if (DeviceDail.DailIDData.dailId.contains(clockId)) {
                        holder.setText(R.id.state_tv,
                                AppConfig.mContext.getResources().getString(R.string.text_installed));
                        holder.setClickable(R.id.device_clock_fl, false);
                        holder.setVisible(R.id.clock_dial_pb, false);
                        holder.getView(R.id.device_clock_fl).setOnClickListener(null);
                    } else {
                        holder.setText(R.id.state_tv,
                                AppConfig.mContext.getResources().getString(R.string.text_install2));
                        holder.setClickable(R.id.device_clock_fl, true);
                        holder.setVisible(R.id.clock_dial_pb, true);
                        holder.setProgressBarDrawable(R.id.clock_dial_pb
                                , context.getDrawable(R.drawable.progressbar_clock_dial));
                        holder.setProgress(R.id.clock_dial_pb, 0);
                        holder.getView(R.id.device_clock_fl).setOnClickListener(view ->
                                setOnClickListener.onClick(getItemPosition(item)));
                    }
                } else if (state == FD170ClockDialActions.REFRESH) {
                    // REFRESH redraws the whole row through the full bind.
                    convert(holder, item);
                }
            }

        }
    }

    /**
     * Keeps the interface's default load-more module.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return LoadMoreModule.super.addLoadMoreModule(baseQuickAdapter);
    }

    //按本地表盘图片的固有宽高设置图片控件大小
    private void setImageSize(ImageView imageView, Context context) {
        if (imageView == null || context == null)
            return;

        // A throwaway ImageView loads the bundled drawable just so its intrinsic width and height
        // in pixels can be read. Those become new LinearLayout params, which replace any size or
        // margins set in XML. For example, a 200×240 px drawable makes the view 200 px wide and
        // 240 px tall.
        ImageView imageView2 = new ImageView(context);

        if (isRectangleView) {
            imageView2.setImageResource(R.drawable.zy017_watch_01);

        } else {

            imageView2.setImageResource(R.drawable.plate_170_08);

        }
        Drawable drawable = imageView2.getDrawable();
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();


        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);


        imageView.setLayoutParams(linearParams);
    }

    /**
     * onClick asks to install the face at a position; onItemClick reports a tap on that face's
     * image.
     */
    public interface setOnClickListener {
        void onClick(int position);

        void onItemClick(int position);

    }


}

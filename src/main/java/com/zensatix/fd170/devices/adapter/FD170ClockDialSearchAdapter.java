/*
 * Lists dial search results, each with an install button whose state is driven from outside. A
 * full bind sets the name, loads the logo with Glide from a URL, and shows "installed" or
 * "install" based on whether the clock id is in DeviceDail.DailIDData.dailId. Partial binds carry
 * integer FD170ClockDialActions payloads and update only the state text, the button frame and the
 * progress bar. The downloading and installing states read their progress from the
 * DialDownLoadInfo set through the second setDialList overload. Frame taps go to the listener's
 * onClick and icon taps to onItemClick. The listener is set through setSetOnClickListener, and
 * neither setDialList triggers a refresh.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.R;
import com.zensatix.fd170.business.entity.ClockDialInfo;
import com.zensatix.fd170.business.entity.DialDownLoadInfo;
import com.zensatix.fd170.devices.dial.DeviceDail;
import com.zensatix.fd170.devices.dial.FD170ClockDialActions;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FD170ClockDialSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag text used for this adapter's logging.
     */
    private String TAG = "FD170ClockDialRecommonAdapter";
    private Context context;
    private List<ClockDialInfo> clockDialInfoList;
    /**
     * Latest download or install progress. It is read only by INSTALLING and DOWNLOADING payloads,
     * so it must be set before those arrive or getProgress is called on null.
     */
    private DialDownLoadInfo dialDownLoadInfo;
    /**
     * Stays null until setSetOnClickListener is called, and the click handlers call it without
     * checking.
     */
    public setOnClickListener setOnClickListener;
    private boolean isRectangleView;

    public FD170ClockDialSearchAdapter(Context context) {
        this.context = context;
        clockDialInfoList = new ArrayList<>();
        String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        isRectangleView = BaseUtils.checkISZY017BleName(bleName);
    }


    /**
     * Swaps the list reference without notifying, so the caller must call a notify method
     * afterwards for the rows to change.
     */
    public void setDialList(List<ClockDialInfo> clockDialInfoList) {
        this.clockDialInfoList = clockDialInfoList;

    }



    /**
     * Stores the latest progress snapshot only. The bar changes on the next INSTALLING or
     * DOWNLOADING payload bind.
     */
    public void setDialList(DialDownLoadInfo clockDialInfoList) {
        this.dialDownLoadInfo = clockDialInfoList;

    }

    /**
     * onClick comes from the install frame, onItemClick from the dial icon.
     */
    public interface setOnClickListener {
        void onClick(int position);
        void onItemClick(int position);
    }

    public FD170ClockDialSearchAdapter.setOnClickListener getSetOnClickListener() {
        return setOnClickListener;
    }

    public void setSetOnClickListener(FD170ClockDialSearchAdapter.setOnClickListener setOnClickListener) {
        this.setOnClickListener = setOnClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.fd170_item_device_clock_dial, parent, false);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Locale locale = context.getResources().getConfiguration().locale;
        setImageSize(myViewHolder.iconIv, context);
        // Only the exact language code "zh" selects the Chinese name.
        if (locale.getLanguage().equals("zh")) {
            myViewHolder.tagTv.setText(clockDialInfoList.get(position).getName_ch());
        } else {
            myViewHolder.tagTv.setText(clockDialInfoList.get(position).getName_en());
        }
        String url;
        // There is no empty check here. A null logo becomes the text "null" through String.valueOf
        // and concatenation, so the request goes to the resource prefix followed by "null".
        if (String.valueOf(clockDialInfoList.get(position).getLogo()).contains("http")) {
            url = clockDialInfoList.get(position).getLogo();
        } else {
            url = context.getString(R.string.http_setting_resource) + clockDialInfoList.get(position).getLogo();
        }
        Glide.with(context)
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


        long clockId = clockDialInfoList.get(position).getClockId();//表盘id


        // A full bind shows only two states: installed, with the bar hidden and the frame not
        // clickable, or not installed, with the bar reset to 0 as the install button.
        if (DeviceDail.DailIDData.dailId.contains(clockId)) {
            myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_installed));
            myViewHolder.clickFlt.setClickable(false);
            myViewHolder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_install2));
            myViewHolder.clickFlt.setClickable(true);
            myViewHolder.progressBar.setVisibility(View.VISIBLE);
            myViewHolder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_clock_dial));
            myViewHolder.progressBar.setProgress(0);
        }
        // The frame and icon handlers capture this bind's position and forward it to the matching
        // callback.
        myViewHolder.clickFlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClickListener.onClick(position);
            }
        });
        myViewHolder.iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnClickListener.onItemClick(position);
            }
        });

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Partial bind: RecyclerView passes the payloads given to notifyItemChanged. An empty list
        // means a full rebind was requested.
        Log.i("RecyclerView", "payloads : " + payloads.isEmpty());
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {

            // The payload list is cast unchecked to integers, so a non-Integer payload throws
            // ClassCastException during unboxing. Several payloads are applied in order, so the
            // last one wins for shared views.
            for (int payload : (List<Integer>) (List<?>) payloads) {
                // payload：类型，前面自己定义的，主要是为了识别刷新那个控件

                MyViewHolder myViewHolder = (MyViewHolder) holder;
                //判断类型，更新view
                if (payload == FD170ClockDialActions.INSTALLED) {//表盘已安装
                    // Installed: the label is changed, the frame is made non-clickable and the bar
                    // is hidden.
                    myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_installed));
                    myViewHolder.clickFlt.setClickable(false);
                    myViewHolder.progressBar.setVisibility(View.INVISIBLE);
                } else if (payload == FD170ClockDialActions.INSTALLING) {//表盘安装中
                    // Installing: the download-style bar shows the percentage held in
                    // dialDownLoadInfo.
                    myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_installing));
                    myViewHolder.clickFlt.setClickable(false);
                    myViewHolder.progressBar.setVisibility(View.VISIBLE);
                    myViewHolder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_down_clock_dial));
                    myViewHolder.progressBar.setProgress(dialDownLoadInfo.getProgress());
                } else if (payload == FD170ClockDialActions.DOWNLOADING) {//表盘下载中
                    // Downloading: uses the same bar style and progress source as installing, with
                    // the downloading label.
                    myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_downloading));
                    myViewHolder.clickFlt.setClickable(false);
                    myViewHolder.progressBar.setVisibility(View.VISIBLE);
                    myViewHolder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_down_clock_dial));
                    myViewHolder.progressBar.setProgress(dialDownLoadInfo.getProgress());
                } else if (payload == FD170ClockDialActions.DOWNLOADED) {//表盘已下载
                    // Downloaded: keeps the downloading label and pins the bar at 100 until a
                    // later state payload arrives.
                    myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_downloading));
                    myViewHolder.clickFlt.setClickable(false);
                    myViewHolder.progressBar.setVisibility(View.VISIBLE);
                    myViewHolder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_down_clock_dial));
                    myViewHolder.progressBar.setProgress(100);
                } else if (payload == FD170ClockDialActions.NOT_INSTALL) {//未下载
                    // Not installed: restores the install label, makes the frame clickable and
                    // resets the bar to 0 in the install-button style.
                    myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_install2));
                    myViewHolder.clickFlt.setClickable(true);
                    myViewHolder.progressBar.setVisibility(View.VISIBLE);
                    myViewHolder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_clock_dial));
                    myViewHolder.progressBar.setProgress(0);
                } else if (payload == FD170ClockDialActions.REFRESH) {
                    // REFRESH re-evaluates installed status from DeviceDail.DailIDData.dailId like
                    // a full bind. It also removes or re-attaches the frame click handler, but it
                    // leaves the current progress value as it is.
                    long clockId = clockDialInfoList.get(position).getClockId();//表盘id

                    if (DeviceDail.DailIDData.dailId.contains(clockId)) {
                        myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_installed));
                        myViewHolder.clickFlt.setClickable(false);
                        myViewHolder.progressBar.setVisibility(View.INVISIBLE);
                        myViewHolder.stateTv.setClickable(false);
                        // Removing the listener stops an installed dial's frame from starting
                        // another install.
                        myViewHolder.clickFlt.setOnClickListener(null);
                    } else {
                        myViewHolder.stateTv.setText(AppConfig.mContext.getResources().getString(R.string.text_install2));
                        myViewHolder.clickFlt.setClickable(true);
                        myViewHolder.progressBar.setVisibility(View.VISIBLE);
                        myViewHolder.progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_clock_dial));
                        myViewHolder.clickFlt.setOnClickListener(v -> {
                            setOnClickListener.onClick(position);
                        });
                    }

                }
            }

        }
    }


    @Override
    public int getItemCount() {
        // Throws if setDialList was given null.
        return clockDialInfoList.size();
    }

    /**
     * Unlike the list adapter's holder, this one keeps the install frame visible, because here it
     * is the install button.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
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
        }
    }


    /**
     * Gives every icon the intrinsic pixel size of the reference drawable chosen by
     * isRectangleView. For a 200x240 drawable, the icon is 200 wide and 240 tall.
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
}

/*
 * Backs an editable RecyclerView list of watch faces, where each row shows a localized name, a
 * picture, a drag handle and a delete button. setCardOrderSource replaces the data and redraws the
 * list. Touching the drag handle hands the row's holder to the startDragListener, but only while
 * FD170BleManager reports a connection; otherwise a toast is shown. A delete tap reports the row's
 * position to OnItemClickListener. The picture comes from the item's logo over the network, or
 * else from a bundled drawable chosen by clock id.
 */
package com.zensatix.fd170.devices.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zensatix.common.function.editcard.startDragListener;
import com.zensatix.fd170.R;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.business.entity.ClockDialInfo;

import java.util.ArrayList;
import java.util.List;

public class FD170ClockDialEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ClockDialEditAdapter";
    private Context mContext;
    private List<ClockDialInfo> clockDialInfos;
    /**
     * Receives the position of the row whose delete button was tapped.
     */
    private OnItemClickListener onItemClickListener;


    /**
     * Must be set before the user touches a drag handle while a device is connected, because the
     * touch handler calls it directly.
     */
    private startDragListener draglistener;
    private boolean isMine;

    public void setDraglistener(startDragListener draglistener) {
        this.draglistener = draglistener;
    }

    /***
     * @param context 上下文
     */
    public FD170ClockDialEditAdapter(Context context, boolean mine) {
        mContext = context;
        clockDialInfos = new ArrayList<>();
        isMine = mine;
    }

    /**
     * Null or empty input installs a fresh empty list, so getItemCount always has a list to
     * measure. A non-empty list is stored by reference, not copied.
     */
    public void setCardOrderSource(List<ClockDialInfo> dialInfoList) {
        if (dialInfoList != null && dialInfoList.size() > 0) {
            clockDialInfos = dialInfoList;
        } else {
            clockDialInfos = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it to the parent yet.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.fd170_adapter_item_device_clockdial
                , parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        // A locale language of "zh" picks the Chinese name; every other language gets the English
        // name.
        if (mContext.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            myViewHolder.mTv.setText(clockDialInfos.get(position).getName_ch());
        } else {
            myViewHolder.mTv.setText(clockDialInfos.get(position).getName_en());
        }

        //按下或抬起时开始拖动，未连接设备时提示
        myViewHolder.dragIv.setOnTouchListener((v, event) -> {
                if (FD170BleManager.getInstance().isConnection()){
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        draglistener.startDragItem(myViewHolder);
                    }
                }else {
                    Toast.makeText(mContext,mContext.getString(R.string.device_clock_dial_disconnect),Toast.LENGTH_SHORT).show();
                }

            return false;
        });


        //删除卡片item
        myViewHolder.delIv.setOnClickListener(v -> onItemClickListener.onItemClick(position));


        // The id is a boxed Long; each comparison below with an int literal unboxes it.
        Long clockId = clockDialInfos.get(position).getClockId();

        // A logo is loaded from the network. Without one, a bundled image is picked by clock id.
        // An id not listed clears picIv, so a recycled row shows no previous image.
        if (!TextUtils.isEmpty(clockDialInfos.get(position).getLogo())) {
            // A logo that contains "http" anywhere is used as the full URL. Otherwise it is
            // appended to the http_setting_resource string, so a logo "a.png" loads from that base
            // followed by "a.png".
            String http = String.valueOf(clockDialInfos.get(position).getLogo()).contains("http")
                    ? String.valueOf(clockDialInfos.get(position).getLogo())
                    :
                    mContext.getString(R.string.http_setting_resource)
                            + clockDialInfos.get(position).getLogo();
            // Both listener callbacks return false, so Glide still sets the image or error itself.
            // The memory cache stays in use, but DiskCacheStrategy.NONE writes nothing to disk, so
            // a logo missing from memory is downloaded again.
            Glide.with(mContext)
                    .load(http)
                    .addListener(new RequestListener<Drawable>() {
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

                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate().into(myViewHolder.picIv);
        } else {
            //无logo时按表盘id加载本地图片
            if (clockId == 1219000022) {
                Glide.with(mContext).load(R.drawable.zy017_watch_01).into(myViewHolder.picIv);
            } else if (clockId == 1275300023) {
                Glide.with(mContext).load(R.drawable.zy017_watch_03).into(myViewHolder.picIv);
            } else if (clockId == 1291100017) {
                Glide.with(mContext).load(R.drawable.zy017_watch_02).into(myViewHolder.picIv);
            } else if (clockId == 46100005) {
                Glide.with(mContext).load(R.drawable.plate_170_04).into(myViewHolder.picIv);
            } else if (clockId == 1001000006) {
                Glide.with(mContext).load(R.drawable.plate_170_06).into(myViewHolder.picIv);
            } else if (clockId == 417700005) {
                Glide.with(mContext).load(R.drawable.plate_170_07).into(myViewHolder.picIv);
            } else if (clockId == 1842100007) {
                Glide.with(mContext).load(R.drawable.plate_170_08).into(myViewHolder.picIv);
            } else if (clockId == 151200005) {
                Glide.with(mContext).load(R.drawable.plate_170_09).into(myViewHolder.picIv);
            } else if (clockId == 421300005) {
                Glide.with(mContext).load(R.drawable.plate_170_10).into(myViewHolder.picIv);
            } else if (clockId == 0) {
                Glide.with(mContext).load(R.drawable.wf_0).into(myViewHolder.picIv);
            } else if (clockId == 1) {
                Glide.with(mContext).load(R.drawable.wf_4).into(myViewHolder.picIv);
            } else if (clockId == 2) {
                Glide.with(mContext).load(R.drawable.wf_1).into(myViewHolder.picIv);
            } else if (clockId == 3) {
                Glide.with(mContext).load(R.drawable.wf_2).into(myViewHolder.picIv);
            } else if (clockId == 4) {
                Glide.with(mContext).load(R.drawable.wf_3).into(myViewHolder.picIv);
            } else {
                // clear cancels any pending Glide request for this view, so a load started for an
                // earlier item cannot fill the row later.
                Glide.with(mContext).clear(myViewHolder.picIv);
                myViewHolder.picIv.setImageDrawable(null);
            }
        }
    }


    @Override
    public int getItemCount() {
        return clockDialInfos.size();
    }


    /**
     * Reports taps on a row's delete button.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Finds the child views once per inflated row, so onBindViewHolder only sets their content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        View mItemView;
        ImageView delIv;
        ImageView picIv;
        ImageView dragIv;
        TextView mTv;
        RelativeLayout dragRl;

        public MyViewHolder(View itemView) {
            super(itemView);
            dragRl = itemView.findViewById(R.id.clock_dial_content_rly);
            dragIv = itemView.findViewById(R.id.item_edit_clock_dial_iv);
            picIv = itemView.findViewById(R.id.item_edit_clock_dial_pic_iv);
            delIv = itemView.findViewById(R.id.item_edit_clock_dial_del_iv);
            mTv = itemView.findViewById(R.id.item_edit_clock_dial_tv);
            this.mItemView = itemView;
        }
    }

}

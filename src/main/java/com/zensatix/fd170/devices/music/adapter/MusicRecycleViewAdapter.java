/*
 * Lists music items with a name, an artist and a more icon that opens an action popup next to that
 * icon. Binding captures the row position. A tap on the icon measures the popup, places it so it
 * stays above screenHeight and wires its two actions. Adding forwards the position to
 * OnClickListener. Deleting removes that index from DeviceMusic.MusicData.deviceMusicList itself
 * and then calls deleteMusic, leaving any refresh of this list to the listener.
 */
package com.zensatix.fd170.devices.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.DeviceMusic;
import com.zensatix.fd170.devices.music.info.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = MusicRecycleViewAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Lower limit in screen coordinates, used to decide whether the popup drops down or shifts up.
     */
    private int screenHeight;

    private List<MusicInfo> musicInfoArrayList;

    private OnClickListener onClickListener;

    public MusicRecycleViewAdapter(Context mContext, int screenHeight) {
        this.mContext = mContext;
        this.musicInfoArrayList = new ArrayList<>();
        this.screenHeight = screenHeight;
    }

    /**
     * Holds the caller's list by reference and redraws every row.
     */
    public void setMusicInfoArrayList(List<MusicInfo> musicInfoArrayList) {
        this.musicInfoArrayList = musicInfoArrayList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fd178_adapter_item_music_info, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MyHolder holder = (MyHolder) viewHolder;
        holder.musicNameTv.setText(musicInfoArrayList.get(position).getMusicName());
        holder.musicArtistTv.setText(musicInfoArrayList.get(position).getMusicArtist());

        holder.musicMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index at bind time, and both popup actions act on it.
                showPopupWindow(position, v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return musicInfoArrayList.size();
    }


    /**
     * Builds a new popup on each call; it wraps its content, takes focus and closes on an outside
     * touch.
     */
    private void showPopupWindow(int position, View view) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fd178_dialog_music_control, null);
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(linearLayout);
        //设置动画
        popupWindow.setAnimationStyle(R.style.anim_popupwindow);
        //背景颜色透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //popupWindow消失监听方法
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(true);
        // Measuring with an unspecified size gives the popup content its natural width and height
        // before it is shown, which the placement below needs.
        popupWindow.getContentView().measure(0, 0);

        int width = popupWindow.getContentView().getMeasuredWidth();
        int anchorWidth = view.getWidth();
        int height = popupWindow.getContentView().getMeasuredHeight();
        int[] location = new int[2];
        // location[1] is the icon's top on screen, so bottom is its lower edge in the same
        // coordinates as screenHeight.
        view.getLocationOnScreen(location);
        int anchorHeight = view.getHeight();

        int bottom = location[1] + anchorHeight;

        Log.i(TAG, "showPopupWindow: screenHeight:" + screenHeight + "\theight:" + height + "\tanchorHeight:" + anchorHeight + "\tlocation[1]:" + location[1]);

        // If the popup fits below the anchor, it drops down as usual. Otherwise it shifts up so
        // its bottom lands on screenHeight: screenHeight 1920, bottom 1800 and height 300 give
        // yoff -180, so the popup spans 1620 to 1920. The x offset anchorWidth - width lines up the
        // right edges of popup and anchor.
        if (screenHeight > bottom + height) {
            popupWindow.showAsDropDown(view, anchorWidth - width, 0);
        } else {
            popupWindow.showAsDropDown(view, anchorWidth - width, screenHeight - bottom - height);
        }

        // Handlers are attached after the popup is shown, so they belong to this popup instance
        // and dismiss it once the action runs.
        linearLayout.findViewById(R.id.add_song_list_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // The listener gets the row position and resolves the item itself; with no
                    // listener the tap only closes the popup.
                    onClickListener.addMusicToSongList(position);
                }
                popupWindow.dismiss();
            }
        });

        linearLayout.findViewById(R.id.music_delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the item from the shared device list by the bound index, then closes the
                // popup before notifying the listener.
                DeviceMusic.MusicData.deviceMusicList.remove(position);
                popupWindow.dismiss();
                if (onClickListener != null) {
                    onClickListener.deleteMusic();
                }
            }
        });


    }

    /**
     * Callbacks for the two popup actions. If no listener is set, add does nothing and delete
     * still edits the list.
     */
    public interface OnClickListener {
        void addMusicToSongList(int position);

        void deleteMusic();
    }


    /**
     * Caches the three row views once per inflated row.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        private TextView musicNameTv;
        private TextView musicArtistTv;
        private ImageView musicMoreIcon;


        public MyHolder(@NonNull View itemView) {
            super(itemView);
            musicNameTv = itemView.findViewById(R.id.music_name_tv);
            musicArtistTv = itemView.findViewById(R.id.music_artist_tv);
            musicMoreIcon = itemView.findViewById(R.id.music_more_icon);
        }
    }
}

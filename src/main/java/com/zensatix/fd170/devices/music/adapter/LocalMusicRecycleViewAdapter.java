/*
 * Lists music items as rows with a name, an artist and a check box, without keeping any selection.
 * The list given to setLocalMusicInfoArrayList is held by reference and drives getItemCount and
 * binding. Each bind writes the texts, clears the box and attaches a listener that logs the row's
 * position.
 */
package com.zensatix.fd170.devices.music.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.info.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = LocalMusicRecycleViewAdapter.class.getSimpleName();

    private Context mContext;

    private List<MusicInfo> musicInfoArrayList;

    public LocalMusicRecycleViewAdapter(Context mContext) {
        this.mContext = mContext;
        this.musicInfoArrayList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list as it is and redraws every row; later changes to that list show only
     * after another notify.
     */
    public void setLocalMusicInfoArrayList(List<MusicInfo> musicInfoArrayList) {
        this.musicInfoArrayList = musicInfoArrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fd178_adapter_item_local_music_info, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MyHolder holder = (MyHolder) viewHolder;
        holder.musicNameTv.setText(musicInfoArrayList.get(position).getMusicName());
        holder.musicArtistTv.setText(musicInfoArrayList.get(position).getMusicArtist());
        // The old listener is detached first, so resetting the box on a reused row fires nothing.
        holder.musicCheck.setOnCheckedChangeListener(null);
        // Every bind leaves the box unchecked, so a checked box that scrolls off screen and is
        // rebound comes back empty.
        holder.musicCheck.setChecked(false);
        holder.musicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs the position captured at bind time.
                Log.i(TAG, "onCheckedChanged: position -->" + position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicInfoArrayList.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets text and check
     * state.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        private TextView musicNameTv;
        private TextView musicArtistTv;
        private CheckBox musicCheck;
        private LinearLayout musicLl;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            musicLl = itemView.findViewById(R.id.local_music_ll);
            musicNameTv = itemView.findViewById(R.id.local_music_name_tv);
            musicArtistTv = itemView.findViewById(R.id.local_music_artist_tv);
            musicCheck = itemView.findViewById(R.id.local_music_img);
        }
    }
}

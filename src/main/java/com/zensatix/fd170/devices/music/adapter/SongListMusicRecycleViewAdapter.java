/*
 * Lists music items with a name, an artist and a more icon, and reports taps on that icon by row
 * position. setMusicInfoArrayList holds the caller's list by reference and redraws all rows. Each
 * bind writes the two texts and attaches a click handler that passes the bound position to
 * OnClickListener.onClick.
 */
package com.zensatix.fd170.devices.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.info.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class SongListMusicRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<MusicInfo> musicInfoArrayList;

    private OnClickListener onClickListener;

    public SongListMusicRecycleViewAdapter(Context mContext) {
        this.mContext = mContext;
        this.musicInfoArrayList = new ArrayList<>();
    }

    /**
     * Later changes to the given list appear only after another notify.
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

        // The position is the index at bind time; with no listener set, the tap is ignored.
        holder.musicMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return musicInfoArrayList.size();
    }

    /**
     * Receives the row position of the tapped more icon, as an index into the list given to
     * setMusicInfoArrayList.
     */
    public interface OnClickListener {
        void onClick(int position);
    }


    /**
     * Finds the three row views once per inflated row, so binding only sets text and a listener.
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

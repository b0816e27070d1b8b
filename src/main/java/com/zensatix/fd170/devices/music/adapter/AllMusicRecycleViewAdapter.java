/*
 * Shows music items as rows with a name, an artist and a check box, and keeps the chosen items in
 * a list that callers read. setLocalMusicInfoArrayList replaces the item list, and setAllChoose
 * fills or clears the chosen list. Each bind sets a row's box from the chosen list, then attaches
 * a listener that adds or removes the row's item as the user toggles it. Row checks rely on
 * contains and remove, so items are matched through the equals of MusicInfo.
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

public class AllMusicRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = "LocalMusicRecycleViewAdapter";

    private Context mContext;

    private List<MusicInfo> musicInfoArrayList;

    /**
     * Items currently checked. Each box toggle adds or removes one entry, and setAllChoose
     * rebuilds the list as a whole.
     */
    private List<MusicInfo> musicChoseList = new ArrayList<>();

    private boolean isAllChoose = false;

    public AllMusicRecycleViewAdapter(Context mContext) {
        this.mContext = mContext;
        this.musicInfoArrayList = new ArrayList<>();
    }

    /**
     * Only the reference is replaced. musicChoseList keeps what was chosen before, so an equal
     * item in the new list binds checked.
     */
    public void setLocalMusicInfoArrayList(List<MusicInfo> musicInfoArrayList) {
        this.musicInfoArrayList = musicInfoArrayList;
        notifyDataSetChanged();
    }

    /**
     * Fills or empties musicChoseList, and rows show the new state as they are rebound.
     */
    public void setAllChoose(boolean allChoose) {
        isAllChoose = allChoose;
        musicChoseList.clear();
        if (allChoose) {
            // Copies every current item, so with 3 items the chosen list holds those 3 until boxes
            // are unchecked.
            musicChoseList.addAll(musicInfoArrayList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so the caller sees later toggles, and changes made
     * through it reach the adapter.
     */
    public List<MusicInfo> getMusicChoseList() {
        return musicChoseList;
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
        // The check state is taken from musicChoseList with no listener attached, so binding
        // never changes the list. The position used is the index at bind time.
        holder.musicCheck.setOnCheckedChangeListener(null);
        holder.musicCheck.setChecked(musicChoseList.contains(musicInfoArrayList.get(position)));
        holder.musicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "onCheckedChanged: position -->" + position);
                if (isChecked) {
                    musicChoseList.add(musicInfoArrayList.get(position));
                } else {
                    // remove drops only the first equal entry.
                    musicChoseList.remove(musicInfoArrayList.get(position));
                }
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

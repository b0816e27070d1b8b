/*
 * Shows each song list as a row with its name and song count, and reports row taps by position to
 * an optional listener. The adapter starts with an empty list. The caller replaces the whole list
 * through the setter, which redraws every row. The caller registers the click listener separately,
 * and it can be set before or after the data.
 */
package com.zensatix.fd170.devices.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.info.SongListInfo;

import java.util.ArrayList;
import java.util.List;

public class SongListRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<SongListInfo> list;
    private OnItemClickListener onItemClickListener;

    public SongListRecycleViewAdapter(Context context) {
        mContext=context;
        list=new ArrayList<>();
    }

    /**
     * Keeps the passed list itself rather than copying it, so the caller must not pass null:
     * getItemCount calls size on it.
     */
    public void setMusicInfoArrayList(List<SongListInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself, while the parent
        // still supplies the row's layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.fd178_adapter_item_song_list, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyHolder myHolder= (MyHolder) holder;
        final SongListInfo info=list.get(position);
        myHolder.nameTv.setText(info.getSongListName());
        // A song list with no songs, or with a null song list, shows a count of 0. Otherwise the
        // count is the list size: a list of 12 songs fills the music_song_num format with 12.
        if(info!=null&&info.getMusicInfoList()!=null&&info.getMusicInfoList().size()>0){
            myHolder.numTv.setText(String.format(mContext.getResources().getString(R.string.music_song_num),list.get(position).getMusicInfoList().size()));
        }else{
            myHolder.numTv.setText(String.format(mContext.getResources().getString(R.string.music_song_num),0));
        }
        // The listener is set again on every bind because holders are reused for other rows. The
        // position captured here is the one the row was bound at.
        myHolder.songListLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is registered.
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row container and both text views once per inflated row, so binding only sets
     * text and the click handler.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private LinearLayout songListLl;
        private TextView nameTv;
        private TextView numTv;

        public MyHolder(View itemView) {
            super(itemView);
            songListLl = itemView.findViewById(R.id.song_list_ll);
            nameTv=itemView.findViewById(R.id.song_list_name);
            numTv=itemView.findViewById(R.id.music_num);
        }
    }
}

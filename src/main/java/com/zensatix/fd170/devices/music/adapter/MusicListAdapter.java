/*
 * Backs a list of music items with check boxes and an A to Z plus '#' index for fast scrolling.
 * Each MusicInfo holds its own check state through setCheck, while addMusicList collects the
 * checked items without duplicates. A tap on the row or on the box itself updates both.
 * getPositionForSection maps an index letter to the first row whose name char matches, and
 * getSectionForPosition always returns 0.
 */
package com.zensatix.fd170.devices.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.info.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater inflater;
    private List<MusicInfo> list;
    /**
     * Twenty-seven one-character sections; index 26, the last, is '#'.
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Context mContext;

    /**
     * Checked items gathered by getView's listeners; setAddMusicList replaces the whole list.
     */
    private List<MusicInfo> addMusicList = new ArrayList<>();

    public MusicListAdapter(Context context, List<MusicInfo> list) {
        this.setList(list);
        this.inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * A null list becomes an empty one, so getCount and getItem never see null.
     */
    public void setList(List<MusicInfo> list) {
        if (list == null) {
            this.list = new ArrayList<>();
        } else
            this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller reads selections as they change.
     */
    public List<MusicInfo> getAddMusicList() {
        return addMusicList;
    }

    public void setAddMusicList(List<MusicInfo> addMusicList) {
        this.addMusicList = addMusicList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        // A new row is inflated and its views are cached in the tag. A recycled row reuses the
        // cached holder, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fd178_adapter_item_local_music_info, null);
            viewHolder = new Holder();
            viewHolder.musicName = convertView.findViewById(R.id.local_music_name_tv);
            viewHolder.musicAuthor = convertView.findViewById(R.id.local_music_artist_tv);
            viewHolder.musicCheck = convertView.findViewById(R.id.local_music_img);
            viewHolder.local_music_ll = convertView.findViewById(R.id.local_music_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final MusicInfo data = list.get(position);
        viewHolder.musicName.setText(data.getMusicName());
        viewHolder.musicAuthor.setText(data.getMusicArtist());
        // The box shows the item's stored flag, so a row rebound after scrolling keeps its check.
        // A listener left from an earlier bind may still be attached here. It acts only while the
        // box is pressed, so this call does not touch addMusicList.
        viewHolder.musicCheck.setChecked(data.isCheck());

        viewHolder.local_music_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The box's current state decides the toggle. The contains checks keep
                // addMusicList free of duplicates and skip removing an item that is absent.
                if (viewHolder.musicCheck.isChecked()){
                    viewHolder.musicCheck.setChecked(false);
                    data.setCheck(false);
                    if (addMusicList.contains(data)){
                        addMusicList.remove(data);
                    }
                }else{
                    viewHolder.musicCheck.setChecked(true);
                    data.setCheck(true);
                    if (!addMusicList.contains(data)) {
                        addMusicList.add(data);
                    }
                }
            }
        });

        viewHolder.musicCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change made while the box itself is pressed updates the item and the
                // list, so this adapter's own setChecked calls do not apply the change a second
                // time.
                if (buttonView.isPressed()) {
                    viewHolder.musicCheck.setChecked(isChecked);
                    data.setCheck(isChecked);
                    if (isChecked) {
                        if (!addMusicList.contains(data)) {
                            addMusicList.add(data);
                        }
                    } else {
                        if (addMusicList.contains(data)) {
                            addMusicList.remove(data);
                        }
                    }

                }

            }
        });

        return convertView;
    }

    private class Holder {
        private TextView musicName;
        private TextView musicAuthor;
        private CheckBox musicCheck;
        private LinearLayout local_music_ll;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Sections are tried from sectionIndex down to 0, and within each section rows are tried
        // from the top, so the first matching row of the nearest earlier section wins. With
        // sectionIndex 2 ('C'), no C names and the first B name at row 5, the result is 5; with no
        // match at all it is 0.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // The '#' section matches names whose char is '#' or a digit 0 to 9; every other
                // section matches its own letter.
                if (mSections.charAt(i) == '#') {
                    // For numeric section
                    if (String.valueOf(((MusicInfo) getItem(j)).getNameChar())
                            .equals(String.valueOf(mSections.charAt(i))))
                        return j;
                    for (int k = 0; k <= 9; k++) {
                        if (String.valueOf(((MusicInfo) getItem(j)).getNameChar())
                                .equalsIgnoreCase(String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (String.valueOf(((MusicInfo) getItem(j)).getNameChar())
                            .equalsIgnoreCase(
                                    String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


}

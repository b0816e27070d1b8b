/*
 * Shows singers as rows with a name and a song count, with the check box hidden, plus an A to Z
 * and '#' index for fast scrolling. setList holds the given list, or an empty one for null, and
 * getView reads each SingerListInfo from it. The index methods scan the same list.
 * getSectionForPosition always returns 0, so every row reports the first section.
 */
package com.zensatix.fd170.devices.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.info.SingerListInfo;

import java.util.ArrayList;
import java.util.List;

public class SingerListAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater inflater;
    private List<SingerListInfo> list;
    /**
     * Twenty-seven sections. getPositionForSection picks '#' by its index, the last, not by its
     * character.
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Context mContext;


    public SingerListAdapter(Context context, List<SingerListInfo> list) {
        this.setList(list);
        this.inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * A null list becomes an empty one, so getCount and getView never see null.
     */
    public void setList(List<SingerListInfo> list) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        // New rows are inflated and their views cached in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fd178_adapter_item_local_music_info, null);
            viewHolder = new Holder();
            viewHolder.musicName = convertView.findViewById(R.id.local_music_name_tv);
            viewHolder.musicAuthor = convertView.findViewById(R.id.local_music_artist_tv);
            viewHolder.musicCheck = convertView.findViewById(R.id.local_music_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final SingerListInfo data = list.get(position);
        viewHolder.musicName.setText(data.getSingerName());
        // The second line shows the number of songs in the singer's list, followed by a fixed
        // suffix.
        viewHolder.musicAuthor.setText(data.getMusicInfoList().size() + "首");
        // Hidden on every bind, so no row shows a box and none takes space for it.
        viewHolder.musicCheck.setVisibility(View.GONE);
        return convertView;
    }

    private class Holder {
        private TextView musicName;
        private TextView musicAuthor;
        private CheckBox musicCheck;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Compares the first character of the singer name, case-insensitively, to the one-character
     * section, with '#' matching names that start with a digit. Earlier
     * sections are tried when none match, and 0 is returned if nothing does.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Sections are scanned from sectionIndex down, and rows from the top. With sectionIndex 26
        // ('#') and no name starting with a digit, 'Z' is tried next, then 'Y', and so on.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == mSections.length() - 1) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        // regionMatches with length 1 is false for an empty name, and
                        // String.valueOf turns a null name into "null", which matches 'N'.
                        if (String.valueOf(((SingerListInfo) getItem(j)).getSingerName())
                                .regionMatches(true, 0, String.valueOf(k), 0, 1))
                            return j;
                    }
                } else {
                    if (String.valueOf(((SingerListInfo) getItem(j)).getSingerName())
                            .regionMatches(true, 0,
                                    String.valueOf(mSections.charAt(i)), 0, 1))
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

/*
 * Shows one custom song list, chosen by the "song_list" int extra as an index into the shared
 * DeviceMusic.MusicData.songListInfoArrayList. The list's tracks appear in a RecyclerView, or an
 * empty-state panel replaces it when there are none. A settings button opens a popup whose actions
 * add music in MusicAddActivity, rename the list in a dialog, or remove the whole list and close.
 * Tapping a track opens a confirm dialog that removes it. All edits change the shared lists in
 * place, and refreshUI re-reads them on every onResume so changes made while another screen was
 * open show on return.
 */
package com.zensatix.fd170.devices.music;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.fd170.devices.music.adapter.SongListMusicRecycleViewAdapter;
import com.zensatix.fd170.devices.music.info.MusicInfo;
import com.zensatix.fd170.devices.music.info.SongListInfo;

import java.util.List;

public class MusicCustomSongListActivity extends BaseActivity {

    // no music tips
    private LinearLayout no_music_ll;
    // setting button by image style to show popup
    private ImageButton song_list_setting;
    private TextView head_title_tv;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private SongListMusicRecycleViewAdapter adapter;
    /**
     * Position of this screen's list in songListInfoArrayList, set once from the intent (default
     * 0) and used by every read and edit, so it must stay a valid index while the activity lives.
     */
    private int index = 0;
    /**
     * Time in milliseconds of the last popup dismissal, set by the dismiss listener and checked in
     * onClick.
     */
    private long lastTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_list_activty);

        // Views and adapter must exist before initData, because refreshUI writes to them.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.song_list_back).setOnClickListener(this);
        head_title_tv = findViewById(R.id.head_title_tv);
        song_list_setting = findViewById(R.id.song_list_setting);
        song_list_setting.setOnClickListener(this);
        no_music_ll = findViewById(R.id.no_music_ll);
        recyclerView = findViewById(R.id.song_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongListMusicRecycleViewAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter reports the tapped row's position, which becomes the index of the track to
        // remove.
        adapter.setOnClickListener(new SongListMusicRecycleViewAdapter.OnClickListener() {
            @Override
            public void onClick(final int position) {
                showDeleteDialog(position);
            }
        });

    }

    private void initData() {
        // The popup is built and measured once here, so showPopupWindow can read its width.
        initPopupWindow();
        Intent intent = getIntent();
        index = intent.getIntExtra("song_list", 0);
        // onResume calls refreshUI again right after onCreate, so on first start the UI is filled
        // twice.
        refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.song_list_back) {
            finish();
        } else if (viewId == R.id.song_list_setting) {
            // click listener to show popup
            if (System.currentTimeMillis() - lastTime > 100) {
                song_list_setting.setEnabled(false);
                showPopupWindow();
            }
        }
    }

    /**
     * click listener to show popup
     */
    private void showPopupWindow() {
        int popupWidth = popupWindow.getContentView().getMeasuredWidth();
        int buttonWidth = song_list_setting.getWidth();
        // Right-aligns the popup with the button: button 48 px, popup 200 px gives xoff -152, so
        // the popup's right edge lands 48 px from the button's left edge, on its right edge.
        int xoff = buttonWidth - popupWidth;
        popupWindow.showAsDropDown(song_list_setting, xoff, 0);
    }

    // initialize popupWindow
    private void initPopupWindow() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fd178_dialog_music_setting,
                null);
        // The window is reused if it already exists, but its content view is replaced each call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 设置PopupWindow的View
        popupWindow.setContentView(view);
        popupWindow.setAnimationStyle(R.style.anim_popupwindow);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Pairs with the setEnabled(false) in onClick: the button only comes back once the
                // popup is gone, and the time starts the 100 ms guard.
                lastTime = System.currentTimeMillis();
                song_list_setting.setEnabled(true);
            }
        });

        // 设置PopupWindow是否能响应点击事件
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(true);
        // measure the content so its width is known when showing
        popupWindow.getContentView().measure(0, 0);

        View add_music_tv = view.findViewById(R.id.add_music_tv);
        View rename_song_list_tv = view.findViewById(R.id.rename_song_list_tv);
        View delete_tv = view.findViewById(R.id.delete_tv);
        add_music_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jump to activity
                Intent i = new Intent(MusicCustomSongListActivity.this, MusicAddActivity.class);
                // Passing the same index makes the add screen work on this list.
                i.putExtra("song_list", index);
                startActivity(i);
                popupWindow.dismiss();
            }
        });
        rename_song_list_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
                popupWindow.dismiss();
            }
        });
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing at index shifts later lists down by one, so the activity finishes at
                // once rather than keep a stale index.
                DeviceMusic.MusicData.songListInfoArrayList.remove(index);
                popupWindow.dismiss();
                finish();
            }
        });
    }

    private void showRenameDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.fd178_dialog_music, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the soft keyboard.
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final TextView tv_music_title = dialogView.findViewById(R.id.tv_music_title);
        tv_music_title.setText(getString(R.string.rename));
        final EditText songListName = dialogView.findViewById(R.id.song_list_name);

        View tv_music_cancel = dialogView.findViewById(R.id.tv_music_cancel);
        tv_music_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Rename the confirm button and call update after successful call
        final TextView tv_music_confirm = dialogView.findViewById(R.id.tv_music_confirm);
        // text change monitor
        songListName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while the field holds text; its starting state comes
                // from the layout.
                if (s.length() > 0) {
                    tv_music_confirm.setEnabled(true);
                } else {
                    tv_music_confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clear the input when it starts with 0
                if (s.toString().startsWith("0") || s.toString().equals("")) {
                    s.clear();
                }
            }
        });

        // rename function
        tv_music_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new name is written straight into the shared SongListInfo, and refreshUI
                // then shows it in the title.
                DeviceMusic.MusicData.songListInfoArrayList.get(index).setSongListName(songListName.getText()
                        .toString());
                dialog.dismiss();
                refreshUI();
            }
        });

    }

    private void showDeleteDialog(final int position) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.fd178_dialog, null);// 获取自定义布局

        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialogView.findViewById(R.id.fd178_tv_tips);
        View cancel = dialogView.findViewById(R.id.fd178_tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // confirm removes the song and updates the list
        View confirm = dialogView.findViewById(R.id.fd178_tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongListInfo info = DeviceMusic.MusicData.songListInfoArrayList.get(index);
                List<MusicInfo> musicInfoArrayList = info.getMusicInfoList();
                // The element at position is removed by value, so List.remove(Object) drops the
                // first entry equal to it.
                musicInfoArrayList.remove(musicInfoArrayList.get(position));
                // The adapter gets the same list again so it redraws; visibility is toggled here
                // rather than through refreshUI.
                adapter.setMusicInfoArrayList(info.getMusicInfoList());
                if (musicInfoArrayList == null || musicInfoArrayList.size() <= 0) {
                    no_music_ll.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    no_music_ll.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });

    }

    private void refreshUI() {
        // Reads the current list at index; the title always follows its name.
        SongListInfo info = DeviceMusic.MusicData.songListInfoArrayList.get(index);
        List<MusicInfo> musicInfoList = info.getMusicInfoList();
        head_title_tv.setText(info.getSongListName());
        if (musicInfoList == null || musicInfoList.size() <= 0) {
            no_music_ll.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            no_music_ll.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is only given the list when it is non-empty; when empty, the hidden
            // RecyclerView keeps its old data.
            adapter.setMusicInfoArrayList(info.getMusicInfoList());
        }

    }


}

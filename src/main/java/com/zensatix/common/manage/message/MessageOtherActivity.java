/*
 * Lists other-type messages with the shared adapter, under the message_type_1 title. It holds a
 * single fixed type-0 entry, and the back icon finishes the activity.
 */
package com.zensatix.common.manage.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;

import java.util.ArrayList;
import java.util.List;

public class MessageOtherActivity extends BaseActivity {
    private final String TAG = "MessageOtherActivity";
    private ImageView backIv;
    private ListView messageLv;
    private MessageAdpeter messageAdpeter;
    private List<MessageInfo> messageInfos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_other);
        // The adapter built in initView must exist before initdata hands it the list.
        initView();
        initdata();
    }

    private void initView() {
        initTitleBar(R.string.message_type_1);
        messageAdpeter = new MessageAdpeter(this);
        backIv = findViewById(R.id.message_other_back_iv);
        backIv.setOnClickListener(this);
        messageLv = findViewById(R.id.message_other_lv);
        messageLv.setAdapter(messageAdpeter);
        messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads this activity's list, the same object the adapter shows, so the position
                // indexes the tapped row.
                if (messageInfos.get(position).getMessage_type() == 0) {
                } else if (messageInfos.get(position).getMessage_type() == 1) {
                }
            }
        });
    }

    private void initdata() {
        // One type-0 entry, which the adapter shows with the message_type_1 label and the other
        // icon; only the type and title are set.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessage_type(0);
        messageInfo.setMessage_title("iiiii");
        messageInfos.add(messageInfo);


        // Gives the adapter this activity's list itself, so the tap handler above and the rows
        // index the same items.
        messageAdpeter.setMessageInfos(messageInfos);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.message_other_back_iv) {
            finish();
        }
    }
}

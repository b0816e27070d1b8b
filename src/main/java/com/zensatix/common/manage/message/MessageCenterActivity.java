/*
 * Message center listing one sample message of each type. A tap opens a type-specific screen: type
 * 0 opens MessageOtherActivity and type 1 opens MessageDataActivity. The same list object is held
 * here and by the adapter, so tap positions index the shown rows.
 */
package com.zensatix.common.manage.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {
    private final String TAG = "MessageCenterActivity";
    private ImageView backIv;
    private ListView messageLv;
    private MessageAdpeter messageAdpeter;
    private List<MessageInfo> messageInfos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // initView must run first because initdata hands the list to the adapter it creates.
        initView();
        initdata();
    }

    private void initView() {
        initTitleBar(R.string.mine_notice);
        messageAdpeter = new MessageAdpeter(this);
        backIv = findViewById(R.id.message_center_back_iv);
        backIv.setOnClickListener(this);
        messageLv = findViewById(R.id.message_lv);
        messageLv.setAdapter(messageAdpeter);
        messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looked up in this activity's list, which is the very list given to the adapter,
                // so the position matches the row tapped; types other than 0 and 1 open nothing.
                if (messageInfos.get(position).getMessage_type() == 0) {
                    Intent check = new Intent(MessageCenterActivity.this, MessageOtherActivity.class);
                    startActivity(check);
                } else if (messageInfos.get(position).getMessage_type() == 1) {
                    Intent check = new Intent(MessageCenterActivity.this, MessageDataActivity.class);
                    startActivity(check);
                }
            }
        });
    }

    /**
     * Two fixed entries, types 0 and 1; they set a title but no time or tip, so those row fields
     * come from the getters' defaults.
     */
    private void initdata() {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessage_type(0);
        messageInfo.setMessage_title("iiiii");
        messageInfos.add(messageInfo);
        MessageInfo messageInfo2 = new MessageInfo();
        messageInfo2.setMessage_type(1);
        messageInfo2.setMessage_title("22222");
        messageInfos.add(messageInfo2);
        // Passes this activity's list to the adapter, so both keep the same object.
        messageAdpeter.setMessageInfos(messageInfos);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.message_center_back_iv) {
            finish();
        }
    }
}

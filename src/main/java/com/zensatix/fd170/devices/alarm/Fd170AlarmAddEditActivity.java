/*
 * Edits an alarm name, prefilled from the caller's checked_text extra, and returns it under
 * result_data with RESULT_OK. The cancel button returns no data. A TextWatcher limits the text to
 * maxLen UTF-8 bytes by removing characters just before the cursor until it fits. An InputFilter
 * field applies a similar byte check that rejects the whole input.
 */
package com.zensatix.fd170.devices.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zensatix.common.BaseActivity;
import com.zensatix.fd170.R;
import com.zensatix.utilslibrary.tools.CommonUtils;

import java.nio.charset.StandardCharsets;

/**
 * 详情名称编辑
 */
public class Fd170AlarmAddEditActivity extends BaseActivity {
    private static final String TAG = "AlarmAddEditActivity";
    private EditText name_et;
    /**
     * The limit is counted in UTF-8 bytes, not characters, so it allows up to 24 ASCII letters but
     * only 8 three-byte CJK characters.
     */
    private int maxLen = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd170_activity_alarm_add_edit);
        initView();
        String checked = getIntent().getStringExtra(CHECKEDTEXT);
        Log.i(TAG, "onCreate: checked--->" + checked);
        if (!TextUtils.isEmpty(checked) && checked != null) {
            name_et.setText(checked);
        }
    }

    private void initView() {
        findViewById(R.id.fd170_cancel_tv).setOnClickListener(this);
        findViewById(R.id.fd170_again_tv).setOnClickListener(this);
        name_et = (EditText) findViewById(R.id.fd170_alarm_et);
        name_et.addTextChangedListener(new TextEditChange(name_et, maxLen));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fd170_cancel_tv) {
            finish();
        } else if (id == R.id.fd170_again_tv) {
            Intent intent = new Intent();
            String text = name_et.getText().toString();
            CommonUtils.isEmtype(text);
            intent.putExtra(RESULT_DATA, text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public static final String CHECKEDTEXT = "checked_text";
    public static final String RESULT_DATA = "result_data";

    @Override
    public void finish() {
        super.finish();
        //切换的退出效果
        this.overridePendingTransition(0, 0);
    }

    InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //已有内容与输入内容的UTF-8字节总数
            int count = dest.toString().getBytes(StandardCharsets.UTF_8).length
                    + source.toString().getBytes(StandardCharsets.UTF_8).length;
            // The count adds the whole existing text to the new input, including any span being
            // replaced, so replacing a selection can be rejected even when the result would fit.
            Log.e("filter", String.valueOf(count));
            // 如果超出最大长度，则返回空对本次输入不做处理即可
            if (count > 24) {
                return "";
            }
            // For a deletion (empty source over a non-empty range), the filter returns that range
            // minus its last character, so only one character is removed. Any other input passes
            // through unchanged.
            return source.length() < 1 && dend - dstart >= 1 ? dest.subSequence(dstart, dend - 1) : source;
        }
    };

    //监听EditText的输入，其中的任何一个方法的调用都是由EditText的输入而触发的
    class TextEditChange implements TextWatcher {

        private EditText editText;//要监听的EditText
        private int maxCount;//最大可输入字节数

        //构造方法接受要监听的EditText以及字符的长度
        public TextEditChange(EditText editText, int maxCount) {
            this.editText = editText;
            this.maxCount = maxCount;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        //在此方法中，判断UTF-8字节数是否超过最大可输入字节数，如果超过，删除光标前的字符，并恢复光标位置
        @Override
        public void afterTextChanged(Editable arg0) {
            // 记录现在输入内容
            Editable mText = editText.getText();
            // 记录现在输入内容的长度
            int mNum = mText.length();
            // When over the limit, characters are cut just before the cursor, where the new text
            // was inserted.
            mNum = mText.length();
            //判断输入内容的字节数是否超过可输入的最大值
            if (editText.getText().toString().getBytes(StandardCharsets.UTF_8).length > maxCount) {
                // 取现在光标的结束位置
                int selEndIndex = Selection.getSelectionEnd(mText);
                //记录编辑之前的文本内容
                String newText = mText.toString();
                // 去掉光标前的字符，直到字节数不超过最大值
                int cut = selEndIndex > 0 ? selEndIndex : mNum;
                // Example with maxCount 24: 23 ASCII bytes followed by a typed three-byte
                // character gives 26 bytes. With the cursor at 24, one pass removes character 23,
                // leaving 23 bytes with cut at 23. If the cursor is at 0, cutting starts from the
                // end of the text.
                while (cut > 0 && newText.getBytes(StandardCharsets.UTF_8).length > maxCount) {
                    newText = newText.substring(0, cut - 1) + newText.substring(cut);
                    cut--;
                }
                // 设置新文本
                editText.setText(newText);
                // setText fires afterTextChanged again; the text already fits, so that pass
                // changes nothing.
                mText = editText.getText();
                // The cursor goes back to where the last removed character was, and is clamped
                // below in case the new text is shorter.
                selEndIndex = cut;

                int newLen = mText.length();
                if (selEndIndex > newLen) {
                    // 取新的光标位置长度
                    selEndIndex = mText.length();
                }
                // 恢复光标位置
                Selection.setSelection(mText, selEndIndex);
            }
        }
    }
}

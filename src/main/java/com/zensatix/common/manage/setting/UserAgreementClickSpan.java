/*
 * Clickable text span that opens ExplainHtmlActivity with an ExplainTypeEnum extra under the key
 * "ExpalinType", chosen by type: 0 for the user agreement, 1 for the privacy statement. Its text
 * is drawn in colorFF7757 without an underline.
 */
package com.zensatix.common.manage.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zensatix.common.R;
import com.zensatix.common.manage.explain.ExplainHtmlActivity;
import com.zensatix.common.manage.explain.ExplainTypeEnum;

public class UserAgreementClickSpan extends ClickableSpan {

    private Context context;
    //0，用户协议，1隐私条款
    private int type = 0;

    public UserAgreementClickSpan(Context context, int type) {
        this.type = type;
        this.context = context;
    }


    @Override
    public void onClick(View view) {
        // Type values other than 0 or 1 make the click do nothing.
        if (type == 0) {
            Intent intent = new Intent(context, ExplainHtmlActivity.class);
            intent.putExtra("ExpalinType", ExplainTypeEnum.user_agree);
            context.startActivity(intent);
        } else if (type == 1) {
            Intent intent = new Intent(context, ExplainHtmlActivity.class);
            intent.putExtra("ExpalinType", ExplainTypeEnum.privacy_statement);
            context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link styling first; the colour and underline set after it
        // override that.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(R.color.colorFF7757));
        ds.setUnderlineText(false);
    }

}

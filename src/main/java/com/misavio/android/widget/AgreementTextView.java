/*
 * Shows consent text in which two resource-defined labels become tappable links, each opening the
 * agreement screen with its own type. The constructor feeds the text from the layout back through
 * setText(String), which loads both labels from string resources, finds them in the text, attaches
 * a ClickableSpan to each and turns on link handling.
 */
package com.misavio.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.misavio.android.activity.BSGameSdkAgreementActivity;
import com.misavio.android.utils.ResourceUtil;

public class AgreementTextView extends TextView {
    String agreementText = "利用規約";
    String privacyText = "プライバシーポリシー";

    Context context;

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before the setText call below, because setText reads its resources and
        // spans through this field.
        this.context = context;


        // Calls this class's String overload, so text set in the layout XML also gets its links.
        setText(getText().toString());
    }

    private void openAgreement(String type) {
        Intent intent = new Intent(context, BSGameSdkAgreementActivity.class);
        // The agreement screen receives either "type_service" or "type_privacy" under this key.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public void setText(String text) {

        // The resource values replace the field defaults on every call, so the defaults never take
        // part in matching.
        agreementText= context.getResources().getString(ResourceUtil.getStringId(context,"bsgamesdk_string_hy"));
        privacyText= context.getResources().getString(ResourceUtil.getStringId(context,"bsgamesdk_string_zc"));

        SpannableStringBuilder style = new SpannableStringBuilder(text);

        // Both labels must appear in the text; indexOf returns -1 otherwise, which setSpan
        // rejects. Only the first match of each label becomes a link.
        int serviceStart = text.indexOf(agreementText);
        int privacyStart = text.indexOf(privacyText);

        style.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                openAgreement("type_service");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The color is looked up on each redraw, and underlining is removed from the link
                // style.
                ds.setColor(getResources().getColor(ResourceUtil.getColorId(context,"bsgamesdk_color_text_50BBE5")));
                ds.setUnderlineText(false);
            }
        }, serviceStart, serviceStart + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                openAgreement("type_privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(ResourceUtil.getColorId(context,"bsgamesdk_color_text_50BBE5")));
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyStart + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Keeps a tap on a link from painting a highlight behind it.
        super.setHighlightColor(Color.TRANSPARENT);
        super.setText(style);
        // ClickableSpan receives clicks only when LinkMovementMethod is set.
        super.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

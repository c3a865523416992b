/*
 * A TextView whose String setter renders HTML markup; a null String shows empty text.
 */
package com.melvalix.mobileapp.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示服务器返回的 HTML 文本
 */
public class RichText extends TextView {

    public RichText(Context context) {
        super(context);
    }

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置 HTML 内容
     */
    public void setText(String html) {
        // Calls typed as CharSequence still reach TextView's own setter and skip HTML parsing.
        super.setText(html == null ? "" : Html.fromHtml(html));
    }
}

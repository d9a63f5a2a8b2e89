/*
 * Holds the caption settings of a template and applies them to a TextView in one call.
 */
package com.calrizo.biz.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.calrizo.util.DensityUtil;

/**
 * Text style of a template's caption: size in sp, colour, weight, padding in dp and line limit.
 */
public class ViewStyle {
    /**
     * 0 or less leaves the TextView's own size, which is kept in sp.
     */
    private int textSize;
    private String textColor;
    private boolean bold;
    private int padding;
    private int maxLines;

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void apply(TextView textView) {
        if (textSize > 0) textView.setTextSize(textSize);
        // Color.parseColor throws on a string it cannot parse.
        if (!TextUtils.isEmpty(textColor)) textView.setTextColor(Color.parseColor(textColor));
        // Always applied, so a style with bold false resets a bold TextView to normal.
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        // Always applied to all four sides, so the default of 0 clears any existing padding.
        int px = DensityUtil.dpToPx(padding);
        textView.setPadding(px, px, px, px);
        // 0 or less leaves the line limit and ellipsizing untouched.
        if (maxLines > 0) {
            textView.setMaxLines(maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}

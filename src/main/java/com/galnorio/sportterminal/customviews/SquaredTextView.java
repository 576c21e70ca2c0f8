/*
 * Measures like a normal text view, then squares the content area using the larger of content
 * width and content height, keeping the padding outside that square.
 */
package com.galnorio.sportterminal.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SquaredTextView extends AppCompatTextView {
    public SquaredTextView(Context context) {
        super(context, null);
    }

    public SquaredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // For example, 120x50 with padding 10 on each side gives contents of 100 and 30, so the
        // view becomes 120x120.
        int biggerSize = Math.max(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        setMeasuredDimension(biggerSize + getPaddingLeft() + getPaddingRight(), biggerSize + getPaddingTop() + getPaddingBottom());
    }
}

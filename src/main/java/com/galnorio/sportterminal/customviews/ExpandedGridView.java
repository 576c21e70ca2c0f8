/*
 * GridView that measures itself at the full height of all its rows by passing an AT_MOST height of
 * the largest size a spec can hold, then writes that measured height into its layout params so its
 * parent sizes it fully.
 */
package com.galnorio.sportterminal.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

	public ExpandedGridView(Context context) {
	    super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // measure with the largest possible height so all rows are laid out
	    super.onMeasure(widthMeasureSpec,
	            MeasureSpec.makeMeasureSpec(
	                    View.MEASURED_SIZE_MASK,MeasureSpec.AT_MOST
	            )
	    );
	    ViewGroup.LayoutParams layoutParams = getLayoutParams();
	    // Assumes layout params are set, as they are once the view has a parent; otherwise this
	    // throws.
	    layoutParams.height = getMeasuredHeight();
	}

	public ExpandedGridView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public ExpandedGridView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

}

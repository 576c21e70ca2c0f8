/*
 * LinearLayout whose measured width and height are capped by bounds read from the BoundedView
 * styleable; onMeasure shrinks a spec's size to any bound that is positive and smaller, keeps the
 * spec's mode, then measures as LinearLayout does.
 */
package com.galnorio.sportterminal.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galnorio.sportterminal.R;

public class BoundedLinearLayout extends LinearLayout {

	private int mBoundedWidth;
	private final int mBoundedHeight;
	
	public BoundedLinearLayout(Context context) {
		super(context);
		mBoundedWidth = 0;
		mBoundedHeight = 0;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);

		// A bound of 0 means no cap: bound 300 with spec size 500 gives 300, while bound 600
		// leaves 500 unchanged.
		if(mBoundedWidth > 0 && mBoundedWidth < specWidth) {
			int specMode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedWidth, specMode);
		}

		int specHeight = MeasureSpec.getSize(heightMeasureSpec);
		if(mBoundedHeight > 0 && mBoundedHeight < specHeight) {
			int specMode = MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedHeight, specMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public BoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// indices into the BoundedView styleable: 1 = width bound, 0 = height bound
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
		mBoundedWidth = a.getDimensionPixelSize(1, 0);
		mBoundedHeight = a.getDimensionPixelSize(0, 0);
		a.recycle();
		
	}
	
	/**
	 * Applies from the next measure pass; height has no setter because it is final.
	 */
	public void setBoundedWidth(int max) {
		mBoundedWidth = max;
	}

}

/*
 * GridView whose measured height covers all its rows, so it can sit inside a scrolling parent
 * without being clipped.
 */
package com.welbevo.app.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is ignored. Integer.MAX_VALUE >> 2 is the largest size that
		// fits beside the two mode bits of a MeasureSpec, and with AT_MOST the grid takes its full
		// content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

}

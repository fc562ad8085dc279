/*
 * A ListView that measures to the full height of all its rows and stores that height in its layout
 * params. Each constructor calls setDivider(null), which resets the divider height, and then sets
 * a 2-pixel gap.
 */
package com.rentetra.airdata.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
        setDivider(null);
        setDividerHeight(2);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(2);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setDividerHeight(2);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 1 equals 1073741823, the largest size MeasureSpec's 30-bit field
        // holds, and AT_MOST lets ListView add up every row's height.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
        ViewGroup.LayoutParams par = getLayoutParams();
        // This needs layout params to be set already, and it fixes the measured height for later
        // layout passes.
        par.height = getMeasuredHeight();
    }
}

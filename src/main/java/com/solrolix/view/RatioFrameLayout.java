/*
 * FrameLayout that first measures itself normally, then, when its AspectRatio holds a positive
 * ratio, measures again with exact specs derived from that first result. The setters change the
 * ratio state and call requestLayout so the change takes effect on the next pass.
 */
package com.solrolix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose one side follows the other by its aspect ratio (see AspectRatio).
 */
public class RatioFrameLayout extends FrameLayout {
    private final AspectRatio mRatio;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRatio = new AspectRatio(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        mRatio.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setAdjustWidth(boolean adjustWidth) {
        mRatio.adjustWidth = adjustWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, ratio 0.5 without adjustWidth and a first pass 400 wide gives exact specs
        // of 400 by round(400 × 0.5) = 200.
        int[] specs = mRatio.specs(getMeasuredWidth(), getMeasuredHeight());
        if (specs != null) {
            super.onMeasure(specs[0], specs[1]);
        }
    }
}

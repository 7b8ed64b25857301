package com.solrolix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrolix.crosspromotion.R;

/**
 * An ImageView whose one side follows the other by aspectRatio, as RatioFrameLayout.
 */
public class RatioImageView extends ImageView {
    private float mAspectRatio;
    private boolean mAdjustWidth;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mAspectRatio = a.getFloat(R.styleable.RatioImageView_aspectRatio, 0);
        mAdjustWidth = a.getBoolean(R.styleable.RatioImageView_adjustWidth, false);
        a.recycle();
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setAdjustWidth(boolean adjustWidth) {
        mAdjustWidth = adjustWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            int[] specs = RatioFrameLayout.ratioSpecs(getMeasuredWidth(), getMeasuredHeight(), mAspectRatio, mAdjustWidth);
            super.onMeasure(specs[0], specs[1]);
        }
    }
}

package com.solrolix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solrolix.crosspromotion.R;

/**
 * A FrameLayout whose one side follows the other by aspectRatio (height / width): with
 * adjustWidth the width follows the height, else the height follows the width.
 */
public class RatioFrameLayout extends FrameLayout {
    private float mAspectRatio;
    private boolean mAdjustWidth;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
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
            int[] specs = ratioSpecs(getMeasuredWidth(), getMeasuredHeight(), mAspectRatio, mAdjustWidth);
            super.onMeasure(specs[0], specs[1]);
        }
    }

    /** The exact width and height specs that keep the ratio, one side following the other. */
    static int[] ratioSpecs(int width, int height, float aspectRatio, boolean adjustWidth) {
        if (adjustWidth) {
            width = Math.round(height / aspectRatio);
        } else {
            height = Math.round(width * aspectRatio);
        }
        return new int[] { MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) };
    }
}

package com.solrolix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.solrolix.crosspromotion.R;

/**
 * The aspectRatio (height / width) and adjustWidth of a ratio view: with adjustWidth the width
 * follows the height, else the height follows the width.
 */
class AspectRatio {
    float aspectRatio;
    boolean adjustWidth;

    AspectRatio(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        aspectRatio = a.getFloat(R.styleable.RatioImageView_aspectRatio, 0);
        adjustWidth = a.getBoolean(R.styleable.RatioImageView_adjustWidth, false);
        a.recycle();
    }

    /** The exact width and height specs that keep the ratio, or null when there is no ratio. */
    int[] specs(int width, int height) {
        if (aspectRatio <= 0) {
            return null;
        }
        if (adjustWidth) {
            width = Math.round(height / aspectRatio);
        } else {
            height = Math.round(width * aspectRatio);
        }
        return new int[] { MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) };
    }
}

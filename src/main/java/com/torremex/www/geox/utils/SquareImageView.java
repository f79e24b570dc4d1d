package com.torremex.www.geox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{

    /* should be square
     * width X(the measured width of the view)
     * height X(the measured width of the view)
     * */
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height is forced to the measured width, so the view is always square and sized by its
     * width spec; the height spec only affects the first measurement pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getMeasuredWidth is only valid after super.onMeasure has run, so this call must stay
        // after it.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}

// Stand-in for the unserved library com.balysv.materialmenu: only the members this app calls.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Toolbar navigation icon drawn as three bars (BURGER) or a back arrow (ARROW). With RTL enabled
 * the icon is mirrored, so the arrow points right.
 */
public class MaterialMenuDrawable extends Drawable {

    /**
     * Only BURGER and ARROW here, unlike the library, whose IconState also has X and CHECK.
     */
    public enum IconState {
        BURGER, ARROW
    }

    /**
     * Only THIN here, unlike the library, which also has REGULAR and EXTRA_THIN.
     */
    public enum Stroke {
        /**
         * Line width of 2 dp.
         */
        THIN(2);

        private final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The glyph fills the middle three quarters of a square centred in the bounds.
        float half = Math.min(b.width(), b.height()) * 3f / 8f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float left = cx - half;
        float right = cx + half;
        canvas.save();
        if (rtlEnabled) {
            canvas.scale(-1f, 1f, cx, cy);
        }
        canvas.drawLine(left, cy, right, cy, paint);
        if (iconState == IconState.ARROW) {
            float head = half * 0.8f;
            canvas.drawLine(left, cy, left + head, cy - head, paint);
            canvas.drawLine(left, cy, left + head, cy + head, paint);
        } else {
            float gap = half * 0.6f;
            canvas.drawLine(left, cy - gap, right, cy - gap, paint);
            canvas.drawLine(left, cy + gap, right, cy + gap, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

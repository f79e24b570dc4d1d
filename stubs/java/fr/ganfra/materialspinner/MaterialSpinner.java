// Stand-in for the unserved library fr.ganfra.materialspinner: only the members this app calls.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that can show an error line under its selection.
 * <p>
 * Hint convention: this stand-in adds no hint item, so the positions given to listeners, to
 * setSelection and by getSelectedItemPosition are the adapter's own. The app puts its prompt
 * ("Gender", "City", ...) at adapter index 0 itself, treats position 0 (and -1, nothing selected)
 * as no choice, and reads its data lists at getSelectedItemPosition() - 1.
 */
public class MaterialSpinner extends AppCompatSpinner {

    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int errorHeight;
    private CharSequence error;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorPaint.setColor(Color.parseColor("#D32F2F"));
        errorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = errorPaint.getFontMetrics();
        errorHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * A non-empty error is drawn in red under the selection, in room added to the bottom padding;
     * null or empty removes it.
     */
    public void setError(CharSequence error) {
        boolean hadError = this.error != null;
        this.error = (error == null || error.length() == 0) ? null : error;
        boolean hasError = this.error != null;
        if (hadError != hasError) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                    getPaddingBottom() + (hasError ? errorHeight : -errorHeight));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (error != null) {
            canvas.drawText(error.toString(), getPaddingLeft(),
                    getHeight() - errorPaint.getFontMetrics().descent, errorPaint);
        }
    }
}

package com.torremex.www.geox.stepertouch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torremex.www.geox.R;

/**
 * Quantity picker: a "-" side, the value, and a "+" side in one rounded bar. Tapping a side steps
 * the value by one within the stepper's range; the value itself lives in stepper.
 */
public class StepperTouch extends LinearLayout {

    public final Stepper stepper = new Stepper();

    private TextView valueText;
    private boolean sideTapEnabled = true;

    public StepperTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dipToPixels(20));
        background.setColor(primary);
        setBackground(background);

        TextView minus = createSide("-");
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextColor(primary);
        valueText.setTypeface(Typeface.DEFAULT_BOLD);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        GradientDrawable valueBackground = new GradientDrawable();
        valueBackground.setCornerRadius(dipToPixels(20));
        valueBackground.setColor(Color.WHITE);
        valueText.setBackground(valueBackground);
        valueText.setText(String.valueOf(stepper.getValue()));
        TextView plus = createSide("+");

        // The three parts share the width the layout gives the view, so it fits any size.
        addView(minus, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        valueParams.topMargin = dipToPixels(2);
        valueParams.bottomMargin = dipToPixels(2);
        addView(valueText, valueParams);
        addView(plus, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideTapEnabled)
                    stepper.setValue(stepper.getValue() - 1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideTapEnabled)
                    stepper.setValue(stepper.getValue() + 1);
            }
        });

        // Added first, so the number is up to date before any caller's callback runs.
        stepper.addStepCallback(new OnStepCallback() {
            @Override
            public void onStep(int value, boolean positive) {
                valueText.setText(String.valueOf(value));
            }
        });
    }

    /**
     * Turns stepping by tapping the "-" and "+" sides on or off; it is on by default.
     */
    public void enableSideTap(boolean enabled) {
        sideTapEnabled = enabled;
    }

    private TextView createSide(String sign) {
        TextView side = new TextView(getContext());
        side.setText(sign);
        side.setGravity(Gravity.CENTER);
        side.setTextColor(Color.WHITE);
        side.setTypeface(Typeface.DEFAULT_BOLD);
        side.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        return side;
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}

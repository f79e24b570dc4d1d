/*
 * Styles a TextView as a red rounded bubble, hides it, then attaches it over the target through
 * applyTo. Position changes rebuild only the badge's layout params. show and hide switch
 * visibility, with an optional 200 ms fade. Placement is worked out once when the badge is
 * attached. Later position changes go through setLayoutParams on the badge, not through its
 * container.
 */
package com.torremex.www.geox.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count bubble drawn over a corner of a target view. The constructor moves the target into
 * a FrameLayout in its old place and adds the badge on top; a later badge on the same target
 * reuses that FrameLayout. The badge starts hidden until show is called.
 */
public class BadgeView extends TextView {

    /**
     * Matches the default branch of badgeLayoutParams, so top right.
     */
    private static final int DEFAULT_POSITION = 2;
    /**
     * Marks a FrameLayout built by applyTo, so a second badge on the same target joins it instead
     * of nesting another wrapper.
     */
    private static final String CONTAINER_TAG = "BadgeView.container";

    private int badgePosition = DEFAULT_POSITION;

    public BadgeView(Context context, View target) {
        super(context);

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dipToPixels(16));
        setMinHeight(dipToPixels(16));

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dipToPixels(8));
        background.setColor(Color.parseColor("#C62828"));
        setBackground(background);

        // The badge is hidden before it is attached, so the target shows unchanged until show is
        // called.
        setVisibility(View.GONE);
        applyTo(target);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre; other values are top
     * right.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        // The params are rebuilt rather than edited, so only the gravity changes and the size
        // stays WRAP_CONTENT.
        setLayoutParams(badgeLayoutParams());
    }

    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            startAnimation(fadeIn);
        }
    }

    public void hide(boolean animate) {
        if (animate) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(200);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only once the fade ends; setting it before the fade would hide
                    // the badge at once and the fade would not be seen.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(fadeOut);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The target keeps its place: the FrameLayout takes the target's index and layout params in
     * the old parent, and the target fills the FrameLayout.
     */
    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target with no parent gets no container, so the badge is never added and show has no
        // visible effect.
        if (parent == null)
            return;

        FrameLayout container;
        if (parent instanceof FrameLayout && CONTAINER_TAG.equals(parent.getTag())) {
            container = (FrameLayout) parent;
        } else {
            // The target's index and params are read before removeView, because the container
            // needs them to take the target's old slot.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);

            container = new FrameLayout(getContext());
            container.setTag(CONTAINER_TAG);
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added after the target, so the FrameLayout draws the badge on top of it.
        container.addView(this, badgeLayoutParams());
    }

    private FrameLayout.LayoutParams badgeLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, position 4 gives RIGHT|BOTTOM, while 0 or 7 fall through to the default and
        // give top right.
        switch (badgePosition) {
            case 1:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 3:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 5:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        return params;
    }

    private int dipToPixels(int dip) {
        // The result is truncated by the int cast; at density 2.0, 16 dip gives 32 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}

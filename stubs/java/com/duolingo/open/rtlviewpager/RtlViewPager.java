// Stand-in for the unserved library com.duolingo.open.rtlviewpager: only the members this app calls.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A plain ViewPager: pages keep adapter order in either layout direction. PagerActivity, the only
 * user, works in adapter positions throughout (setCurrentItem with the intent's position, titles
 * read by the position given to onPageSelected, tabs from SmartTabLayout.setViewPager), so no
 * position is reversed here.
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for PagerSlidingTabStrip (com.astuetz; the served build needs the old support ViewPager):
// one tab per page title of an androidx ViewPager, the current one opaque, a tap selects its page.
package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends LinearLayout {
    private int textSize, textColor = 0xff666666, style;
    private Typeface typeface;
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        update();
    }

    public void setTextColor(int color) {
        textColor = color;
        update();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.style = style;
        update();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        update();
    }

    private void update() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(textColor);
            tab.setAlpha(pager != null && pager.getCurrentItem() == i ? 1f : 0.5f);
            if (textSize > 0) tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(typeface, style);
        }
    }
}

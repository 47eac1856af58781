package com.AlnoLix.statussaver.status.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager that pages up and down: touches reach ViewPager with x and y swapped, and each page is
 * moved back across and down by the page transformer. Swiping can be turned off (the profile page
 * does so while its own list scrolls), and page changes can be slowed down by a factor.
 */
public class VerticalViewPager extends ViewPager {

    private boolean disableScroll = false;
    private DurationScroller scroller;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        setScroller();
    }

    /** True stops this pager from taking any swipe; the touches go on to its pages. */
    public void setScrollDisabled(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    /** Page changes take this many times as long as ViewPager's own animation. */
    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.durationFactor = scrollFactor;
        }
    }

    /** ViewPager keeps its Scroller in the private field mScroller; a slower one is put there. */
    private void setScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Maps a vertical touch onto the horizontal axis that ViewPager reads, and back again. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disableScroll) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The pages receive the event with its own coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disableScroll) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /** The drag checked here is the vertical one; a page's own sideways pager doesn't claim it. */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return false;
    }

    /** Cancels ViewPager's sideways slide and slides the page vertically instead. */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                // The page is off screen.
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    /** A Scroller whose animations last durationFactor times as long. */
    private static class DurationScroller extends Scroller {
        private double durationFactor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }
}

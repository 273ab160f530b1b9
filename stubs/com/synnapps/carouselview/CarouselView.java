// Stand-in for CarouselView: a ViewPager of image pages, filled by an ImageListener, that moves on by itself.
package com.synnapps.carouselview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselView extends FrameLayout {
    /** How long each page stays before the carousel moves on. */
    private static final int SLIDE_INTERVAL = 3500;

    private final ViewPager pager;
    private int pageCount;
    private int pageTransformInterval = 400;
    private ImageListener imageListener;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            movePage();
            postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(ViewCompat.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        pager.setAdapter(new PagesAdapter());
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        if (pager.getAdapter() != null) {
            // Pages made before the listener was set are made again, now with their images.
            pager.setAdapter(new PagesAdapter());
        }
    }

    /** Sets how long, in ms, the move from one page to the next takes. */
    public void setPageTransformInterval(int pageTransformInterval) {
        this.pageTransformInterval = pageTransformInterval;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(slide);
        postDelayed(slide, SLIDE_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    /** Drags the pager on to the next page over pageTransformInterval ms; from the last page it goes back to the first. */
    private void movePage() {
        if (pageCount < 2 || pager.isFakeDragging()) {
            return;
        }
        int next = (pager.getCurrentItem() + 1) % pageCount;
        final int width = pager.getWidth();
        if (next == 0 || width == 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(next, next != 0);
            return;
        }
        // One pixel short of a whole page, so that the pager settles on the next page, not the one after.
        ValueAnimator drag = ValueAnimator.ofInt(0, width - 1);
        drag.setDuration(pageTransformInterval);
        drag.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int dragged;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (pager.isFakeDragging()) {
                    pager.fakeDragBy(dragged - value);
                }
                dragged = value;
            }
        });
        drag.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }
            }
        });
        drag.start();
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageListener != null) {
                imageListener.setImageForPosition(position, page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

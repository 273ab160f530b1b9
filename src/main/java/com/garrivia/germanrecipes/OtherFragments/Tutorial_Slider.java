package com.garrivia.germanrecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.germanrecipes.R;

public class Tutorial_Slider extends FragmentActivity {
    private class SliderPagerAdapter extends FragmentStatePagerAdapter {
        public SliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TutorialSlideFragment fragment = new TutorialSlideFragment();
            fragment.setPageData(webpUrls, titles[position], details[position], position, imageLoader);
            return fragment;
        }

        @Override
        public int getCount() {
            return 6;
        }
    }

    ImageLoader imageLoader;
    private ViewPager pager;
    private PagerAdapter adapter;
    String[] webpUrls;
    String[] titles;
    String[] details;

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step,
            // allow the system to handle the
            // Back button. This calls finish() on this activity and
            // pops the back stack.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise, select the previous step.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_tutorial__slider);
        imageLoader = ImageLoader.getInstance();
        webpUrls = getResources().getStringArray(R.array.tutorials_webpUrls);
        titles = getResources().getStringArray(R.array.tutorials_title);
        details = getResources().getStringArray(R.array.tutorials_details);

        try {
            FlurryAgent.logEvent("Import tutorial");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new SliderPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(final int position) {

                    }

                    @Override
                    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                        if (position == 5)
                            Tutorial_Slider.this.finish();
                    }

                    @Override
                    public void onPageScrollStateChanged(final int state) {

                    }
                });
    }

}

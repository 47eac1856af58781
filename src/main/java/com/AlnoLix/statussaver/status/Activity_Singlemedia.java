/*
 * Shows a swipeable full-screen pager over a list of media paths passed in the launching intent,
 * opening on the item whose path matches the "path" extra. MediaPagerAdapter builds the pages from
 * that list, ZoomPageTransformer animates each swipe, and PageChangeListener stops any video in
 * the shared Jzvd player whenever a new page is selected, which onDestroy repeats when the screen
 * goes away. When the stored purchase flag is false, a small banner is loaded into the banner
 * container shortly after creation.
 */
package com.AlnoLix.statussaver.status;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.BannerAds;
import app.ads.BannerRunnable;
import app.main.MediaPagerAdapter;
import app.social.SocialApi;
import app.social.ZoomPageTransformer;
import app.mystatus.ui.SlideFragment;

import cn.jzvd.Jzvd;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class Activity_Singlemedia extends AppCompatActivity {

    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public int position;
    public String filePath = "";
    public ArrayList<String> filePaths;
    public boolean isPurchased = false;

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__singlemedia);
        Bundle b = new Bundle();
        b.putString("Page", "Act Single");
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The purchase flag is read once here and passed to the adapter by value, so a purchase
        // made while this screen is open only takes effect on the next launch.
        isPurchased = preferences.getBoolean(getString(R.string.purchase_key), false);
        viewPager = findViewById(R.id.pager_single);
        position = getIntent().getIntExtra("Position", 0);
        filePath = getIntent().getStringExtra("path");
        String statusesDirectory = SocialApi.statusesDirectory;
        // The intent must carry the "filesls" list, because the adapter, the start index and the
        // page lookups below all depend on it.
        filePaths = getIntent().getStringArrayListExtra("filesls");
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), Activity_Singlemedia.this, filePaths, isPurchased, filePaths.indexOf(filePath));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.setPageTransformer(true, new ZoomPageTransformer());
        findViewById(R.id.back).setOnClickListener(new BackClickListener());
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("SELECTED_PAGE");
        }
        // This call decides the opening page. It overrides both the "Position" extra and any
        // restored "SELECTED_PAGE" value with the index of the "path" extra in the list. If the
        // path is not in the list, indexOf returns -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(filePaths.indexOf(filePath));
        viewPager.addOnPageChangeListener(new PageChangeListener());

        if (!isPurchased) {
            Handler handler = new Handler();
            LinearLayout linearLayout = findViewById(R.id.banner_container);
            BannerAds.BannerType bannerType = BannerAds.BannerType.BANNER_SMALL;
            // BannerRunnable runs 120 ms later on the main thread, after onCreate has returned and
            // the layout is in place.
            handler.postDelayed(new BannerRunnable(Activity_Singlemedia.this, linearLayout, bannerType), 120);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("ASD", "On Page Sel-----" + position);
            // The cast assumes every page MediaPagerAdapter creates is a SlideFragment, and any
            // other page type would throw ClassCastException here. The fragment is only logged.
            SlideFragment selectedFragment = (SlideFragment) pagerAdapter.instantiateItem(viewPager, position);
            Log.d("ASD-", " Content Frag--" + selectedFragment);
            // Releasing all players on each selection stops a video left playing on the page that
            // was just swiped away.
            Jzvd.releaseAllVideos();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

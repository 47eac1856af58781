/*
 * Hosts the app's main pages in a ViewPager that stays in step with a bottom navigation bar, and
 * prepares the download folder on creation. The two listeners work in both directions: a tapped
 * navigation item selects a page, and a swiped page checks the matching item. On each start the
 * activity keeps two timestamps in shared preferences and clears the cache directory once more
 * than five days have passed. Pressing back goes through an ad component when AppController is
 * available. It then ends in an exit dialog whose ad loader is chosen by the stored ad show
 * sequence, and for some sequence values the two loaders fall back to each other.
 */
package com.AlnoLix.statussaver.status;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ads2.AdPrefs;
import app.ads2.MainActivityCallback;
import app.ads.FbNativeAdLoader;
import app.ads.NativeAdLoader;
import app.dialog.LoadingDialog;
import app.main.MainPagerAdapter;
import app.social.SocialApi;

import com.AlnoLix.statussaver.status.util.AppController;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    public MenuItem selectedMenuItem;
    public static final int defaultCode = 0;
    public Context context;
    public Dialog exitDialog;
    public SharedPreferences preferences;
    public String updateKey = "updatt";
    /**
     * onBackPressed sets this to 12, and showExitDialogByRating returns early unless it holds that
     * value.
     */
    public int exitCode;
    /**
     * Each loader is replaced by a new one whenever its dialog opens with the ad flag on, and it
     * stays null until then. The dialog buttons and the delayed load check for null.
     */
    public NativeAdLoader exitAdHelper=null;
    public FbNativeAdLoader exitNativeAdHelper=null;

    static {
        String reportUrl = SocialApi.reportUrl;
    }

    @Override
    public void onBackPressed() {
        exitCode = 12;
        // When an AppController instance exists, the ad component decides what happens next
        // through MainActivityCallback. Otherwise the exit dialog opens at once.
        if (AppController.getInstance()!=null)
            AppController.getInstance().getComponent().showAd(MainActivity.this,new MainActivityCallback(this));
        else
            showExitDialogByRating();
    }

    private void finishApp() {
        // Calls the framework back handling directly, skipping the override above, so the activity
        // finishes instead of starting the exit flow again.
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        preferences.getString("langs", "");

        viewPager = findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current page alive, so their fragments are
        // not recreated when the user moves between nearby tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), MainActivity.this));
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new NavigationItemListener());
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        viewPager.addOnPageChangeListener(new PageSelectedListener());
        StringBuilder downloadPath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()).append("/").append(getResources().getString(R.string.app_name));
        // A folder saved earlier under "storage_chooser_path" takes priority. Otherwise downloads
        // go to a folder named after the app inside the public Pictures directory. mkdirs creates
        // any missing parents and returns false when the folder already exists.
        SocialApi.downloadDirectory = preferences.getString("storage_chooser_path", downloadPath.toString());
        File folder = new File(SocialApi.downloadDirectory);
        folder.mkdirs();
        SocialApi.computeSignatureHash(this);

        // Create the WhatsApp statuses folder if it is missing
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File directory = new File(rootPath + "/" + ("WhatsApp/Media/.Statuses/"));
            if (!directory.isDirectory()) {
                // mkdir creates only the last level, so nothing is created when the WhatsApp/Media
                // parent folder is missing.
                directory.mkdir();
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        AudienceNetworkAds.initialize(this);
        Calendar calendar = Calendar.getInstance();
        long lasatClickedTime = preferences.getLong(updateKey, 0);
        // The day count is the millisecond difference truncated to whole days, so 10 days and 23
        // hours gives 10, which does not pass the check below. With nothing stored, the default 0
        // measures from the epoch, so the first start always passes.
        int daysDiff = (int) TimeUnit.DAYS.convert((calendar.getTimeInMillis() - lasatClickedTime), TimeUnit.MILLISECONDS);
        Log.d("ASD", lasatClickedTime + "-Days Diffrent--}" + daysDiff);

        if (daysDiff > 10) {
            SharedPreferences.Editor editor = preferences.edit();
            // Only the timestamp is refreshed; nothing else depends on the 10-day check.
            editor.putLong(updateKey, calendar.getTimeInMillis());
            editor.apply();
        }
        Calendar calendar2 = Calendar.getInstance();
        long lasatClickedTime2 = preferences.getLong("dtt", 0);
        int daysDiff2 = (int) TimeUnit.DAYS.convert((calendar2.getTimeInMillis() - lasatClickedTime2), TimeUnit.MILLISECONDS);
        Log.d("ASD", lasatClickedTime2 + "-Days Diffrent--}" + daysDiff2);

        if (daysDiff2 > 5) {
            try {
                // deleteRecursive removes the cache directory itself as well as its contents. Any
                // exception is ignored and the timestamp below is still written, so a failed
                // cleanup waits another five days.
                deleteRecursive(getCacheDir());
            } catch (Exception ignored) {
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("dtt", calendar2.getTimeInMillis());
            editor.apply();
        }

    }

    public class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int i = 0;
            // An id not listed here leaves i at 0, which selects the first page.
            switch (item.getItemId()) {
                case R.id.navigation_status:
                    i = 0;
                    break;
                case R.id.navigation_saver:
                    i = 1;
                    break;
                case R.id.navigation_video:
                    i = 2;
                    break;
                case R.id.navigation_settings:
                    i = 3;
                    break;
            }
            viewPager.setCurrentItem(i);
            return true;
        }

    }

    // SHOW EXIT DIALOG
    public final void showExitDialogByRating() {

        if (exitCode != 12) {

            return;
        }

        // Sequences "1" and "3" start with the NativeAdLoader dialog, and every other value starts
        // with the FbNativeAdLoader dialog.
        if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("1") || AdPrefs.getAdShowSequence(context).equalsIgnoreCase("3")) {

            showExitAdDialog();

        } else {
            showExitNativeDialog();
        }

    }

    public final void showExitAdDialog() {

        // The dialog is built once and shared by both exit methods. The button listeners below are
        // set again on every call, replacing the ones set before.
        if (exitDialog == null) {
            exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.setContentView(R.layout.dialog_exit);
            exitDialog.setCancelable(false);

        }

        FrameLayout fl_ad_placeholder = exitDialog.findViewById(R.id.fl_ad_placeholder);

        // Without the ad flag no loader is created, and exitAdHelper keeps whatever loader an
        // earlier call left in it.
        if (AdPrefs.getAdShowFlag(MainActivity.this).equalsIgnoreCase("true")) {

            exitAdHelper = new NativeAdLoader(MainActivity.this, fl_ad_placeholder, new NativeAdLoader.NativeAdCallback() {
                @Override
                public void onAdFailed() {
                    // Only sequence "3" falls back on failure. The fallback reopens the same
                    // dialog through showExitNativeDialog, with an FbNativeAdLoader in the
                    // placeholder.
                    if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("3")) {
                        showExitNativeDialog();

                    }
                }
            });
        }

        try {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();

        }

        exitDialog.findViewById(R.id.iv_close).setOnClickListener(view -> {
            exitDialog.cancel();
            if (exitAdHelper != null)
                exitAdHelper.destroy();
        });

        exitDialog.findViewById(R.id.tv_exit).setOnClickListener(view -> {
            exitDialog.cancel();

            if(exitAdHelper!=null)
                exitAdHelper.destroy();

            finishApp();
        });

        exitDialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            exitDialog.cancel();

            if (exitAdHelper != null)
                exitAdHelper.destroy();
        });

        // The load is posted 100 ms later, so it runs after show() below has put the dialog on
        // screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitAdHelper != null)
                    exitAdHelper.loadAd();
            }
        }, 100);

        if (!exitDialog.isShowing())
            exitDialog.show();
    }

    public final void showExitNativeDialog() {

        if (exitDialog == null) {
            exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.setContentView(R.layout.dialog_exit);
            exitDialog.setCancelable(false);

        }

        FrameLayout fl_ad_placeholder = exitDialog.findViewById(R.id.fl_ad_placeholder);

        if (AdPrefs.getAdShowFlag(MainActivity.this).equalsIgnoreCase("true")) {

            exitNativeAdHelper = new FbNativeAdLoader(MainActivity.this, fl_ad_placeholder, new FbNativeAdLoader.FailureCallback() {
                @Override
                public void onAdFailed() {
                    // Sequence "4" is the only value that falls back from this loader to
                    // showExitAdDialog on failure.
                    if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("4")) {
                        showExitAdDialog();
                    }
                }
            });
        }

        try {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();

        }

        exitDialog.findViewById(R.id.iv_close).setOnClickListener(view -> {
            exitDialog.cancel();
        });

        exitDialog.findViewById(R.id.tv_exit).setOnClickListener(view -> {
            exitDialog.cancel();

            finishApp();
        });

        exitDialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            exitDialog.cancel();
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitNativeAdHelper != null)
                    exitNativeAdHelper.loadAd();
            }
        }, 100);

        if (!exitDialog.isShowing())
            exitDialog.show();
    }

    public class PageSelectedListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The previously selected item is unchecked first. Before any page change, the first
            // item is treated as the checked one.
            if (selectedMenuItem != null) {
                selectedMenuItem.setChecked(false);
            } else {
                bottomNavigation.getMenu().getItem(0).setChecked(false);
            }
            Log.d("page", "onPageSelected: " + position);
            // position must be a valid menu index, so the pager cannot have more pages than the
            // navigation menu has items.
            bottomNavigation.getMenu().getItem(position).setChecked(true);
            selectedMenuItem = bottomNavigation.getMenu().getItem(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when everything was deleted. Directories are emptied depth-first, and the
     * walk stops at the first child that fails, leaving the rest in place. A null argument, or a
     * path that is neither a file nor a directory (such as one that does not exist), returns
     * false.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        // checking file or directory not null
        if (fileOrDirectory != null) {

            // checking directory
            if (fileOrDirectory.isDirectory()) {
                // get the list of files in directory
                String[] files = fileOrDirectory.list();
                // deleting all child files
                for (String file : files) {
                    if (!deleteRecursive(new File(fileOrDirectory, file))) {
                        return false;
                    }
                }
                return fileOrDirectory.delete();
            }

            // checking file
            if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.nav_change_language:
                break;


        }
        // Returning true for every item marks it as handled, so super never receives any menu
        // selection.
        return true;

    }


}

/*
 * Pager adapter for the main screen's four tabs. getPageTitle and getItem use the same order for
 * positions 0 to 3: status, more, saved story and settings. Each getItem call creates a new
 * fragment, and the stored context is used only to read the title strings.
 */
package app.main;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.mystatus.ui.MyStatusFragment;
import app.mystatus.ui.SavedStoryFragment;
import app.mystatus.ui.SettingsFragment;
import app.mystatus.ui.StatusFragment;

import com.AlnoLix.statussaver.status.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;
    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context=context;
    }

    // number of pages
    @Override
    public int getCount() {
        // Must match the cases in getPageTitle() and getItem(); a larger count would give null fragments.
        return 4;
    }

    // title of the given page
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position that is not 0, 1 or 2 gets the settings title, including values outside the
        // page range.
        if (position==0){
            return context.getString(R.string.status);
        }else if (position==1){
            return context.getString(R.string.more);
        }else if (position==2){
            return context.getString(R.string.saved_story);
        }else {
            return context.getString(R.string.settings);
        }
    }



    // fragment shown for the given page
    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return new StatusFragment();
            case 1:
                return new MyStatusFragment();
            case 2:
                return new SavedStoryFragment();
            case 3:
                return new SettingsFragment();

        }

        // Reached only for indices outside 0 to 3.
        return null;
    }


}

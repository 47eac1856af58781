/*
 * Creates one PostFragment2 page for each entry in OpenPostDetailsActivity.posts and passes each
 * page its index as "parent". Only the page at selectedPosition also gets "current" set to true,
 * and the page count follows that shared list whenever the pager asks.
 */
package app.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.mystatus.ui.PostFragment2;

import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set once, in the constructor, and compared against each page as it is created.
     */
    public int selectedPosition = 0;


    public TabPagerAdapter(FragmentManager fm, int position) {
        super(fm);
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return OpenPostDetailsActivity.posts.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 gets one fixed title and every other page gets the other.
        return position == 0 ? "rt" : "wer";
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_UNCHANGED: a notify keeps the pages already built (the page on screen
        // keeps its timer or video) and only the count follows posts.
        return POSITION_UNCHANGED;
    }

    @Override
    public Fragment getItem(int position) {
        PostFragment2 fragment = new PostFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("parent", position);
        if (selectedPosition == position) {
            // Other pages get no "current" key at all.
            bundle.putBoolean("current", true);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}

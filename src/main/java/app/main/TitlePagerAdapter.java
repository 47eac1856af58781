/*
 * Creates one StatusFragment2 page for each title, passing it the title as "tit" and its index as
 * "ind". The list is held by reference, so the page count and the tab labels follow it.
 */
package app.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.mystatus.ui.StatusFragment2;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TitlePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Also the source of each tab label, looked up by page index.
     */
    public List<String> titles;

    public TitlePagerAdapter(FragmentManager fm, List<String> cat) {
        super(fm);
        titles = cat;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle b = new Bundle();
        b.putString("tit", titles.get(position));
        b.putInt("ind", position);
        Fragment f = new StatusFragment2();
        f.setArguments(b);
        return f;
    }
}

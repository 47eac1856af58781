/*
 * Hosts a horizontal pager of detail pages for one post, set up from the "parent" and "current"
 * arguments. It switches playback of the PostFragment on page 0 on or off in two cases: when this
 * fragment's menu visibility changes, and when the pager moves to or away from page 0. When the
 * fragment is destroyed, all videos are released.
 */
package app.mystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.AlnoLix.statussaver.status.R;

import app.main.DetailsPagerAdapter;
import cn.jzvd.Jzvd;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class PostFragment2 extends Fragment {


    public ViewPager viewPager;
    private DetailsPagerAdapter adapter;
    private Activity context;
    private boolean isCurrent = false;
    private int parentPosition;

    public PostFragment2() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_content, container, false);

        // Arguments must be set before the view is created; if getArguments() returned null, this
        // line would throw.
        parentPosition = getArguments().getInt("parent", 0);
        isCurrent = getArguments().getBoolean("current", false);

        viewPager = view.findViewById(R.id.vpHorizontal);
        adapter = new DetailsPagerAdapter(context, getChildFragmentManager(),isCurrent);
        adapter.postIndex = parentPosition;
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.requestDisallowInterceptTouchEvent(true);

            viewPager.addOnPageChangeListener(new PageChangeListener());

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            this.context = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field keeps the destroyed fragment from holding the Activity; releasing all
        // videos also stops any playback left on its pages.
        context = null;
        Jzvd.releaseAllVideos();

    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // Read again here because the framework can call this before onCreateView. In that case
        // adapter is still null and the lookup below is skipped.
        parentPosition = getArguments().getInt("parent", 0);
        isCurrent = getArguments().getBoolean("current", false);

        Log.d("ASD", "Content Visible-----" + parentPosition);

        if (adapter != null) {
            // Page 0 is reached through the adapter; the cast requires page 0 to be a
            // PostFragment.
            PostFragment fragment = (PostFragment) adapter.instantiateItem(viewPager, 0);
            if (fragment != null) {
                fragment.setPlaying(isVisibleToUser);
            }
        }
    }


    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("ASD", "On Page Sel-----" + position);
            // Only page 0's fragment is controlled. Selecting page 0 plays it and any other page
            // pauses it, so swiping to page 1 calls setPlaying(false) on page 0.
            PostFragment fragment = (PostFragment) adapter.instantiateItem(viewPager, 0);
            if (position == 0) {
                fragment.setPlaying(true);
            } else
                fragment.setPlaying(false);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}

/*
 * Supplies the two pages of a post's details pager. Page 0 is a PostFragment for the post at
 * postIndex. Page 1 is either a FeedFragment, when the post's "user_id" matches the id stored in
 * "myPref", or otherwise a UserInfoFragment for the post's author. The stored id is read once, at
 * construction. Page 1 reads OpenPostDetailsActivity.posts, so postIndex must be set and that list
 * filled before the page is built.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.mystatus.ui.FeedFragment;
import app.mystatus.ui.PostFragment;
import app.mystatus.ui.UserInfoFragment;

import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONObject;

public class DetailsPagerAdapter extends FragmentStatePagerAdapter {

    public PostFragment postFragment;


    /**
     * Passed to the PostFragment as its "current" argument.
     */
    public boolean isCurrent = false;
    public SharedPreferences preferences;
    public String userId = "";
    /**
     * Read only when a page is created, so changing it later does not change pages the pager has
     * already built.
     */
    public int postIndex;

    public DetailsPagerAdapter(Context c, FragmentManager fm, boolean isCurrent) {
        super(fm);
        preferences = c.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.isCurrent = isCurrent;
        userId = preferences.getString("user_id", "");

    }

    @Override
    public int getCount() {
        // The pager always has exactly two pages.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            // The newest page-0 fragment is kept in postFragment so other code can reach it; it is
            // replaced each time the pager recreates that page.
            postFragment = new PostFragment();
            Bundle args = new Bundle();
            args.putInt("pos", postIndex);
            args.putBoolean("current", isCurrent);
            postFragment.setArguments(args);
            return postFragment;
        } else {

            try {
                JSONObject o = OpenPostDetailsActivity.posts.get(postIndex);
                String user_id = o.getString("user_id");
                String name = o.getString("name");
                // For example, stored id "7" with post "user_id" "7" gives the FeedFragment, while
                // "9" gives a UserInfoFragment with that author's name and id.
                if (userId.equals(user_id)) {
                    FeedFragment fragment = new FeedFragment();
                    Bundle args = new Bundle();
                    args.putInt("pos", postIndex);
                    fragment.setArguments(args);
                    return fragment;
                } else {
                    UserInfoFragment fragment = new UserInfoFragment();
                    Bundle args = new Bundle();
                    args.putInt("pos", postIndex);
                    args.putString("name", name);
                    args.putString("id", user_id);
                    fragment.setArguments(args);
                    return fragment;
                }
            } catch (Exception e) {
                // A missing "user_id" or "name", or a postIndex outside posts, ends up here and
                // the method returns null.
                e.printStackTrace();
            }


            return null;
        }
    }

}

package app.mystatus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.social.SocialApi;

import com.AlnoLix.statussaver.status.Activity.OpenPostDetailsActivity;
import com.AlnoLix.statussaver.status.R;

import app.media.v;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of posts kept as JSON objects. On restart it reapplies locally cached changes held in
 * SocialApi.
 */
public class FeedFragment extends Fragment  {

    public List<JSONObject> posts;
    public boolean firstLoad = true;
    public boolean screenWasOn = false;

    public Activity activity;

    public static boolean pendingLoad;

    public int page = 1;
    public boolean hasMore = true;


    public FeedFragment() {
        posts = new ArrayList<>();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {

            // Each time it becomes visible it turns off scrolling on the shared static viewPager.
            OpenPostDetailsActivity.viewPager.setdisableScroll(true);
            OpenPostDetailsActivity.viewPager.invalidate();

            // Only the first visibility resets paging: page 1, hasMore, and an empty post list.
            if (!firstLoad)
                return;

            firstLoad = false;
            page = 1;
            hasMore = true;
            posts.clear();
            throw new NullPointerException();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            // The cast requires the host to be an Activity.
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        v.releaseAllVideos();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Records whether the screen was on when detaching. onStart uses this to decide whether to
        // reapply cached changes.
        screenWasOn = ((PowerManager) this.activity.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        v.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 202: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, getString(R.string.go_to_settings_and_provide_storage_permission),
                            Toast.LENGTH_SHORT).show();

                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SocialApi.defaultTab = "profile";


        // Reapplies cached changes only when returning with posts loaded and at least one cache
        // non-empty. Otherwise it just sets the flag for the next start.
        if (screenWasOn && posts.size() > 0) {

            if (SocialApi.cachedJson.size() != 0 || SocialApi.paths.size() != 0 || SocialApi.cachedItems.size() != 0) {
                new FavoriteFilterTask(this).execute();
            }
        } else {
            screenWasOn = true;
        }

        if (pendingLoad) {
            throw new NullPointerException();
        }
    }

    /**
     * For each post, this drops the post if its id is in cachedItems and swaps in the cachedJson
     * copy with the same id. It sets isFollow from paths entries starting with "user_id/": for
     * user 42, "42/unfollow" gives 0 and "42/follow" gives 1.
     */
    public class FavoriteFilterTask extends AsyncTask {
        public FavoriteFilterTask(FeedFragment feedFragment) {
        }

        @Override
        public Object doInBackground(Object[] voids) {

            for (int i = 0; i < posts.size(); i++) {
                JSONObject post1 = posts.get(i);


                if (SocialApi.cachedItems.size() != 0) {
                    for (int i2 = 0; i2 < SocialApi.cachedItems.size(); i2++) {
                        try {
                            if (post1.getString("id").equals(SocialApi.cachedItems.get(i2).getString("id"))) {
                                posts.remove(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                if (SocialApi.cachedJson.size() != 0) {
                    for (int i2 = 0; i2 < SocialApi.cachedJson.size(); i2++) {
                        JSONObject postLocal = SocialApi.cachedJson.get(i2);
                        try {
                            if (post1.getString("id").equals(postLocal.getString("id"))) {
                                posts.remove(i);
                                posts.add(i, postLocal);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                if (SocialApi.paths.size() != 0) {

                    for (int i2 = 0; i2 < SocialApi.paths.size(); i2++) {
                        try {
                            if (SocialApi.paths.get(i2).startsWith(post1.getString("user_id") + "/")) {
                                if (SocialApi.paths.get(i2).endsWith("nfollow")) {
                                    post1.put("isFollow", 0);
                                } else {
                                    post1.put("isFollow", 1);
                                }

                                posts.remove(i);
                                posts.add(i, post1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // Handler() binds to the main looper here, since onPostExecute runs there. The
            // runnable fires after 200 ms.
            new Handler().postDelayed(new DelayedRefreshRunnable(), 200);
            super.onPostExecute((Void) o);
        }

        public class DelayedRefreshRunnable implements Runnable {
            @Override
            public void run() {
                throw new NullPointerException();
            }
        }
    }

}

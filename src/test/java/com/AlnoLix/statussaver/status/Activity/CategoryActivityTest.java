package com.AlnoLix.statussaver.status.Activity;

import static com.AlnoLix.statussaver.status.Activity.PostViewerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.social.SocialApi;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(8383);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Opens the tags screen as the feed's "see all" does (the saved languages, the tag names). */
    private static CategoryActivity open() {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("main_lang", "English").commit();
        // MainActivity, which the feed lives in, has set the addresses and the signature.
        SocialApi.computeSignatureHash(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
        intent.putStringArrayListExtra("string_array", new ArrayList<>(Arrays.asList("#love", "#funny")));
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    private static String rowName(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The tags load and page; a typed search shows the server's matching tags; back brings the full list again. */
    @Test
    public void tagsPageSearchAndBack() throws Exception {
        CategoryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_categories);
        waitFor("the first page of tags", () -> list.getAdapter().getItemCount() == 10 && list.getVisibility() == View.VISIBLE);
        assertEquals("love", rowName(list, 0));
        assertTrue("a tag shows its posts", ((LinearLayout) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ll_addview)).getChildCount() > 0);

        // The user flings to the end of the list: the next page comes.
        list.smoothScrollToPosition(9);
        waitFor("the second page of tags", () -> list.getAdapter().getItemCount() == 12);
        // The third page is empty: paging stops there, the list stays.
        list.smoothScrollToPosition(11);
        waitFor("the empty third page", () -> activity.failed);
        list.smoothScrollToPosition(0);
        list.smoothScrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no page after the empty one", 3, activity.page);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.retryLayout.getVisibility());

        // Search: the menu opens the box, the user types and presses the keyboard's search key.
        shadowOf(activity).clickMenuItem(R.id.actionsearch);
        EditText box = findEditText(activity.searchView);
        assertEquals(View.VISIBLE, activity.searchView.getVisibility());
        box.setText("moti");
        assertEquals("moti", activity.searchQuery);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the matching tags", () -> list.getAdapter().getItemCount() == 1 && list.getVisibility() == View.VISIBLE);
        assertEquals("motivation", rowName(list, 0));

        // Back leaves the search for the full list, and does not close the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        waitFor("the full list again", () -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, activity.searchView.getVisibility());
    }

    /** A search with no match shows "no tags"; a failed first load shows the retry view, and retry loads. */
    @Test
    public void noMatchAndErrorPaths() throws Exception {
        CategoryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_categories);
        waitFor("the first page of tags", () -> list.getAdapter().getItemCount() == 10);
        shadowOf(activity).clickMenuItem(R.id.actionsearch);
        EditText box = findEditText(activity.searchView);
        box.setText("zzz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the empty answer", () -> activity.noCategoryLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.retryLayout.getVisibility());

        StandInServer.stop();
        CategoryActivity offline;
        try {
            offline = open();
            waitFor("the retry view", () -> offline.retryLayout.getVisibility() == View.VISIBLE);
        } finally {
            StandInServer.start(8383);
        }
        assertEquals("No internet connection. Check it and try again.", offline.retryText.getText().toString());
        RecyclerView offlineList = offline.findViewById(R.id.recycler_categories);
        assertEquals(View.GONE, offlineList.getVisibility());
        offline.retryButton.performClick();
        waitFor("the tags after retry", () -> offlineList.getAdapter().getItemCount() == 10 && offlineList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.retryLayout.getVisibility());
    }

    /** The search suggests the tags the feed handed over; a screen opened with no extras still loads its tags. */
    @Test
    public void handedTagsAreSuggestedAndNoExtrasOpen() throws Exception {
        CategoryActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.actionsearch);
        assertEquals(2, activity.searchView.suggestionList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.searchView.suggestionList.getVisibility());

        CategoryActivity bare = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)).setup().get();
        waitFor("the tags", () -> bare.categoryAdapter.getItemCount() == 10);
    }

    /** A later page that fails offline is asked for again on the next scroll to the end. */
    @Test
    public void aFailedLaterPageLoadsOnTheNextScroll() throws Exception {
        CategoryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_categories);
        waitFor("the first page of tags", () -> list.getAdapter().getItemCount() == 10);
        StandInServer.stop();
        try {
            list.smoothScrollToPosition(9);
            waitFor("the failed page", () -> activity.retryText.getText().toString().startsWith("No internet")
                    && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !activity.loadingMore);
        } finally {
            StandInServer.start(8383);
        }
        list.smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.smoothScrollToPosition(9);
        waitFor("the second page of tags", () -> list.getAdapter().getItemCount() == 12);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

package com.AlnoLix.statussaver.status.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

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

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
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
        assertTrue(!activity.isFinishing());
        waitFor("the full list again", () -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, activity.searchView.getVisibility());
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

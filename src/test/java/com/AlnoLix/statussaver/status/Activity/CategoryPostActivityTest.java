package com.AlnoLix.statussaver.status.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AlnoLix.statussaver.status.R;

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
public class CategoryPostActivityTest {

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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A tag's posts show and page; a tap opens the post viewer on that post with the list handed over. */
    @Test
    public void tagPostsShowPageAndOpenTheViewer() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("main_lang", "English").commit();
        // As the tags screen's "see all" opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPostActivity.class)
                .putExtra("cat_id", "1").putExtra("name", "love");
        CategoryPostActivity activity = Robolectric.buildActivity(CategoryPostActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_post);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("#love", activity.getSupportActionBar().getTitle());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sunset over the sea", text(first, R.id.tv_title));
        assertEquals("Asha", text(first, R.id.tv_name));
        assertEquals("6", text(first, R.id.tv_share));

        list.smoothScrollToPosition(9);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);

        list.findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenPostDetailsActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(9, viewer.getIntExtra("pos", -1));
        assertEquals("cat", viewer.getStringExtra("name"));
        assertEquals(12, SocialApi.jsonItems.size());
        assertEquals("5", SocialApi.jsonItems.get(9).getString("id"));
    }
}

/*
 * Watches touches on the SavedStoryFragment list without intercepting them, feeding each into a
 * GestureDetector. A long press, handled by the inner GestureListener, turns on the fragment's
 * selection mode, starts its action mode and toggles the row. When the detector reports an event
 * handled, the row under it is toggled if selection is on, or, if it holds a File, opened in
 * ZoomImageVideo with its position and path. Both paths reach the fragment through the listener's
 * outer field, check the position against the size of adapter.items and skip ad rows.
 */
package app.social;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.main.StatusAdapter;
import app.mystatus.ui.SavedStoryFragment;

import com.AlnoLix.statussaver.status.ZoomImageVideo;

import java.io.File;
import java.util.ArrayList;

public class RecyclerTouchListener2 implements RecyclerView.OnItemTouchListener {

    public ClickListener listener;
    public GestureDetector gestureDetector;

    public RecyclerTouchListener2(Context context, RecyclerView recycleView, ClickListener clickListener) {
        this.listener = clickListener;
        // The detector's listener keeps this RecyclerView for its long-press lookup; taps in
        // onInterceptTouchEvent use the rv argument instead.
        gestureDetector = new GestureDetector(context, new GestureListener(recycleView));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // Because && short-circuits, the detector sees no event at all when no row is under it or
        // no listener is set, so those events cannot start a long press either.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(childView);
            // Any ClickListener other than SavedStoryFragment.RecyclerClickListener throws
            // ClassCastException here; outer supplies the fragment.
            SavedStoryFragment fragment = ((SavedStoryFragment.RecyclerClickListener) listener).outer;
            // getChildAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a row with no
            // adapter position; the position >= 0 test drops that case.
            if (fragment.adapter.items.size() > 0 && position < fragment.adapter.items.size() && position >= 0) {
                int viewType = fragment.adapter.getItemViewType(position);
                StatusAdapter adapter = fragment.adapter;
                // Ad rows, told apart by view type, never select or open.
                if (viewType != adapter.adViewType) {
                    // In selection mode a tap toggles the row instead of opening it.
                    if (fragment.selecting) {
                        fragment.toggleSelection(position, childView);
                    } else {
                        Object item = adapter.items.get(position);
                        if (item instanceof File) {
                            // Collects the paths of all listed files; the list is not used further
                            ArrayList filePaths = new ArrayList<>();
                            for (int i = 0; i < fragment.files.size(); i++) {
                                Object listed = fragment.files.get(i);
                                if (listed instanceof File) {
                                    filePaths.add(((File) listed).getAbsolutePath());
                                }
                            }
                            Log.d(fragment.logTag, "m10821a: zoomImage intent");
                            Intent intent = new Intent(fragment.context, ZoomImageVideo.class);
                            // Position indexes adapter.items, not files; the two lists can
                            // differ.
                            intent.putExtra("Position", position);
                            // This extra carries only the tapped file's own path.
                            intent.putExtra("Filelist", ((File) item).getPath());
                            fragment.context.startActivity(intent);
                        }
                    }
                }
            }
        }

        // Returning false never claims the stream, so the RecyclerView and its rows still handle
        // every touch.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface ClickListener {
        void onClick(View view, int position, boolean longClick);
    }

    /**
     * Non-static inner class, so onLongPress reads the enclosing listener field.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public final RecyclerView recyclerView;

        public GestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null) {
                int position = recyclerView.getChildAdapterPosition(childView);
                SavedStoryFragment fragment = ((SavedStoryFragment.RecyclerClickListener) listener).outer;
                if (fragment.adapter.items.size() > 0 && position < fragment.adapter.items.size()) {
                    if (fragment.adapter.getItemViewType(position) != fragment.adapter.adViewType) {
                        // A long press starts multi-select mode with its action mode
                        if (!fragment.selecting) {
                            // A fresh list replaces any earlier selection when selection mode
                            // starts.
                            fragment.selectedPositions = new ArrayList<>();
                            fragment.selecting = true;
                            fragment.adapter.selectionMode = true;
                            // An action mode that is already open is kept, not started twice.
                            if (fragment.actionMode == null) {
                                fragment.actionMode = fragment.context.startActionMode(fragment.actionCallback);
                            }
                        }
                        // Runs for the first long press too, so the pressed row becomes the first
                        // selected one.
                        fragment.toggleSelection(position, childView);
                        // Ends the row's press, so lifting the finger is no tap that toggles it off again.
                        childView.setPressed(false);
                    }
                }
            }
        }
    }

}

/*
 * Wraps a MyStatusFragment.CategoryResponseListener, kept in callback, as a
 * CategoryListAdapter.CategoryClickListener.
 */
package app.mystatus.ui;

import app.main.CategoryListAdapter;

public class AdapterListener implements CategoryListAdapter.CategoryClickListener {
    public final MyStatusFragment.CategoryResponseListener callback;

    public AdapterListener(MyStatusFragment.CategoryResponseListener listener) {
        callback = listener;
    }
}

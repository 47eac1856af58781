package com.AlnoLix.statussaver.status.MaterialSearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Search bar: a text field with a clear button and, below it, a list of suggestions. Every change
 * of the text and every submitted query (the keyboard's search or enter key) is handed to the
 * OnQueryTextListener. The suggestion list shows whatever adapter the owner sets on it.
 */
public class MaterialSearchView extends LinearLayout {

    private EditText searchText;
    public ImageView clearButton;
    public RecyclerView suggestionList;
    private OnQueryTextListener queryTextListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setHint(android.R.string.search_go);
        searchText.addTextChangedListener(new QueryWatcher());
        searchText.setOnEditorActionListener(new QuerySubmitListener());
        bar.addView(searchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setContentDescription(context.getString(android.R.string.cancel));
        bar.addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        suggestionList = new RecyclerView(context);
        suggestionList.setLayoutManager(new LinearLayoutManager(context));
        suggestionList.setVisibility(GONE);
        addView(suggestionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    /**
     * Opens (show true) or closes the search bar. keyboardFlags go to the input method when the
     * keyboard is shown or hidden (1 = InputMethodManager.SHOW_IMPLICIT / HIDE_IMPLICIT_ONLY).
     * On opening, the suggestion list is refreshed from its adapter and shown when it has items;
     * on closing, the text is cleared (the listener hears the empty text) and the list is hidden.
     * The bar opens and closes at once; its callers ask for no animation.
     */
    public void toggleSearch(int keyboardFlags, boolean animate, boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            RecyclerView.Adapter adapter = suggestionList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            suggestionList.setVisibility(adapter != null && adapter.getItemCount() > 0 ? VISIBLE : GONE);
            setVisibility(VISIBLE);
            searchText.requestFocus();
            if (imm != null) {
                imm.showSoftInput(searchText, keyboardFlags);
            }
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), keyboardFlags);
            }
            searchText.setText("");
            suggestionList.setVisibility(GONE);
            setVisibility(GONE);
        }
    }

    public interface OnQueryTextListener {
        void onQueryTextSubmit(String query);

        void onQueryTextChange(String newText);
    }

    private class QueryWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (queryTextListener != null) {
                queryTextListener.onQueryTextChange(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class QuerySubmitListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
                return false;
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
            suggestionList.setVisibility(GONE);
            if (queryTextListener != null) {
                queryTextListener.onQueryTextSubmit(searchText.getText().toString());
            }
            return true;
        }
    }
}

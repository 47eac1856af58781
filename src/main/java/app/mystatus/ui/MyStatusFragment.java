/*
 * Shows a two-column staggered grid of status posts, fetched page by page with Volley POST
 * requests, along with a horizontal category strip and a language picker. The first time the
 * fragment becomes visible, setMenuVisibility loads categories and, once a language is chosen, the
 * first status page. After that, ScrollListener raises page and requests the next one. Each
 * response appends to statuses, the list the adapter holds. The flags page, firstPage,
 * isLoadingMore and isLoadFailed are shared by the request, response and scroll code and decide
 * whether a result replaces or extends the list and whether paging may go on. Typing more than two
 * characters switches every later load to the search endpoint. On resume, FilterTask folds the
 * pending changes kept in SocialApi's static lists into the shown posts.
 */
package app.mystatus.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.AlnoLix.statussaver.status.Activity.CategoryActivity;
import com.AlnoLix.statussaver.status.Activity.UploadActivity;
import com.AlnoLix.statussaver.status.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.dialog.LoadingDialog;
import app.main.CategoryListAdapter;
import app.main.PostListAdapter;
import app.main.TagAdapter;
import app.social.SocialApi;
import app.social.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStatusFragment extends Fragment implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Comma-separated languages as saved under the "main_lang" preference. An empty value means
     * none is picked, so onCreateView prepares the picker and setMenuVisibility skips the status
     * request. It is static, so every instance of this fragment shares it.
     */
    public static String selectedLanguage;
    /**
     * Static switch read by refresh, retry, the language Go button and paging to choose between
     * search(searchText) and loadStatuses(). Only SearchTextWatcher turns it on or off.
     */
    public static boolean isSearchActive = false;

    public ImageView iv_profile;
    public ImageView iv_lang;
    public TextView tv_retry;
    public TextView tv_retrytext;
    public ProgressBar pb_data;
    public LinearLayout retryLayout;
    public ProgressBar pb_load;
    /**
     * Set only by a status response with status 1. While it stays false, each time the fragment
     * becomes visible it starts the first load again.
     */
    public boolean loaded = false;
    public ArrayList<String> categoryNames = new ArrayList<>();
    public RecyclerView catRec;
    /**
     * While true, ScrollListener requests no further pages. A non-1 status, a malformed body or a
     * network error sets it. onRefresh, resetList, the start of a status response and a successful
     * search response clear it.
     */
    public boolean isLoadFailed = false;
    /**
     * True from the moment a page is requested until a response or error listener runs. The
     * category listeners clear it too, because they share this flag with the status and search
     * listeners. It keeps repeated scroll events from sending duplicate page requests.
     */
    public boolean isLoadingMore = false;
    /**
     * While true, the next successful response replaces the list instead of appending, and a
     * network error hides the grid behind the full retry view. It turns false after the first page
     * is filled.
     */
    public boolean firstPage = true;
    public LinearLayout ll_nopost;
    public StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Page number, counted from 1, appended directly to the endpoint URL. For example, page 3
     * requests itemsUrl + "3" or searchMainUrl + "3".
     */
    public int page = 1;
    public LinearLayout ll_seeall;
    public LinearLayout cardCategory;
    /**
     * The adapter receives this exact list, so it is only cleared and refilled in place and then
     * followed by notifyDataSetChanged. Assigning a new list here would leave the adapter showing
     * the old one.
     */
    public List<JSONObject> statuses = new ArrayList<>();
    /**
     * Working copy that FilterTask edits on a background thread while the adapter keeps showing
     * statuses. onPostExecute copies it back.
     */
    public List<JSONObject> statusesCopy = new ArrayList<>();
    /**
     * Whether the screen was on at the last onStop. It starts false, so the first onResume only
     * sets it and skips filtering.
     */
    public boolean screenOnAtStop = false;
    public RecyclerView recyclerView;
    public PostListAdapter postListAdapter;
    public LoadingDialog loadingDialog;
    public LinearLayout allLayout;
    public RecyclerView rv_language;
    public TagAdapter languageAdapter;
    public String[] languageNames;
    public LinearLayout languageLayout;
    public Activity activity;
    public SharedPreferences prefs;
    public Button go;
    public FloatingActionButton fb_upload;
    public RecyclerView rlStory;
    public TextView st_hint;
    /**
     * Trimmed query, kept so that paging, refresh and retry repeat the same search.
     */
    public String searchText = "";
    /**
     * Activity that changeFragment starts. It must be assigned before that method is called.
     */
    public Intent targetIntent;
    /**
     * Read from the "user_id" preference, with "" when absent. It is sent as user_id in every
     * request this fragment builds.
     */
    public String userId;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EditText edtSear;
    public String TAG = "_Test_C2822g_";


    /**
     * Requests the top tags. CategoryResponseListener fills categoryNames and the horizontal strip
     * from the answer. The request carries no tag, so resetList's cancelAll(this) does not stop
     * it.
     */
    public void loadCategories() {

        String url = SocialApi.topTagsUrl;

        CategoryRequest stringRequest = new CategoryRequest(Request.Method.POST, url, new CategoryResponseListener(), new CategoryErrorListener());

        // 8000 ms timeout with one retry. With a backoff multiplier of 1.0, Volley doubles the
        // timeout for the retry, so the second attempt waits 16000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);

        try {

            // getParams builds the same map the request sends, here only to log it. Because it is
            // declared to throw AuthFailureError, the call needs this catch.
            Log.d(TAG, "m10900s0: cat req " + SocialApi.topTagsUrl + stringRequest.getParams().toString());


        } catch (com.android.volley.AuthFailureError ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Requests one page of statuses for the saved language. It also closes the language picker and
     * shows the grid, so every path that reloads the list leaves the picker.
     */
    public void loadStatuses() {

        languageLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        String itemapi = SocialApi.itemsUrl;
        // The page number is concatenated directly, so it must already be advanced for a next
        // page, as ScrollListener does before calling here.
        String url = itemapi + this.page;


        StatusRequest statusRequest = new StatusRequest(Request.Method.POST, url, new StatusResponseListener(), new StatusErrorListener());
        // Tagged with the fragment so resetList can cancel an outstanding page before a new list
        // starts.
        statusRequest.setTag(this);

        statusRequest.setRetryPolicy(
                new DefaultRetryPolicy(8000,

                        1,

                        1.0f));
        VolleySingleton.getInstance(activity).getRequestQueue().add(statusRequest);

        try {

            Log.d(TAG, "m10901t0:Req " + statusRequest.getUrl() + statusRequest.getParams().toString());


        } catch (AuthFailureError ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Keeps the host as activity, which the preferences, the Volley singleton, intents and toasts
     * all use. It is set before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            activity = (Activity) context;
        }
    }

    /**
     * Binds the views, sets up the grid and the listeners, and restores the saved user and
     * language. No request starts here; loading waits for setMenuVisibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mystatus, container, false);
        AudienceNetworkAds.initialize(getActivity());
        this.loadingDialog = new LoadingDialog(getActivity());
        SocialApi.currentScreen = "main";
        languageNames = getResources().getStringArray(R.array.lang_array);

        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
        iv_lang = (ImageView) view.findViewById(R.id.tv_lang);
        fb_upload = (FloatingActionButton) view.findViewById(R.id.fb_upload);
        edtSear = (EditText) view.findViewById(R.id.edtSear);
        go = (Button) view.findViewById(R.id.go);
        pb_data = (ProgressBar) view.findViewById(R.id.pb_data);
        pb_load = (ProgressBar) view.findViewById(R.id.pb_load);
        catRec = (RecyclerView) view.findViewById(R.id.catRec);
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_retry);
        ll_seeall = (LinearLayout) view.findViewById(R.id.ll_seeall);
        allLayout = (LinearLayout) view.findViewById(R.id.all);
        LinearLayout ll_lang = (LinearLayout) view.findViewById(R.id.ll_lang);
        rv_language = (RecyclerView) view.findViewById(R.id.rv_language);
        languageLayout = (LinearLayout) view.findViewById(R.id.main_lang);
        ll_nopost = (LinearLayout) view.findViewById(R.id.ll_nopost);
        tv_retry = (TextView) view.findViewById(R.id.tv_retry);
        TextView tv_nopost = (TextView) view.findViewById(R.id.tv_nopost);
        tv_retrytext = (TextView) view.findViewById(R.id.tv_retrytext);
        cardCategory = (LinearLayout) view.findViewById(R.id.card_category);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rlStory = (RecyclerView) view.findViewById(R.id.rl_story);
        LinearLayout stLayout = (LinearLayout) view.findViewById(R.id.st_ln);
        st_hint = (TextView) view.findViewById(R.id.st_hint);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        rlStory.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        catRec.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Two vertical columns. GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets the layout shift items
        // between columns to close gaps left by posts of different heights.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);


        recyclerView.setFocusable(false);
        // With no item animator, the frequent notifyDataSetChanged calls redraw without animating
        // every cell.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // The adapter gets the statuses list itself, so each later clear or add on statuses is
        // what it displays.
        postListAdapter = new PostListAdapter(activity, statuses, page);
        recyclerView.setAdapter(postListAdapter);
        retryLayout.setVisibility(View.GONE);
        ll_nopost.setVisibility(View.GONE);
        firstPage = true;

        // Emptied when the view is rebuilt, together with firstPage = true, so the first response
        // after recreation fills a fresh list.
        statuses.clear();
        cardCategory.requestFocus();
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.prefs = this.activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        tv_retry.setOnClickListener(new RetryClickListener());

        this.ll_seeall.setOnClickListener(new CategoryClickListener());
        allLayout.setOnClickListener(new EmptyClickListener());
        this.userId = this.prefs.getString("user_id", "");
        // Assigns the static selectedLanguage. An empty value triggers setupLanguages so the
        // picker grid and its Go button are ready when the user opens it.
        this.selectedLanguage = this.prefs.getString("main_lang", "");
        if (this.selectedLanguage.equals("")) {
            setupLanguages();

        }
        this.iv_profile.setOnClickListener(new ProfileClickListener());
        this.edtSear.addTextChangedListener(new SearchTextWatcher());
        this.iv_lang.setOnClickListener(new LanguageClickListener());
        this.fb_upload.setOnClickListener(new UploadClickListener());
        st_hint.setOnClickListener(new WhatsAppClickListener());
        // The scroll listener is the only source of next-page requests after the first load.
        this.recyclerView.addOnScrollListener(new ScrollListener());
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Runs FilterTask only when the last stop happened with the screen on, posts are loaded and at
     * least one SocialApi change list is non-empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Apply pending removals, updates and follow changes to the loaded list
        if (screenOnAtStop && statuses.size() > 0 && (SocialApi.cachedJson.size() != 0 || SocialApi.paths.size() != 0 || SocialApi.cachedItems.size() != 0)) {
            // The snapshot lets the background task edit statusesCopy while the adapter still
            // reads statuses. onPostExecute swaps the result in.
            statusesCopy.clear();
            statusesCopy.addAll(statuses);
            new FilterTask().execute(new Void[0]);
        } else {
            // Reached on the first resume, after a stop with the screen off, or when there is
            // nothing to apply. In each case it arms the flag, so the next resume can filter. For
            // example, a stop with the screen off gives false, which skips filtering once.
            screenOnAtStop = true;
        }
        SocialApi.currentScreen = "main";
    }

    @Override
    public void onStop() {
        super.onStop();
        // isScreenOn tells a stop caused by the screen turning off apart from leaving for another
        // screen; only the second case is followed by filtering.
        screenOnAtStop = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * Used as the signal that this page has become visible. The first load is started here, not in
     * onCreateView, and is repeated on each visibility until a status page has loaded
     * successfully.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        Log.d("ASD", "My Status Visible to user" + visible);
        if (visible) {
            Context context = this.activity;
            if (context!=null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                this.prefs = sharedPreferences;
                // Clears the "first" preference the first time the page is shown. It stays false
                // afterwards.
                if (sharedPreferences.getBoolean("first", true)) {
                    this.prefs.edit().putBoolean("first", false).apply();
                }
                if (!this.loaded) {
                    Log.d("ASD", "On Visible My Status--");

                    // Set before any request, so ScrollListener cannot start a parallel page while
                    // the first one is on its way.
                    this.isLoadingMore = true;
                    // Without a saved language, only categories load, and the status list waits
                    // for the Go button in the language picker.
                    if (!this.selectedLanguage.equals("")) {
                        loadStatuses();
                    }
                    loadCategories();
                    Bundle bundle = new Bundle();
                    bundle.putString("Page", "MyStatus");
                }
            }
        }
    }

    /**
     * Pull-to-refresh puts paging back at page 1 but keeps the current posts on screen. With
     * firstPage true, the next successful response replaces them. Unlike resetList, it cancels no
     * requests already queued.
     */
    @Override
    public void onRefresh() {

        this.page = 1;
        this.firstPage = true;
        this.isLoadFailed = false;
        this.retryLayout.setVisibility(View.GONE);
        this.ll_nopost.setVisibility(View.GONE);
        Log.d("ASD", "On Refrsh My status--");
        if (isSearchActive) {
            search(this.searchText);
        } else {

                loadCategories();
                loadStatuses();


        }
    }

    /**
     * Dismisses the loading dialog before starting targetIntent, so the dialog does not stay
     * attached to this screen.
     */
    public final void changeFragment() {
        Log.d(TAG, "ChangeFragment: ");
        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        startActivity(this.targetIntent);
    }

    /**
     * Requests one page of search results for keyword, using the same page counter as the normal
     * list. Responses go to SearchResponseListener and SearchErrorListener.
     */
    public void search(String keyword) {


        // Read once, so the URL uses the page that ScrollListener or resetList set before this
        // call.
        int curr = this.page;

        String url = SocialApi.searchMainUrl+ curr;
        SearchRequest searchRequest = new SearchRequest(Request.Method.POST, url, new SearchResponseListener(), new SearchErrorListener(), keyword);
        // Tagged like the status requests, so typing a new query through resetList cancels an
        // older search still under way.
        searchRequest.setTag(this);

        com.android.volley.RequestQueue mRequestQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        mRequestQueue.add(searchRequest);

        try {

            Log.d(TAG, "m10894b:search " + url + searchRequest.getParams().toString());


        } catch (com.android.volley.AuthFailureError ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Puts paging back at page one and empties the list, so the next response is handled as the
     * first page and its errors show the full retry view. The old list's requests still under way
     * are cancelled, so their answers do not mix into the new one.
     */
    public void resetList() {
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(this);
        this.page = 1;
        this.firstPage = true;
        this.isLoadFailed = false;
        this.statuses.clear();
        this.pb_load.setVisibility(View.VISIBLE);
        this.retryLayout.setVisibility(View.GONE);
        this.ll_nopost.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
    }

    /**
     * Handles a failed search request. The retry text tells a missing connection apart from other
     * errors.
     */
    public class SearchErrorListener implements com.android.volley.Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // getString needs an attached fragment, so nothing is updated after the fragment has
            // left its activity.
            if (getActivity() != null) {
                swipeRefreshLayout.setRefreshing(false);
                if (volleyError instanceof com.android.volley.NoConnectionError) {
                    tv_retrytext.setText(getString(R.string.connection_check));
                } else {
                    tv_retrytext.setText(getString(R.string.retry));
                }
                isLoadFailed = true;
                isLoadingMore = false;
                pb_data.setVisibility(View.GONE);
                pb_load.setVisibility(View.GONE);
                // Only a failed first page replaces the grid with the retry view. A failed later
                // page keeps the loaded posts, and isLoadFailed stops further paging until a
                // refresh or retry.
                if (firstPage) {
                    retryLayout.setVisibility(View.VISIBLE);
                    ll_nopost.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles a search page. Status 1 appends the data array; any other status ends paging, and on
     * an empty list it shows the no-post view.
     */
    public class SearchResponseListener implements com.android.volley.Response.Listener<String> {

        @Override
        public void onResponse(String str) {
            Log.d("ASD", "Res:C2831i " + str);
            swipeRefreshLayout.setRefreshing(false);
            pb_data.setVisibility(View.GONE);
            pb_load.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            isLoadingMore = false;

            try {
                JSONObject jSONObject = new JSONObject(str);
                // Example: page 1 with 10 results clears statuses, adds 10 and sets firstPage
                // false. Scrolling to the end then requests page 2, whose results are appended.
                if (jSONObject.getInt("status") == 1) {
                    isLoadFailed = false;
                    if (firstPage) {
                        statuses.clear();
                    }
                    JSONArray jSONArray = jSONObject.getJSONArray("data");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        statuses.add(jSONArray.getJSONObject(i));
                    }
                    firstPage = false;
                    postListAdapter.notifyDataSetChanged();
                } else {
                    // A non-1 status counts as the end of results. isLoadFailed stays set until
                    // resetList or onRefresh, so scrolling asks for nothing more.
                    isLoadFailed = true;
                    if (statuses.size() == 0) {
                        ll_nopost.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isLoadFailed = true;
            }
        }
    }

    /**
     * The retry view's button starts the current list again from page 1 after cancelling old
     * requests.
     */
    public class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // resetList runs first, so firstPage is true again and the responses that follow fill
            // an empty list.
            resetList();
            if (isSearchActive) {
                search(searchText);
            } else {

                    loadStatuses();
                    loadCategories();

            }
        }
    }

    /**
     * POST request for search results. The query it carries is sent as a form field.
     */
    public class SearchRequest extends StringRequest {
        public final String query;

        public SearchRequest(int method, String url, Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener, String query) {
            super(method, url, listener, errorListener);
            this.query = query;
        }

        /**
         * Volley calls this when building the body. The language is read fresh from preferences
         * each time, so a change made in the picker affects the very next page.
         */
        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", userId);
            String mlang = prefs.getString("main_lang", "");
            hashMap.put("languges", mlang);


            hashMap.put("keyword", SocialApi.signatureHash);


            // The query is trimmed here, so a typed "  abc" is sent as "abc". The key names
            // languges and searchtittle are sent exactly as spelled.
            hashMap.put("searchtittle", query.trim());
            Log.d(MyStatusFragment.this.TAG, "search_ : " + hashMap.toString());
            return hashMap;
        }
    }

    /**
     * Turns typing in the search box into searches, or back into the normal list.
     */
    public class SearchTextWatcher implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int i3, int i4) {
        }

        /**
         * Each change clears isSearchActive first, so it is set again only when the text is longer
         * than two characters.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isSearchActive = false;
            // Clearing the box cancels the search requests, empties the list and reloads the
            // normal status list from page 1.
            if (s.toString().equals("")) {
                Log.d("ASDD", "Search data--" + s);
                resetList();

                    loadStatuses();

                searchText = "";
                SocialApi.searchText = "";
                isSearchActive = false;
            } else if (s.length() > 2) {
                // resetList must come before search so that page is 1 and the earlier query's
                // tagged requests are cancelled before the new one is queued.
                resetList();
                isSearchActive = true;
                searchText = s.toString().trim();
                SocialApi.searchText = searchText.trim();
                search(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Opens the language picker in place of the grid.
     */
    public class LanguageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            languageLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The adapter is built once. Later openings keep the selection the user has already
            // made in it.
            if (languageAdapter == null) {
                setupLanguages();
            }
        }
    }

    /**
     * Only reloads userId from preferences, so requests built after this click send the current
     * id.
     */
    public class ProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            userId = prefs.getString("user_id", "");
        }
    }

    /**
     * Giving allLayout a click listener makes it clickable, so it takes taps without doing
     * anything.
     */
    public class EmptyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Fills the picker with a three-column grid of language names and binds the Go button that
     * saves the chosen languages and reloads.
     */
    public final void setupLanguages() {
        String mainLang = prefs.getString("main_lang", "");
         this.rv_language.setLayoutManager(new GridLayoutManager(getActivity(), 3));
         // TagAdapter starts from the saved "main_lang" value, and its savedTags list holds the
         // user's picks that the Go button reads.
         this.languageAdapter = new TagAdapter(languageNames, mainLang);
         this.rv_language.setAdapter(languageAdapter);
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Join the selected languages into a comma separated list
                    String temp = "";
                    // Example: savedTags ["en", "hi"] gives "en,hi", while a single tag is used as
                    // it is. No selection leaves temp empty.
                    if (languageAdapter != null && languageAdapter.savedTags.size() != 0) {
                        if (languageAdapter.savedTags.size() == 1) {
                            temp = languageAdapter.savedTags.get(0);
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < languageAdapter.savedTags.size(); i++) {
                                if (i != 0) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(languageAdapter.savedTags.get(i));
                            }
                            temp = stringBuilder.toString();
                        }
                    }
                    // Only a non-empty selection is saved. Otherwise a toast asks for a language
                    // and nothing reloads.
                    if (!temp.equals("")) {
                        selectedLanguage = temp;
                        prefs.edit().putString("main_lang", temp).apply();
                        // resetList runs after the preference is saved, so the request params,
                        // which read "main_lang" at send time, already use the new languages.
                        resetList();
                        Log.v("tag", temp);

                        // The category strip is hidden until the category response shows it again.
                        // It does not show the strip while a search is active.
                        cardCategory.setVisibility(View.GONE);

                        // The picker only changes languages and keeps any active search, so the
                        // same query is searched again in the new languages.
                        if (isSearchActive) {
                            search(searchText);
                        } else {
                            loadStatuses();
                            loadCategories();
                        }


                    } else {
                        Toast.makeText(MyStatusFragment.this.activity, MyStatusFragment.this.activity.getString(R.string.select_language), Toast.LENGTH_SHORT).show();
                    }
                }
            });

    }
    /**
     * Reloads userId and opens UploadActivity.
     */
    public class UploadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            userId = prefs.getString("user_id", "");

            Intent intent = new Intent(activity, UploadActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Opens the WhatsApp app if it is installed. Otherwise it shows a toast.
     */
    public class WhatsAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            boolean launched = false;
            Context context = activity;
            try {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, and launched then stays false.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                if (intent != null) {
                    intent.addCategory("android.intent.category.LAUNCHER");
                    context.startActivity(intent);
                    launched = true;
                }
            } catch (ActivityNotFoundException unused) {
            }
            // Covers both a null launch intent and ActivityNotFoundException.
            if (!launched) {
                Toast.makeText(activity, activity.getString(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();
            }
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Open WhatsApp");

        }
    }
    /**
     * Handles the result for request code 12. Only the second permission's result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==12) {
            // Example: results [GRANTED, DENIED], or an array with a single entry, both show the
            // toast. Only two or more results with the second one granted skip it.
            if (!(grantResults.length>1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(activity, getString(R.string.allow_perm), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles a page of statuses. Status 1 fills or extends the list, and any other status ends
     * paging.
     */
    public class StatusResponseListener implements com.android.volley.Response.Listener<String> {

        @Override
        public void onResponse(String str) {
            Log.d("ASD", "Res:C2828f " + "main Res-" + str);
            swipeRefreshLayout.setRefreshing(false);
            pb_data.setVisibility(View.GONE);
            pb_load.setVisibility(View.GONE);
            // Paging errors are cleared on any response; a status other than 1 or a malformed body
            // sets isLoadFailed again below.
            isLoadFailed = false;
            isLoadingMore = false;
            recyclerView.setVisibility(View.VISIBLE);

            try {
                JSONObject jSONObject = new JSONObject(str);
                // loaded is set only here, so setMenuVisibility stops starting the first load once
                // a page has arrived.
                if (jSONObject.getInt("status") == 1) {
                    loaded = true;
                    // On the first page the old posts are dropped, which is how refresh and reset
                    // replace the list.
                    if (firstPage) {
                        statuses.clear();
                    }
                    JSONArray jSONArray = jSONObject.getJSONArray("data");
                    for (int i = 0; i < jSONArray.length(); i++) {


                        statuses.add(jSONArray.getJSONObject(i));
                    }
                    postListAdapter.notifyDataSetChanged();
                    firstPage = false;
                    retryLayout.setVisibility(View.GONE);
                    ll_nopost.setVisibility(View.GONE);
                    return;
                }
                // A non-1 status means no more pages. With an empty list, the no-post view shows
                // instead of the retry view.
                isLoadFailed = true;
                if (statuses.size() == 0) {
                    ll_nopost.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isLoadFailed = true;
            }
        }
    }

    /**
     * Handles a failed status page in the same way SearchErrorListener handles a failed search.
     */
    public class StatusErrorListener implements com.android.volley.Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // getString needs an attached fragment, so nothing is updated after the fragment has
            // been detached.
            if (getActivity() != null) {
                isLoadingMore = false;
                volleyError.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                if (volleyError instanceof com.android.volley.NoConnectionError) {
                    tv_retrytext.setText(getString(R.string.connection_check));
                } else {
                    tv_retrytext.setText(getString(R.string.retry));
                }

                isLoadFailed = true;
                pb_data.setVisibility(View.GONE);
                pb_load.setVisibility(View.GONE);
                // A failed first page shows the retry view. A failed later page keeps the posts,
                // and isLoadFailed blocks more paging.
                if (firstPage) {
                    retryLayout.setVisibility(View.VISIBLE);
                    ll_nopost.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * POST request for a page of statuses. The page number travels in the URL and the filters
     * travel in the form body.
     */
    public class StatusRequest extends StringRequest {
        public StatusRequest(int method, String url, Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }


        /**
         * Sends the signature, a fixed categories_id of "21", the saved languages and the user id.
         * The language is read at send time, not when the request is created.
         */
        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            HashMap<String, String> hashMap = new HashMap<>();

            String mlang = prefs.getString("main_lang", "");

            Log.d("ASD", "Language Main--" + mlang);
            hashMap.put("keyword", SocialApi.signatureHash);
            hashMap.put("categories_id", "21");
            hashMap.put("languges", mlang);
            hashMap.put("user_id", userId);

            return hashMap;
        }
    }

    /**
     * Opens CategoryActivity with every category name from the last category response.
     */
    public class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, CategoryActivity.class);
            Log.v("tag", categoryNames.size() + "");
            // Sent under the key "string_array". The list is empty if no category response has
            // arrived yet.
            intent.putStringArrayListExtra("string_array", categoryNames);
            startActivity(intent);
        }
    }




    // Applies removed, updated and follow-changed items to the copied list
    public class FilterTask extends AsyncTask<Void, Void, Void> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Works through statusesCopy in one pass. For each post, it first drops the post if its id
         * is in cachedItems, then swaps in a newer object from cachedJson with the same id, then
         * sets isFollow from any path that names the post's user_id.
         */
        @Override
        public Void doInBackground(Void... voids) {
            outer:
            for (int j = 0; j < statusesCopy.size(); j++) {
                // statusesObj follows the replacements below, so the follow pass sees the object
                // that came from cachedJson.
                JSONObject statusesObj = statusesCopy.get(j);
                if (SocialApi.cachedItems.size() != 0) {
                    for (int k = 0; k < SocialApi.cachedItems.size(); k++) {
                        try {
                            if (statusesObj.getString("id").equals(SocialApi.cachedItems.get(k).getString("id"))) {
                                // An item whose id is in cachedItems is dropped from the copy;
                                // the next item, now at j, is checked next.
                                statusesCopy.remove(j);
                                j--;
                                continue outer;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The matching cached object itself takes the post's place, so the list shows the
                // cached version, not the one first downloaded.
                if (SocialApi.cachedJson.size() != 0) {
                    for (int k = 0; k < SocialApi.cachedJson.size(); k++) {
                        try {
                            JSONObject likeJson = SocialApi.cachedJson.get(k);
                            if (statusesObj.getString("id").equals(likeJson.getString("id"))) {
                                statusesCopy.remove(j);
                                statusesCopy.add(j, likeJson);
                                statusesObj = likeJson;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Paths are checked in order and each match overwrites the previous one, so the
                // last matching path decides isFollow.
                if (SocialApi.paths.size() != 0) {
                    for (int k = 0; k < SocialApi.paths.size(); k++) {
                        try {
                            // Paths are keyed as "<user_id>/..."; a path ending in "nfollow" sets
                            // isFollow to 0, any other ending sets it to 1.
                            // The change goes on a copy, as the shown list still holds the item.
                            if ((SocialApi.paths.get(k)).startsWith(statusesObj.getString("user_id") + "/")) {
                                // The prefix includes the slash, so a post by user 4 does not
                                // match a path that starts with "42/".
                                statusesObj = new JSONObject(statusesObj.toString());
                                if ((SocialApi.paths.get(k)).endsWith("nfollow")) {
                                    statusesObj.put("isFollow", 0);
                                } else {
                                    statusesObj.put("isFollow", 1);
                                }
                                // Remove and add at j keep the post in its place in the grid.
                                statusesCopy.remove(j);
                                statusesCopy.add(j, statusesObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. It puts the filtered copy into the adapter's list and empties
         * the three SocialApi lists, so each change is applied only once.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            statuses.clear();
            statuses.addAll(statusesCopy);
            postListAdapter.notifyDataSetChanged();
            Log.v("tagsi", statuses.size() + "");
            // The lists are cleared only after the task finishes. onResume checks them to decide
            // whether to filter again.
            SocialApi.cachedJson.clear();
            SocialApi.paths.clear();
            SocialApi.cachedItems.clear();
        }
    }

    /**
     * POST request for the top tags. It sends the same form fields as StatusRequest.
     */
    public class CategoryRequest extends StringRequest {
        public CategoryRequest(int method, String url, Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }


        /**
         * Built by Volley at send time, so it always uses the current "main_lang" preference and
         * userId.
         */
        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            HashMap<String, String> hashMap = new HashMap<>();

            String mlang = prefs.getString("main_lang", "");
            Log.d("ASD", "Language Cat--" + mlang);
            hashMap.put("keyword", SocialApi.signatureHash);
            hashMap.put("categories_id", "21");
            hashMap.put("languges", mlang);
            hashMap.put("user_id", userId);
            Log.d(TAG, hashMap.toString());
            return hashMap;
        }
    }

    /**
     * Handles the tags response. It hides or fills the category strip and records the "updomain"
     * value from every parsed answer.
     */
    public class CategoryResponseListener implements Response.Listener<String> {
        // The fragment behind this listener; CategoryListAdapter reaches it through AdapterListener.callback.
        public final MyStatusFragment fragment = MyStatusFragment.this;

        @Override
        public void onResponse(String response) {
            Log.d("ASD", "Res:C2825c " + "main Cat-" + response);
            swipeRefreshLayout.setRefreshing(false);
            pb_data.setVisibility(View.GONE);
            pb_load.setVisibility(View.GONE);
            isLoadingMore = false;
            recyclerView.setVisibility(View.VISIBLE);
            try {
                JSONObject jSONObject = new JSONObject(response);
                int status = jSONObject.getInt("status");
                // "updomain" is saved before the status check. If the key is missing, the
                // JSONException skips all of the handling below.
                prefs.edit().putString("updomain", jSONObject.getString("updomain")).apply();
                if (status == 1) {
                    JSONArray data = jSONObject.getJSONArray("data");
                    // Status 1 with an empty data array hides the strip but still hides the retry
                    // and no-post views.
                    if (data.length() == 0) {
                        cardCategory.setVisibility(View.GONE);
                    } else {
                        try {
                            categoryNames.clear();
                            for (int i = 0; i < data.length(); i++) {
                                // Each category is passed on by its name, which the tags
                                // screen's search suggests.
                                categoryNames.add(data.getJSONObject(i).getString("cat_name"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The strip stays hidden while a search is active, even though the names
                        // and adapter are updated.
                        if (!isSearchActive) {
                            cardCategory.setVisibility(View.VISIBLE);
                        }


                        Activity activity = MyStatusFragment.this.activity;
                        if (activity != null) {

                                // The adapter gets the whole raw data array and not only the
                                // names, along with a listener built on this response listener.
                                catRec.setAdapter(new CategoryListAdapter(activity, data, new AdapterListener(this)));
                        }
                    }
                    retryLayout.setVisibility(View.GONE);
                    ll_nopost.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a failed category request. It updates only the retry text and spinners and leaves
     * isLoadFailed and the retry view unchanged, so paging of statuses goes on.
     */
    public class CategoryErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (getActivity() != null) {
                volleyError.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                if (volleyError instanceof com.android.volley.NoConnectionError) {
                    tv_retrytext.setText(getString(R.string.connection_check));
                } else {
                    tv_retrytext.setText(getString(R.string.retry));
                }

                // Hides both spinners, which are shared with status requests, even if a status
                // page is still loading.
                pb_data.setVisibility(View.GONE);
                pb_load.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts loading the next page when the grid reaches its end.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // getChildCount is the number of cells laid out now, not the number of posts, which is
            // getItemCount.
            int visibleCount = staggeredGridLayoutManager.getChildCount();
            int totalCount = staggeredGridLayoutManager.getItemCount();
            int[] firstVisiblePositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);

            // Only the first column's first visible position is used. Example: first visible 18, 6
            // cells on screen and 24 posts give 24 >= 24, so page advances. RecyclerView also
            // calls onScrolled with dx and dy of 0 after a layout pass, so a page that does not
            // fill the screen can request the next one without any scrolling.
            int num = firstVisiblePositions[0]+ visibleCount;
            // Load the next page when the end of the list is reached
            if (!isLoadingMore && !isLoadFailed && num >= totalCount) {

                // The bottom spinner shows only when posts are being appended. During the first
                // page the full-screen pb_load is used.
                if (firstPage) {
                    pb_data.setVisibility(View.GONE);
                } else {

                    pb_data.setVisibility(View.VISIBLE);
                }
                // page is raised before the call because both loadStatuses and search read it to
                // build the URL.
                page++;

                isLoadingMore = true;
                if (isSearchActive) {
                    search(searchText);
                } else {

                    loadStatuses();
                    Log.d("ASD", "On Scroll My Status--");
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        }
    }

}

/*
 * Shows a paged, vertically scrolling list of categories loaded from a server by POST requests on
 * the shared Volley queue, and lets the user search them. fetchCategories picks the URL from
 * isSearching and page. CategoryRequest adds the form parameters, and the response and error
 * listeners fill categories and switch between the list, retry and no-category views. The fields
 * page, isFirstPage, failed, loadingMore and isSearching are shared state: the scroll listener
 * fetches the next page only while neither failed nor loadingMore is set, and reload, retry and
 * query submit start again from page 1. Tags passed in the intent back the search box's local
 * suggestion filter.
 */
package com.AlnoLix.statussaver.status.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.AlnoLix.statussaver.status.MaterialSearch.MaterialSearchView;
import com.AlnoLix.statussaver.status.R;

import app.main.CategoryAdapter;
import app.message.MessageAdapter;
import app.message.StringListHolder;
import app.social.SocialApi;
import app.social.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.android.volley.NoConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		MaterialSearchView.OnQueryTextListener
{
	public SwipeRefreshLayout swipeRefresh;
	public ProgressBar loadProgress, dataProgress;
	public LinearLayout retryLayout, noCategoryLayout;
	public TextView retryButton, retryText;
	public RecyclerView recyclerView;
	public CategoryAdapter categoryAdapter;
	public String userId;
	
	public SharedPreferences prefs;
	/**
	 * One-based page number appended to the URL; the scroll listener raises it before a fetch and
	 * the error listener lowers it again when that fetch fails.
	 */
	public int page = 1;
	/**
	 * isFirstPage decides whether a successful response replaces the list or appends to it, and
	 * whether failures show the full-screen retry or no-category views.
	 */
	public boolean isSearching = false, failed = false,
			loadingMore = false, isFirstPage = true;
	public LinearLayoutManager layoutManager;
	public List<String> allTags = new ArrayList<>();
	public List<String> filteredTags = new ArrayList<>();
	public MessageAdapter suggestionAdapter;
	public StringListHolder tagSource;
	public MaterialSearchView searchView;
	/**
	 * The same list object is handed to CategoryAdapter, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<JSONObject> categories = new ArrayList<>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		
		prefs = getSharedPreferences("myPref", MODE_PRIVATE);
		userId = prefs.getString("user_id", "");
		
		recyclerView = findViewById(R.id.recycler_categories);
		
		loadProgress = findViewById(R.id.pb_load);
		dataProgress = findViewById(R.id.pb_data);
		retryLayout = findViewById(R.id.ll_retry);
		noCategoryLayout = findViewById(R.id.ll_nocat);
		retryButton = findViewById(R.id.tv_retry);
		retryText = findViewById(R.id.tv_retrytext);
		swipeRefresh = findViewById(R.id.swipe_refresh_layout);
		
		ArrayList<String> passedTags = this.getIntent().getStringArrayListExtra("string_array");
		// The extra is null when the intent carries no tag list; allTags then stays empty and the
		// menu filter finds nothing.
		if (passedTags != null) allTags.addAll(passedTags);
		
		categories.clear();
		layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		categoryAdapter = new CategoryAdapter(this, categories);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(categoryAdapter);
		
		noCategoryLayout.setVisibility(View.GONE);
		swipeRefresh.setOnRefreshListener(this);
		
		// categories was cleared just above, so isFirstPage stays true and the next check always
		// sends the request for page 1.
		if (categories.size() > 0 ) isFirstPage =  false;
		if (categories.size() <= 10 ) {
			loadProgress.setVisibility(View.VISIBLE);
			page = 1;
			fetchCategories();
		}
		
		try {
			Toolbar toolbar = findViewById(R.id.toolbar);
			toolbar.setTitle(R.string.category_title);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
//for  search box
		searchView = findViewById(R.id.sv);
		
		tagSource = new StringListHolder();
		// tagSource.items refers to allTags itself, so the menu filter sees the tags passed in the
		// intent.
		tagSource.items = allTags;
		// The adapter shares filteredTags, which the search menu action refills in place.
		suggestionAdapter = new MessageAdapter(filteredTags);
		searchView.suggestionList.setAdapter(suggestionAdapter);
		searchView.setOnQueryTextListener(this);
		
		searchView.clearButton.setOnClickListener(
				new RefreshClickListener());
		
		recyclerView.addOnScrollListener( new CategoryScrollListener());
		
		retryButton.setOnClickListener(new RetryClickListener());
	}
	
	
	public class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			reload();
		}
	}
	
	/**
	 * Returns to the unfiltered list from page 1. The list is hidden until the response arrives,
	 * and the search box is closed. The clear button and a back press during a search both come
	 * here.
	 */
	public void reload() {
		isSearching = false;
		isFirstPage = true;
		failed = false;
		page = 1;
		
		noCategoryLayout.setVisibility(View.GONE);
		loadProgress.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		fetchCategories();
		
		searchView.toggleSearch(InputMethodManager.HIDE_IMPLICIT_ONLY, false, false);
	}
	
	
/****** Request Data from Server ******/
	public void fetchCategories() {
		// The int page is concatenated onto the base URL, so page 3 of the plain list is
		// SocialApi.tagImagesUrl followed by "3".
		String url = isSearching ? (SocialApi.searchTagUrl + page) : (SocialApi.tagImagesUrl + page);
		
		CategoryRequest request = new CategoryRequest( Request.Method.POST, url,
				new CategoryResponseListener(), new CategoryErrorListener() );
		
		// 8000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(8000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		VolleySingleton.getInstance(this).getRequestQueue().add(request);
	}
	
	
	public class CategoryRequest extends StringRequest {
		public CategoryRequest(
				int method,
				String url,
				Response.Listener<String> listener,
				Response.ErrorListener errorListener
		) {
			super(method, url, listener, errorListener);
		}
		
		@Override
		public Map<String, String> getParams() {
			// Volley calls getParams when it sends the request, so the language, searchQuery and
			// isSearching in use are the ones current at send time, not at construction.
			String appLang = prefs.getString( "main_lang", "" );
			
			HashMap<String,String> params = new HashMap<>();
			params.put( "user_id", userId );
			params.put( "languges", appLang );
			params.put("keyword", SocialApi.signatureHash);
			
			// A '#' is added only to queries longer than one character that lack it. "music" is
			// sent as "#music", "#music" is sent unchanged and "a" is sent as "a". An empty query,
			// or no search, sends an empty tagname.
			if ( isSearching && searchQuery.length() > 0 ) {
				if ( !searchQuery.startsWith("#") && searchQuery.length() > 1 ) {
					params.put( "tagname", "#" + searchQuery );
				} else {
					params.put( "tagname", searchQuery );
				}
			} else {
				params.put( "tagname", "" );
			}
			return params;
		}
	}
	
	
	public class CategoryResponseListener implements Response.Listener {
		@Override
		public void onResponse(Object response) {
			String res = (String) response;
			Log.d( "ASD", "Cat Dat-" + res );
			
			// The views and flags are reset before parsing, so a response that cannot be parsed
			// still hides every progress indicator.
			recyclerView.setVisibility( View.VISIBLE );
			swipeRefresh.setRefreshing( false );
			loadProgress.setVisibility( View.GONE );
			dataProgress.setVisibility( View.GONE );
			failed = false;
			loadingMore = false;
			
			try {
				JSONObject object = new JSONObject( res );
				
				if ( object.getInt( "status" )==1 )
				{
					failed = false;
					loadingMore = false;
					// Later pages are appended to the items already shown.
					if ( isFirstPage ) {
						categories.clear();
					}
					
					retryLayout.setVisibility( View.GONE );
					recyclerView.setVisibility( View.VISIBLE );
					
					JSONArray array = object.getJSONArray("data");
					for ( int i=0; i<array.length(); i++ ) {
						categories.add( array.getJSONObject(i) );
					}
					categoryAdapter.notifyDataSetChanged();
					
				} else {
					// Both flags block the scroll listener. Only a response with status 1, or a
					// later page's failure, clears loadingMore again.
					failed = true;
					loadingMore = true;
					
					// On the first page, a failed search shows the no-category view and a failed
					// plain list shows the retry view. On later pages the loaded items stay
					// visible.
					if ( isFirstPage && isSearching ) {
						noCategoryLayout.setVisibility( View.VISIBLE );
						retryLayout.setVisibility( View.GONE );
						recyclerView.setVisibility( View.GONE );
					}
					
					else if ( isFirstPage ) {
						retryLayout.setVisibility( View.VISIBLE );
						recyclerView.setVisibility( View.GONE );
					}
				}
				// Reached only after a successful parse, so any later page appends. A
				// JSONException leaves isFirstPage as it was.
				isFirstPage = false;
				
			} catch ( JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Leaves failed as it was. After a scroll-triggered error, the failed page is asked for again
	 * on the next scroll to the end.
	 */
	public class CategoryErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			// A missing connection gets its own message; every other Volley error shows the
			// generic retry text.
			retryText.setText( (error instanceof NoConnectionError) ?
					getString( R.string.connection_check ) :
					getString( R.string.retry ) );
			
			
			loadProgress.setVisibility( View.GONE );
			dataProgress.setVisibility( View.GONE );
			swipeRefresh.setRefreshing( false );
			noCategoryLayout.setVisibility( View.GONE );
			
			if ( isFirstPage ) {
				retryLayout.setVisibility( View.VISIBLE );
				recyclerView.setVisibility( View.GONE );
			} else {
				// Undoes the scroll listener's increment: if page went from 3 to 4, it is back at
				// 3. Clearing loadingMore lets the scroll listener run again.
				page--;
				loadingMore = false;
			}
		}
	}
	
	
	public class CategoryScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
			// The check runs only when the scroll state changes, not on each scrolled pixel.
			// Example: 10 items, first visible 6, 4 on screen gives 6 + 4 >= 10, so it fetches.
			// firstVisibleItem > 0 skips a list that fits on one screen without scrolling.
			int visibleItemCount = layoutManager.getChildCount();
			int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
			int totalItem = layoutManager.getItemCount();
			
			if ( ! ( failed || loadingMore) &&
					( visibleItemCount+firstVisibleItem >= totalItem ) &&
					(firstVisibleItem>0) && totalItem >= categoryAdapter.getItemCount() )
			{
				// The bottom spinner shows only once the first page has arrived; before that,
				// loadProgress covers the screen.
				dataProgress.setVisibility(isFirstPage?View.GONE:View.VISIBLE);
				
				page++;
				// Set before sending, so further scroll-state changes cannot start a second
				// request until the response or error clears it.
				loadingMore = true;
				fetchCategories();
			}
		}
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
	
	
	public class RetryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Acts only while fewer than 10 categories are loaded; with 10 or more, a click does
			// nothing. isFirstPage becomes true when nothing is loaded or a search is active, so
			// the response replaces the list; otherwise page 1 is appended to the items already
			// loaded.
			if (categories.size() < 10) {
				page = 1;
				isFirstPage = categories.size() <= 0 || isSearching;
				failed = false;
				
				loadProgress.setVisibility( View.VISIBLE );
				retryLayout.setVisibility( View.GONE );
				recyclerView.setVisibility( View.GONE );
				fetchCategories();
			}
		}
	}
	
	
	/**
	 * The swipe gesture itself starts no request here.
	 */
	@Override
	public void onRefresh() {
	
	}

/***** Option Menu *****/
	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.pack_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if ( id==android.R.id.home )
			finish();
		
		else if ( id==R.id.actionsearch ) {
			// Filters the passed tags locally before opening the search box. Each tag that
			// contains the lower-cased query is kept, and the tag itself is not lower-cased: the
			// query "Love" matches "#lovely" but not "#Love". isSearching is set here, so a back
			// press reloads the plain list.
			isSearching = true;
			filteredTags.clear();
			List<String> matches = new ArrayList<>();
			for (String tag : tagSource.items) {
				if (tag.contains(searchQuery.toLowerCase())) {
					matches.add(tag);
				}
			}
			filteredTags.addAll(matches);
			searchView.toggleSearch(InputMethodManager.SHOW_IMPLICIT, false, true);
		}
		return true;
	}

/*** Search  Code***/
	public String searchQuery = "";
	
	// The search box hands each change of its text here, so searchQuery always holds what was typed.
	@Override
	public void onQueryTextChange(String newText) {
		searchQuery = newText;
	}
	
	// A submitted query asks the server for the matching tags from page 1; the response replaces the list.
	@Override
	public void onQueryTextSubmit(String query) {
		searchQuery = query;
		isSearching = true;
		isFirstPage = true;
		failed = false;
		page = 1;
		
		noCategoryLayout.setVisibility(View.GONE);
		loadProgress.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		fetchCategories();
	}
	
	@Override
	public void onBackPressed() {
		Log.v( "tag", "nknkcnkcn" );
		// While a search is showing, back returns to the plain list instead of closing the screen.
		if (isSearching) reload();
		else super.onBackPressed();
	}
	@Override
	public void  onDestroy () {
		super.onDestroy();
	}
}

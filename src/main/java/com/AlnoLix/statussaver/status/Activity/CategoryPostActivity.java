/*
 * Shows the posts of one category, named in the intent, as a paged list of video items loaded by
 * POST requests on the shared Volley queue. fetchPosts builds the URL from page. PostRequest adds
 * the category, user, language and signature parameters, and the response and error listeners fill
 * posts and switch between the list, no-post and retry views. The flags failed, noMorePages and
 * isFirstPage gate the scroll listener, which loads the next page and also pauses playback. When
 * the screen returns after being left with the screen on, PostSyncTask applies the shared
 * SocialApi caches to a copy of the list and swaps the copy in.
 */
package com.AlnoLix.statussaver.status.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.AlnoLix.statussaver.status.MainActivity;
import com.AlnoLix.statussaver.status.R;

import app.main.VideoAdapter;
import app.social.SocialApi;
import app.social.VolleySingleton;

import cn.jzvd.Jzvd;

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

public class CategoryPostActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
	public SwipeRefreshLayout swipeRefresh;
	public ProgressBar loadProgress, dataProgress;
	public LinearLayout retryLayout, noPostLayout;
	public TextView retryButton, retryText;
	public RecyclerView recyclerView;
	public VideoAdapter postAdapter;
	public LinearLayoutManager layoutManager;
	public List<JSONObject> posts = new ArrayList<>();
	
	/**
	 * This screen's own category; PostRequest reads it at send time.
	 */
	public String categoryId;
	public SharedPreferences prefs;
	public String userId;
	
	public int page = 1;
	/**
	 * noMorePages starts true and is cleared only by a successful page or a later page's error.
	 * The scroll listener sets it before each fetch, so it also blocks a second request while one
	 * is in flight.
	 */
	public boolean failed = false, noMorePages = true, isFirstPage = true, fromNotification = false;
	public String categoryName = "";
	
	
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_category_post );
		
		
		prefs = getSharedPreferences("myPref", MODE_PRIVATE);
		userId = prefs.getString( "user_id", "" );
		
		Intent mIntent = getIntent();
		categoryId = mIntent.getStringExtra( "cat_id" );
		// The "name" extra must be present: a missing extra is null, and startsWith below would
		// throw.
		categoryName = mIntent.getStringExtra( "name" );
		fromNotification = mIntent.getBooleanExtra("fromnoti",false);
		
		
		// "music" becomes "#music"; "#music" is kept as it is.
		if ( !categoryName.startsWith("#") ) {
			categoryName = "#" + categoryName;
		}
		
		try {
			getSupportActionBar().setTitle((categoryName));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Written to static SocialApi fields that other code can read; onResume writes tagId again
		// each time this screen comes back.
		SocialApi.tagId = categoryId;
		SocialApi.defaultTab = "main";
		
		
		recyclerView = findViewById(R.id.recycler_post);
		dataProgress = findViewById(R.id.pb_data );
		loadProgress = findViewById( R.id.pb_load );
		retryLayout = findViewById( R.id.ll_retry );
		noPostLayout = findViewById(R.id.ll_nopost);
		retryButton = findViewById( R.id.tv_retry );
		retryText = findViewById(R.id.tv_retrytext);
		swipeRefresh = findViewById( R.id.swipe_refresh_layout );
		
		layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		postAdapter = new VideoAdapter(this, posts, "cat");
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(postAdapter);
		
		swipeRefresh.setOnRefreshListener(this);
		// Runs before the first fetchPosts, whose PostRequest reads SocialApi.signatureHash when
		// it is sent.
		SocialApi.computeSignatureHash(this);
		fetchPosts();
		
		recyclerView.addOnScrollListener(new PostScrollListener());
		
		retryButton.setOnClickListener( new RetryClickListener() );
	}
	
	@Override
	public void onRefresh() {
		// Swipe-to-refresh restarts at page 1; with isFirstPage set, the response replaces the
		// list. The current items stay visible while it loads.
		page = 1;
		isFirstPage = true;
		failed = false;
		
		retryLayout.setVisibility(View.GONE);
		fetchPosts();
	}
	
//Data Fetch
	public void fetchPosts() {
		// The page number is appended to the base URL, so page 2 requests SocialApi.itemsByTagUrl
		// followed by "2".
		String url =  SocialApi.itemsByTagUrl + page;
		
		Log.d("ASD", "Category------" + url);
		PostRequest req = new PostRequest(Request.Method.POST, url, new PostResponseListener(), new PostErrorListener());
		req.setRetryPolicy(new DefaultRetryPolicy(8000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		VolleySingleton.getInstance(this).getRequestQueue().add( req );
	}
	
	public class  PostRequest extends StringRequest {
		public PostRequest(
				int method,
				String url,
				Response.Listener<String> listener,
				Response.ErrorListener errorListener
		) {
			super(method, url, listener, errorListener);
		}
		@Override
		public Map<String,String> getParams() {
			// Read when Volley sends the request, so the current language setting is used.
			String appLang = prefs.getString( "main_lang", "" );
			
			HashMap<String,String> params = new HashMap<>();
			params.put( "imgcat_id", categoryId );
			params.put( "user_id", userId );
			params.put( "keyword", SocialApi.signatureHash );
			params.put( "languges", appLang );
			return params;
		}
	}
	
	public class PostResponseListener implements Response.Listener {
		@Override
		public void onResponse(Object response) {
			String resStr = (String) response;
			Log.d( "ASD", "CatePost--" + resStr );
			
			// Indicators are reset before parsing, so they are hidden on every outcome, parse
			// failures included.
			swipeRefresh.setRefreshing( false );
			loadProgress.setVisibility( View.GONE );
			dataProgress.setVisibility( View.GONE );
			recyclerView.setVisibility( View.VISIBLE );
			noPostLayout.setVisibility( View.GONE );
			
			try {
				JSONObject object = new JSONObject( resStr );
				
				if ( object.getInt("status" )==1 )
				{
					// Only the first page replaces the list; later pages are appended.
					if ( isFirstPage )  posts.clear();
					
					retryLayout.setVisibility( View.GONE );
					recyclerView.setVisibility( View.VISIBLE );
					failed = false;
					// Reopens scroll paging, which the scroll listener closed before this request.
					noMorePages = false;
					
					JSONArray array = object.getJSONArray("data");
					for ( int i=0; i<array.length(); i++ ) {
						posts.add( array.getJSONObject(i) );
					}
					postAdapter.notifyDataSetChanged();
					
				} else {
					// A status other than 1 ends paging. On the first page it shows the no-post
					// view, and on later pages the loaded posts stay.
					failed = true;
					noMorePages = true;
					
					if ( isFirstPage ) {
						noPostLayout.setVisibility( View.VISIBLE );
						recyclerView.setVisibility( View.GONE );
					}
				}
				isFirstPage = false;
				
			} catch ( JSONException e) {
				e.printStackTrace();
				
				// A response that cannot be parsed also ends paging; on the first page it shows
				// the retry view.
				failed = true;
				noMorePages = true;
				if ( isFirstPage ) {
					retryLayout.setVisibility( View.VISIBLE );
					recyclerView.setVisibility( View.GONE );
				}
			}
		}
	}
	
	public class PostErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			retryText.setText( (error instanceof NoConnectionError) ?
					getString( R.string.connection_check ) :
					getString( R.string.retry ) );
			
			loadProgress.setVisibility( View.GONE );
			dataProgress.setVisibility( View.GONE );
			swipeRefresh.setRefreshing( false );
			
			// Only a first-page failure hides the list. A later page keeps its items, and the
			// failed page can be fetched again.
			if ( isFirstPage ) {
				retryLayout.setVisibility( View.VISIBLE );
				recyclerView.setVisibility( View.GONE );
			} else {
				// The failed page is asked for again on the next scroll to the end.
				page--;
				// Reopens the scroll gate that the scroll listener closed before sending.
				noMorePages = false;
			}
		}
	}
	
	public class PostScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged( RecyclerView recyclerView, int newState) {
		}
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
//dy grater then 8 will pause playing video
			if ( dy > 8 ) {
				try {
					Jzvd.goOnPlayOnPause();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			
			// Unlike the category list, this check runs on every scroll callback. Example: 20
			// items, first visible 17, 3 on screen gives 17 + 3 >= 20, so the next page loads.
			int visibleItemCount = layoutManager.getChildCount();
			int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
			int totalItem = layoutManager.getItemCount();
			
			if ( ! ( failed || noMorePages ) &&
					( visibleItemCount+firstVisibleItem >= totalItem ) &&
					(firstVisibleItem>0) && totalItem >= postAdapter.getItemCount() )
			{
				
				if ( isFirstPage ) dataProgress.setVisibility(View.GONE);
				else  dataProgress.setVisibility(View.VISIBLE);
				
				page++;
				// Set before sending, so scroll callbacks during the request do not start a
				// duplicate fetch.
				noMorePages = true;
				fetchPosts();
			}
		}
	}
	
	public class RetryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Retry always restarts at page 1 and, through isFirstPage, replaces whatever was
			// loaded.
			page =1;
			isFirstPage = true;
			failed = false;
			
			loadProgress.setVisibility( View.VISIBLE );
			retryLayout.setVisibility( View.GONE );
			recyclerView.setVisibility( View.GONE );
			fetchPosts();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		if ( item.getItemId() == android.R.id.home ) {
			// When opened from a notification, MainActivity is started before this screen
			// finishes.
			if (fromNotification){
				Intent intent = new Intent(CategoryPostActivity.this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops playback whenever the screen leaves the foreground.
			Jzvd.goOnPlayOnPause();
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
	
//check permission
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only request code 202 with at least one result is handled; a denied first permission
		// shows a settings hint.
		if ( requestCode==202 && grantResults!=null && grantResults.length > 0 ) {
			if ( grantResults[0] != PackageManager.PERMISSION_GRANTED ) {
				Toast.makeText( this, getString(R.string.go_to_settings_and_provide_storage_permission), Toast.LENGTH_SHORT ).show();
			}
		}
	}
	
	
	/**
	 * False until the first onResume, which only sets it, so the sync cannot run on the initial
	 * start.
	 */
	public boolean wasScreenOn = false;
	
	@Override
	public void onResume() {
		super.onResume();
		// The viewer pages in this screen's tag, also after another tag's screen was open.
		SocialApi.tagId = categoryId;
		// Syncs only on a later resume, with posts loaded and at least one SocialApi cache
		// non-empty.
		if ( wasScreenOn && posts.size()>0 &&
				( SocialApi.cachedJson.size() != 0 ||
						SocialApi.paths.size() != 0 ||
						SocialApi.cachedItems.size() != 0
				) ) {
			
			new PostSyncTask( this, null ).execute();
		} else {
			wasScreenOn = true;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Records whether the screen was on when the activity stopped. A stop caused by the screen
		// turning off leaves it false, so the next resume skips the sync and just sets it back to
		// true.
		wasScreenOn = ( (PowerManager) getSystemService(POWER_SERVICE) ).isScreenOn();
	}
	
	// Applies cached removals, updated posts and follow changes to the loaded posts
	public class PostSyncTask extends AsyncTask<Void, Void, Void> {
		// The task works on a copy of the shown list, swapped in on the main thread.
		public List<JSONObject> posts = new ArrayList<>( CategoryPostActivity.this.posts );
		
		public PostSyncTask(CategoryPostActivity activity, PostScrollListener listener) {
		}
		
		@Override
		public Void doInBackground( Void... params) {
			// Each post goes through three passes in order: removal when its id is in cachedItems,
			// replacement by the cachedJson entry with the same id, then follow state from paths.
			// The later passes work on the replaced object.
			outer:
			for ( int i=0; i<posts.size(); i++ ) {
				JSONObject item = posts.get(i);
				
				if ( SocialApi.cachedItems.size() != 0 ) {
					for ( int cache=0; cache<SocialApi.cachedItems.size(); cache++ ) {
						try {
							if ( item.getString("id").equals( SocialApi.cachedItems.get(cache).getString("id") ) ) {
								// After removal, the following post shifts into index i and is
								// checked next.
								posts.remove(i);
								i--;
								continue outer;
							}
						} catch ( JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				if ( SocialApi.cachedJson.size() != 0 ) {
					for ( int cache=0; cache<SocialApi.cachedJson.size(); cache++ ) {
						JSONObject cachedPost = SocialApi.cachedJson.get(cache);
						try {
							if ( item.getString("id").equals( cachedPost.getString("id") ) ) {
								posts.remove(i);
								posts.add( i, cachedPost );
								// Later passes now see the cached version, so a follow change
								// applies to it rather than to the object just removed.
								item = cachedPost;
							}
						} catch ( JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				if ( SocialApi.paths.size() != 0 ) {
					for ( int cache=0; cache<SocialApi.paths.size(); cache++ ) {
						String actionPath = SocialApi.paths.get(cache);
						try {
							// The path must start with the post's user_id and a slash, so user
							// "42" matches "42/..." but not "421/...". A path ending in "nfollow"
							// sets isFollow to 0; any other ending sets it to 1.
							if ( actionPath.startsWith( item.getString("user_id") + "/") ) {
								// A copy is edited, so the isFollow change is not written into the
								// object still held in the activity's list or in cachedJson.
								item = new JSONObject( item.toString() );
								actionPath = actionPath.endsWith("nfollow") ?
										"0" : "1";
								item.put( "isFollow", Integer.parseInt(actionPath) );
								posts.remove(i);
								posts.add( i, item );
							}
						} catch ( JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so this Handler posts the swap there after a
			// 500 ms delay.
			new Handler().postDelayed(
					new RefreshRunnable(),
					500L);
			super.onPostExecute(result);
		}
		
		public class RefreshRunnable implements Runnable {
			@Override
			public void run() {
				// The list is refilled in place because the adapter was given this same list
				// object at creation.
				CategoryPostActivity.this.posts.clear();
				CategoryPostActivity.this.posts.addAll( posts );
				postAdapter.notifyDataSetChanged();
			}
		}
	}
	
}

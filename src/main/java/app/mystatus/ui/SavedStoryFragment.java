/*
 * Lists the files in the chosen download directory and in the app's folder on external storage,
 * newest first, in a two-column grid with pull-to-refresh. FileLoadTask lists the folders in the
 * background and merges the result into the shared files list on the main thread, creating the
 * StatusAdapter on its first run. A long press starts an action mode for selecting items to delete
 * or share. The adapter's preview callback stores an intent in pendingIntent, which
 * startPendingActivity launches after the ad. The folder picker replaces the download directory
 * and reloads the list.
 */
package app.mystatus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.codekidlabs.storagechooser.StorageChooser;

import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.util.WrapGridLayoutManager;
import com.facebook.ads.AudienceNetworkAds;

import app.dialog.LoadingDialog;
import app.main.StatusAdapter;
import app.social.RecyclerTouchListener2;
import app.social.SocialApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SavedStoryFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    public StatusAdapter adapter;
    public List<Object> files;
    private SwipeRefreshLayout swipeRefresh;
    public Activity context;
    public boolean selecting = false;
    /**
     * Adapter positions of the checked items, shared by reference with the adapter; a new list
     * replaces it whenever a selection starts or ends.
     */
    public List<Integer> selectedPositions;
    public ActionMode actionMode;
    private Menu optionsMenu;
    private LinearLayout hintLayout;
    private TextView pathText;
    boolean purchased;
    SharedPreferences prefs;
    public String logTag="_C2792c_";

    /**
     * Drives the selection mode that a long press starts; its destroy callback resets the
     * selection state in both the fragment and the adapter.
     */
    public ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.selection_down, menu);
            optionsMenu = menu;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {

                case R.id.delete:
                    Log.d("ASD", "Download XClicked");
                    new Bundle().putString("Button", "Delete B");
                    DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Each selected file is deleted from disk. The FileLoadTask
                                    // run below then rebuilds the list from the folders, and its
                                    // retainAll drops entries whose files are gone.
                                    for (int i = 0; i < selectedPositions.size(); i++) {
                                        ((File) adapter.items.get(selectedPositions.get(i))).delete();
                                        adapter.items.remove(selectedPositions.get(i));
                                        files.remove(selectedPositions.get(i));

                                    }
                                    selectedPositions = new ArrayList<>();
                                    new FileLoadTask().execute();
                                    // Finishing the mode runs onDestroyActionMode, which also
                                    // hands the adapter a new empty selection list.
                                    SavedStoryFragment.this.actionMode.finish();
                                    if(!context.isFinishing())
                                    Toast.makeText(context, getString(R.string.img_vid_deleted), Toast.LENGTH_SHORT).show();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();

                                    break;
                            }
                        }
                    };
                    // One listener serves both buttons: Yes deletes the files, No only dismisses
                    // the dialog.
                    if(!context.isFinishing())
                        new AlertDialog.Builder(context).setMessage(getString(R.string.are_u_sure)).setPositiveButton(getString(R.string.yes), deletelistener)
                                .setNegativeButton(getString(R.string.no), deletelistener).show();
                    return true;
                case R.id.sharem:
                    Log.d("ASD", "Share XClicked");
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        // Only File items are shared; any other item type in the selection is
                        // skipped.
                        Object item = adapter.items.get(selectedPositions.get(i));
                        if (item instanceof File)
                            imageUris.add(Uri.fromFile(((File) item)));
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Files.");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDC47" + context.getString(R.string.save_status_prom) + "\uD83D\uDC47 ");
                    sendIntent.setType("video/*");
                    // ShareScanListener.run later replaces this list under the same key with the
                    // scanned Uris.
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    // A file Uri may not leave the app: the share waits for the scanner's content Uris.
                    new ShareScanListener(context, sendIntent, imageUris).scan();
                    // The mode can end before the scan finishes, because the Uris were already
                    // copied out of the selection.
                    if (SavedStoryFragment.this.actionMode != null) {
                        SavedStoryFragment.this.actionMode.finish();
                    }
                    new Bundle().putString("Button", "Share B");
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs however the mode ends, whether by Back, the done button or finish(). Each exit
            // therefore clears the selection and redraws the items without check marks.
            SavedStoryFragment.this.actionMode = null;
            selecting = false;
            adapter.selectionMode = false;
            selectedPositions = new ArrayList<>();
            adapter.selectedPositions = selectedPositions;
            adapter.notifyDataSetChanged();
        }
    };

    public SavedStoryFragment() {
        // Required empty public constructor
    }
    /**
     * Set by PreviewHost before the ad is shown, and launched by startPendingActivity.
     */
    public Intent pendingIntent;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_down_load, container, false);

        AudienceNetworkAds.initialize(getActivity());

        loadingDialog = new LoadingDialog(getActivity());

        recyclerView = view.findViewById(R.id.saved_recycler_view);
        hintLayout = view.findViewById(R.id.ll_hint);
        pathText = view.findViewById(R.id.path);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_app);
        swipeRefresh.setOnRefreshListener(this);
        new Bundle().putString("Page", "Download Frag");

        // Two columns. This uses context, which onAttach set before onCreateView runs.
        recyclerView.setLayoutManager(new WrapGridLayoutManager(context, 2));

        // Starts empty and is filled by FileLoadTask.onPostExecute. That method merges each
        // listing into this same list object, which the adapter also holds.
        files = new ArrayList<>();

        // The same preferences are passed to the storage chooser in FolderPickClickListener.
        prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        purchased = prefs.getBoolean(getString(R.string.purchase_key), false);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener2(context, recyclerView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position, boolean longClick) {
                // A long press starts selection only when none is active; further long presses
                // during a selection are ignored.
                if (longClick) {
                    if (!selecting) {
                        swipeRefresh.setRefreshing(false);
                        selectedPositions = new ArrayList<>();
                        // actionMode must be set before toggleSelection, which leaves the
                        // selection untouched while the mode is null.
                        actionMode = context.startActionMode(actionCallback);
                        adapter.selectionMode = true;
                        selecting = true;
                        toggleSelection(position, view);
                        new Bundle().putString("method", "LONG HOLD");

                    }
                } else {
                    // During a selection a tap toggles the item; outside a selection, a tap on a
                    // File item reloads the folder listing.
                    if (actionMode != null) {
                        toggleSelection(position, view);
                    } else {
                        if (files.get(position) instanceof File) {
                            new FileLoadTask().execute();
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                }

            }

        }));
        recyclerView.setOnScrollListener(new
                                                 RecyclerView.OnScrollListener() {
                                                     @Override
                                                     public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                     }

                                                     @Override
                                                     public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                         // Every scroll callback releases all videos, so
                                                         // playback stops as soon as the grid moves.
                                                         Jzvd.releaseAllVideos();


                                                     }
                                                 });

        // Shows the current download directory; choosing a folder changes both this text and the
        // directory.
        pathText.setText(SocialApi.downloadDirectory);
        view.findViewById(R.id.choose).setOnClickListener(new FolderPickClickListener());
        return view;
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until onPostExecute turns it off.
        swipeRefresh.setRefreshing(true);
        new FileLoadTask().execute();
    }

    /**
     * Called by AdCloseCallback once the ad finishes, or directly by PreviewHost when no app
     * controller exists. It needs onCreateView to have run, since loadingDialog is created there.
     */
    public final void startPendingActivity() {
        Log.d(logTag, "ChangeFragment: ");
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        startActivity(pendingIntent);
    }

    /**
     * Adds or removes the position and shows or hides the item's check mark. The mode title shows
     * the count: selecting items 0 and 3 gives "2", and an empty selection gives an empty title.
     */
    public void toggleSelection(int position, View view) {
        if (actionMode != null) {
            if (selectedPositions.contains(position)) {
                // The (Integer) cast picks remove(Object), which removes the value. With [2, 5],
                // removing position 5 by index would throw instead.
                selectedPositions.remove((Integer) position);
                view.findViewById(R.id.selet).setVisibility(View.GONE);
            } else {
                selectedPositions.add(position);
                view.findViewById(R.id.selet).setVisibility(View.VISIBLE);
            }
            actionMode.setTitle(selectedPositions.size() > 0 ? "" + selectedPositions.size() : "");

        }
        // This runs even without an action mode, so the adapter shares the current list object.
        adapter.selectedPositions = selectedPositions;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            this.context = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        Jzvd.releaseAllVideos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("ASD","Down Visible to user" +isVisibleToUser);
        // isVisible() is false until the view is attached, so an early call from the pager does
        // nothing. Once the view is showing, the list reloads on both show and hide, and hiding
        // also stops videos.
        if (isVisible()){
            new FileLoadTask().execute();
            if(!isVisibleToUser) {
                Jzvd.releaseAllVideos();
                Log.d("ASD","it's inside");
            }
            }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * doInBackground lists the download directory and the app folder off the main thread.
     * onPostExecute merges the result into files and updates the grid on the main thread.
     */
    public class FileLoadTask extends AsyncTask {

        /**
         * Lets PreviewHost, which holds only the task, reach the fragment's pendingIntent, logTag
         * and activity.
         */
        public final SavedStoryFragment outer = SavedStoryFragment.this;
        List<Object> results;
        @Override
        protected Object doInBackground(Object[] objects) {
            // Read once: onDestroy may clear the field while this runs.
            Activity context = SavedStoryFragment.this.context;
            results = new ArrayList<>();
            // With the Activity gone or closing, an empty list comes back, which onPostExecute
            // treats as no files.
            if ((context == null) || context.isFinishing())
                return results;
            File directory = new File(SocialApi.downloadDirectory);
            // A missing path, or one that is not a directory, adds nothing. listFiles can still
            // return null on an I/O error, hence the check.
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    results.addAll(Arrays.asList(files));
                }
            }
            // The app folder is the external storage root plus "/" plus the app_name string.
            StringBuilder path = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/" + context.getResources().getString(R.string.app_name));
            File appdirectory = new File(path.toString());
            if (appdirectory.exists() && appdirectory.isDirectory()) {
                File[] files = appdirectory.listFiles();
                if (files != null) {
                    results.addAll(Arrays.asList(files));
                }
            }





            if (results.size() > 0) {
                // Sorted newest first by lastModified; the size check only skips sorting an empty
                // list.
                Collections.sort(results, new FileDateComparator());
            }

            return results;
        }

        @Override
        protected void onPostExecute(Object o) {
            results = (List<Object>) o;
            super.onPostExecute(results);
            swipeRefresh.setRefreshing(false);
            // retainAll drops entries no longer on disk while keeping the list object that the
            // adapter holds.
            files.retainAll(results);
            int counter = 0;
            // New files are inserted at the front in results order, and files already present keep
            // their place. With files [a] and results [c, b, a], c goes to 0 and b to 1, giving
            // [c, b, a].
            for (int i = 0; i < results.size(); i++) {
                Object object = results.get(i);
                if (!files.contains(object)) {
                    files.add(counter, object);
                    counter++;
                }
            }

            // The first run creates the adapter over the same list; later runs reassign it and
            // redraw.
            if (adapter == null) {
                // PreviewHost(this) ties the adapter's preview callback to this first task,
                // through which it reaches the fragment.
                adapter = new StatusAdapter(context, SavedStoryFragment.this.files, new AdapterListener(), new PreviewHost(this));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.items = files;
                adapter.notifyDataSetChanged();
            }
            if (files.size() > 0) {
                hintLayout.setVisibility(View.GONE);
            } else
                hintLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public class AdapterListener implements StatusAdapter.SelectionCallback {
            public final FileLoadTask parent = FileLoadTask.this;
        }

        class FileDateComparator implements Comparator<Object> {

            @Override
            public int compare(Object o1, Object o2) {

                if (!(o1 instanceof File) || !(o2 instanceof File))
                    return 0;
                File f1 = (File) o1;
                File f2 = (File) o2;
                if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                } else if (f1.lastModified() < f2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * The list's click listener; RecyclerTouchListener2 reaches the fragment through outer.
     */
    public abstract class RecyclerClickListener implements RecyclerTouchListener2.ClickListener {
        public final SavedStoryFragment outer = SavedStoryFragment.this;
    }

    /**
     * Shares the files of a selection as the app's other shares do: each file is scanned and the
     * scanner's content Uri (the file's own Uri where it gives none) goes in the share, which starts
     * on the main thread once the last file has reported.
     */
    public static class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener, Runnable {
        public final Activity activity;
        public final Intent intent;
        public final ArrayList<Uri> files;
        /**
         * Grows by one for each completed path, in the order the scanner reports them.
         */
        public final ArrayList<Uri> scanned = new ArrayList<>();

        public ShareScanListener(Activity activity, Intent intent, ArrayList<Uri> files) {
            this.activity = activity;
            this.intent = intent;
            this.files = files;
        }

        public void scan() {
            String[] paths = new String[files.size()];
            for (int i = 0; i < paths.length; i++) paths[i] = files.get(i).getPath();
            MediaScannerConnection.scanFile(activity, paths, null, this);
        }

        @Override
        public synchronized void onScanCompleted(String path, Uri uri) {
            scanned.add(uri == null ? Uri.fromFile(new File(path)) : uri);
            if (scanned.size() == files.size()) activity.runOnUiThread(this);
        }

        @Override
        public void run() {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, scanned);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the storage chooser in directory mode. Picking a folder makes it the download
     * directory, shows it in pathText, and reloads from scratch.
     */
    class FolderPickClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FragmentActivity con = getActivity();


        /*

        Create the storage chooser config and set it up with the required parameters
        */


            StorageChooser chooser = new StorageChooser.Builder()
                    .withActivity(con)
                    .withFragmentManager(getActivity().getFragmentManager())
                    .withPreference(prefs)
                    .actionSave(true)
                    .withMemoryBar(true)
                    .allowCustomPath(true)
                    .setType(StorageChooser.DIRECTORY_CHOOSER)
                    .build();

            /*

            Show dialog
             */


            chooser.show();

    /*

    set the listener that receives the selected folder path
     */


            chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {
                    Log.e("SELECTED_PATH", "--" + path);
                    pathText.setText(path);
                    // FileLoadTask reads this field on every run, so the new folder applies to all
                    // later loads.
                    SocialApi.downloadDirectory = path;
                    // Cleared first, so the merge in onPostExecute rebuilds the list only from the
                    // new folder and the app folder.
                    files.clear();
                    new FileLoadTask().execute();
                }
            });

        }


    }



}

/*
 * Shows the files of one status media folder, chosen by the tab title, newest first in a grid, and
 * lets the user open, save, share or delete them. Listing runs in LoadFilesTask, which scans the
 * folder off the main thread and merges the result into items. It is started on resume, on
 * visibility changes, on pull-to-refresh, after a permission grant, after a delete and when a file
 * is moved into the folder. A long press opens an ActionMode whose SelectionCallback acts on
 * selectedPositions, which index adapter.items. A plain tap stores an Intent that FragmentCallback
 * starts after the ad step.
 */
package app.mystatus.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.provider.Settings;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.LoadingDialog;
import app.main.MixedListAdapter;
import app.social.RecyclerTouchListener;
import app.social.SocialApi;
import app.util.strings.StringHelper;

import com.AlnoLix.statussaver.status.Activity_Singlemedia;
import com.AlnoLix.statussaver.status.R;
import com.AlnoLix.statussaver.status.util.AppController;
import com.AlnoLix.statussaver.status.util.WrapGridLayoutManager;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatusFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public Context context;

    public LinearLayout emptyHintLayout, permissionLayout;
    public RecyclerView recyclerView;
    /**
     * selecting is true from the long press that opens the action mode until onDestroyActionMode;
     * purchased is read from prefs and passed to the adapter.
     */
    public boolean selecting = false, purchased = false;
    public SwipeRefreshLayout swipeRefresh;
    public String title = "", folderPath = "";
    public TextView titleView;
    /**
     * Given to MixedListAdapter on the first non-empty load; LoadFilesTask edits it in place
     * afterwards and may insert ad placeholder strings into it.
     */
    public List<Object> items;
    /**
     * tabIndex comes from the "ind" argument; only tab 0 reloads and watches the folder in
     * onStart.
     */
    public int initialSpan = 2, tabIndex = -1;
    public MixedListAdapter adapter;
    public int spanCount = 3;
    /**
     * Adapter positions of the selected items, shared with the adapter as the same list; a new one
     * is made at each selection start and when the mode ends.
     */
    public List<Integer> selectedPositions;
    public ActionMode.Callback selectionCallback = new SelectionCallback();
    public ActionMode actionMode;
    public SharedPreferences prefs;
    /**
     * Watches folderPath for files moved in; replaced on each tab-0 start and stopped in
     * onDestroy.
     */
    public FileObserver observer;
    public Menu menu;

    public StatusFragment2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mixed, container, false);
        AudienceNetworkAds.initialize(getActivity());

        loadingDialog = new LoadingDialog(getActivity());
        recyclerView = view.findViewById(R.id.recycle);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_app);
        swipeRefresh.setOnRefreshListener(this);
        emptyHintLayout = view.findViewById(R.id.ll_hint);
        permissionLayout = view.findViewById(R.id.ll_perm);
        titleView = view.findViewById(R.id.aname);
        // Prefs file named after the package, holding the purchase flag and the "first" flag.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        purchased = prefs.getBoolean(context.getString(R.string.purchase_key), false);
        Bundle b = getArguments();
        // The fragment must be created with arguments carrying "tit" and "ind".
        title = b.getString("tit");
        tabIndex = b.getInt("ind");

        titleView.append(StringHelper.newBuilderWithOne(" ").append(title).toString());

        Bundle params = new Bundle();
        params.putString("Page", StringHelper.newBuilderWithOne("List ").append(title).toString());
        WrapGridLayoutManager mLayoutManager = new WrapGridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ItemTapHandler()));

        items = new ArrayList<>();
        // A new view's list gets its own adapter on the first load.
        adapter = null;


        // The folder is picked by exact match of the title against the SocialApi names; a title
        // matching none leaves folderPath unchanged.
        if (title.equals(SocialApi.whatsAppName)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";
        } else if (title.equals(SocialApi.waBusinessName)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp Business/Media/.Statuses/";
        } else if (title.equals(SocialApi.gbWhatsAppName)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GBWhatsApp/Media/.Statuses/";
        } else if (title.equals(SocialApi.parallelLiteName)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/parallel_lite/0/WhatsApp/Media/.Statuses/";
        } else if (title.equals(SocialApi.parallelLiteLabel)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/parallel_intl/0/WhatsApp/Media/.Statuses/";
        } else if (title.equals(SocialApi.dualWhatsAppLabel)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DualApp/WhatsApp/Media/.Statuses/";
        } else if (title.equals(SocialApi.dualWhatsAppName)) {
            // This one is a fixed absolute path rather than one built from the external storage
            // directory.
            folderPath = "/storage/emulated/999/WhatsApp/Media/.Statuses/";
        }


        if (prefs.getBoolean("first", true) && tabIndex == 0) {

            Log.d("ASD", "Show Dialog on first");
        } else if (tabIndex == 0) {
            prefs.edit().putBoolean("first", false).apply();
        }



        view.findViewById(R.id.grant)
                .setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v) {
                        // True only when permission is already held or the API is below M, so
                        // listing starts at once; otherwise the answer arrives in
                        // onRequestPermissionsResult with code 12.
                        if (requestStoragePermission(getActivity(), 12)) {
                            new LoadFilesTask(StatusFragment2.this).execute();
                        }
                    }
                });

        // The return value is dropped here; onResume and the permission callback start the
        // listing.
        requestStoragePermission(getActivity(), 12);

        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("ASDF", "Permission result code-" + requestCode);
        switch (requestCode) {
            case 12: {

                // Loads whenever read access is now held, whatever grantResults say.
                if (hasStoragePermission()) {
                    new LoadFilesTask(this).execute();
                }

                // grantResults follow the requested order, so index 1 is GET_ACCOUNTS; unless that
                // one is granted, the allow_perm toast shows.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(context, getString(R.string.allow_perm), Toast.LENGTH_LONG).show();
                }
                break;

            }
        }

        Activity activity = getActivity();
        // Storage access denied without a rationale to show: send the user to the app settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? !activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                : true) {
            Intent appSettingsIntent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(
                    Uri.fromParts("package", getActivity().getPackageName(), null));
            // The settings screen is started with the same request code as the permission request.
            startActivityForResult(appSettingsIntent, requestCode);
            Toast.makeText(getActivity(), getString(R.string.grant_storage), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a shown fragment on tab 0 lists and watches here.
        if (isVisible()) {
            if (tabIndex == 0) {
                if (context != null) {
                    if (hasStoragePermission()) {

                        new LoadFilesTask(this).execute();
                        Log.d("ASD", "OnStart---" + title);
                    } else {
                        permissionLayout.setVisibility(View.VISIBLE);
                    }
                }

                // A new observer replaces the field on every start of tab 0; the one it replaces
                // stops watching. A move into folderPath triggers a reload.
                if (observer != null) observer.stopWatching();
                observer = new MediaFileObserver(folderPath);
                observer.startWatching();

            }
        }

    }

    @Override
    public void onRefresh() {
        if (context != null) {
            // The spinner is turned off only in LoadFilesTask.onPostExecute.
            swipeRefresh.setRefreshing(true);

            if (hasStoragePermission()) {
                new LoadFilesTask(this).execute();
            }

        }
    }

    public boolean requestStoragePermission(Activity activity, int code) {

        // Below M storage access is granted at install, so true comes back without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the storage permission is already available.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Both branches ask for WRITE_EXTERNAL_STORAGE and GET_ACCOUNTS under the caller's
                // code; false tells the caller to wait for the callback.
                if (activity.shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS},
                            code);

                } else {

                    // Storage permission has not been granted yet. Request it directly.
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS},
                            code);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }


    }

    public final boolean hasStoragePermission() {
        // Uses the attached context, so it is called only between onAttach and onDestroy.
        return ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void saveFile(File file) throws IOException {
        // Copies into SocialApi.downloadDirectory under the same name, overwriting a file already
        // there with that name; mkdirs leaves an existing folder as it is.
        File folder = new File(SocialApi.downloadDirectory);
        folder.mkdirs();
        // try-with-resources closes both streams even when a read or write throws; the IOException
        // reaches the caller, which marks the save as failed.
        try (FileInputStream in = new FileInputStream(file);
             FileOutputStream out = new FileOutputStream(new File(folder, file.getName()))) {
            byte[] buf = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
        }
    }

    public void toggleSelection(int p, View v) {

        // Does nothing to the selection unless the action mode is open.
        if (actionMode != null) {
            if (selectedPositions.contains(p)) {

                // The cast makes this remove the value p, not the element at index p; with [5, 2],
                // remove((Integer) 2) leaves [5].
                selectedPositions.remove((Integer) p);
                v.findViewById(R.id.selet).setVisibility(View.GONE);
            } else {
                selectedPositions.add(p);
                v.findViewById(R.id.selet).setVisibility(View.VISIBLE);
            }

            // The title is the selected count, such as "3", or empty when nothing is selected; the
            // mode stays open at zero.
            actionMode.setTitle(selectedPositions.size() > 0 ? StringHelper.newBuilderWithOne("").append(selectedPositions.size()).toString() : "");
        }
        // Gives the adapter the same list object, so its selection marks follow this one.
        adapter.selectedPositions = selectedPositions;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            this.context = context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        if (observer != null) observer.stopWatching();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasStoragePermission()) {
            new LoadFilesTask(this).execute();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible()) {
            // Hiding the tab closes an open selection; then, if the fragment is attached, the tab
            // reloads whether it is being shown or hidden.
            if (!isVisibleToUser && actionMode != null) {

                actionMode.finish();
            }

            if (context == null) return;

            if (hasStoragePermission()) {
                Log.d("ASD", isVisibleToUser + "--OnVisible---" + title);
                new LoadFilesTask(this).execute();
            } else {
                permissionLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * A tap toggles a file while selecting, otherwise it opens the status viewer at that file with
     * the paths of the listed files, after the interstitial step. A long press starts the selection.
     */
    public class ItemTapHandler implements RecyclerTouchListener.ItemClickListener {

        @Override
        public void onClick(View view, int position) {
            // Positions holding ad placeholders or anything else that is not a File ignore taps
            // and long presses.
            if (!(adapter.items.get(position) instanceof File)) return;
            if (actionMode != null) {
                toggleSelection(position, view);
                return;
            }
            // The viewer gets only file paths, so its position is the index among files, not the
            // adapter position: with a placeholder at 9, adapter position 12 opens paths index 11.
            ArrayList<String> paths = new ArrayList<>();
            for (Object item : adapter.items) {
                if (item instanceof File) {
                    paths.add(((File) item).getAbsolutePath());
                }
            }
            String path = ((File) adapter.items.get(position)).getAbsolutePath();
            // Kept in the field because FragmentCallback starts it only when the ad step is done.
            intent = new Intent(context, Activity_Singlemedia.class);
            intent.putExtra("Position", paths.indexOf(path));
            intent.putExtra("path", path);
            intent.putStringArrayListExtra("filesls", paths);
            // Without an AppController instance the callback runs at once and the viewer opens
            // with no ad step.
            if (AppController.getInstance() != null) {
                AppController.getInstance().getComponent().showAd(getActivity(), new FragmentCallback(StatusFragment2.this));
            } else {
                new FragmentCallback(StatusFragment2.this).onFinished();
            }
        }

        @Override
        public void onLongClick(View view, int position) {
            if (!(adapter.items.get(position) instanceof File)) return;
            // Only the first long press opens the action mode; after that, long presses and taps
            // both toggle.
            if (!selecting) {
                selectedPositions = new ArrayList<>();
                actionMode = getActivity().startActionMode(selectionCallback);
                selecting = true;
            }
            toggleSelection(position, view);
        }
    }


    public LoadingDialog loadingDialog;
    public Intent intent;

    public class SelectionCallback implements ActionMode.Callback {
        public SelectionCallback() {

        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.selection_mode, menu);
            // Kept in the fragment's menu field.
            StatusFragment2.this.menu = menu;
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false: the inflated menu is left as it is.
            return false;
        }


        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Bundle b = new Bundle();
            String action = "";
            final ArrayList<Uri> uris = new ArrayList<>();
            int itemId = item.getItemId();
            if (itemId == R.id.delete) {
                Log.d("ASD", "Download XClicked");
                b.putString("Button", "Delete B");
                final DeleteConfirmListener listener = new DeleteConfirmListener();
                // Nothing is deleted yet; the action mode stays open until DeleteConfirmListener
                // finishes it after "yes".
                if (!(getActivity()).isFinishing()) {

                    new AlertDialog.Builder(context)
                            .setMessage(getString(R.string.are_u_sure))
                            .setPositiveButton(getString(R.string.yes), listener)
                            .setNegativeButton(getString(R.string.no), listener).show();
                }
                return false;

            } else if (itemId == R.id.downloadm) {
                Log.d("ASD", "Download XClicked");

                // Positions index adapter.items, which can also hold non-File placeholders; those
                // are skipped. A file that fails to copy turns the toast into the error.
                boolean failed = false;
                for (int i = 0; i < selectedPositions.size(); i++) {
                    Object object = adapter.items.get(selectedPositions.get(i));
                    if (object instanceof File) {
                        try {
                            File file = (File) object;
                            StatusFragment2.this.saveFile(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }

                }

                // Ending the mode runs onDestroyActionMode, which replaces selectedPositions, so
                // it comes after the loop that reads them.
                if (StatusFragment2.this.actionMode != null) {
                    StatusFragment2.this.actionMode.finish();
                }
                if (!(StatusFragment2.this.getActivity()).isFinishing()) {
                    Toast.makeText(context, context.getString(failed ? R.string.retry : R.string.img_vid_saved), Toast.LENGTH_SHORT).show();
                }
                action = "Download B";
                b.putString("Button", action);

            } else if (itemId == R.id.sharem) {
                Log.d("ASD", "Share XClicked");
                uris.clear();


                for (int i = 0; i < selectedPositions.size(); i++) {

                    Object object = adapter.items.get(selectedPositions.get(i));
                    if (object instanceof File) {
                        File file = (File) object;
                        uris.add(Uri.fromFile(file));
                    }
                }
                action = "Share B";

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND_MULTIPLE);
                i.putExtra(Intent.EXTRA_SUBJECT, "Share Files.");
                i.putExtra(Intent.EXTRA_TEXT, StringHelper.newBuilderWithOne("\uD83D\uDC47").append(context.getString(R.string.save_status_prom)).append("\uD83D\uDC47 ").toString());
                i.setType("video/*");
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // A file Uri may not leave the app: the share waits for the scanner's content Uris.
                new SavedStoryFragment.ShareScanListener(getActivity(), i, uris).scan();
                // Finished only after the Uris are collected, for the same reason as in the
                // download branch.
                if (StatusFragment2.this.actionMode != null) {
                    StatusFragment2.this.actionMode.finish();
                }
                b = new Bundle();
                b.putString("Button", action);


            }


            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Runs on any end of the mode, from finish() or from the user backing out; a fresh
            // empty list goes to the adapter and a full rebind clears the marks.
            actionMode = null;

            selecting = false;
            selectedPositions = new ArrayList<Integer>();
            adapter.selectedPositions = selectedPositions;
            adapter.notifyDataSetChanged();
        }

        public class DeleteConfirmListener implements DialogInterface.OnClickListener {
            public DeleteConfirmListener() {
            }

            public void onClick(DialogInterface dialog, int which) {
                // "No" closes the dialog and leaves the selection open.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_POSITIVE) {

                    for (int i = 0; i < selectedPositions.size(); i++) {

                        Object object = adapter.items.get(selectedPositions.get(i));
                        if (object instanceof File) {
                            File file = (File) object;
                            // The reload below rebuilds items from the files left in the folder.
                            file.delete();
                            adapter.items.remove(selectedPositions.get(i));
                        }
                    }


                    // Replaced before finish; onDestroyActionMode then swaps in another empty list
                    // and rebinds the adapter.
                    selectedPositions = new ArrayList<>();
                    new LoadFilesTask(StatusFragment2.this).execute();
                    actionMode.finish();
                    if (!getActivity().isFinishing()) {
                        Toast.makeText(context, getString(R.string.img_vid_deleted), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public class LoadFilesTask extends AsyncTask {
        public LoadFilesTask(StatusFragment2 statusFragment2) {
        }

        @Override
        public Object doInBackground(Object[] args) {
            // Runs off the main thread and only reads the folder; items is touched only in
            // onPostExecute on the main thread.
            File vid = new File(folderPath);
            List<Object> list = new ArrayList<>();
            if (vid.isDirectory()) {
                // listFiles gives null when the folder can't be listed, which leaves the result
                // empty.
                File[] files = vid.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Subfolders and the .nomedia marker are left out.
                        if (file.isFile() && !(file.getName().equals(".nomedia"))) {
                            list.add(file);
                        }
                    }
                    Collections.sort(list, new NewestFirstComparator());
                }

            }

            return list;

        }

        @Override
        public void onPostExecute(Object obj) {
            List<Object> list = (List<Object>) obj;
            super.onPostExecute(list);
            swipeRefresh.setRefreshing(false);
            // An empty scan empties items and the list on screen, and shows the hint.
            if (list.size() > 0) {

                // Drops files no longer in the folder, and any ad placeholder strings, since a
                // scan never contains those.
                items.retainAll(list);

                // New files go to the front in scan order, so they show newest first while files
                // already shown keep their places. Example: items [B, A] with scan [C, B, A] gives
                // [C, B, A]; a later scan [D, C, A] gives [D, C, A]. Files compare equal by path.
                int index = 0;
                for (int i = 0; i < list.size(); i++) {
                    Object item = list.get(i);
                    if (!items.contains(item)) {
                        items.add(index++, item);
                    }
                }

                // The first non-empty load creates the adapter on items; no placeholders are added
                // on that pass.
                if (adapter == null) {
                    adapter = new MixedListAdapter(context, items, purchased);
                    recyclerView.setAdapter(adapter);
                } else {

                    // list2 is items itself, so the placeholders go into items too.
                    List<Object> list2 = items;

                    // With native ads loaded, ad placeholders go at fixed positions
                    NativeAdsManager adsManager = adapter.adsManager;
                    if (adsManager != null && adsManager.isLoaded()) {
                        // The loop runs over the growing list. With 30 files a placeholder goes in
                        // at 9, shifting later files by one, and another at 22, giving 32 entries.
                        // Fewer than 10 files get none, and the one at 22 needs at least 22 files.
                        for (int i4 = 1; i4 < list2.size(); i4++) {
                            if (i4 == 9 || i4 == 22) {
                                list2.add(i4, "345");
                            }
                        }
                    }

                    adapter.items = list2;
                    adapter.notifyDataSetChanged();
                }
                emptyHintLayout.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);
            } else {
                // The hint shows while the permission view keeps whatever visibility it had.
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                emptyHintLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public class NewestFirstComparator implements Comparator<Object> {


            /**
             * Orders by lastModified, newest first: a file modified at 2000 ms sorts before one at
             * 1000 ms. Equal times or non-File values compare as 0.
             */
            public int compare(Object f1, Object f2) {
                if (f1 instanceof File && f2 instanceof File) {
                    File file1 = (File) f1;
                    File file2 = (File) f2;

                    if (file1 != null && file1.getPath() != null && file2 != null && file2.getPath() != null) {
                        long lastModified1 = file1.lastModified();
                        long lastModified2 = file2.lastModified();

                        if (lastModified1 > lastModified2) {
                            return -1;
                        }
                        if (lastModified1 < lastModified2) {
                            return 1;
                        }

                    }
                }

                return 0;
            }
        }
    }

    public class MediaFileObserver extends FileObserver {

        public MediaFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            if (path != null) {
                Log.d("FILEOBSERVER_EVENT", title + " ," + "Event with id " + Integer.toHexString(event) + " happened " + path);

                // Only a move into the folder reloads; every other event with a path is just
                // logged.
                if (event == FileObserver.MOVED_TO) {
                    // FileObserver calls onEvent on its own thread, so the reload is posted to the
                    // UI thread to start the AsyncTask there; a detached fragment has none to post to.
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new RefreshRunnable());
                }

            }
        }

        public class RefreshRunnable implements Runnable {
            @Override
            public void run() {
                new LoadFilesTask(StatusFragment2.this).execute();
            }
        }
    }
}

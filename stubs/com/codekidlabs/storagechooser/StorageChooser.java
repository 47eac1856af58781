// Stand-in for StorageChooser (com.codekidlabs.storagechooser, not served here): a dialog that
// lists folders, lets the user walk into them (when a custom path is allowed) and hands the
// chosen folder's path to the OnSelectListener (and, with actionSave, stores it in the given
// preference under "storage_chooser_path"). Only the members the project calls.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {

    public static final String DIRECTORY_CHOOSER = "dir";

    private final Builder config;
    private OnSelectListener onSelectListener;

    private StorageChooser(Builder config) {
        this.config = config;
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    /**
     * The listener is read when a folder is chosen, so it may be set after show().
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void show() {
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(final File folder) {
        final List<File> entries = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        if (config.allowCustomPath) {
            if (!folder.equals(root) && folder.getParentFile() != null) {
                entries.add(folder.getParentFile());
                names.add("..");
            }
            File[] children = folder.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    if (child.isDirectory() && !child.isHidden()) {
                        entries.add(child);
                        names.add(child.getName());
                    }
                }
            }
        }
        new AlertDialog.Builder(config.activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFolder(entries.get(which));
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.actionSave && config.preference != null) {
                            config.preference.edit().putString("storage_chooser_path", folder.getAbsolutePath()).apply();
                        }
                        if (onSelectListener != null) {
                            onSelectListener.onSelect(folder.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        Activity activity;
        FragmentManager fragmentManager;
        SharedPreferences preference;
        boolean showMemoryBar;
        boolean allowCustomPath;
        boolean actionSave;
        String type = DIRECTORY_CHOOSER;

        public Builder() {
        }

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Kept for the library's API; the stand-in shows a plain dialog on the activity. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        /** With actionSave, the chosen folder's path is stored here under "storage_chooser_path". */
        public Builder withPreference(SharedPreferences preference) {
            this.preference = preference;
            return this;
        }

        public Builder actionSave(boolean actionSave) {
            this.actionSave = actionSave;
            return this;
        }

        /** Kept for the library's API; the stand-in draws no memory bar. */
        public Builder withMemoryBar(boolean showMemoryBar) {
            this.showMemoryBar = showMemoryBar;
            return this;
        }

        public Builder allowCustomPath(boolean allowCustomPath) {
            this.allowCustomPath = allowCustomPath;
            return this;
        }

        /** Only DIRECTORY_CHOOSER is offered by the stand-in. */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}

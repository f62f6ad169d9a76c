/*
 * Lists the .apk files of one directory in a grid, newest first, and lets the user open, share or
 * delete them. onViewCreated builds an empty list and adapter and starts FileLoadTask. The task's
 * background step settles the directory: the argument, the saved state, or else the public
 * Downloads folder. Its UI-thread step rescans that directory, binds the adapter and switches
 * between the grid and the empty text. The files list is shared with the adapter, so scanDirectory
 * refills it in place. Item taps, FileActionListener and DeleteConfirmListener call back into this
 * fragment, and deleting a file reruns FileLoadTask.
 */
package us.fc2.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import us.fc2.app.R;
import us.fc2.app.adapter.FileListAdapter;
import us.fc2.app.data.AppHelper;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;
import us.fc2.util.IndexedCallback;

/**
 * APKファイルの一覧を表示するフラグメント
 *
 */
public class FileListFragment extends AttachedActivityFragment
        implements AdapterView.OnItemClickListener {

    //region# Constants Definitions
    private static final String TAG = "FileListFragment";
    /**
     * Bundle key used both for the newInstance argument and for the saved-state value, so a saved
     * directory replaces the argument in onCreate.
     */
    private static final String CURRENT_DIR = "current_dir";
    //endregion

    //region# Fields
    private FileListAdapter adapter;
    /** 現在のディレクトリ */
    private String currentDir;
    /**
     * Same list instance handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading current entries.
     */
    private ArrayList<File> files;

    private IndexedCallback<File> actionListener
            = new FileActionListener(this);
    /**
     * Sorts scanDirectory results by last-modified time, newest first.
     */
    private Comparator<File> comparator = new ModifiedTimeComparator(this);
    //endregion

    public static FileListFragment newInstance(String dir) {
        // The directory may be null; FileLoadTask then falls back to the public Downloads folder.
        FileListFragment fragment = new FileListFragment();

        Bundle args = new Bundle();
        args.putString(CURRENT_DIR, dir);
        fragment.setArguments(args);

        return fragment;
    }

    //region# Override Methods

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a known directory is saved; with null nothing is written, and onCreate keeps the
        // argument value.
        if (currentDir != null) {
            outState.putString(CURRENT_DIR, currentDir);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Bundle is present whenever newInstance was used, even with a null dir, so this only
        // rejects direct construction.
        if (getArguments() == null) {
            throw new IllegalArgumentException(
                    "You must create FileListFragment via newInstance().");
        }
        currentDir = getArguments().getString(CURRENT_DIR);
        if (savedInstanceState != null) {
            // Saved state wins over the argument; if the bundle lacks the key, getString yields
            // null and the Downloads fallback applies again.
            currentDir = savedInstanceState.getString(CURRENT_DIR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_file_list, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //----------------------------------------------------------------------
        // GridView
        //----------------------------------------------------------------------
        files = new ArrayList<File>();
        // The adapter is created here but attached to the grid only in onPostExecute, after the
        // first scan.
        adapter = new FileListAdapter(getActivity(), R.layout.file_row, files);

        //----------------------------------------------------------------------
        // Execute
        //----------------------------------------------------------------------
        new FileLoadTask().execute();
    }
    //endregion

    //region# Implement Methods
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // A directory entry switches the scan to that directory; any other entry is passed to
        // AppHelper.openApkFile.
        File file = adapter.getItem(position);
        if (file.isDirectory()) {
            scanDirectory(file);
        } else {
            AppHelper.openApkFile(getActivity(), file);
        }
    }
    //endregion

    //region# Non-Public Methods

    /**
     * 現在のディレクトリ内のすべてのAPKファイルをデータアダプタに追加する
     * <p/>
     *
     * @param dir 走査するディレクトリ
     */
    private void scanDirectory(File dir) {
        // Null or non-directory input leaves the current list untouched and returns early.
        if (dir == null) {
            Log.d(TAG, "  Could not change folder: dir was null");
            return;
        }
        if (!dir.isDirectory()) {
            Log.d(TAG, "  Could not change folder: dir is no directory");
            return;
        }

        //----------------------------------------------------------------------
        // ファイルリストの更新
        //----------------------------------------------------------------------
        files.clear();
        // listFiles gives null when the path cannot be read; because the list was cleared first,
        // the grid then shows nothing.
        File[] children = dir.listFiles();
        if (children == null) {
            // 読み取れないディレクトリ
            return;
        }
        // Only non-directory entries whose text after the last dot is exactly lowercase "apk" are
        // kept; for example "a.b.apk" is kept and "Game.APK" is skipped.
        for (File file : children) {
            if (file.isDirectory()) {
                // サブディレクトリは無視する
            } else if (getExtension(file.getAbsolutePath()).equals("apk")) {
                // APKファイルならデータを作成する
                files.add(file);
            }
        }
        // Sorting in place after the loop leaves the shared list ordered newest first before the
        // adapter is notified.
        Collections.sort(this.files, comparator);
    }

    /**
     * State 0 shows the grid and hides the empty text, state 1 does the opposite, and other values
     * change nothing; nothing happens once the view is gone.
     */
    private void setEmptyState(int state) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        final View gridView = rootView.findViewById(R.id.grid_file);
        final View emptyView = rootView.findViewById(R.id.text_empty);
        switch (state) {
            case 0:
                gridView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 1:
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the text after the last dot of the final path segment, "" when that segment has no
     * dot, or null for null input; for "/sdcard/Download/app.apk" it gives "apk".
     */
    private static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = findExtensionDot(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    private static int findExtensionDot(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(".");
        int lastSeparator = filename.lastIndexOf('/');
        // A dot before the last slash belongs to a directory name and does not count: for
        // "/a.b/file", lastIndexOf(".") is 2 and lastIndexOf('/') is 4, so the result is -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /** [削除]ボタンが選択された際の処理 */
    void confirmDelete(File file) {
        if (file == null) {
            return;
        }
        // Null input shows nothing. The dialog title is the file name, only OK reaches
        // DeleteConfirmListener, Cancel has no listener, and the dialog is shown through the child
        // fragment manager.
        final AlertDialogFragment dialog = AlertDialogFragment
                .create(file.getName(),
                        getString(R.string.warn_delete_confirm), 0);
        dialog.setPositiveButton(android.R.string.ok,
                new DeleteConfirmListener(this, file));
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show(getChildFragmentManager(), "delete");
    }

    /** Fileの削除処理 */
    void deleteFile(File file) {
        Log.d(TAG, "- deleteFile(File)");
        if (file == null) {
            Log.d(TAG, "  error : file is null");
            return;
        }
        // The list is reloaded whatever delete returns, so a file that is still on disk shows up
        // again after the rescan.
        file.delete();
        new FileLoadTask().execute();
    }

    /** Fileの共有処理 */
    final void shareFile(File file) {
        Log.d(TAG, "- shareFile(File)");

        if (file == null) {
            Log.e(TAG, "  Action share fail.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // As in AppHelper.openApkFile: a file Uri may not leave the app, so the receiving app gets
        // the FileProvider's content Uri with read access.
        Uri uri = FileProvider.getUriForFile(getActivity(), "us.fc2.app.provider.FileProvider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The package-archive MIME type lets the chooser offer apps that accept APKs;
        // createChooser shows the picker even when a default handler exists.
        intent.setType("application/vnd.android.package-archive");
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
    //endregion

    /** バックグランドでAPKファイルの一覧を読み込むタスク */
    private class FileLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the UI thread. With no directory given, currentDir is fixed to the public
         * Downloads path here, so later saves keep it; onPostExecute scans it.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            final File sdCard;
            if (currentDir != null) {
                sdCard = new File(currentDir);
            } else {
                sdCard = Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS);
                currentDir = sdCard.getAbsolutePath();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            final View rootView = getView();
            // The fragment's view can be gone by the time the task finishes; then nothing is
            // scanned or bound.
            if (rootView == null) { return; }
            // The list the grid reads changes only here, on the UI thread.
            scanDirectory(new File(currentDir));

            //------------------------------------------------------------------
            // GridViewにアダプタをセット
            //------------------------------------------------------------------
            final GridView gridView
                    = (GridView) rootView.findViewById(R.id.grid_file);
            // Binding is repeated on every run, including reloads after a delete, so the grid has
            // its adapter and listeners once the first load finishes.
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(FileListFragment.this);

            //------------------------------------------------------------------
            // Adapterに各種リスナーをセットする
            //------------------------------------------------------------------
            adapter.setListener(actionListener);
            // Makes the grid redraw from the shared list that scanDirectory just refilled.
            adapter.notifyDataSetChanged();

            // 表示する画面を決定する
            if (adapter.isEmpty()) {
                // isEmpty reflects the list just scanned: an empty or unreadable directory shows
                // the empty text (state 1) instead of the grid.
                setEmptyState(1);
            } else {
                setEmptyState(0);
            }
        }
    }
}

/*
 * Base for fragments that preview one file and can hand it to another app. The options menu shows
 * "open with" only when the arguments hold a file path, and choosing it runs exportAndOpen. That
 * method copies the file from the app cache to a matching path on external storage and launches a
 * chooser with a view intent for the copy. Without write permission it asks the system, or first
 * shows a dialog that leads to the app's Settings page. Both routes return through the result
 * callbacks, which retry the export. The exported copy is remembered so it can be deleted when the
 * fragment is destroyed.
 */
package app.preview;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.cyneren.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract base for any fragment that previews a specific file type.
 * Provides “open with external app” functionality via {@link #exportAndOpen()}
 */
public abstract class FilePreviewFragment extends BaseFragment {

    /**
     * Points at the copy on external storage; it is set only after a copy succeeds and is deleted
     * in onDestroy.
     */
    public File exportedFile;

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the host never calls onCreateOptionsMenu for this fragment, so the
        // open-with item would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Deletes the exported copy before the fragment goes away; this runs whether or not the
     * chooser was used.
     */
    @Override
    public void onDestroy() {
        if (exportedFile != null) exportedFile.delete();
        super.onDestroy();
    }

    // -----------------------------------------------------------------------
    // Menu
    // -----------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_res, menu);

        // Both argument keys are read here; only the path decides which items are shown.
        boolean hasPath        = getArguments().containsKey("arg_path");
        boolean hasPackageName = getArguments().containsKey("arg_packagename");
        File dir = Environment.getExternalStorageDirectory();
        if (hasPath && hasPackageName) {
            dir.canWrite();
        }

        // The export action is always hidden
        menu.findItem(R.id.action_export).setVisible(false);

        // Open-with needs a source file, so it is shown only when the "arg_path" argument exists.
        menu.findItem(R.id.action_open_with).setVisible(hasPath);
    }

    /**
     * Unknown items return false so other menu handlers can still act on them.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open_with:
                exportAndOpen();
                return true;
            default:
                return false;
        }
    }

    // -----------------------------------------------------------------------
    // Open with external app
    // -----------------------------------------------------------------------

    public final void exportAndOpen() {
        // Stays true unless the copy throws, so the chooser is still attempted when storage is not
        // writable, and the exists check below decides.
        boolean success = true;
        final String source  = getArguments().getString("arg_path");
        final String pkgName = getArguments().getString("arg_packagename");
        // The first match of the cache directory path is replaced with a fixed tmp folder path
        // plus the package name, e.g. "<cache>/res/a.png" becomes ".../tmp/<pkg>/res/a.png", which
        // is later resolved under external storage.
        final String destRel = source == null ? ""
                : source.replaceFirst(
                        getActivity().getCacheDir().getAbsolutePath(),
                        "/cyneren/tmp/" + pkgName);

        // A missing path ends the method without any message.
        if (source != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    File dir = Environment.getExternalStorageDirectory();
                    // When storage is not writable no copy is made and nothing is reported here.
                    if (dir.canWrite()) {
                        File srcFile  = new File(source);
                        File destFile = new File(dir, destRel);
                        // mkdirs creates the whole path including the leaf as a folder, delete
                        // removes only that leaf, and createNewFile turns it into an empty file,
                        // so the net effect is that all parent folders exist.
                        if (!destFile.exists()) {
                            destFile.mkdirs();
                            destFile.delete();
                            destFile.createNewFile();
                        }
                        // A missing source leaves the destination empty or untouched instead of
                        // throwing.
                        if (srcFile.exists()) {
                            try (InputStream  in  = new FileInputStream(srcFile);
                                 OutputStream out = new FileOutputStream(destFile)) {
                                // Copies in 1 KB chunks; read returns -1 at end of stream, which
                                // ends the loop.
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                // The destination is rebuilt from the same relative path so this check sees the
                // file the copy step wrote.
                if (success) {
                    File dir = Environment.getExternalStorageDirectory();
                    exportedFile = new File(dir, destRel);
                    if (exportedFile.exists()) {
                        // The extension is the text after the last dot, e.g. "a.png" gives "png";
                        // with no dot, lastIndexOf gives -1 and the whole path is used.
                        String ext      = destRel.substring(destRel.lastIndexOf('.') + 1);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        Intent viewFile = Intent.createChooser(
                                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(exportedFile), mimeType),
                                getString(R.string.resource_chooser_open_with));
                        // The chooser is started from the activity with request code 0, which no
                        // callback in this class handles.
                        getActivity().startActivityForResult(viewFile, 0);
                    }
                } else {
                    showToast(R.string.resource_toast_provide_export_failed);
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the system says a rationale should be shown, the dialog explains the need
                // and offers the Settings page instead of asking again.
                new ResourcePermissionDialog()
                        .show(getActivity().getSupportFragmentManager(), "permissionsDialog");
            } else {
                // Request code 12 is matched in onRequestPermissionsResult, which retries the
                // export once the permission is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only replies to the request made with code 12 in exportAndOpen are handled; an empty
        // grant array counts as a refusal.
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exportAndOpen();
            } else {
                showToast(R.string.permissions_urge);
            }
        }
    }

    /**
     * Code 32 is the one the dialog uses when it opens Settings, so returning from there checks
     * the permission again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permissions_urge);
            } else {
                exportAndOpen();
            }
        }
    }

    /** Dialog asking user to navigate to Settings to grant external storage permission. */
    public static class ResourcePermissionDialog extends DialogFragment {
        /**
         * The positive button opens this app's details page in Settings with request code 32, and
         * cancel just dismisses the dialog.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.permissions_title)
                    .setMessage(R.string.permissions_message_openwith)
                    .setPositiveButton(R.string.permissions_btn_grant, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent myAppSettings = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.cyneren"));
                            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the Settings screen from
                            // staying in the back stack or the recents list after the user leaves
                            // it.
                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            getActivity().startActivityForResult(myAppSettings, 32);
                        }
                    }).setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}

/*
 * Hosts the tree of an APK's entries and sends each selected node to a preview. When the layout
 * has a detail container, the preview fragment replaces that container; otherwise a
 * TreeDetailActivity is started with the same values as intent extras. getApkFile reads the
 * ApkFile from the launching intent on every call, so the activity must be started with an intent
 * from createIntent or createSingleInstanceIntent. showDetailFragment picks the preview from the
 * entry: the manifest is decoded from binary XML, class nodes get class info, and any other entry
 * is first extracted to a file and then chosen by suffix, MIME type or size. The detail fragment
 * is tagged so that onPreferenceKeysChanged can reach it as well as the list fragment.
 */
package com.cyneren.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.log.api.Logger;
import core.ui.base.HostActivity;
import app.core.apk.ActivityHelper;
import app.core.apk.ApkFile;
import app.core.apk.ApkSource;
import app.core.apk.ExtractionCache;
import app.preview.AudioPreviewFragment;
import app.preview.BaseFragment;
import app.preview.ClassInfoFragment;
import app.preview.FilePreviewFragment;
import app.preview.FontPreviewFragment;
import app.preview.ImagePreviewFragment;
import app.preview.TextPreviewFragment;
import app.preview.XmlPreviewFragment;
import app.manifest.BinaryXmlDecoder;
import app.manifest.ManifestExtractor;
import app.tree.node.JavaFileNode;
import app.tree.node.TreeNode;

import com.ixvezo.lib.dexreader.JNI;
import com.cyneren.R;
import com.cyneren.fragments.TreeListFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Scanner;

public class TreeListActivity extends HostActivity implements TreeListFragment.PackageFilter {
    /**
     * Builds an intent whose single-instance flag is always false, so onCreate keeps the normal up
     * arrow.
     */
    public static Intent createIntent(Context context, ApkFile apkFile) {
        Intent intent = new Intent(context, TreeListActivity.class);
        intent.putExtra("extra_apk_file", apkFile);
        intent.putExtra("extra_single_instance", false);
        return intent;
    }

    /**
     * Carries the same ApkFile extra as createIntent, but the caller decides whether onCreate
     * swaps the up arrow for a close icon.
     */
    public static Intent createSingleInstanceIntent(Context context, ApkFile apkFile, boolean singleInstance) {
        Intent intent = new Intent(context, TreeListActivity.class);
        intent.putExtra("extra_apk_file", apkFile);
        intent.putExtra("extra_single_instance", singleInstance);
        return intent;
    }

    /**
     * Reads the parcelable from the intent extras on every call instead of caching it, so it
     * relies on the extra put there by the two factory methods.
     */
    public ApkFile getApkFile() {
        return getIntent().getExtras().getParcelable("extra_apk_file");
    }

    /**
     * True when the inflated layout contains a detail container next to the list. It is set once
     * in onCreate, and accept uses it to choose between showing a fragment and starting a new
     * activity.
     */
    public boolean isTwoPane;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts the analysed app through its launcher intent. An empty or missing package name
        // falls through to the default handling, and any exception, such as one from a package
        // with no launcher intent, is only printed.
        if (id == R.id.action_launch) {
            try {
                PackageManager pm = getPackageManager();
                String packageName = getApkFile().applicationInfo.packageName;
                if (packageName == null || packageName.equals(""))
                    return super.onOptionsItemSelected(item);
                startActivity(pm.getLaunchIntentForPackage(packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The launch item starts hidden. It is only shown when the package has a launcher intent
        // and a non-empty name and is not this app itself; any exception leaves it hidden.
        getMenuInflater().inflate(R.menu.packages, menu);
        MenuItem launchItem = menu.findItem(R.id.action_launch);
        launchItem.setVisible(false);
        try {
            PackageManager pm = getPackageManager();
            if (getApkFile().applicationInfo != null) {
                String packageName = getApkFile().applicationInfo.packageName;
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    if (packageName != null && !packageName.equals("")) {
                        launchItem.setIcon(getApkFile().applicationInfo == null ? null : getApkFile().applicationInfo.loadIcon(getPackageManager()));
                        launchItem.setVisible(!packageName.equals(getApplicationContext().getPackageName()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the two-pane layout has the detail container, so its presence acts as the switch;
        // in that mode the list fragment keeps the selected row highlighted.
        if (findViewById(R.id.tree_detail_container) != null) {
            isTwoPane = true;

            TreeListFragment fragment = (TreeListFragment) getSupportFragmentManager().findFragmentById(R.id.tree_list);
            fragment.highlightSelected = true;
        }

        ApkFile apkFile = getApkFile();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Title and subtitle stay unset when no ApkFile was passed, and the subtitle also
            // needs applicationInfo.
            if (apkFile != null) {
                actionBar.setTitle(apkFile.title);
                if (apkFile.applicationInfo != null) {
                    actionBar.setSubtitle(apkFile.applicationInfo.packageName);
                }
            }
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Single-instance launches only change the icon to a close icon; the up action stays
            // the same.
            if (getIntent().getBooleanExtra("extra_single_instance", false)) {
                toolbar.setNavigationIcon(R.drawable.ic_close);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 32 is passed on, to the fragment in the detail container, which this
        // cast requires to be a FilePreviewFragment.
        if (requestCode == 32) {
            FilePreviewFragment fragment = (FilePreviewFragment) getSupportFragmentManager().findFragmentById(R.id.tree_detail_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> keys) {
        TreeListFragment fragment = (TreeListFragment) getSupportFragmentManager().findFragmentById(R.id.tree_list);
        if (fragment != null) {
            fragment.onPreferenceKeysChanged(keys);
        }
        if (isTwoPane) {
            BaseFragment detailFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tag_detail_fragment");
            if (detailFragment != null) {
                detailFragment.onPreferenceKeysChanged(keys);
            }
        }
    }

    @Override
    public boolean accept(ApkFile file, TreeNode node) {
        // Only JavaFileNode selections pass a class name. The class index is node.classIndex for
        // class nodes and -1 otherwise.
        if (isTwoPane) {
            return showDetailFragment(this,
                    node.fullName,
                    node.getClass() == JavaFileNode.class ? node.fullName : null,
                    node.hasClassIndex ? node.classIndex : -1,
                    file,
                    node.source,
                    R.id.tree_detail_container);
        } else {
            // Carries the same entry name, dex source, class name and class index that two-pane
            // mode passes to showDetailFragment.
            Intent intent = new Intent(this, TreeDetailActivity.class);
            intent.putExtra("extra_apk_file", file);
            intent.putExtra("extra_zipentry", node.fullName);
            intent.putExtra("extra_dex_apk_source_file", node.source);
            intent.putExtra("intent_extra_class_name",
                    node.getClass() == JavaFileNode.class ? node.fullName : null);
            intent.putExtra("intent_extra_class_index",
                    node.hasClassIndex ? node.classIndex : -1);
            startActivity(intent);
            return true;
        }
    }

    /**
     * Builds and commits a preview fragment for one entry. It returns false when no fragment was
     * built, which happens when extraction fails or the file is handed to an app chooser. The
     * manifest check runs first, so a class name is ignored for any entry ending in
     * AndroidManifest.xml; after that, a non-null className takes the class path and nothing is
     * extracted.
     */
    @SuppressLint("DefaultLocale")
    public static boolean showDetailFragment(HostActivity hostActivity,
                                             String zipentry,
                                             String className,
                                             int classIndex,
                                             ApkFile targetApk,
                                             ApkSource dexApk,
                                             int container) {
        Fragment fragment = null;
        Bundle fragmentExtras = new Bundle();
        if (zipentry.endsWith("AndroidManifest.xml")) {
            Logger.log("AndroidManifest.xml");
            byte[] manifestBytes;
            String decodedXML = null;

            // Passes the fixed name AndroidManifest.xml to the extractor, not zipentry.
            manifestBytes = ManifestExtractor.extractManifest(dexApk, "AndroidManifest.xml");
            // A missing manifest or a decode failure leaves decodedXML null, and the XML fragment
            // is still shown with that null argument.
            if (manifestBytes != null) {
                try {
                    decodedXML = new BinaryXmlDecoder().decodeXml(manifestBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Cyneren", "No Manifest found");
            }
            fragment = new XmlPreviewFragment();
            fragmentExtras.putString("arg_xml", decodedXML);
        } else if (className != null) {
            Logger.log("className: " + className + " ("+dexApk.toString() + ")");
            fragment = new ClassInfoFragment();
            fragmentExtras.putParcelable("arg_apk_file", targetApk);
            fragmentExtras.putString("arg_classname", className);
            fragmentExtras.putInt("arg_index", classIndex);
            fragmentExtras.putParcelable("arg_apk_source_file", dexApk);
        } else {
            Logger.log("ResFile: " + zipentry);
            // The helper gets a new ExtractionCache; its apkFile, apkSource, zipEntry and
            // outputDir decide the source and the target file used below.
            ActivityHelper activityHelper =
                    new ActivityHelper(hostActivity, targetApk, new ExtractionCache(hostActivity), dexApk, zipentry);
            // Installed apps are read from their source dir, other files from the source's own path
            ApkFile helperApk = activityHelper.apkFile;
            String sourcePath = helperApk.installed ? helperApk.applicationInfo.sourceDir : activityHelper.apkSource.path;
            String entryName = activityHelper.zipEntry;
            // Extracts the entry into the helper's output directory under its base name; for
            // example, res/raw/a.mp3 becomes outputDir/a.mp3.
            boolean extracted = JNI.fastReaderExtractFileTo(sourcePath, entryName, activityHelper.apkSource.fd,
                    new File(activityHelper.outputDir, new File(entryName).getName()).getAbsolutePath());
            if (!extracted) {
                // Show alert message
                String message = hostActivity.getString(R.string.packages_toast_could_not_extract_file);
                hostActivity.findViewById(android.R.id.content);
                // The toast is shown only when the host has a message target; either way no
                // fragment is made and false is returned.
                if (hostActivity.messageTarget != null) {
                    Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Delete the previously extracted file unless it is this same file
                if (ActivityHelper.lastExtraction == null || !activityHelper.getExtractedPath().equals(ActivityHelper.lastExtraction.getExtractedPath())) {
                    ActivityHelper previous = ActivityHelper.lastExtraction;
                    if (previous != null) {
                        new File(previous.getExtractedPath()).delete();
                    }
                }
                // Because this field is static, it keeps the current extraction across calls, so
                // the next different selection deletes this file.
                ActivityHelper.lastExtraction = activityHelper;

                String fileName = activityHelper.getExtractedPath();   // Full file path to extracted file
                // Takes the text after the last dot, so /out/icon.png gives png; a path with no
                // dot gives the whole path, because lastIndexOf returns -1 and substring starts at
                // 0.
                String extension = fileName.substring(fileName.lastIndexOf('.') + 1);   // File extension
                String packageName = "";                // Package name
                if (targetApk != null && targetApk.applicationInfo != null)    // Check for null
                    packageName = targetApk.applicationInfo.packageName;

                // Suffix matching uses the lower-cased entry name, not the extracted path, so an
                // entry named Icon.PNG is treated as an image.
                String lowerName = zipentry.toLowerCase();  // Lower case name
                String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                // Every entry ending in xml goes to the XML preview. Entries whose name starts
                // with res are passed to the extractor with the extracted path and decoded as
                // binary XML; all others are read as plain text.
                if (lowerName.matches(".+(xml)$")) {
                    String decodedXml = null;

                    if (lowerName.startsWith("res")) {
                        byte[] data = ManifestExtractor.extractManifest(dexApk, fileName);

                        if (data != null) {
                            try {
                                decodedXml = new BinaryXmlDecoder().decodeXml(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Plain XML starts empty, so an unreadable file gives an empty preview.
                        // Lines are joined with newlines, and because hasNext looks for a token,
                        // trailing blank lines are dropped and no final newline is added.
                        decodedXml = "";
                        File f = new File(fileName);
                        if (f.exists() && f.canRead()) {
                            try {
                                Scanner scanner = new Scanner(f);
                                while (scanner.hasNext()) {
                                    decodedXml += scanner.nextLine();
                                    if (scanner.hasNext()) {
                                        decodedXml += "\n";
                                    }
                                }
                                scanner.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    fragment = new XmlPreviewFragment();
                    fragmentExtras.putString("arg_xml", decodedXml);
                } else if (lowerName.matches(".+((png)|(jpg)|(jpeg)|(gif)|(tex)|(webp)|(pio))$")) {
                    fragment = new ImagePreviewFragment();
                    fragmentExtras.putString("arg_packagename", packageName);
                    fragmentExtras.putString("arg_path", fileName);
                } else if ((lowerName.matches(".+((mp3)|(wav)|(ogg)|(aac)|(m4a)|(mid))$")
                        || (contentType != null && contentType.startsWith("audio")))) {
                    fragment = new AudioPreviewFragment();
                    fragmentExtras.putString("arg_packagename", packageName);
                    fragmentExtras.putString("arg_path", fileName);
                } else if (lowerName.matches(".+((ttf)|(otf))$")) {
                    fragment = new FontPreviewFragment();
                    fragmentExtras.putString("arg_packagename", packageName);
                    fragmentExtras.putString("arg_path", fileName);
                } else if (lowerName.matches(".+((properties)|(txt)|(js)|(json)|(css)|(html))$")
                        || (new File(fileName)).length() < PreferenceActivity.getPreviewSizeLimit(hostActivity)*1024) {
                    fragment = new TextPreviewFragment();
                    fragmentExtras.putString("arg_packagename", packageName);
                    fragmentExtras.putString("arg_path", fileName);
                    // The whole file is read into the argument with lines joined by newlines; a
                    // read error leaves the text empty.
                    String content = "";
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(fileName));
                        String lines = "";
                        boolean firstLine = true;
                        String line;
                        while ((line = br.readLine()) != null) {
                            if (firstLine) {
                                lines += line;
                                firstLine = false;
                            } else {
                                lines += "\n" + line;
                            }
                        }
                        br.close();
                        content = lines;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragmentExtras.putString("arg_text", content);
                } else {
                    // Larger files of any other kind are offered to other apps through a chooser;
                    // no fragment is made, so the method returns false.
                    Intent i = Intent.createChooser(
                            new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(fileName)), contentType),
                            hostActivity.getString(R.string.packages_chooser_open_with));
                    hostActivity.startActivityForResult(i, 0);
                }
            }
        }

        // The container check only runs once a fragment exists, so a zero container with no
        // fragment returns false instead of throwing.
        if (fragment != null) {
            fragment.setArguments(fragmentExtras);
            FragmentManager fm = hostActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (container == 0) {
                throw new IllegalArgumentException("Must use non-zero containerViewId");
            }
            // onPreferenceKeysChanged looks the detail fragment up by this tag.
            transaction.replace(container, fragment, "tag_detail_fragment");
            // commit schedules the transaction, so the fragment is attached after this method
            // returns.
            transaction.commit();
            return true;
        }
        return false;
    }
}

/*
 * Robolectric tests that open an APK in TreeListActivity and check the rows of its
 * TreeListFragment tree. Each test copies the test.apk resource (or writes its own zip) into a
 * temporary folder, writes default shared preferences, then calls open, which builds a new
 * activity and runs the main looper until the tree shows or the activity finishes. Taps go through
 * performItemClick, and rows are read back from the adapter as TreeNode simple names, so every
 * assertion sees the visible rows in order. Preferences are written before open so that the new
 * activity starts with them, and they carry over to later opens in the same test.
 */
package com.cyneren.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.core.apk.ApkFile;
import app.tree.node.TreeNode;

import com.cyneren.R;
import com.cyneren.activities.TreeDetailActivity;
import com.cyneren.activities.TreeListActivity;
import com.cyneren.fragments.TreeListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TreeListTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private TreeListActivity activity;
    private TreeListFragment fragment;

    /**
     * REPLACE_EXISTING is needed because tmp.newFile has already created the empty target, and
     * Files.copy would otherwise fail on it. A second call in the same test fails at newFile,
     * because the name is taken.
     */
    private File testApk() throws Exception {
        File file = tmp.newFile("test.apk");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("test.apk")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * The key is a string resource id whose text is the preference key. Only Boolean and String
     * values are handled; any other type fails the String cast. commit writes synchronously, so
     * the value is stored before the next open reads it.
     */
    private void pref(int key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        if (value instanceof Boolean) e.putBoolean(ctx.getString(key), (Boolean) value);
        else e.putString(ctx.getString(key), (String) value);
        e.commit();
    }

    /** Starts the screen as the app does and waits until the tree is shown or the screen closes. */
    private void open(ApkFile apk) throws Exception {
        activity = Robolectric.buildActivity(TreeListActivity.class, TreeListActivity.createIntent(ctx, apk)).setup().get();
        fragment = (TreeListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tree_list);
        // The loop is bounded at 1000 passes of 50 ms of looper time each. The short real sleep
        // gives background work time to post its result. It stops early when the tree is visible
        // or the activity is finishing, as it does for a file that is not an APK. If neither
        // happens, it just ends and the assertions that follow fail.
        for (int i = 0; i < 1000 && fragment.treeView.getVisibility() != View.VISIBLE && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private void open(File file) throws Exception {
        open(new ApkFile(null, file.getPath(), file.getName(), false, false, 0));
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = fragment.treeView.getAdapter();
        // Rows come from TreeNode.simpleName, not from the displayed text, so two nodes with the
        // same name, such as two manifests, appear twice.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((TreeNode) adapter.getItem(i)).simpleName);
        return names;
    }

    private View rowView(String name) {
        // indexOf finds the first match, so a repeated name always resolves to its first row.
        int position = rows().indexOf(name);
        assertTrue(name + " in " + rows(), position >= 0);
        return fragment.treeView.getAdapter().getView(position, null, fragment.treeView);
    }

    private void tap(String... names) {
        for (String name : names) {
            // Positions are looked up again for each name, because every tap can expand or
            // collapse rows and shift the ones below it.
            fragment.treeView.performItemClick(rowView(name), rows().indexOf(name), 0);
        }
    }

    private String label(String name) {
        // This is the text shown in the row, which can differ from simpleName, for example by a
        // size suffix or a file name.
        return ((TextView) rowView(name).findViewById(R.id.tree_item_name)).getText().toString();
    }

    @Test
    public void opensApkAsTreeAndHandsOnTappedFile() throws Exception {
        open(testApk());
        assertEquals(View.VISIBLE, fragment.treeView.getVisibility());
        assertEquals(Arrays.asList("src", "assets", "lib", "res", "AndroidManifest.xml"), rows());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_launch).isVisible());
        // With default settings, tapping com also opens its only child, example, so demo is
        // already visible for the third tap. resourceRowsFollowSettings shows example staying
        // closed once expand_packages is off.
        tap("src", "com", "demo");
        assertEquals(Arrays.asList("src", "com", "example", "demo", "util", "MainActivity", "other", "TopLevel",
                "assets", "lib", "res", "AndroidManifest.xml"), rows());
        tap("MainActivity");
        // Tapping a class records its full dotted name and starts TreeDetailActivity, passing that
        // name as an extra.
        assertEquals("com.example.demo.MainActivity", fragment.selectedName);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TreeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.demo.MainActivity", detail.getStringExtra("intent_extra_class_name"));
        // Tapping the open package again collapses it, so util and MainActivity leave the list and
        // other follows demo directly.
        tap("demo");
        assertEquals(Arrays.asList("src", "com", "example", "demo", "other", "TopLevel"), rows().subList(0, 6));
    }

    @Test
    public void packageStylesLayOutEveryDex() throws Exception {
        File apk = testApk();
        // In the eclipse style, packages are flat dotted rows under src, and classes without a
        // package sit under (default).
        pref(R.string.pref_key_sort_packages, "eclipse");
        open(apk);
        tap("src", "(default)", "com.example.demo.util");
        assertEquals(Arrays.asList("src", "(default)", "TopLevel", "com.example.demo", "com.example.demo.util",
                "Callback", "Helper", "com.example.other", "assets"), rows().subList(0, 9));
        // In the osx style, the packageless TopLevel comes before com, and the packages nest.
        pref(R.string.pref_key_sort_packages, "osx");
        open(apk);
        tap("src", "com", "demo", "other");
        assertEquals(Arrays.asList("src", "TopLevel", "com", "example", "demo", "MainActivity", "util", "other",
                "Thing", "assets"), rows().subList(0, 10));
    }

    @Test
    public void resourceRowsFollowSettings() throws Exception {
        File apk = testApk();
        open(apk);
        tap("res", "drawable", "lib");
        // A file row shows its size in bytes in parentheses, for example 83 B for icon.png. The
        // top-level lib row has no suffix.
        assertTrue(label("icon.png"), label("icon.png").matches("icon\\.png \\(83 B\\)"));
        assertTrue(label("armeabi-v7a"), label("armeabi-v7a").matches("armeabi-v7a \\(25 B\\)"));
        assertEquals("lib", label("lib"));
        // Both preferences persist, so the second open has sizes off and packages no longer
        // auto-expanding.
        pref(R.string.pref_key_show_file_size, false);
        pref(R.string.pref_key_expand_packages, false);
        open(apk);
        tap("res", "drawable", "src", "com");
        assertEquals("icon.png", label("icon.png"));
        assertEquals(Arrays.asList("src", "com", "example", "TopLevel"), rows().subList(0, 4));

        // Each of the three drawables is one byte long. Their prefixes abs__ and abc_ are what the
        // two hide preferences filter on.
        File zip = tmp.newFile("res.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"abs__a.png", "abc_b.png", "c.png"}) {
                out.putNextEntry(new ZipEntry("res/drawable/" + name));
                out.write(1);
            }
        }
        pref(R.string.pref_key_hide_abs_res, true);
        open(zip);
        tap("res", "drawable");
        // Only abs__a.png is hidden. hide_abs_res stays set for the next open, so after
        // hide_abc_res is added, only c.png is left.
        assertEquals(Arrays.asList("res", "drawable", "abc_b.png", "c.png"), rows().subList(3, 7));
        pref(R.string.pref_key_hide_abc_res, true);
        open(zip);
        tap("res", "drawable");
        assertEquals(Arrays.asList("res", "drawable", "c.png"), rows().subList(3, 6));
    }

    @Test
    public void fileThatIsNotAnApkClosesWithToast() throws Exception {
        File text = tmp.newFile("notes.txt");
        Files.write(text.toPath(), "not an apk".getBytes());
        open(text);
        // For an unsupported file, open returns because the activity is finishing, and the failure
        // shows up as a toast.
        assertTrue(activity.isFinishing());
        assertEquals(ctx.getString(R.string.packages_toast_opening_failed_unsupported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchItemOnlyForOtherInstalledAppWithLaunchIntent() throws Exception {
        File apk = testApk();
        // There are three cases: an installed package with a launcher activity, one without, and
        // this app's own package. Only the first may show the launch item.
        for (String pkg : new String[] {"com.example.demo", "com.example.nolaunch", ctx.getPackageName()}) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = pkg;
            info.sourceDir = apk.getPath();
            if (pkg.equals("com.example.demo")) {
                ResolveInfo resolve = new ResolveInfo();
                resolve.activityInfo = new ActivityInfo();
                resolve.activityInfo.packageName = pkg;
                resolve.activityInfo.name = pkg + ".MainActivity";
                resolve.activityInfo.applicationInfo = info;
                shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve);
            }
            // Here the ApkFile is built from the ApplicationInfo with a null path, so the APK is
            // found through info.sourceDir.
            open(new ApkFile(info, null, pkg, true, false, 0));
            // The package name is the assertion message, so a failure names the case.
            assertEquals(pkg, pkg.equals("com.example.demo"),
                    shadowOf(activity).getOptionsMenu().findItem(R.id.action_launch).isVisible());
        }
    }
    @Test
    public void splitManifestsAreLabelledByFileAndTreeKeysRebuild() throws Exception {
        File base = testApk();
        File split = tmp.newFile("split_config.apk");
        Files.copy(base.toPath(), split.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.example.demo";
        info.sourceDir = base.getPath();
        // The split is a byte copy of the base, so the tree holds two manifests with the same
        // simple name.
        info.splitSourceDirs = new String[] {split.getPath()};
        open(new ApkFile(info, null, "Demo", true, false, 0));
        // The first manifest row, the one rowView picks, is labelled with its APK's file name.
        assertEquals("AndroidManifest.xml - test.apk", label("AndroidManifest.xml"));
        assertEquals(2, rows().stream().filter("AndroidManifest.xml"::equals).count());

        pref(R.string.pref_key_sort_packages, "eclipse");
        // The preferences item starts an activity for a result. The test answers it with RESULT_OK
        // and ARG_CHANGED listing the sort key, which should make the screen rebuild the tree.
        shadowOf(activity).clickMenuItem(R.id.action_preferences);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("ARG_CHANGED",
                        new ArrayList<>(Arrays.asList(ctx.getString(R.string.pref_key_sort_packages)))));
        // The rebuild finishes asynchronously. Once the tree is visible, each pass taps src until
        // the eclipse-style (default) row appears under it, with at most 100 passes.
        for (int i = 0; i < 100 && !rows().contains("(default)"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            if (fragment.treeView.getVisibility() == View.VISIBLE) tap("src");
        }
        assertTrue(rows().toString(), rows().contains("(default)"));
    }
}

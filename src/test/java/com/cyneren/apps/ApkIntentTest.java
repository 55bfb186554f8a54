package com.cyneren.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.core.apk.ApkFile;
import app.core.apk.PackageCollector;
import app.core.apk.PathItem;

import com.cyneren.R;
import com.cyneren.activities.APKFileIntentHandler;
import com.cyneren.activities.TreeListActivity;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkIntentTest {
    static final String PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    static final String APK = new File("src/test/resources/test.apk").getAbsolutePath();
    final Application app = RuntimeEnvironment.getApplication();

    public static class ApkProvider extends ContentProvider {
        static ParcelFileDescriptor given;

        // Robolectric's descriptors can't detach: hand over the open file's descriptor instead
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            given = ParcelFileDescriptor.open(new File(APK), ParcelFileDescriptor.MODE_READ_ONLY);
            return new ParcelFileDescriptor(given) {
                @Override public int detachFd() { return given.getFd(); }
            };
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    ActivityController<APKFileIntentHandler> open(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        return Robolectric.buildActivity(APKFileIntentHandler.class, view).setup();
    }

    Intent started(APKFileIntentHandler handler) {
        Intent intent = shadowOf(handler).getNextStartedActivity();
        assertEquals(TreeListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(handler.isFinishing());
        return intent;
    }

    @Test
    public void opensPathAndContentUriInSingleInstanceTree() {
        shadowOf(app).grantPermissions(PERMISSION);
        Intent tree = started(open(Uri.fromFile(new File(APK))).get());
        ApkFile apk = tree.getParcelableExtra("extra_apk_file");
        assertEquals(APK, apk.sources.get(0).path);
        assertEquals(0, apk.fd);
        assertFalse(apk.installed);
        TreeListActivity treeActivity = Robolectric.buildActivity(TreeListActivity.class, tree).setup().get();
        assertNotNull(((Toolbar) treeActivity.findViewById(R.id.toolbar)).getNavigationIcon());

        Robolectric.setupContentProvider(ApkProvider.class, "com.cyneren.test");
        apk = started(open(Uri.parse("content://com.cyneren.test/shared/test.apk")).get()).getParcelableExtra("extra_apk_file");
        assertNotEquals(0, apk.fd);
        assertEquals("test.apk", apk.title);
        // the source path does not exist: the native reader reads the descriptor
        boolean dex = false;
        for (PathItem item : new PackageCollector(app, apk).collectPaths(apk.sources.get(0)))
            dex |= item.path.equals("classes.dex");
        assertTrue(dex);
    }

    @Test
    public void failuresToastAndFinish() {
        shadowOf(app).grantPermissions(PERMISSION);
        String unsupported = app.getString(R.string.packages_toast_opening_failed_unsupported);
        APKFileIntentHandler handler = Robolectric.buildActivity(APKFileIntentHandler.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(handler.isFinishing());
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast());

        handler = open(Uri.parse("apk:opaque")).get();
        assertTrue(handler.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast());

        handler = open(Uri.fromFile(new File("/nonexistent/gone.apk"))).get();
        assertTrue(handler.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.apk"));
        assertEquals(null, shadowOf(handler).getNextStartedActivity());
    }

    @Test
    public void permissionGrantOpensTheFile() {
        shadowOf(app).denyPermissions(PERMISSION);
        APKFileIntentHandler handler = open(Uri.fromFile(new File(APK))).get();
        assertFalse(handler.isFinishing());
        assertEquals(View.GONE, handler.findViewById(R.id.permission_urge).getVisibility());
        handler.findViewById(R.id.permission_btn_grant).performClick();
        assertEquals(3, shadowOf(handler).getLastRequestedPermission().requestCode);
        assertEquals(PERMISSION, shadowOf(handler).getLastRequestedPermission().requestedPermissions[0]);

        handler.onRequestPermissionsResult(3, new String[] {PERMISSION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(APK, ((ApkFile) started(handler).getParcelableExtra("extra_apk_file")).sources.get(0).path);
    }

    @Test
    public void denialUrgesTowardsAppSettingsAndSurvivesRecreation() {
        shadowOf(app).denyPermissions(PERMISSION);
        for (int[] result : new int[][] {{PackageManager.PERMISSION_DENIED}, {}}) {
            ActivityController<APKFileIntentHandler> controller = open(Uri.fromFile(new File(APK)));
            controller.get().onRequestPermissionsResult(3, new String[] {PERMISSION}, result);
            controller.recreate();
            APKFileIntentHandler handler = controller.get();
            assertEquals(View.VISIBLE, handler.findViewById(R.id.permission_urge).getVisibility());
            assertEquals(View.VISIBLE, handler.findViewById(R.id.permission_btn_settings).getVisibility());
            handler.findViewById(R.id.permission_btn_settings).performClick();
            Intent settings = shadowOf(handler).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
            assertFalse(handler.isFinishing());
        }
    }
}

package com.cyneren.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyneren.activities.APKFileIntentHandler;
import com.cyneren.activities.ApplicationSelectionActivity;
import com.cyneren.activities.TreeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: Robolectric is the device. The APKs named by -Dapks are its installed apps (package
 * name and label read from each APK's manifest with aapt, sourceDir the file); -Dopen names one
 * to hand over to the app as another app would. Prints each screen's texts and writes a PNG of it
 * into -Dout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    File out = new File(System.getProperty("out", "target/screens"));

    @Test
    public void run() throws Exception {
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        for (String apk : System.getProperty("apks", "").split(",")) {
            if (!apk.isEmpty()) install(new File(apk).getAbsoluteFile());
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show("apps", Robolectric.buildActivity(ApplicationSelectionActivity.class, launch).setup().get());

        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Intent view = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(new File(open).getAbsoluteFile()),
                            "application/vnd.android.package-archive");
            Activity handler = Robolectric.buildActivity(APKFileIntentHandler.class, view).setup().get();
            Intent next = shadowOf(handler).getNextStartedActivity();
            if (next == null) {
                System.out.println("== open: nothing was opened");
                return;
            }
            show("tree", Robolectric.buildActivity(TreeListActivity.class, next).setup().get());
        }
    }

    void install(File apk) throws Exception {
        Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.getPath()).redirectErrorStream(true).start();
        String badging = new String(aapt.getInputStream().readAllBytes());
        aapt.waitFor();
        PackageInfo info = new PackageInfo();
        info.packageName = find(badging, "package: name='([^']*)'");
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = find(badging, "application-label:'([^']*)'");
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** Lets the screen's background loads finish, then prints its texts and writes its PNG. */
    void show(String name, Activity activity) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getTitle());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screenshot: " + png);
    }

    static void print(View view) {
        // No frames are drawn here, so a fade would stay at its first frame: show where it ends.
        view.clearAnimation();
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(((ViewGroup) view).getChildAt(i), row);
                System.out.println("   -" + row);
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}

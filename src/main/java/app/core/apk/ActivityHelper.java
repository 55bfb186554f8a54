package app.core.apk;

import android.app.Activity;

import core.ui.base.HostActivity;

import java.io.File;

/**
 * One entry of an APK on its way to a preview: where it is extracted to.
 */
public class ActivityHelper {
    /** The last extraction, whose file the next different extraction deletes. */
    public static ActivityHelper lastExtraction;

    public final ApkFile apkFile;
    public final ApkSource apkSource;
    public final String zipEntry;
    public final File outputDir;

    public ActivityHelper(HostActivity activity, ApkFile apkFile, ExtractionCache cache, ApkSource apkSource,
                          String zipEntry) {
        this.apkFile = apkFile;
        this.apkSource = apkSource;
        this.zipEntry = zipEntry;
        this.outputDir = cache.directory;
    }

    public String getExtractedPath() {
        return new File(outputDir, new File(zipEntry).getName()).getAbsolutePath();
    }

    /**
     * Deletes the last extracted file and forgets it.
     */
    public static void update(Activity activity) {
        if (lastExtraction != null) {
            new File(lastExtraction.getExtractedPath()).delete();
            lastExtraction = null;
        }
    }
}

package app.core.apk;

import android.content.Context;

import java.io.File;

/**
 * The folder that previewed entries are extracted to, under the cache dir.
 */
public class ExtractionCache {
    public final File directory;

    public ExtractionCache(Context context) {
        directory = new File(context.getCacheDir(), "extracted");
        directory.mkdirs();
    }
}

package app.core.apk;

import android.content.Context;

import com.ixvezo.lib.dexreader.JNI;

import java.util.ArrayList;

/**
 * Lists the files of an APK's sources with their sizes.
 */
public class PackageCollector {
    public final Context context;
    public final ApkFile apkFile;

    public PackageCollector(Context context, ApkFile apkFile) {
        this.context = context;
        this.apkFile = apkFile;
    }

    /**
     * The native list has one "path\tsize" line per entry; folders end with "/" and are left out.
     */
    public ArrayList<PathItem> collectPaths(ApkSource source) {
        ArrayList<PathItem> items = new ArrayList<>();
        String list = JNI.fastReaderListFilesWithSize(source.path, source.fd);
        if (list == null) return items;
        for (String line : list.split("\n")) {
            int tab = line.lastIndexOf('\t');
            if (tab <= 0 || line.charAt(tab - 1) == '/') continue;
            items.add(new PathItem(line.substring(0, tab), Long.parseLong(line.substring(tab + 1)), source));
        }
        return items;
    }
}

/*
 * Reads the binary AndroidManifest.xml bytes, either from a standalone xml file or from inside an
 * apk or zip archive, and returns null when none can be read. Failures are logged, never thrown.
 */
package app.manifest;

import android.util.Log;

import com.ixvezo.lib.dexreader.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.apk.ApkSource;

/**
 * Extracts the raw AndroidManifest.xml from apk files
 */
public class ManifestExtractor {

    public static byte[] extractManifest(ApkSource apkFile, String path) {
        File file = new File(path);
        // A name ending in xml is read straight from disk when the file exists; otherwise the path
        // is treated as an entry inside the archive at apkFile.path.
        if (file.getName().endsWith("xml")) {
            try {
                if (file.exists()) {
                    FileInputStream inputStream = new FileInputStream(path);
                    byte[] res = inputStream.readAllBytes();
                    inputStream.close();
                    return res;
                } else {
                    return JNI.fastReaderExtractFile(apkFile.path, path, apkFile.fd);
                }
            } catch (Exception e) {
                Log.e("ManifestExtractor", e.getClass() + ": " + e.getMessage());
            }
        }
        // For archives the native reader is tried first, and a null or empty result falls back to
        // scanning entries with ZipInputStream until one is named exactly AndroidManifest.xml.
        if (file.getName().endsWith("apk") || file.getName().endsWith("zip")) {
            try {
                byte[] res = JNI.fastReaderExtractFile(file.getAbsolutePath(), "AndroidManifest.xml", apkFile.fd);
                if (res != null && res.length > 0) {
                    String.format("Extracted AndroidManifest.xml (%d kb) using FastZipReader", res.length / 1024);
                    return res;
                } else {
                    try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
                        ZipEntry entry = in.getNextEntry();
                        while (entry != null) {
                            if (entry.getName().equals("AndroidManifest.xml")) {
                                return in.readAllBytes();
                            }
                            entry = in.getNextEntry();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ManifestExtractor", e.getClass() + ": " + e.getMessage());
            }
        }
        // Reached when nothing matched or an exception was logged.
        return null;
    }
}

package app.core.apk;

/**
 * A source that holds an AndroidManifest.xml.
 */
public class ManifestEntry {
    public final ApkSource source;

    public ManifestEntry(ApkSource source) {
        this.source = source;
    }
}

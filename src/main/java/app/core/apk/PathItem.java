package app.core.apk;

/**
 * One file entry of an APK: its path inside the archive, its size and the source it came from.
 */
public class PathItem implements Comparable<PathItem> {
    public final String path;
    public final long size;
    public final ApkSource source;

    public PathItem(String path, long size, ApkSource source) {
        this.path = path;
        this.size = size;
        this.source = source;
    }

    @Override
    public int compareTo(PathItem other) {
        return path.compareTo(other.path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PathItem && ((PathItem) o).path.equals(path) && ((PathItem) o).size == size;
    }

    @Override
    public int hashCode() {
        return path.hashCode() * 31 + Long.hashCode(size);
    }
}

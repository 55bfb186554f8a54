package app.core.apk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One file that holds classes or resources of an APK: its dex name (null for the file itself),
 * its path, and the descriptor the native reader reads instead of the path (0 = by path).
 */
public class ApkSource implements Parcelable {
    public final String dexName;
    public final String path;
    public final int fd;

    public ApkSource(String dexName, String path, int fd) {
        this.dexName = dexName;
        this.path = path;
        this.fd = fd;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ApkSource)) return false;
        ApkSource other = (ApkSource) o;
        return Objects.equals(dexName, other.dexName) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dexName, path);
    }

    @Override
    public String toString() {
        return dexName == null ? path : path + ":" + dexName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dexName);
        dest.writeString(path);
        dest.writeInt(fd);
    }

    public static final Creator<ApkSource> CREATOR = new Creator<ApkSource>() {
        @Override
        public ApkSource createFromParcel(Parcel in) {
            return new ApkSource(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public ApkSource[] newArray(int size) {
            return new ApkSource[size];
        }
    };
}

package app.core.apk;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

/**
 * An APK file or an installed app, with the sources the readers open.
 */
public class ApkFile implements Parcelable {
    public final ApplicationInfo applicationInfo;
    public final String title;
    public final boolean installed;
    /** The descriptor the native reader reads instead of the path; 0 = by path. */
    public final int fd;
    public final ArrayList<ApkSource> sources = new ArrayList<>();
    /** Set when a source file cannot be read directly. */
    public boolean rootRequired;

    public ApkFile(ApplicationInfo applicationInfo, String path, String title, boolean installed,
                   boolean system, int fd) {
        this.applicationInfo = applicationInfo;
        this.title = title;
        this.installed = installed;
        this.fd = fd;
        if (installed && applicationInfo != null) {
            addSource(applicationInfo.sourceDir);
            if (applicationInfo.splitSourceDirs != null) {
                for (String split : applicationInfo.splitSourceDirs) {
                    addSource(split);
                }
            }
        } else {
            addSource(path);
        }
    }

    private void addSource(String path) {
        sources.add(new ApkSource(null, path, fd));
        if (fd == 0 && path != null && !new File(path).canRead()) {
            rootRequired = true;
        }
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(applicationInfo, flags);
        dest.writeString(title);
        dest.writeInt(installed ? 1 : 0);
        dest.writeInt(fd);
        dest.writeInt(rootRequired ? 1 : 0);
        dest.writeTypedList(sources);
    }

    private ApkFile(Parcel in) {
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        title = in.readString();
        installed = in.readInt() == 1;
        fd = in.readInt();
        rootRequired = in.readInt() == 1;
        in.readTypedList(sources, ApkSource.CREATOR);
    }

    public static final Creator<ApkFile> CREATOR = new Creator<ApkFile>() {
        @Override
        public ApkFile createFromParcel(Parcel in) {
            return new ApkFile(in);
        }

        @Override
        public ApkFile[] newArray(int size) {
            return new ApkFile[size];
        }
    };
}

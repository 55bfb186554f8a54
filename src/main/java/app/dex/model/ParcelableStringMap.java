/*
 * Wraps a String-to-String HashMap so it can pass through an Android Parcel. The parcel holds the
 * entry count followed by alternating key and value strings, which writeToParcel produces and the
 * private constructor reads back in the same order.
 */
package app.dex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ParcelableStringMap implements Parcelable {
    public final HashMap<String, String> values = new HashMap<String, String>();

    public ParcelableStringMap() {
    }

    /**
     * The key must already be present: for a missing key get returns null and calling equals on it
     * throws NullPointerException.
     */
    public boolean isValueChanged(String key, String value) {
        return !values.get(key).equals(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int size = values.size();
        out.writeInt(size);
        if (size > 0) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                out.writeString(entry.getKey());
                out.writeString(entry.getValue());
            }
        }
    }

    private ParcelableStringMap(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before its value,
            // matching the write order.
            values.put(in.readString(), in.readString());
        }
    }

    public static final Parcelable.Creator<ParcelableStringMap> CREATOR = new Parcelable.Creator<ParcelableStringMap>() {
        @Override
        public ParcelableStringMap createFromParcel(Parcel in) {
            return new ParcelableStringMap(in);
        }

        @Override
        public ParcelableStringMap[] newArray(int size) {
            return new ParcelableStringMap[size];
        }
    };
}

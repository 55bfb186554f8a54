/*
 * Stand-in for the telemetry client, which is not rebuilt here: it keeps the recorded values and
 * writes them to android.util.Log on flush.
 */
package core.telemetry.client.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Telemetry {
    static final List<Integer> records = new ArrayList<>();

    public static synchronized void record(int value) {
        records.add(value);
    }

    public static synchronized void flush() {
        if (!records.isEmpty()) {
            Log.i("Telemetry", records.toString());
            records.clear();
        }
    }
}

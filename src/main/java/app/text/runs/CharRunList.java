/*
 * Keeps a list of character entries, each pairing a char with an int position, and renders each
 * entry as a one-character string.
 */
package app.text.runs;

import android.annotation.SuppressLint;

import java.util.ArrayList;

/**
 * Stores a list of runs of characters.
 */
@SuppressLint("DefaultLocale")
public class CharRunList {
    public final ArrayList<CharRun> runs = new ArrayList<CharRun>();

    public class CharRun {
        public final char character;
        public final int position;

        public CharRun(char character, int position) {
            this.character = character;
            this.position = position;
        }

        @Override
        public String toString() {
            String ret = character + "";
            // Characters below '{' (code 123), which includes a to z, are uppercased, so 'q'
            // renders as "Q"; '{' and higher keep their case.
            if (character < '{') ret = ret.toUpperCase();
            return ret;
        }
    }

}

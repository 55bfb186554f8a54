/*
 * A two-argument function that finds the earliest position, at or after a start index, where any
 * of the configured strings occurs. It returns a Pair of that position and the matched string's
 * length, or null if nothing matches. A case-sensitive search for exactly one string is handed to
 * StringsKt.indexOf. Any other search tries each position in turn and, at each one, tests the
 * strings in list order. So the earlier list entry wins at a given position, not the longest.
 */
package app.text;

import app.Pair;
import app.range.IntProgression;
import app.range.IntRange;
import app.runtime.function.Function2;
import app.runtime.internal.Intrinsics;
import app.runtime.internal.Lambda;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class FirstOfStringsFinder extends Lambda implements Function2<CharSequence, Integer, Pair<? extends Integer, ? extends Integer>>
{
    @Override
    public Pair<? extends Integer, ? extends Integer> invoke(CharSequence input, Integer index)
    {
        // Unboxes the start index; it may be negative and is clamped below.
        int startIndex = index.intValue();
        Pair result = null;
        if(input == null)
        {
            Intrinsics.throwParameterIsNullException("$receiver");
            throw null;
        }
        List strings = this.strings;
        boolean ignoreCase = this.ignoreCase;
        Pair found;
        search:
        {
            // This path is taken only when the search is case-sensitive and the list holds exactly
            // one string, so the size checks that follow cannot fail here.
            if(!ignoreCase && strings.size() == 1)
            {
                int size = strings.size();
                if(size == 0)
                {
                    throw new NoSuchElementException("List is empty.");
                }
                if(size != 1)
                {
                    throw new IllegalArgumentException("List has more than one element.");
                }
                String single = (String) strings.get(0);
                // A negative result means the string does not occur at or after startIndex.
                int matchIndex = StringsKt.indexOf$default(input, single, startIndex, false, 4);
                if(matchIndex >= 0)
                {
                    found = new Pair(matchIndex, single);
                }
                else
                {
                    found = null;
                }
            }
            else
            {
                // The range runs from max(startIndex, 0) to input.length() inclusive. For "abc"
                // with start -2 that is positions 0..3; only an empty string can match at position
                // 3.
                IntProgression range = new IntRange(startIndex < 0 ? 0 : startIndex, input.length());
                // try every position in the range and take the first string that matches there
                if(input instanceof String)
                {
                    int position = range.first;
                    int progressionLast = range.last;
                    int progressionStep = range.step;
                    // A start beyond the end gives an empty range, for example 5..3 on "abc", so
                    // the result is null.
                    if(progressionStep >= 0 ? position <= progressionLast : position >= progressionLast)
                    {
                        while (true)
                        {
                            Iterator iterator = strings.iterator();
                            Object item;
                            String candidate;
                            // Tries the strings in list order until one matches at this position.
                            // If the list runs out, item is null.
                            do
                            {
                                if(!iterator.hasNext())
                                {
                                    item = null;
                                    break;
                                }
                                item = iterator.next();
                                candidate = (String) item;
                            }
                            while (!candidate.regionMatches(ignoreCase, 0, (String) input, position, candidate.length()));

                            String matched = (String) item;
                            if(matched != null)
                            {
                                found = new Pair(position, matched);
                                break search;
                            }

                            // The loop stops after testing the last position instead of stepping
                            // past it.
                            if(position == progressionLast)
                            {
                                break;
                            }
                            position += progressionStep;
                        }
                        found = null;
                    }
                    else
                    {
                        found = null;
                    }
                }
                else
                {
                    // Same scan for CharSequences that are not Strings, using
                    // StringsKt.regionMatches.
                    int position = range.first;
                    int progressionLast = range.last;
                    int progressionStep = range.step;
                    if(progressionStep >= 0 ? position <= progressionLast : position >= progressionLast)
                    {
                        while (true)
                        {
                            Iterator iterator = strings.iterator();
                            Object item;
                            String candidate;
                            do
                            {
                                if(!iterator.hasNext())
                                {
                                    item = null;
                                    break;
                                }
                                item = iterator.next();
                                candidate = (String) item;
                            }
                            while (!StringsKt.regionMatches(candidate, 0, input, position, candidate.length(), ignoreCase));

                            String matched = (String) item;
                            if(matched != null)
                            {
                                found = new Pair(position, matched);
                                break search;
                            }

                            if(position == progressionLast)
                            {
                                break;
                            }
                            position += progressionStep;
                        }
                        found = null;
                    }
                    else
                    {
                        found = null;
                    }
                }
            }
        }

        // Turns (position, string) into (position, length). Example: strings ["ab", "abc"] on
        // "xabc" from 0 have no match at 0, then "ab" matches at 1, giving (1, 2) rather than (1,
        // 3).
        if(found != null)
        {
            result = new Pair(found.first, ((String) found.second).length());
        }

        return result;
    }

    /**
     * Its order decides which string wins when several match at the same position.
     */
    public final List strings;
    public final boolean ignoreCase;

    public FirstOfStringsFinder(List strings, boolean ignoreCase)
    {
        super(2);
        this.strings = strings;
        this.ignoreCase = ignoreCase;
    }
}

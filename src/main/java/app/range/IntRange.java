/*
 * An inclusive int range with step 1, stored in IntProgression's first and last. All empty ranges
 * (first > last) count as equal to each other.
 */
package app.range;

public final class IntRange extends IntProgression
{
    public static final IntRange        Companion = null;
    /**
     * 1..0 is empty because first > last.
     */
    public static final IntRange        EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive)
    {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other)
    {
        if(other instanceof IntRange)
        {
            IntRange range = (IntRange) other;
            // Any two empty ranges are equal whatever their bounds, so 5..2 equals 1..0. hashCode
            // returns -1 for every empty range to stay consistent with this.
            if (isEmpty() && range.isEmpty()) return true;
            if (this.first != range.first || this.last != range.last) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return isEmpty() ? -1 : (31 * this.first + this.last);
    }

    @Override
    public boolean isEmpty()
    {
        return this.first > this.last;
    }

    @Override
    public String toString()
    {
        return this.first + ".." + this.last;
    }
}

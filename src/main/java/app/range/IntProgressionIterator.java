/*
 * Walks an int progression from first toward last by step, yielding last itself and then stopping.
 * The constructor decides whether there is anything to yield. nextInt then hands out values until
 * it returns one equal to last.
 */
package app.range;

import app.collection.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator
{
    public final int          step;
    public final int          last;
    public       boolean      hasMore;
    public       int          nextValue;

    @Override
    public boolean hasNext()
    {
        return this.hasMore;
    }

    /**
     * Returns nextValue and steps on. Reaching last clears hasMore instead of stepping past it.
     */
    @Override
    public int nextInt()
    {
        int value = this.nextValue;
        // Once last has been returned, hasMore is false and any later call throws
        // NoSuchElementException.
        if(value == this.last)
        {
            if(!this.hasMore)
            {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        }
        else
        {
            this.nextValue = value + this.step;
        }
        return value;
    }

    public IntProgressionIterator(int first, int last, int step)
    {
        super();
        this.step = step;
        this.last = last;
        boolean hasMore = true;
        // With a positive step the progression is empty when first > last. Otherwise it is empty
        // when first < last, and a step of 0 falls into this second case. Example: (1, 0, 1) is
        // empty.
        if(step > 0 ? first > last : first < last)
        {
            hasMore = false;
        }
        this.hasMore = hasMore;
        // An empty iterator parks nextValue on last, so a stray nextInt call goes into the value
        // == last branch with hasMore false and throws.
        this.nextValue = !hasMore ? this.last : first;
    }
}

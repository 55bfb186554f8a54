/*
 * Exposes a Sequence as an Iterable by forwarding each iterator() call to the wrapped sequence.
 */
package app.sequence;

import app.runtime.internal.marker.MappedMarker;

import java.util.Iterator;

public final class SequenceIterable implements Iterable, MappedMarker
{
    public final Sequence sequence;

    public SequenceIterable(Sequence sequence)
    {
        super();
        this.sequence = sequence;
    }

    @Override
    public Iterator iterator()
    {
        return this.sequence.iterator();
    }
}

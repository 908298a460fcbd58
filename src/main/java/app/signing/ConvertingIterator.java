/*
 * Iterator for a ConvertingCollection that steps through a wrapped delegate iterator and maps each
 * value through the owning collection's convertOut.
 */
package app.signing;

import java.util.Iterator;

public final class ConvertingIterator extends MappingIterator {

    public ConvertingIterator(ConvertingCollection collection, Iterator iterator, boolean readOnly) {
        super(iterator, readOnly);
        this.collection = collection;
    }

    @Override
    public final Object transform(Object value) {
        return this.collection.convertOut(value);
    }

    public final ConvertingCollection collection;
}

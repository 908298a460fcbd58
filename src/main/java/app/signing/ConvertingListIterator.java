/*
 * A ListIterator over a ListWrapper's list that converts in both directions: previous maps
 * elements out with the wrapper's convertOut, while add and set pass non-null values through
 * convertIn before writing them to the wrapped iterator. Position queries go straight to the
 * wrapped iterator.
 */
package app.signing;

import java.util.ListIterator;

public final class ConvertingListIterator extends MappingIterator implements ListIterator {

    public ConvertingListIterator(ListWrapper wrapper, ListIterator iterator, boolean readOnly) {
        super(iterator, readOnly);
        this.converter = wrapper;
        this.listIterator = iterator;
    }

    @Override
    public final void add(Object e) {
        this.listIterator.add(e == null ? null : this.converter.convertIn(e));
    }

    @Override
    public final boolean hasPrevious() {
        return this.listIterator.hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return this.listIterator.nextIndex();
    }

    @Override
    public final Object previous() {
        Object obj = this.listIterator.previous();
        // A null element is returned as null without calling transform.
        return obj == null ? null : this.transform(obj);
    }

    @Override
    public final int previousIndex() {
        return this.listIterator.previousIndex();
    }

    @Override
    public final void set(Object e) {
        this.setConverted(e);
    }

    public final ListWrapper converter;

    public final ListIterator listIterator;

    @Override
    public final Object transform(Object item) {
        return this.converter.convertOut(item);
    }

    public final void setConverted(Object value) {
        // set routes here: a read-only iterator refuses the write; otherwise a non-null value is
        // converted in and null is written as it is.
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
        } else {
            this.listIterator.set(value == null ? null : this.converter.convertIn(value));
        }
    }
}

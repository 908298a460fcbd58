/*
 * Presents a delegate Collection through a two-way conversion: values handed in are mapped with
 * convertIn before they reach the delegate, and values read out are mapped with convertOut.
 * toInner and fromInner pass null through unconverted. Size, emptiness and clear act on the
 * delegate directly, and iteration goes through ConvertingIterator. When readOnly is set, add,
 * clear, remove, removeAll and retainAll throw UnsupportedOperationException.
 */
package app.signing;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class ConvertingCollection implements Collection {

    public ConvertingCollection(Collection coll, boolean readOnly) {
        this.delegate = coll;
        this.readOnly = readOnly;
    }

    public abstract Object convertOut(Object item);

    @Override
    public boolean add(Object e) {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        } else {
            // The element is converted in before storage, so the delegate holds only inner-form
            // values.
            return this.delegate.add(this.toInner(e));
        }
    }

    @Override
    public boolean addAll(Collection c) {
        throw new RuntimeException("AddAll is not yet implemented.");
    }

    public abstract Object convertIn(Object item);

    @Override
    public void clear() {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        this.delegate.clear();
    }

    @Override
    public boolean contains(Object o) {
        // Converting the argument in lets the delegate's own equality decide membership.
        return this.delegate.contains(this.toInner(o));
    }

    @Override
    public boolean containsAll(Collection c) {
        // Stops at the first element that contains rejects; an empty c returns true. For c = [a,
        // b] with b absent, a passes, b ends the loop, and false is returned.
        Iterator it = c.iterator();

        Object e;
        do {
            if (!it.hasNext()) {
                return true;
            }

            e = it.next();
        } while (this.contains(e));

        return false;
    }

    @Override
    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return new ConvertingIterator(this, this.delegate.iterator(), this.readOnly);
    }

    @Override
    public boolean remove(Object o) {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        } else {
            return this.delegate.remove(this.toInner(o));
        }
    }

    @Override
    public boolean removeAll(Collection c) {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        } else {
            boolean result = false;
            Iterator it = c.iterator();

            // Each element goes through remove, which converts it in; the result is true if at
            // least one removal changed the delegate.
            while (it.hasNext()) {
                Object e = it.next();
                if (this.remove(e)) {
                    result = true;
                }
            }

            return result;
        }
    }

    @Override
    public boolean retainAll(Collection c) {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        } else {
            boolean result = false;
            // Elements are tested against c in their converted-out form, then removed through
            // remove, which converts them back in. A snapshot is iterated so removal is safe.
            Iterator it = Arrays.asList(this.toArray(new Object[0])).iterator();

            while (it.hasNext()) {
                Object e = it.next();
                if (!c.contains(e) && this.remove(e)) {
                    result = true;
                }
            }

            return result;
        }
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public Object[] toArray(Object[] x) {
        Object[] r = x;
        // A new array sized to the collection replaces x only when x is too short; otherwise the
        // elements are written into x itself.
        if (x.length < this.size()) {
            r = new Object[this.size()];
        }

        int i = 0;

        Object item;
        for (Iterator it = this.iterator(); it.hasNext(); r[i++] = item) {
            item = it.next();
        }

        // When x is longer, the slot after the last element is set to null; size 2 in a length-4
        // array leaves r[2] null and r[3] untouched.
        if (r.length > this.size()) {
            r[this.size()] = null;
        }

        return r;
    }

    protected boolean readOnly;

    /**
     * Holds values in their inner, converted-in form.
     */
    private Collection delegate;

    public final Object fromInner(Object item) {
        return item == null ? null : this.convertOut(item);
    }

    public final Object toInner(Object item) {
        return item == null ? null : this.convertIn(item);
    }
}

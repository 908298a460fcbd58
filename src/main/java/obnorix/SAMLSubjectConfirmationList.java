package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlSubjectConfirmation;
import app.signing.V2Clone;

/**
 * Exposes a ListWrapper over SamlSubjectConfirmation objects as a list of SAMLSubjectConfirmation
 * wrappers. unwrap takes the wrapped object from a wrapper and wrap builds a new wrapper, with
 * convertIn and convertOut calling them for ListWrapper. clone copies every underlying
 * confirmation into a new Vector under the same read-only flag. addAll inserts clones of the given
 * wrappers once the read-only check passes. getWrapped hands out the backing list itself.
 */
public final class SAMLSubjectConfirmationList extends ListWrapper implements Cloneable {

    @Override
    public Object clone() {
        List<CloneableState> copy = new Vector<CloneableState>();
        for (int i = 0; i < size(); i++) {
            // get returns a wrapper here, so it is unwrapped before its confirmation is copied.
            SamlSubjectConfirmation orig = unwrap((SAMLSubjectConfirmation) get(i));
            CloneableState copyObject = orig.newInstance();
            copyObject.copyFrom(orig);
            copy.add(copyObject);
        }
        // The clone inherits readOnly from this list.
        return new SAMLSubjectConfirmationList(copy, readOnly);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SAMLSubjectConfirmation> collection) {
        boolean result;
        // Checked first, so even an empty collection is refused on a read-only list.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        Iterator<? extends SAMLSubjectConfirmation> iter = collection.iterator();
        // Returns true only when the collection had an element; an empty one changes nothing.
        result = iter.hasNext();
        while (iter.hasNext()) {
            int i = index;
            index++;
            try {
                // keeps the CloneNotSupportedException handler reachable
                boolean failed = false;
                if (failed) throw new CloneNotSupportedException();
                // Clones are inserted in collection order at consecutive indexes, e.g. index 1
                // with two elements fills positions 1 and 2.
                add(i, (SAMLSubjectConfirmation) iter.next().clone());
            } catch (CloneNotSupportedException e) {
                add(index++, iter.next());
            }
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends SAMLSubjectConfirmation> collection) {
        // Appends by inserting at the current size.
        return addAll(size(), collection);
    }

    public SAMLSubjectConfirmationList(List wrapped, boolean readonly) {
        super(wrapped, readonly);
    }

    public SAMLSubjectConfirmationList() {
        // A new list is writable and backed by a V2Clone.
        super(new V2Clone(), false);
    }

    public Object getWrapped() {
        // Gives out the backing list itself; changes made through it skip this class's read-only
        // check and the wrap and unwrap conversions.
        return wrapped;
    }

    public SamlSubjectConfirmation unwrap(SAMLSubjectConfirmation value) {
        return value.getConfirmation();
    }

    public SAMLSubjectConfirmation wrap(SamlSubjectConfirmation value) {
        // A new wrapper is made per call, sharing the given confirmation.
        return new SAMLSubjectConfirmation(value);
    }

    @Override
    public Object convertIn(Object value) {
        return unwrap((SAMLSubjectConfirmation) value);
    }

    @Override
    public Object convertOut(Object value) {
        return wrap((SamlSubjectConfirmation) value);
    }

    @Override
    public int size() {
        return super.size();
    }

    public SAMLSubjectConfirmation item(int i) {
        return (SAMLSubjectConfirmation) get(i);
    }
}

/*
 * Presents SAMLAssertion wrappers over a SamlAssertionInfo store, with ListWrapper keeping the
 * elements and a read-only flag. toWrapper builds a new SAMLAssertion around a stored info object,
 * and toNative returns the info object of a wrapper. Bulk adds insert clones of the given
 * assertions, and clone() produces a list of freshly copied info objects.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlAssertionInfo;
import app.signing.SAMLAssertionStore;

/**
Represents a list of SAML assertions.
 */
public final class SAMLAssertionList extends ListWrapper implements Cloneable {
    /**
     * Starts with an empty store and is writable.
     */
    public SAMLAssertionList() {
        super(new SAMLAssertionStore(), false);
    }


    public SAMLAssertion item(int index) {
        return (SAMLAssertion) get(index);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SAMLAssertion> c) {
        // Runs before iteration, so a read-only list throws even for an empty collection.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        Iterator iterator = c.iterator();
        // True whenever the collection has at least one element; an empty collection returns false
        // and adds nothing.
        boolean result = iterator.hasNext();
        while (iterator.hasNext()) {
            try {
                if (false) {
                    // keeps the fallback branch valid for the compiler
                    throw new CloneNotSupportedException();
                }
                // Clones go in at successive indexes, keeping the source order; starting at index
                // 0 with [x, y], copies land at 0 and 1.
                add(index++, (SAMLAssertion) ((SAMLAssertion) iterator.next()).clone());
            } catch(CloneNotSupportedException ignored) {
                add(index++, (SAMLAssertion) iterator.next());
            }
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends SAMLAssertion> c) {
        // Adds after the last current element.
        return addAll(size(), c);
    }

    @Override
    public Object toWrapper(Object sourceObj) {
        return wrap((SamlAssertionInfo) sourceObj);
    }

    @Override
    public Object toNative(Object wrapperObj) {
        return unwrap((SAMLAssertion) wrapperObj);
    }

    @Override
    public Object clone() {
        // Copies each info object through newInstance and copyFrom; the copy keeps the same
        // read-only flag.
        Vector newList = new Vector();
        final int count = size();
        for (int i = 0; i < count; i++) {
            SamlAssertionInfo elem = (SamlAssertionInfo)unwrap((SAMLAssertion) item(i));
            CloneableState destObj = elem.newInstance();
            destObj.copyFrom(elem);
            newList.add(destObj);
        }
        return new SAMLAssertionList((List) newList, readOnly);
    }

    @Override
    public int size() {
        return super.size();
    }

    /**
     * Constructor for internal use only.
     */
    public SAMLAssertionList(List data, boolean readOnly) {
        // clone() uses this constructor to wrap the list of copies.
        super(data, readOnly);
    }

    public SamlAssertionInfo unwrap(SAMLAssertion wrapperObj) {
        return wrapperObj.getNativeAssertion();
    }

    public SAMLAssertion wrap(SamlAssertionInfo sourceObj) {
        return new SAMLAssertion(sourceObj);
    }
}

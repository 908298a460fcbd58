/*
 * Presents SAMLArtifact wrappers over a list of SamlArtifactState objects, with ListWrapper
 * holding the storage and a read-only flag. toWrapper and toNative convert single elements by
 * wrapping a state in a new SAMLArtifact or taking back its native state. Bulk adds store clones
 * of the incoming artifacts, and clone() copies every stored state into a new list.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlArtifactState;
import app.signing.SamlArtifactStateList;

/**
Represents a list of SAML artifacts.
 */
public final class SAMLArtifactList extends ListWrapper implements Cloneable {
    /**
     * Starts empty and writable.
     */
    public SAMLArtifactList() {
        super(new SamlArtifactStateList(), false);
    }


    public SAMLArtifact item(int index) {
        return (SAMLArtifact) get(index);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SAMLArtifact> c) {
        // Checked before iterating, so a read-only list rejects even an empty collection.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        Iterator iterator = c.iterator();
        // The result is true exactly when the collection is non-empty: adding two artifacts
        // returns true, and an empty collection returns false with nothing added.
        boolean result = iterator.hasNext();
        while (iterator.hasNext()) {
            try {
                if (false) {
                    // keeps the fallback branch valid for the compiler
                    throw new CloneNotSupportedException();
                }
                // Each artifact is cloned and inserted at the next position, keeping the
                // collection's order; for example, index 1 with [a, b] puts copies of a and b at 1
                // and 2.
                add(index++, (SAMLArtifact) ((SAMLArtifact) iterator.next()).clone());
            } catch(CloneNotSupportedException ignored) {
                add(index++, (SAMLArtifact) iterator.next());
            }
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends SAMLArtifact> c) {
        // Appends at the current end of the list.
        return addAll(size(), c);
    }

    @Override
    public Object toWrapper(Object sourceObj) {
        return wrap((SamlArtifactState) sourceObj);
    }

    @Override
    public Object toNative(Object wrapperObj) {
        return unwrap((SAMLArtifact) wrapperObj);
    }

    @Override
    public Object clone() {
        // Each state is copied through newInstance and copyFrom, and the new list keeps this
        // list's read-only flag.
        Vector newList = new Vector();
        final int count = size();
        for (int i = 0; i < count; i++) {
            SamlArtifactState elem = (SamlArtifactState)unwrap((SAMLArtifact) item(i));
            CloneableState destObj = elem.newInstance();
            destObj.copyFrom(elem);
            newList.add(destObj);
        }
        return new SAMLArtifactList((List) newList, readOnly);
    }

    @Override
    public int size() {
        return super.size();
    }

    /**
     * Constructor for internal use only.
     */
    public SAMLArtifactList(List data, boolean readOnly) {
        // Also used by clone() to wrap the list of copied states.
        super(data, readOnly);
    }

    public SamlArtifactState unwrap(SAMLArtifact wrapperObj) {
        return wrapperObj.getNativeArtifact();
    }

    public SAMLArtifact wrap(SamlArtifactState sourceObj) {
        return new SAMLArtifact(sourceObj);
    }
}

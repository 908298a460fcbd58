/*
 * Keeps a list of SignatureReference states and hands them out as XMLReference wrappers. convertIn
 * unwraps an incoming reference to its state and convertOut wraps a stored state in a new
 * XMLReference. Insertions through addAll store clones, and clone copies every state, so lists do
 * not share state with callers or with each other.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.SignatureReferenceList;
import app.signing.ListWrapper;
import app.signing.SignatureReference;

/**
 * List of XMLReference objects accessed by integer index.
 * 
 */
public final class XMLReferenceList extends ListWrapper implements Cloneable {


    /**
     * Creates an empty, writable list.
     * 
     */
    public XMLReferenceList() {
        super(new SignatureReferenceList(), false);
    }

    /**
     * Wraps the given list of reference states.
     * 
     */
    public XMLReferenceList(List l, boolean ro) {
        super(l, ro);
    }

    @Override
    public Object convertIn(final java.lang.Object x) {
        return stateOf((XMLReference) x);
    }


    @Override
    public Object convertOut(final Object x) {
        // Each call builds a new wrapper around the same stored state, so two reads of one index
        // give distinct objects that share state.
        return referenceOf((SignatureReference) x);
    }

    public  SignatureReference stateOf(XMLReference record) {
        return ((XMLReference) record).getState();
    }

    public  XMLReference referenceOf(SignatureReference record) {
        return new XMLReference((SignatureReference) record);
    }

    @Override
    public boolean addAll(Collection<? extends XMLReference> collection) {
        return addAll(size(), collection);
    }

    /**
     * Inserts clones of the given references at the given position.
     * 
     */
    @Override
    public boolean addAll(int index, Collection<? extends XMLReference> collection) {
        if (readOnly) {
            // The check comes before the loop, so a read-only list is left unchanged.
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        boolean retValue = false;
        // The index advances after each insert to keep the collection's order: inserting three
        // items at index 2 fills positions 2, 3 and 4.
        int srcIndex = index;
        for (Iterator iterator =  ((Collection) collection).iterator(); iterator.hasNext();) {
            // The result is true for any non-empty collection and false for an empty one.
            retValue = true;
            Object obj = (Object) iterator.next();
            try {
                if (false) {
                    throw new CloneNotSupportedException();
                }
                // Storing a clone keeps later changes to the caller's reference out of this list.
                Object clone = ((XMLReference) obj).clone();
                add(srcIndex++, clone);
            } catch (CloneNotSupportedException e) {
                add(srcIndex++, obj);
            }
        }
        return retValue;
    }

    @Override
    public int size() {
        return super.size();
    }

    public XMLReference item(int index) {
        return (XMLReference) get(index);
    }

    /**
     * Clones the list.
     * 
     */
    @Override
    public Object clone() {
        Vector list = new Vector();
        for (int i = 0; i < size(); i++) {
            // Each state is copied through newInstance and copyFrom, and the read-only flag
            // carries over to the new list.
            SignatureReference record = stateOf((XMLReference) get(i));
            Object cl = record.newInstance();
            ((CloneableState)cl).copyFrom(record);
            list.add(cl);
        }
        return new XMLReferenceList(list, readOnly);
    }


}

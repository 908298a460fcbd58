/*
 * Keeps OfficeSignature objects in a ListWrapper as their SignatureInfoProperties records.
 * convertIn unwraps a signature through toRecord, and convertOut wraps a stored record in a new
 * OfficeSignature through fromRecord. addAll inserts clones of the given signatures, and clone
 * copies every record into a new list that keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.OfficeSignatureStore;
import app.signing.SignatureInfoProperties;

final public class OfficeSignatureList extends ListWrapper implements Cloneable {

    @Override
    public Object convertIn(Object value) {
        return toRecord((OfficeSignature) value);
    }

    @Override
    public Object convertOut(Object value) {
        return fromRecord((SignatureInfoProperties) value);
    }

    /**
     * Returns whether c had any element, which is read before the loop. Positions climb from index
     * so the order is kept: index 2 with three signatures inserts at 2, 3 and 4. A read-only list
     * throws before anything is inserted.
     */
    @Override
    public boolean addAll(int index, Collection<? extends OfficeSignature> c) {

        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

        int pos = index;
        Iterator<? extends OfficeSignature> i = c.iterator();
        boolean result = i.hasNext();
        while (i.hasNext()) {
            add(pos++, (OfficeSignature) i.next().clone());
        }

        return result;
    }

    @Override
    public boolean addAll(Collection<? extends OfficeSignature> arg0) {
        return addAll(size(), arg0);
    }

    @Override
    public int size() {
        return super.size();
    }

    public OfficeSignature item(int index) {
        return (OfficeSignature) get(index);
    }

    /**
     * Copies each stored record with newInstance and assign and passes the copies to the
     * shared-list constructor, so the clone's signatures do not share records with this list.
     */
    @Override
    public Object clone() {

        Vector<CloneableState> copies = new Vector<>();
        for (int i = 0; i < size(); i++) {
            SignatureInfoProperties rec = toRecord((OfficeSignature) get(i));
            CloneableState copy = rec.newInstance();
            copy.assign(rec);
            copies.add(copy);
        }

        return new OfficeSignatureList(copies, readOnly);
    }


    public OfficeSignatureList() {
        super(new OfficeSignatureStore(), false);
    }

    /**
     * Uses shared itself as storage. Its elements must be SignatureInfoProperties, because
     * convertOut casts to that type.
     */
    public OfficeSignatureList(List shared, boolean isReadOnly) {
        super(shared, isReadOnly);
    }

    public SignatureInfoProperties toRecord(OfficeSignature e) {
        return ((OfficeSignature) e).getRecord();
    }

    public OfficeSignature fromRecord(SignatureInfoProperties rec) {
        return new OfficeSignature(rec);
    }
}

/*
 * Keeps OfficeSignedPart objects in a ListWrapper as OfficeSignedPartData records, unwrapping
 * through toRecord on the way in and wrapping through fromRecord on the way out. addAll inserts
 * clones of the given parts rather than the parts themselves. clone builds a new list of copied
 * records with the same read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.OfficeSignedPartData;
import app.signing.OfficeSignedPartStore;

/**
 * Stores OfficeSignedPartData records. Each read wraps the stored record in a new OfficeSignedPart, so
 * item(i) twice yields distinct wrappers over the same record.
 */
final public class OfficeSignedPartList extends ListWrapper implements Cloneable {

    @Override
    public Object convertIn(Object value) {
        return toRecord((OfficeSignedPart) value);
    }

    @Override
    public Object convertOut(Object value) {
        return fromRecord((OfficeSignedPartData) value);
    }

    /**
     * Returns true when c has at least one element, decided before inserting. Items go to index,
     * index+1 and so on in iteration order, so index 0 with two parts places them at 0 and 1. A
     * read-only list throws before any insert.
     */
    @Override
    public boolean addAll(int index, Collection<? extends OfficeSignedPart> c) {

        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

        int pos = index;
        Iterator<? extends OfficeSignedPart> i = c.iterator();
        boolean result = i.hasNext();
        while (i.hasNext()) {
            add(pos++, (OfficeSignedPart) i.next().clone());
        }

        return result;
    }

    @Override
    public boolean addAll(Collection<? extends OfficeSignedPart> arg0) {
        return addAll(size(), arg0);
    }

    @Override
    public int size() {
        return super.size();
    }

    public OfficeSignedPart item(int index) {
        return (OfficeSignedPart) get(index);
    }

    /**
     * Each copy comes from newInstance and assign on the stored record, so changes made through
     * the new list do not reach this list's records.
     */
    @Override
    public Object clone() {

        Vector<CloneableState> copies = new Vector<>();
        for (int i = 0; i < size(); i++) {
            OfficeSignedPartData rec = toRecord((OfficeSignedPart) get(i));
            CloneableState copy = rec.newInstance();
            copy.assign(rec);
            copies.add(copy);
        }

        return new OfficeSignedPartList(copies, readOnly);
    }


    /**
     * The default constructor starts with an empty OfficeSignedPartStore as backing storage.
     */
    public OfficeSignedPartList() {
        super(new OfficeSignedPartStore(), false);
    }

    /**
     * Adopts shared as the backing list without copying it. Its elements must be
     * OfficeSignedPartData, because convertOut casts to that type.
     */
    public OfficeSignedPartList(List shared, boolean isReadOnly) {
        super(shared, isReadOnly);
    }

    public OfficeSignedPartData toRecord(OfficeSignedPart e) {
        return ((OfficeSignedPart) e).getRecord();
    }

    public OfficeSignedPart fromRecord(OfficeSignedPartData rec) {
        return new OfficeSignedPart(rec);
    }
}

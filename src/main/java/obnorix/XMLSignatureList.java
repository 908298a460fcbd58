/*
 * Keeps signatures in a ListWrapper as their XmlSignatureConfig records and hands them out as
 * XMLSignature objects, using convertIn to unwrap and convertOut to wrap. Cloning and addAll copy
 * each record, so the list never shares records with its source.
 */
package obnorix;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.TypedRecord;
import app.signing.XmlSignatureConfig;

public  final class XMLSignatureList extends ListWrapper implements Cloneable {
    public int size() {
        return super.size();
    }
    public XMLSignature item(int index) {
        return (XMLSignature) get(index);
    }

    public Object clone() {
        // Each record is copied with newInstance and copyFrom, and the readOnly flag carries over,
        // so the clone shares no records with this list.
        Vector<CloneableState> res = new Vector<CloneableState>();
        for (int i=0; i<size(); i++) {
            XmlSignatureConfig item = toSignatureData((XMLSignature) get(i));
            CloneableState st = item.newInstance();
            st.copyFrom(item);
            res.add(st);
        }
        return new XMLSignatureList(res, readOnly);

    }

    @Override
    public boolean addAll(Collection<? extends XMLSignature> collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends XMLSignature> collection) {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        // The result is fixed before anything is inserted: true for any non-empty collection, and
        // false for an empty one, which adds nothing.
        boolean res = collection.iterator().hasNext();
        // each added signature is stored as a copy
        for (XMLSignature o : collection) {
            // Incrementing index keeps the incoming order, so adding three items at index 2 places
            // them at 2, 3 and 4.
            add(index++, (XMLSignature) o.clone());
        }
        return res;
    }

    public XMLSignatureList(List list, boolean readOnly) {
        super(list, readOnly);
    }


    @Override
    public Object convertIn(Object object) {
        return toSignatureData((XMLSignature) object);
    }
    @Override
    public Object convertOut(Object object) {
        // The new XMLSignature shares the stored record, so its setters change the list's
        // contents.
        return toSignature((XmlSignatureConfig) object);
    }

    // conversion functions
    public XMLSignature toSignature(XmlSignatureConfig c) {
        return new XMLSignature(c);
    }
    public XmlSignatureConfig toSignatureData(XMLSignature  c) {
        return c.getSignatureData();
    }


    public XMLSignatureList() {
        super(new TypedRecord(), false);
    }
}

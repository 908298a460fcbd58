/*
 * Presents a list of PdfSignatureSettings as a list of PDFSignature objects: convertOut wraps a
 * stored settings object in a new PDFSignature, and convertIn unwraps one back to its settings. A
 * read-only flag, set at construction, blocks addAll, and clone copies every entry's settings so
 * the copy shares no settings object with this list.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.ChainedItemList;
import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.PdfSignatureSettings;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class PDFSignatureList extends ListWrapper implements Cloneable {

    public PDFSignatureList() {
        // Starts empty and writable.
        super(new ChainedItemList(), false);
    }

    public PDFSignatureList(List entries, boolean readOnly) {
        super(entries, readOnly);
    }

    @Override
    public int size() {
        return super.size();
    }

    public PDFSignature item(int index) {
        return (PDFSignature) this.get(index);
    }

    public PDFSignature wrap(PdfSignatureSettings signatureData) {
        return new PDFSignature(signatureData);
    }

    public PdfSignatureSettings unwrap(PDFSignature signature) {
        return signature.getSignatureData();
    }

    @Override
    public Object convertIn(Object value) {
        return this.unwrap((PDFSignature) value);
    }

    @Override
    public Object convertOut(Object value) {
        return this.wrap((PdfSignatureSettings) value);
    }

    @Override
    public boolean addAll(Collection<? extends PDFSignature> c) {
        return this.addAll(this.size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends PDFSignature> c) {
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        // Returns true whenever the collection has at least one element, decided before any
        // insert.
        boolean result = false;
        Iterator<? extends PDFSignature> iterator = c.iterator();
        result = iterator.hasNext();
        while (iterator.hasNext()) {
            try {
                // PDFSignature.clone() declares no checked exception; this keeps the handler below valid
                if (false) {
                    throw new CloneNotSupportedException();
                }
                // Each signature is inserted as a clone, so the list shares no settings with the
                // caller's objects; index++ keeps the collection's order, e.g. inserting A and B
                // at 2 puts them at 2 and 3.
                this.add(index++, (PDFSignature) iterator.next().clone());
            } catch(CloneNotSupportedException ex) {
                this.add(index++, iterator.next());
            }
        }
        return result;
    }

    @Override
    public Object clone() {
        List entries = new Vector();

        // An empty list gives an empty Vector; each copy is built with newInstance then copyFrom,
        // as in PDFSignature.clone.
        for (int i = 0; i <= this.size()-1; i++) {
            PdfSignatureSettings entry = (PdfSignatureSettings) this.unwrap((PDFSignature) this.get(i));
            CloneableState copyOfEntry = entry.newInstance();
            copyOfEntry.copyFrom(entry);
            entries.add(copyOfEntry);
        }
        return new obnorix.PDFSignatureList(entries, this.readOnly);
    }
}

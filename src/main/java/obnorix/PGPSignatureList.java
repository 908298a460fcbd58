/*
 * Keeps PGP signatures as PgpSignatureHolder states inside a ListWrapper. convertIn unwraps a
 * PGPSignature to its holder, and convertOut wraps a holder in a new PGPSignature. Bulk additions
 * insert clones, so added signatures do not share holders with this list. clone copies every
 * holder into a new Vector and keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.PgpSignatureList;
import app.signing.ListWrapper;
import app.signing.PgpSignatureHolder;

public final  class PGPSignatureList extends ListWrapper  implements Cloneable {
    /**
     * A list made this way is backed by a new PgpSignatureList and is writable.
     */
    public PGPSignatureList() {
        super(new PgpSignatureList(), false);
    }
    public PGPSignatureList(List list, boolean readOnly) {
        super(list, readOnly);
    }
    /**
     * Appends by inserting at the current size, so the read-only check and the cloning of the
     * indexed overload both apply.
     */
    @Override
    public boolean addAll(Collection<? extends PGPSignature> els) {
        return addAll(size(), els);
    }
    @Override
    public boolean addAll(int index, Collection<? extends PGPSignature> els) {
        Iterator<? extends PGPSignature> elsIter;
        boolean hasElements;
        int nextIndex;
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        elsIter = els.iterator();
        // Captured before iterating, so the result is false only for an empty collection, which
        // leaves the list unchanged.
        hasElements = elsIter.hasNext();
        while (elsIter.hasNext()) {
            // Each clone goes in at index and index then advances, so inserting [a, b] at 2 puts
            // a's clone at 2 and b's at 3, keeping the collection's order.
            nextIndex = index + 1;
            try {
                // clone() declares no checked exception; this keeps the handler below compilable
                if (false) {
                    throw (CloneNotSupportedException) null;
                }
                add(index, (PGPSignature) elsIter.next().clone());
                index = nextIndex;
            }
            catch(CloneNotSupportedException ex) {
                index = (index + 2);
                add(nextIndex, elsIter.next());
            }
        }
        return hasElements;
    }
    @Override
    public Object clone() {
        List list;
        int i;
        PgpSignatureHolder holder;
        CloneableState copy;
        list = new Vector();
        for (i = 0; i < size(); i++) {
            holder = toHolder(item(i));
            copy = holder.newInstance();
            copy.copyFrom(holder);
            list.add(copy);
        }
        // The copy keeps this list's read-only flag, and its entries are fresh holders filled by
        // copyFrom rather than this list's holders.
        return new obnorix.PGPSignatureList( list, readOnly);
    }
    public PgpSignatureHolder toHolder(PGPSignature input) {
        return input.getHolder();
    }
    public PGPSignature wrap(PgpSignatureHolder input) {
        return new obnorix.PGPSignature( input);
    }
    /**
     * Each call builds a new wrapper around the given holder, so wrappers from separate calls are
     * distinct objects even over one holder.
     */
    @Override
    public Object convertOut(Object input) {
        return wrap((PgpSignatureHolder) input);
    }
    public PGPSignature item(int index) {
        return (PGPSignature) get(index);
    }
    @Override
    public Object convertIn(Object input) {
        return toHolder((PGPSignature) input);
    }
    @Override
    public int size() {
        return super.size();
    }
}

/*
 * Keeps PGP users as PgpUserIdHolder states inside a ListWrapper. convertIn unwraps a PGPUser to
 * its holder, and convertOut wraps a holder in a new PGPUser. Bulk additions insert clones, so
 * added users do not share holders with this list. clone copies every holder into a new Vector and
 * keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.PgpUserIdHolder;
import app.signing.PGPUserStore;

public final  class PGPUserList extends ListWrapper  implements Cloneable {
    /**
     * A list made this way is backed by a new PGPUserStore and is writable.
     */
    public PGPUserList() {
        super(new PGPUserStore(), false);
    }
    public PGPUserList(List list, boolean readOnly) {
        super(list, readOnly);
    }
    /**
     * Appends by inserting at the current size, so the indexed overload's read-only check and
     * cloning apply.
     */
    @Override
    public boolean addAll(Collection<? extends PGPUser> els) {
        return addAll(size(), els);
    }
    @Override
    public boolean addAll(int index, Collection<? extends PGPUser> els) {
        Iterator<? extends PGPUser> elsIter;
        boolean hasElements;
        int nextIndex;
        if (this.readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        elsIter = els.iterator();
        // Captured before the loop, so false is returned only for an empty collection, which adds
        // nothing.
        hasElements = elsIter.hasNext();
        while (elsIter.hasNext()) {
            // Each clone is placed at index and index moves one past it; adding [x, y] at 0 puts
            // x's clone at 0 and y's at 1, in the collection's order.
            nextIndex = index + 1;
            try {
                // clone() declares no checked exception; this keeps the handler below compilable
                if (false) {
                    throw (CloneNotSupportedException) null;
                }
                add(index, (PGPUser) elsIter.next().clone());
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
        PgpUserIdHolder holder;
        CloneableState copy;
        list = new Vector();
        for (i = 0; i < size(); i++) {
            holder = toHolder(item(i));
            copy = holder.newInstance();
            copy.copyFrom(holder);
            list.add(copy);
        }
        // Entries of the copy are new holders filled by copyFrom, and the copy is read-only
        // exactly when this list is.
        return new obnorix.PGPUserList( list, readOnly);
    }
    public PgpUserIdHolder toHolder(PGPUser input) {
        return input.getHolder();
    }
    public PGPUser wrap(PgpUserIdHolder input) {
        return new obnorix.PGPUser( input);
    }
    /**
     * Builds a fresh PGPUser on every call, so separate reads of one holder give different wrapper
     * objects.
     */
    @Override
    public Object convertOut(Object input) {
        return wrap((PgpUserIdHolder) input);
    }
    public PGPUser item(int index) {
        return (PGPUser) get(index);
    }
    @Override
    public Object convertIn(Object input) {
        return toHolder((PGPUser) input);
    }
    @Override
    public int size() {
        return super.size();
    }
}

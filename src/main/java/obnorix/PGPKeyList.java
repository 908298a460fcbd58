/*
 * Keeps a list of PGPKey objects on top of ListWrapper, whose wrapped list holds PgpKeyHolder
 * objects. convertIn unwraps a PGPKey to its holder and convertOut wraps a holder in a new PGPKey.
 * addAll inserts clones of the given keys, and clone copies every holder into a new list that
 * keeps the same read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.PgpKeyHolder;
import app.signing.PgpKeyList;

public final class PGPKeyList extends ListWrapper implements Cloneable {
    public PGPKeyList() {
        super(new PgpKeyList(), false);
    }

    /**
     * Returns the wrapped list object itself, not a copy.
     */
    public Object getList() {
        return wrapped;
    }

    @Override
    public boolean addAll(int index, Collection<? extends PGPKey> osc) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        // The result depends only on whether the collection is non-empty, not on whether each
        // insert changed the list.
        boolean toReturn = false;
        Iterator<? extends PGPKey> iterator = osc.iterator();
        if (iterator.hasNext()) {
            toReturn = true;
        }
        while (iterator.hasNext()) {
            try {
                // PGPKey.clone() declares no checked exception; keeps the fallback branch compilable
                if (false) {
                    throw new CloneNotSupportedException();
                }
                // Clones go in consecutively, so index 2 with keys [a, b] puts a's clone at 2 and
                // b's at 3, keeping their order.
                add(index, (PGPKey) iterator.next().clone());
                index++;
            } catch (CloneNotSupportedException exception) {
                index++;
                add(index++, iterator.next());
            }
        }
        return toReturn;
    }

    @Override
    public Object clone() {
        List toReturn = new Vector();
        for (int i = 0; i < size(); i++) {
            // Each holder is copied through newInstance and copyFrom, so the new list shares no
            // holder objects with this one.
            PgpKeyHolder keyData = getKeyData(item(i));
            CloneableState instance = keyData.newInstance();
            instance.copyFrom(keyData);
            toReturn.add(instance);
        }
        return new PGPKeyList(toReturn, readOnly);
    }

    public PGPKeyList(List listToWrap, boolean readOnly) {
        // Wraps the given list directly with the given read-only flag, without copying it.
        super(listToWrap, readOnly);
    }

    @Override
    public Object convertOut(Object object) {
        return wrapKey((PgpKeyHolder) object);
    }

    @Override
    public boolean addAll(Collection<? extends PGPKey> osc) {
        // Appends at the end by inserting at the current size.
        return addAll(size(), osc);
    }

    public PgpKeyHolder getKeyData(PGPKey k) {
        return k.getKeyData();
    }

    public PGPKey wrapKey(PgpKeyHolder keyData) {
        return new PGPKey(keyData);
    }

    @Override
    public Object convertIn(Object object) {
        return getKeyData((PGPKey) object);
    }

    public PGPKey item(int index) {
        // Casts whatever get returns for the position to PGPKey.
        return (PGPKey) get(index);
    }

    @Override
    public int size() {
        return super.size();
    }
}

/*
 * Presents a list of native AuthenticodeInfo records as AuthenticodeSignature objects: toNative
 * unwraps one with getData, fromNative wraps one in a new AuthenticodeSignature, and convertIn and
 * convertOut apply these to untyped items. The no-argument constructor starts on a new
 * AuthenticodeSignatureStore that is not read-only, while the other adopts the given list and
 * flag. addAll inserts clone() results, and clone rebuilds every record.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.AuthenticodeInfo;
import app.signing.CloneableState;
import app.signing.AuthenticodeSignatureStore;
import app.signing.ListWrapper;

public final class AuthenticodeSignatureList extends ListWrapper implements Cloneable {
    @Override
    public Object convertOut(Object item) {
        return fromNative((app.signing.AuthenticodeInfo) item);
    }

    public AuthenticodeSignatureList() {
        super(new app.signing.AuthenticodeSignatureStore(), false);
    }

    public AuthenticodeInfo toNative(AuthenticodeSignature item) {
        return item.getData();
    }

    @Override
    public Object convertIn(Object item) {
        return toNative((AuthenticodeSignature) item);
    }

    @Override
    public boolean addAll(Collection<? extends AuthenticodeSignature> c) {
        return addAll(size(), c);
    }

    /**
     * Throws before touching the list when readOnly is set, then inserts at consecutive positions
     * because ofs++ is post-increment: index 2 with three items puts them at 2, 3 and 4. Returns
     * true only when c had at least one item.
     */
    @Override
    public boolean addAll(int index, Collection<? extends AuthenticodeSignature> c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        Collection<? extends AuthenticodeSignature> src = c;
        Iterator<? extends AuthenticodeSignature> iter = src.iterator();
        boolean ret = iter.hasNext();
        int ofs = 0;
        while (iter.hasNext()) {
            try {
                // clone() declares no checked exception; this keeps the catch clause below legal
                if (false) {
                    throw new CloneNotSupportedException();
                }
                add(index + (ofs++), (AuthenticodeSignature) (iter.next()).clone());
            } catch (CloneNotSupportedException e) {
                add((index + ofs), iter.next());
                ofs++;
            }
        }
        return ret;
    }

    public AuthenticodeSignatureList(List list, boolean readOnly) {
        super(list, readOnly);
    }

    public AuthenticodeSignature fromNative(AuthenticodeInfo item) {
        return new AuthenticodeSignature(item);
    }

    public AuthenticodeSignature item(int index) {
        return (AuthenticodeSignature) (get(index));
    }

    @Override
    public int size() {
        return super.size();
    }

    /**
     * The copy keeps this list's readOnly flag and holds, in order, one new record per element,
     * made by newInstance and filled by copyFrom.
     */
    @Override
    public Object clone() {
        Vector elts = new Vector();
        for (int i = 0; i < size(); i++) {
            app.signing.AuthenticodeInfo src = toNative((AuthenticodeSignature) get(i));
            CloneableState el = src.newInstance();
            el.copyFrom(src);
            elts.add(el);
        }
        return new AuthenticodeSignatureList(elts, readOnly);
    }
}

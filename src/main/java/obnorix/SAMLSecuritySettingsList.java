/*
 * Presents a ListWrapper over SignatureOptions objects as a list of SAMLSecuritySettings wrappers.
 * unwrap and wrap do the translation in each direction, and convertIn and convertOut route
 * ListWrapper's traffic through them. clone copies each element's underlying object into a new
 * Vector and keeps the read-only flag. addAll inserts clones of the given wrappers and refuses
 * outright when the list is read-only.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SignatureOptions;
import app.signing.SAMLSecuritySettingsStore;

public final class SAMLSecuritySettingsList extends ListWrapper implements Cloneable {

    @Override
    public Object clone() {
        Vector<CloneableState> copy = new Vector<CloneableState>();
        for (int i = 0; i < size(); i++) {
            // get returns a wrapper here, so the underlying SignatureOptions is taken out before
            // it is copied.
            SignatureOptions orig = unwrap((SAMLSecuritySettings) get(i));
            CloneableState copyObject = orig.newInstance();
            copyObject.copyFrom(orig);
            copy.add(copyObject);
        }
        // The copy keeps readOnly, so cloning a read-only list yields another read-only list.
        return new SAMLSecuritySettingsList(copy, readOnly);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SAMLSecuritySettings> collection) {
        boolean result;
        // The check comes before the iterator is touched, so a read-only list throws even for an
        // empty collection.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        Iterator<? extends SAMLSecuritySettings> iter = collection.iterator();
        // True when the collection has at least one element; an empty one leaves the list
        // unchanged and returns false.
        result = iter.hasNext();
        while (iter.hasNext()) {
            int i = index;
            index++;
            try {
                // keeps the CloneNotSupportedException handler reachable
                boolean failed = false;
                if (failed) throw new CloneNotSupportedException();
                // The list gets clones, not the caller's wrappers, and they take consecutive
                // positions: with index 2 and two elements they land at 2 and 3.
                add(i, (SAMLSecuritySettings) iter.next().clone());
            } catch (CloneNotSupportedException e) {
                add(index++, iter.next());
            }
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends SAMLSecuritySettings> collection) {
        // Appends by inserting at the current size.
        return addAll(size(), collection);
    }

    public SAMLSecuritySettingsList(List wrapped, boolean readonly) {
        super(wrapped, readonly);
    }

    public SAMLSecuritySettingsList() {
        // A new list starts writable, backed by a SAMLSecuritySettingsStore.
        super(new SAMLSecuritySettingsStore(), false);
    }

    public SignatureOptions unwrap(SAMLSecuritySettings value) {
        return value.getSettings();
    }

    /**
     * Makes a new wrapper on each call, so two calls on the same object give distinct wrappers
     * that share it.
     */
    public SAMLSecuritySettings wrap(SignatureOptions value) {
        return new SAMLSecuritySettings(value);
    }

    @Override
    public Object convertIn(Object value) {
        return unwrap((SAMLSecuritySettings) value);
    }

    @Override
    public Object convertOut(Object value) {
        return wrap((SignatureOptions) value);
    }

    @Override
    public int size() {
        return super.size();
    }

    public SAMLSecuritySettings item(int i) {
        return (SAMLSecuritySettings) get(i);
    }
}

package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlEndpointSettingsList;
import app.signing.SamlEndpointSettings;

/**
 * Exposes a ListWrapper over SamlEndpointSettings as a list of SAMLServiceInfo wrappers. Elements
 * are unwrapped with getServiceInfo on the way in and wrapped in a new SAMLServiceInfo on the way
 * out. clone builds a separate copy of each underlying settings object and carries over readOnly.
 * addAll inserts cloned wrappers at consecutive positions after a read-only check.
 */
public final class SAMLServiceInfoList extends ListWrapper implements Cloneable {

    @Override
    public Object clone() {
        List<CloneableState> copy = new Vector<CloneableState>();
        for (int i = 0; i < size(); i++) {
            // The element comes back from get as a wrapper and is unwrapped before being copied.
            SamlEndpointSettings orig = unwrap((SAMLServiceInfo) get(i));
            CloneableState copyObject = orig.newInstance();
            copyObject.copyFrom(orig);
            copy.add(copyObject);
        }
        // Read-only status is kept, so a clone of a read-only list stays read-only.
        return new SAMLServiceInfoList(copy, readOnly);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SAMLServiceInfo> collection) {
        boolean result;
        // Throws before looking at the collection, even when it is empty.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }
        Iterator<? extends SAMLServiceInfo> iter = collection.iterator();
        // The return value only reports whether the collection was non-empty.
        result = iter.hasNext();
        while (iter.hasNext()) {
            int i = index;
            index++;
            try {
                // keeps the CloneNotSupportedException handler reachable
                boolean failed = false;
                if (failed) throw new CloneNotSupportedException();
                // Inserting clones keeps the caller's SAMLServiceInfo objects out of the list; a
                // start index of 0 with three elements fills positions 0, 1 and 2.
                add(i, (SAMLServiceInfo) iter.next().clone());
            } catch (CloneNotSupportedException e) {
                add(index++, iter.next());
            }
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends SAMLServiceInfo> collection) {
        // Appending is an insert at size().
        return addAll(size(), collection);
    }

    public SAMLServiceInfoList(List wrapped, boolean readonly) {
        super(wrapped, readonly);
    }

    public SAMLServiceInfoList() {
        // The default list is writable and backed by a fresh SamlEndpointSettingsList.
        super(new SamlEndpointSettingsList(), false);
    }

    public SamlEndpointSettings unwrap(SAMLServiceInfo value) {
        return value.getServiceInfo();
    }

    public SAMLServiceInfo wrap(SamlEndpointSettings value) {
        // Each call builds a new wrapper around the same settings object.
        return new SAMLServiceInfo(value);
    }

    @Override
    public Object convertIn(Object value) {
        return unwrap((SAMLServiceInfo) value);
    }

    @Override
    public Object convertOut(Object value) {
        return wrap((SamlEndpointSettings) value);
    }

    @Override
    public int size() {
        return super.size();
    }

    public SAMLServiceInfo item(int i) {
        return (SAMLServiceInfo) get(i);
    }
}

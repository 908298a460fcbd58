/*
 * Presents a list of CryptoKey wrappers over stored KeyMaterialRecord entries. convertIn unwraps a
 * key to its record, and convertOut wraps a record in a new CryptoKey. Copies made by clone and
 * addAll duplicate the key material into fresh records from newInstance, so each copied entry gets
 * its own record object rather than the source's.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.KeyMaterialRecordList;
import app.signing.Copyable;
import app.signing.KeyMaterialRecord;
import app.signing.ListWrapper;

public final class CryptoKeyList extends ListWrapper implements Cloneable {

	// clones from native
	@Override
	public Object clone() {
            List newList = new Vector();
            // Each record is copied via newInstance and copyFrom, and readOnly carries over to the
            // clone.
            for (int i = 0; i < size(); i++) {
                KeyMaterialRecord record = unwrapKey((CryptoKey) get(i));
                Copyable cnv = record.newInstance();
                cnv.copyFrom(record);
                newList.add(cnv);
            }
            return new CryptoKeyList(newList, readOnly);
	}

        @Override
        final public int size() {
            return super.size();
        }

        public Object getStorage() {
            return wrapped;
        }
        

        final public CryptoKey item(int i) {
            return (obnorix.CryptoKey) get(i);
        }
        // converts from native
        @Override
        public Object convertOut(Object val) { 
            return wrapHolder((KeyMaterialRecord) val);
        }

        public CryptoKeyList() {
            super(new KeyMaterialRecordList(), false);
        }

        public CryptoKeyList(List lst, boolean ro) {
            super(lst, ro);
        }

        @Override // converts to native 
        public Object convertIn(Object val) {
            return unwrapKey((obnorix.CryptoKey) val);
        }

        // unwrapper method
        public KeyMaterialRecord unwrapKey(obnorix.CryptoKey val) {
            return val.getHolder();
        }

        // wrapper method
        public CryptoKey wrapHolder(KeyMaterialRecord val) {
            // Returns a new wrapper on every call, so two wrappers may share one record.
            return new CryptoKey(val);
        }

	@Override
	public boolean addAll(Collection<? extends CryptoKey> c) {
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends CryptoKey> c) {
            // This is checked before iterating, so a read-only list throws even when c is empty.
            if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
            Iterator<? extends CryptoKey> it = c.iterator();
            // True only when c is non-empty, and fixed before any add runs.
            boolean result = it.hasNext();
            while (it.hasNext())
                add(index++, (CryptoKey) it.next().clone());
            return result;
	}

}

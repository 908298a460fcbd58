/*
 * Holds ExternalCrypto settings as underlying ExternalCryptoData records: convertIn unwraps a
 * handle to its record and convertOut wraps a record in a new handle, while clone and addAll copy
 * records rather than share them.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ExternalCryptoList extends app.signing.ListWrapper implements Cloneable {
	public ExternalCryptoList() {
		super(new app.signing.ExtendedRecord(), false);
	}

	public ExternalCryptoList(List values, boolean readOnly) {
		super(values, readOnly);
	}

	public ExternalCrypto wrapConfig(app.signing.ExternalCryptoData config) {
		return new ExternalCrypto(config);
	}

	public app.signing.ExternalCryptoData unwrapConfig(ExternalCrypto value) {
		return value.getConfig();
	}

	@Override
	public Object convertOut(Object value) {
		return wrapConfig((app.signing.ExternalCryptoData)value);
	}

	@Override
	public Object convertIn(Object value) {
		return unwrapConfig((ExternalCrypto)value);
	}

	/**
	 * Copies each record via newInstance and copyFrom, so editing the clone's entries leaves this
	 * list unchanged; the read-only flag carries over.
	 */
	public Object clone() {
		Vector cloned = new Vector();
		for (int i = 0; i < size(); i++) {
			app.signing.ExternalCryptoData c = unwrapConfig(item(i));
			app.signing.ExternalCryptoData cf = (app.signing.ExternalCryptoData)(c.newInstance());
			cf.copyFrom(c);
			cloned.add(cf);
		}
		return new ExternalCryptoList(cloned, this.readOnly);
	}

  public boolean addAll(Collection values) {
    return addAll(size(), values);
  }

  /**
   * Adds clones at index, index+1 and onward in iteration order, so three values at index 2 land
   * at 2, 3 and 4; returns true only for a non-empty collection.
   */
  public boolean addAll(int index, Collection values) {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    boolean result = !values.isEmpty();
    int dup = index;
    for (Iterator it = values.iterator(); it.hasNext();) {
      add(dup++, ((ExternalCrypto)it.next()).clone());
    }

    return result;
  }

	public ExternalCrypto item(int index) {
		return (ExternalCrypto)get(index);
	}

	public int size() {
		return super.size();
	}

}

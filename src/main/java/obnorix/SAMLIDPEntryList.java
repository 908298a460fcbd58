/*
 * Holds IdP entries in a ListWrapper backed by a SamlIdpEntryList by default, converting between
 * SAMLIDPEntryData and SAMLIDPEntry wrappers. addAll inserts clones of the caller's entries in
 * order and is refused when readOnly is set. clone copies each stored data object into a new
 * Vector for a new list, and getStore hands out the wrapped object itself.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.SamlIdpEntryList;
import app.signing.SAMLIDPEntryData;
import app.signing.ListWrapper;

/**
 * List of IdP entries; it stores SAMLIDPEntryData objects and wraps each one in a SAMLIDPEntry
 * when handing it out.
 */
public final class SAMLIDPEntryList extends ListWrapper
		implements Cloneable {
	/**
	 * The new list's elements are fresh copies from newInstance and copyFrom, and the current
	 * readOnly flag is passed as its second argument.
	 */
	@Override
	public final Object clone() {

		Vector items = new Vector();
		for (int i = 0; i < size(); i++) {
			SAMLIDPEntryData data = unwrap((SAMLIDPEntry) this
					.get(i));
			CloneableState copy = data.newInstance();
			copy.copyFrom(data);
			items.add(copy);
		}
		return new SAMLIDPEntryList(items, readOnly);

	}

	public SAMLIDPEntryData unwrap(SAMLIDPEntry el) {
		return el.getEntryData();
	}

	public SAMLIDPEntry wrap(SAMLIDPEntryData el) {
		return new SAMLIDPEntry(el);
	}

	@Override
	public Object convertIn(Object el) {
		return unwrap((SAMLIDPEntry) el);
	}

	/**
	 * Makes a new wrapper per call, and all of them share the stored data object.
	 */
	@Override
	public Object convertOut(Object el) {
		return wrap((SAMLIDPEntryData) el);
	}

	/**
	 * For index 1 and [p, q], p's clone goes to 1 and q's to 2. Returns true only if the
	 * collection had an element; a non-SAMLIDPEntry element throws ClassCastException after
	 * earlier inserts.
	 */
	@Override
	public final boolean addAll(int index,
			Collection<? extends SAMLIDPEntry> collection) {
		if (readOnly)
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		Iterator e = collection.iterator();
		boolean result = e.hasNext();
		while (e.hasNext()) {
			try {
				if (false) {
					// clone() declares no checked exception; this keeps the catch below legal
					throw (CloneNotSupportedException) null;
				}
				add(index++, (SAMLIDPEntry) ((SAMLIDPEntry) e
						.next()).clone());
			} catch (CloneNotSupportedException ex) {
				add(index++, e.next());
			}
		}

		return result;

	}

	@Override
	public final boolean addAll(Collection<? extends SAMLIDPEntry> collection) {
		return addAll(size(), collection);
	}

	@Override
	public final int size() {
		return super.size();
	}

	public final SAMLIDPEntry item(int index) {
		return (SAMLIDPEntry) get(index);
	}

	/**
	 * Returns the inherited wrapped object, not a copy, so changes made to it act on this list's
	 * contents directly.
	 */
	public Object getStore() {
		return wrapped;
	}

	public SAMLIDPEntryList(List wrappedList, boolean isAttached) {
		super(wrappedList, isAttached);
	}

	public SAMLIDPEntryList() {
		super(new SamlIdpEntryList(), false);
	}

}

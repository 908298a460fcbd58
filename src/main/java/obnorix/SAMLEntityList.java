/*
 * Holds entities in a ListWrapper backed by a SamlProviderInfoList by default, storing
 * SamlProviderInfo data and converting to and from SAMLEntity wrappers. addAll clones every
 * incoming entity before inserting it, and a read-only list refuses the call. clone copies each
 * stored data object and passes the readOnly flag to the new list.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlProviderInfo;
import app.signing.SamlProviderInfoList;

public final class SAMLEntityList extends ListWrapper
		implements Cloneable {
	/**
	 * Copies each element through newInstance and copyFrom, so the two lists share no
	 * SamlProviderInfo objects.
	 */
	@Override
	public final Object clone() {

		Vector items = new Vector();
		for (int i = 0; i < size(); i++) {
			SamlProviderInfo data = unwrap((SAMLEntity) this
					.get(i));
			CloneableState copy = data.newInstance();
			copy.copyFrom(data);
			items.add(copy);
		}
		return new SAMLEntityList(items, readOnly);

	}

	public SamlProviderInfo unwrap(SAMLEntity el) {
		return el.getEntityData();
	}

	public SAMLEntity wrap(SamlProviderInfo el) {
		return new SAMLEntity(el);
	}

	@Override
	public Object convertIn(Object el) {
		return unwrap((SAMLEntity) el);
	}

	@Override
	public Object convertOut(Object el) {
		return wrap((SamlProviderInfo) el);
	}

	/**
	 * The index grows by one per element, keeping the caller's order. Returns true for a non-empty
	 * collection; a wrong element type throws ClassCastException after earlier inserts.
	 */
	@Override
	public final boolean addAll(int index, Collection<? extends SAMLEntity> collection) {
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
				add(index++, (SAMLEntity) ((SAMLEntity) e.next()).clone());
			} catch (CloneNotSupportedException ex) {
				add(index++, e.next());
			}
		}

		return result;

	}

	/**
	 * Appends by inserting at size().
	 */
	@Override
	public final boolean addAll(Collection<? extends SAMLEntity> collection) {
		return addAll(size(), collection);
	}

	@Override
	public final int size() {
		return super.size();
	}

	public final SAMLEntity item(int index) {
		return (SAMLEntity) get(index);
	}

	public SAMLEntityList(List wrappedList, boolean isAttached) {
		super(wrappedList, isAttached);
	}

	public SAMLEntityList() {
		super(new SamlProviderInfoList(), false);
	}

}

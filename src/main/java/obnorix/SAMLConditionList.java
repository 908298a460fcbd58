/*
 * Holds conditions in a ListWrapper backed by a SAMLConditionStore by default, storing
 * SamlCondition data and converting to and from SAMLCondition wrappers. addAll inserts clones of
 * the caller's elements in order and is refused when readOnly is set. clone copies each stored
 * condition through newInstance and copyFrom, and getStore hands out the inherited wrapped object
 * itself.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlCondition;
import app.signing.SAMLConditionStore;

public final class SAMLConditionList extends ListWrapper
		implements Cloneable {
	/**
	 * Builds separate SamlCondition copies, then passes the current readOnly flag as the new
	 * list's second constructor argument.
	 */
	@Override
	public final Object clone() {

		Vector items = new Vector();
		for (int i = 0; i < size(); i++) {
			SamlCondition data = unwrap((SAMLCondition) this
					.get(i));
			CloneableState copy = data.newInstance();
			copy.copyFrom(data);
			items.add(copy);
		}
		return new SAMLConditionList(items, readOnly);

	}

	public SamlCondition unwrap(SAMLCondition el) {
		return el.getConditionData();
	}

	public SAMLCondition wrap(SamlCondition el) {
		return new SAMLCondition(el);
	}

	@Override
	public Object convertIn(Object el) {
		return unwrap((SAMLCondition) el);
	}

	@Override
	public Object convertOut(Object el) {
		return wrap((SamlCondition) el);
	}

	/**
	 * For index 0 and [x, y], x's clone goes to 0 and y's to 1, ahead of the existing elements.
	 * Returns true only for a non-empty collection.
	 */
	@Override
	public final boolean addAll(int index,
			Collection<? extends SAMLCondition> collection) {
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
				add(index++, (SAMLCondition) ((SAMLCondition) e
						.next()).clone());
			} catch (CloneNotSupportedException ex) {
				add(index++, e.next());
			}
		}

		return result;

	}

	@Override
	public final boolean addAll(Collection<? extends SAMLCondition> collection) {
		return addAll(size(), collection);
	}

	@Override
	public final int size() {
		return super.size();
	}

	public final SAMLCondition item(int index) {
		return (SAMLCondition) get(index);
	}

	/**
	 * Returns the inherited wrapped object as is, not a copy, so changes to it act on this list's
	 * contents without going through addAll.
	 */
	public Object getStore() {
		return wrapped;
	}

	public SAMLConditionList(List wrappedList, boolean isAttached) {
		super(wrappedList, isAttached);
	}

	/**
	 * A list made with no arguments passes false as the base's second argument and gets a new
	 * store.
	 */
	public SAMLConditionList() {
		super(new SAMLConditionStore(), false);
	}

}

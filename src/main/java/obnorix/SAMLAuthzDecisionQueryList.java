/*
 * Keeps a list of authorization decision queries whose store holds AuthzDecisionSettings objects
 * while callers get SAMLAuthzDecisionQuery wrappers. unwrap and wrap convert between the two, and
 * convertIn and convertOut give the ListWrapper base these conversions. Bulk adds clone each
 * incoming wrapper, and clone copies every stored settings object into a new Vector, so neither
 * path shares elements with its source. The inherited readOnly flag blocks addAll and is passed on
 * to a clone's constructor.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.AuthzDecisionSettings;
import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SAMLAuthzDecisionQueryStore;

public final class SAMLAuthzDecisionQueryList extends ListWrapper
		implements Cloneable {
	/**
	 * Each stored settings object is copied through newInstance and then copyFrom, so the clone's
	 * elements are separate objects from this list's.
	 */
	@Override
	public final Object clone() {

		Vector items = new Vector();
		for (int i = 0; i < size(); i++) {
			AuthzDecisionSettings data = unwrap((SAMLAuthzDecisionQuery) this
					.get(i));
			CloneableState copy = data.newInstance();
			copy.copyFrom(data);
			items.add(copy);
		}
		return new SAMLAuthzDecisionQueryList(items, readOnly);

	}

	public AuthzDecisionSettings unwrap(SAMLAuthzDecisionQuery el) {
		return el.getAuthzDecisionQueryData();
	}

	public SAMLAuthzDecisionQuery wrap(AuthzDecisionSettings el) {
		return new SAMLAuthzDecisionQuery(el);
	}

	@Override
	public Object convertIn(Object el) {
		return unwrap((SAMLAuthzDecisionQuery) el);
	}

	/**
	 * Each call builds a new wrapper around the same settings object, so two wrappers for one
	 * stored element share its state.
	 */
	@Override
	public Object convertOut(Object el) {
		return wrap((AuthzDecisionSettings) el);
	}

	/**
	 * Inserts in order from index onward: for index 2 and [a, b], a's clone lands at 2 and b's at
	 * 3. Returns true when the collection had any element; an empty one returns false and leaves
	 * the list unchanged.
	 */
	@Override
	public final boolean addAll(int index,
			Collection<? extends SAMLAuthzDecisionQuery> collection) {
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
				// The cast throws ClassCastException for an element of another type, after the
				// earlier elements have already been inserted.
				add(index++, (SAMLAuthzDecisionQuery) ((SAMLAuthzDecisionQuery) e
						.next()).clone());
			} catch (CloneNotSupportedException ex) {
				add(index++, e.next());
			}
		}

		return result;

	}

	/**
	 * Inserting at size() puts the copies after the last element.
	 */
	@Override
	public final boolean addAll(Collection<? extends SAMLAuthzDecisionQuery> collection) {
		return addAll(size(), collection);
	}

	@Override
	public final int size() {
		return super.size();
	}

	public final SAMLAuthzDecisionQuery item(int index) {
		return (SAMLAuthzDecisionQuery) get(index);
	}

	public SAMLAuthzDecisionQueryList(List wrappedList, boolean isAttached) {
		super(wrappedList, isAttached);
	}

	public SAMLAuthzDecisionQueryList() {
		super(new SAMLAuthzDecisionQueryStore(), false);
	}

}

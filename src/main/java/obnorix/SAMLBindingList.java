/*
 * Holds bindings in a ListWrapper whose default store is a SamlBindingInfoList, converting between
 * SamlBindingInfo data and SAMLBinding wrappers. addAll inserts clones in the caller's order and
 * is refused on a read-only list. clone copies every stored data object through newInstance and
 * copyFrom and gives the result to a new list, along with the readOnly flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.SamlBindingInfo;
import app.signing.SamlBindingInfoList;
import app.signing.ListWrapper;

/**
 * List of bindings; it stores SamlBindingInfo objects and wraps each one in a SAMLBinding when
 * handing it out.
 */
public final class SAMLBindingList extends ListWrapper
		implements Cloneable {
	/**
	 * Each element of the new Vector is a separate SamlBindingInfo, so setters on a cloned binding
	 * do not reach this list.
	 */
	@Override
	public final Object clone() {

		Vector items = new Vector();
		for (int i = 0; i < size(); i++) {
			SamlBindingInfo data = unwrap((SAMLBinding) this
					.get(i));
			CloneableState copy = data.newInstance();
			copy.copyFrom(data);
			items.add(copy);
		}
		return new SAMLBindingList(items, readOnly);

	}

	public SamlBindingInfo unwrap(SAMLBinding el) {
		return el.getBindingData();
	}

	public SAMLBinding wrap(SamlBindingInfo el) {
		return new SAMLBinding(el);
	}

	@Override
	public Object convertIn(Object el) {
		return unwrap((SAMLBinding) el);
	}

	/**
	 * A new SAMLBinding is made per call, and all of them share the stored data object.
	 */
	@Override
	public Object convertOut(Object el) {
		return wrap((SamlBindingInfo) el);
	}

	/**
	 * Returns true only if the collection had an element; an empty collection gives false and no
	 * change. A non-SAMLBinding element throws ClassCastException after the earlier ones were
	 * inserted.
	 */
	@Override
	public final boolean addAll(int index,
			Collection<? extends SAMLBinding> collection) {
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
				add(index++, (SAMLBinding) ((SAMLBinding) e
						.next()).clone());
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
	public final boolean addAll(Collection<? extends SAMLBinding> collection) {
		return addAll(size(), collection);
	}

	@Override
	public final int size() {
		return super.size();
	}

	public final SAMLBinding item(int index) {
		return (SAMLBinding) get(index);
	}

	public SAMLBindingList(List wrappedList, boolean isAttached) {
		super(wrappedList, isAttached);
	}

	/**
	 * A list made with no arguments passes false as the base's second argument and starts with a
	 * new store.
	 */
	public SAMLBindingList() {
		super(new SamlBindingInfoList(), false);
	}

}

package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.HttpExchangeRecord;
import app.signing.ListWrapper;
import app.signing.HTTPRequestParametersStore;

/**
 * A list view over HttpExchangeRecord elements, where convertIn and convertOut move between
 * records and HTTPRequestParameters wrappers.
 */
public final class HTTPRequestParametersList
        extends ListWrapper
        implements Cloneable {
	public HttpExchangeRecord unwrap(HTTPRequestParameters element) {
		return element.getParams();
	}

	public HTTPRequestParameters wrap(HttpExchangeRecord state) {
		return new HTTPRequestParameters(state);
	}

	/**
	 * A new list starts writable and is backed by a new HTTPRequestParametersStore.
	 */
	public HTTPRequestParametersList() {
		super(new HTTPRequestParametersStore(), false);
	}

	public HTTPRequestParametersList(List list, boolean readOnly) {
		super(list, readOnly);
	}

	/**
	 * Each element's record is copied, and the new list keeps this list's readOnly flag.
	 */
	@Override
	public Object clone() {
		Vector vector = new Vector();
		for (int i = 0; i < size(); i++) {
			CloneableState state = unwrap((HTTPRequestParameters) get(i));
			CloneableState copy = state.newInstance();
			copy.copyFrom(state);
			vector.add(copy);
		}
		return new HTTPRequestParametersList(vector, readOnly);
	}

	/**
	 * Wrap an unwrapped element in place of the actual one.
	 *
	 * @param element The actual element.
	 * @return Wrapped element.
	 */
	@Override
	public Object convertOut(Object element) {
		return wrap((HttpExchangeRecord) element);
	}

	/**
	 * Remove wrapper of the element for storing in content of wrapped list.
	 *
	 * @param element List element being inserted into the list.
	 * @return Unwrapped element.
	 */
	@Override
	public Object convertIn(Object element) {
		return unwrap((HTTPRequestParameters) element);
	}

	/**
	 * Inserts clones at consecutive positions, so index 2 with three items fills 2, 3 and 4.
	 * Returns true only if c was non-empty, and a read-only list throws before anything is added.
	 */
	@Override
	public boolean addAll(int index,
	                      Collection<? extends HTTPRequestParameters> c) {
		if (readOnly) {
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		}
		Iterator<? extends HTTPRequestParameters> iterator = c.iterator();
		boolean result = iterator.hasNext();
		while (iterator.hasNext()) {
			try {
				// never taken; keeps the catch clause below legal
				if (false) {
					throw new CloneNotSupportedException();
				}
				add(index++, (HTTPRequestParameters) iterator.next().clone());
			} catch (CloneNotSupportedException cnse) {
				add(index++, iterator.next());
			}
		}
		return result;
	}

	@Override
	public boolean addAll(Collection<? extends HTTPRequestParameters> c) {
		return addAll(size(), c);
	}

	public HTTPRequestParameters item(int index) {
		return (HTTPRequestParameters) get(index);
	}

	@Override
	public int size() {
		return super.size();
	}
}

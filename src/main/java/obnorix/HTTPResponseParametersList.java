package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.HTTPResponseParametersData;
import app.signing.ListWrapper;
import app.signing.ResponseRecordList;

/**
 * Exposes HTTPResponseParametersData elements as HTTPResponseParameters, while the list itself stores the
 * unwrapped records.
 */
public final class HTTPResponseParametersList
        extends ListWrapper
        implements Cloneable {
	public HTTPResponseParametersData unwrap(HTTPResponseParameters element) {
		return element.getParams();
	}

	public HTTPResponseParameters wrap(HTTPResponseParametersData state) {
		return new HTTPResponseParameters(state);
	}

	/**
	 * A new list is writable and backed by a new ResponseRecordList.
	 */
	public HTTPResponseParametersList() {
		super(new ResponseRecordList(), false);
	}

	public HTTPResponseParametersList(List list, boolean readOnly) {
		super(list, readOnly);
	}

	/**
	 * Copies every record into a Vector, and the new list keeps this list's readOnly setting.
	 */
	@Override
	public Object clone() {
		Vector vector = new Vector();
		for (int i = 0; i < size(); i++) {
			CloneableState state = unwrap((HTTPResponseParameters) get(i));
			CloneableState copy = state.newInstance();
			copy.copyFrom(state);
			vector.add(copy);
		}
		return new HTTPResponseParametersList(vector, readOnly);
	}

	/**
	 * Wrap an unwrapped element in place of the actual one.
	 *
	 * @param element The actual element.
	 * @return Wrapped element.
	 */
	@Override
	public Object convertOut(Object element) {
		return wrap((HTTPResponseParametersData) element);
	}

	/**
	 * Remove wrapper of the element for storing in content of wrapped list.
	 *
	 * @param element List element being inserted into the list.
	 * @return Unwrapped element.
	 */
	@Override
	public Object convertIn(Object element) {
		return unwrap((HTTPResponseParameters) element);
	}

	/**
	 * Each item is cloned and placed right after the previous one, so index 0 with two items fills
	 * 0 and 1. A read-only list throws first, and the result is true only for a non-empty c.
	 */
	@Override
	public boolean addAll(int index,
	                      Collection<? extends HTTPResponseParameters> c) {
		if (readOnly) {
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		}
		Iterator<? extends HTTPResponseParameters> iterator = c.iterator();
		boolean result = iterator.hasNext();
		while (iterator.hasNext()) {
			try {
				// never taken; keeps the catch clause below legal
				if (false) {
					throw new CloneNotSupportedException();
				}
				add(index++, (HTTPResponseParameters) iterator.next().clone());
			} catch (CloneNotSupportedException cnse) {
				add(index++, iterator.next());
			}
		}
		return result;
	}

	@Override
	public boolean addAll(Collection<? extends HTTPResponseParameters> c) {
		return addAll(size(), c);
	}

	public HTTPResponseParameters item(int index) {
		return (HTTPResponseParameters) get(index);
	}

	@Override
	public int size() {
		return super.size();
	}
}

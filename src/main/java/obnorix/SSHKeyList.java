/*
 * Keeps KeyHolder objects in an inner list while callers see SSHKey objects: keys going in are
 * unwrapped to their holders, and stored holders coming out are wrapped in new SSHKey instances.
 * Both addAll methods insert clones of the given keys, and clone copies every holder's state into
 * a new list that keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.KeyHolder;
import app.signing.ListStorage;
import app.signing.ListWrapper;

public final class SSHKeyList extends ListWrapper implements Cloneable {

	/**
	 * Creates an empty key list.
	*/
	public SSHKeyList() {
		super(new ListStorage(), false);
	}

	public Object getInnerList() {
		return wrapped;
	}

	@Override
	public boolean addAll(int index, Collection<? extends SSHKey> c) {
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator<? extends SSHKey> itr = c.iterator();
		// True only when the collection has at least one key.
		boolean result = itr.hasNext();
		while (itr.hasNext()) {
			try {
				// never taken; lets the catch clause below compile
				if (false) throw (CloneNotSupportedException) null;
				// Advancing index after each insert keeps the collection's order.
				add(index++, (SSHKey)itr.next().clone()); /* try to clone if an object is cloneable */
			}
			catch (CloneNotSupportedException e) {
				add(index++, itr.next());
			}
		}
		return result;
	}

	@Override
	public int size() {
		return super.size();
	}

	@Override
	public Object clone() {
		Vector<Object> cloneList = new Vector<Object>();
		for (int i = 0; i < size(); i++) {
			// Each holder's state is copied into a new instance, so the cloned list shares no
			// holders with this one.
			KeyHolder keyImpl = toKeyImpl((SSHKey)get(i));
			CloneableState clone = keyImpl.newInstance();
			clone.copyFrom(keyImpl);
			cloneList.add(clone);
		}
		return new SSHKeyList(cloneList, readOnly);
	}

	/**
	 * Creates a list over the given storage, optionally read-only.
	*/
	public SSHKeyList(List inner, boolean ro) {
		super(inner, ro);
	}

	@Override
	public Object convertOut(Object value) {
		// Each call builds a new SSHKey over the same stored holder.
		return fromKeyImpl((KeyHolder)value);
	}

	@Override
	public boolean addAll(Collection<? extends SSHKey> c) {
		return addAll(size(), c);
	}
	public KeyHolder toKeyImpl(SSHKey key) {
		return key.getKeyImpl();
	}

	public SSHKey fromKeyImpl(KeyHolder item) {
		return new SSHKey(item);
	}

	@Override
	public Object convertIn(Object value) {
		return toKeyImpl((SSHKey)value);
	}

	public SSHKey item(int index) {
		return (SSHKey)get(index);
	}


}

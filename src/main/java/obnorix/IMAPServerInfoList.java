/*
 * Wraps a list of ImapCapabilities records so that callers see IMAPServerInfo objects. Records
 * live in the backing List passed to the constructor, and clone builds its result from a Vector of
 * copied records. item casts each get result to IMAPServerInfo. Conversion runs through toRecord,
 * which unwraps, and wrap, which creates a new IMAPServerInfo; convertIn and convertOut call them.
 * A read-only list refuses addAll.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.ImapCapabilities;
import app.signing.ListWrapper;
import app.signing.IMAPServerInfoStore;

public final class IMAPServerInfoList extends ListWrapper implements Cloneable {

	public ImapCapabilities toRecord(IMAPServerInfo aValue) {
		return aValue.getServerInfo();
	}

	public IMAPServerInfo wrap(ImapCapabilities aValue) { 
		return new IMAPServerInfo(aValue);
	}

	@Override
	public Object convertIn(Object aValue) {
		return toRecord((IMAPServerInfo) aValue);
	}

	@Override
	public Object convertOut(Object aValue) {
		return wrap((ImapCapabilities) aValue);
	}

	@Override
	public boolean addAll(Collection<? extends IMAPServerInfo> aCollection) {
		// Adds at the end by passing size() as the start index to the overload below.
		return addAll(size(), aCollection);
	}

	@Override
	public boolean addAll(int aIndex, Collection<? extends IMAPServerInfo> aCollection) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator<? extends IMAPServerInfo> iter = aCollection.iterator();
		// Read before the loop, so the return value only says whether the collection had anything
		// in it.
		boolean ret = iter.hasNext();
		for (int i = aIndex; iter.hasNext(); i++)
			try {
				// clone() declares no checked exception; this keeps the handler below legal
				if (false)
					throw new CloneNotSupportedException();
				// Inserting clones gives the list ImapCapabilities copies of its own. Starting at
				// aIndex = 1 with two elements, the copies land at 1 and 2, and existing entries
				// from 1 onward shift back by two.
				add(i, (IMAPServerInfo) iter.next().clone());
			} catch (CloneNotSupportedException e) {
				add(i+1, iter.next());
				i++;
			}

		return ret;
	}

	public IMAPServerInfo item(int aIndex) {
		return (IMAPServerInfo) get(aIndex);
	}

	@Override
	public int size() {
		return super.size();
	}

	public IMAPServerInfoList(List aList, boolean aIsReadOnly) {
		super(aList, aIsReadOnly);
	}
	
	/**
	 * Default constructor for this list
	 */
	public IMAPServerInfoList() {
		// The no-argument form starts writable on a new IMAPServerInfoStore.
		super(new IMAPServerInfoStore(), false);
	}

	@Override
	public Object clone() {
		List list = new Vector();
		for (int i = 0; i < size(); i++) {
			ImapCapabilities original = toRecord((IMAPServerInfo) get(i));
			// newInstance followed by copyFrom gives every entry of the clone its own record,
			// while readOnly is passed on unchanged.
			ImapCapabilities copy = (ImapCapabilities) original.newInstance();
			copy.copyFrom(original);
			list.add(copy);
		}

		return new IMAPServerInfoList(list, readOnly);
	}

}

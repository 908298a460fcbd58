/*
 * Lets MailMessageRecord entries be handled as IMAPMessageInfo objects. The constructor takes a
 * backing List of records, as clone shows by building one from copies, and item reads an entry
 * back as the wrapper type. toRecord and wrap do the mapping in each direction, and convertIn and
 * convertOut route Object values through them. A list built with aIsReadOnly set rejects addAll,
 * and its clone keeps the flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.IMAPMessageInfoStore;
import app.signing.ListWrapper;
import app.signing.MailMessageRecord;

public final class IMAPMessageInfoList extends ListWrapper implements Cloneable {

	public MailMessageRecord toRecord(IMAPMessageInfo aValue) {
		return aValue.getMessageInfo();
	}

	public IMAPMessageInfo wrap(MailMessageRecord aValue) { 
		return new IMAPMessageInfo(aValue);
	}

	@Override
	public Object convertIn(Object aValue) {
		return toRecord((IMAPMessageInfo) aValue);
	}

	@Override
	public Object convertOut(Object aValue) {
		return wrap((MailMessageRecord) aValue);
	}

	@Override
	public boolean addAll(Collection<? extends IMAPMessageInfo> aCollection) {
		// Inserting at size() makes this an append that reuses the indexed overload's checks and
		// copying.
		return addAll(size(), aCollection);
	}

	@Override
	public boolean addAll(int aIndex, Collection<? extends IMAPMessageInfo> aCollection) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator<? extends IMAPMessageInfo> iter = aCollection.iterator();
		// Decided up front: true for a collection with at least one element, false for an empty
		// one, which adds nothing.
		boolean ret = iter.hasNext();
		for (int i = aIndex; iter.hasNext(); i++)
			try {
				// clone() declares no checked exception; this keeps the handler below legal
				if (false)
					throw new CloneNotSupportedException();
				// Each insert is a clone of the element, holding a fresh MailMessageRecord. i
				// grows with each element, so three elements added at index 0 end up at 0, 1 and 2
				// in the collection's order.
				add(i, (IMAPMessageInfo) iter.next().clone());
			} catch (CloneNotSupportedException e) {
				add(i+1, iter.next());
				i++;
			}

		return ret;
	}

	public IMAPMessageInfo item(int aIndex) {
		return (IMAPMessageInfo) get(aIndex);
	}

	@Override
	public int size() {
		return super.size();
	}

	public IMAPMessageInfoList(List aList, boolean aIsReadOnly) {
		super(aList, aIsReadOnly);
	}
	
	/**
	 * Default constructor for this list
	 */
	public IMAPMessageInfoList() {
		// Without arguments, the list starts writable on a new IMAPMessageInfoStore.
		super(new IMAPMessageInfoStore(), false);
	}

	@Override
	public Object clone() {
		List list = new Vector();
		for (int i = 0; i < size(); i++) {
			MailMessageRecord original = toRecord((IMAPMessageInfo) get(i));
			// The copy is made with newInstance and then copyFrom, so editing a message in the
			// clone leaves this list's records as they were.
			MailMessageRecord copy = (MailMessageRecord) original.newInstance();
			copy.copyFrom(original);
			list.add(copy);
		}

		return new IMAPMessageInfoList(list, readOnly);
	}

}

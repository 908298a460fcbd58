/*
 * Presents MailboxState records as IMAPMailboxInfo objects. The backing List given to the
 * constructor holds records, as the clone method shows by filling a Vector with them, while item
 * casts what get returns to IMAPMailboxInfo. convertIn and convertOut move between the two forms
 * through toRecord and wrap. The readOnly flag set at construction guards addAll and is carried
 * over by clone.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.MailboxStateList;
import app.signing.ListWrapper;
import app.signing.MailboxState;

public final class IMAPMailboxInfoList extends ListWrapper implements Cloneable {

	public MailboxState toRecord(IMAPMailboxInfo aValue) {
		return aValue.getMailboxInfo();
	}

	public IMAPMailboxInfo wrap(MailboxState aValue) { 
		return new IMAPMailboxInfo(aValue);
	}

	@Override
	public Object convertIn(Object aValue) {
		return toRecord((IMAPMailboxInfo) aValue);
	}

	@Override
	public Object convertOut(Object aValue) {
		return wrap((MailboxState) aValue);
	}

	@Override
	public boolean addAll(Collection<? extends IMAPMailboxInfo> aCollection) {
		// Appends by inserting at the current size, so the cloning and read-only rules of the
		// indexed overload apply unchanged.
		return addAll(size(), aCollection);
	}

	@Override
	public boolean addAll(int aIndex, Collection<? extends IMAPMailboxInfo> aCollection) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator<? extends IMAPMailboxInfo> iter = aCollection.iterator();
		// Taken before any insert, so an empty collection returns false and changes nothing; a
		// read-only list still throws first.
		boolean ret = iter.hasNext();
		for (int i = aIndex; iter.hasNext(); i++)
			try {
				// clone() declares no checked exception; this keeps the handler below legal
				if (false)
					throw new CloneNotSupportedException();
				// Each element is cloned, so the list gets its own MailboxState copy instead of
				// the caller's record. Indexes climb from aIndex, so addAll(2, [a, b]) puts a's
				// copy at 2 and b's at 3, in order.
				add(i, (IMAPMailboxInfo) iter.next().clone());
			} catch (CloneNotSupportedException e) {
				add(i+1, iter.next());
				i++;
			}

		return ret;
	}

	public IMAPMailboxInfo item(int aIndex) {
		return (IMAPMailboxInfo) get(aIndex);
	}

	@Override
	public int size() {
		return super.size();
	}

	public IMAPMailboxInfoList(List aList, boolean aIsReadOnly) {
		super(aList, aIsReadOnly);
	}
	
	/**
	 * Default constructor for this list
	 */
	public IMAPMailboxInfoList() {
		super(new MailboxStateList(), false);
	}

	@Override
	public Object clone() {
		List list = new Vector();
		for (int i = 0; i < size(); i++) {
			MailboxState original = toRecord((IMAPMailboxInfo) get(i));
			// Each record is copied through newInstance and copyFrom, so the clone shares no
			// MailboxState with this list; an empty list yields an empty Vector.
			MailboxState copy = (MailboxState) original.newInstance();
			copy.copyFrom(original);
			list.add(copy);
		}

		return new IMAPMailboxInfoList(list, readOnly);
	}

}

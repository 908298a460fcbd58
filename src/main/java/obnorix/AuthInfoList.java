/*
 * A typed list of AuthInfo wrappers that stores AuthInfoData records. It converts between the two
 * through toRecord and wrap, and clones every item passed to addAll so stored records are not
 * shared with callers. clone copies each record and keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.AuthInfoData;
import app.signing.AuthInfoStore;

public final class AuthInfoList extends ListWrapper implements Cloneable
{
	public AuthInfoList()
	{
		// The default list is writable and is backed by an AuthInfoStore.
		super(new AuthInfoStore(), false);
	}

	public AuthInfoList(List inner, boolean readOnly)
	{
		super(inner, readOnly);
	}

	public boolean addAll(Collection<? extends AuthInfo> items)
	{
		// Appends by inserting at the current size.
		return this.addAll(this.size(), items);
	}

	public boolean addAll(int at, Collection<? extends AuthInfo> items)
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		Iterator<? extends AuthInfo> iterator = items.iterator();
		// True when items had at least one element, decided before any insertion.
		boolean result = iterator.hasNext();
		int i = at;
		while (iterator.hasNext())
		{
			try
			{
				AuthInfo e = iterator.next();
				// clone() declares no checked exception; this keeps the fallback branch compilable
				if (false)
					throw new CloneNotSupportedException();
				// Adds a clone of each item, with insertion positions advancing by one per item.
				add(i++, (AuthInfo)e.clone());
			}
			catch (CloneNotSupportedException e)
			{
				add(i++, iterator.next());
			}
		}
		return result;
	}

	public Object clone()
	{
		// Builds a new Vector holding a copy of each record, so the copy and this list edit
		// separate entries.
		List records = new Vector();
		for (int i = 0; i < this.size(); i++)
		{
			AuthInfoData record = this.toRecord(this.item(i));
			CloneableState copy = record.newInstance();
			copy.copyFrom(record);
			records.add(copy);
		}
		return new AuthInfoList(records, readOnly);
	}

	@Override
	public Object convertIn(Object inner)
	{
		return toRecord((AuthInfo)inner);
	}

	@Override
	public Object convertOut(Object outer)
	{
		// Wraps a stored record in a new AuthInfo that shares it, so every fetch yields a distinct
		// wrapper over the same data.
		return wrap((AuthInfoData)outer);
	}

	public AuthInfo item(int index)
	{
		return (AuthInfo)get(index);
	}

	public int size()
	{
		return super.size();
	}

	public AuthInfoData toRecord(AuthInfo value)
	{
		return ((AuthInfo)value).getRecord();
	}

	public AuthInfo wrap(AuthInfoData value)
	{
		return new AuthInfo(value);
	}
}

/*
 * A typed list of ArchivedFile wrappers that stores ArchiveEntry records. convertIn unwraps a
 * wrapper into its record, and convertOut wraps a record in a new ArchivedFile. addAll clones
 * every incoming item, so the list never shares records with the caller's objects. clone copies
 * each record into a new Vector and keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.ArchiveEntry;
import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.ArchiveEntryList;

public final class ArchivedFileList extends ListWrapper implements Cloneable
{
	public ArchivedFileList()
	{
		// The default list is writable and is backed by an ArchiveEntryList.
		super(new ArchiveEntryList(), false);
	}

	public ArchivedFileList(List inner, boolean readOnly)
	{
		super(inner, readOnly);
	}

	public boolean addAll(Collection<? extends ArchivedFile> items)
	{
		// Appends by delegating to the positional addAll with the current size as the insertion
		// point.
		return this.addAll(this.size(), items);
	}

	public boolean addAll(int at, Collection<? extends ArchivedFile> items)
	{
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		Iterator<? extends ArchivedFile> iterator = items.iterator();
		// The return value is fixed before anything is inserted: it is true exactly when items is
		// non-empty.
		boolean result = iterator.hasNext();
		int i = at;
		while (iterator.hasNext())
		{
			try
			{
				ArchivedFile e = iterator.next();
				// clone() declares no checked exception; this keeps the fallback branch compilable
				if (false)
					throw new CloneNotSupportedException();
				// Inserts a clone, not the caller's object, at consecutive positions; two items
				// added at index 3 land at 3 and 4.
				add(i++, (ArchivedFile)e.clone());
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
		// Each record is copied through newInstance and copyFrom, so the two lists do not share
		// entries, and the copy keeps the same read-only flag.
		List records = new Vector();
		for (int i = 0; i < this.size(); i++)
		{
			ArchiveEntry record = this.toRecord(this.item(i));
			CloneableState copy = record.newInstance();
			copy.copyFrom(record);
			records.add(copy);
		}
		return new ArchivedFileList(records, readOnly);
	}

	@Override
	public Object convertIn(Object inner)
	{
		return toRecord((ArchivedFile)inner);
	}

	@Override
	public Object convertOut(Object outer)
	{
		// Each call builds a new wrapper over the same record, so two wrappers for one entry are
		// not == but still edit the same data.
		return wrap((ArchiveEntry)outer);
	}

	public ArchivedFile item(int index)
	{
		return (ArchivedFile)get(index);
	}

	public int size()
	{
		return super.size();
	}

	public ArchiveEntry toRecord(ArchivedFile value)
	{
		// Returns the wrapper's own record, not a copy.
		return value.getRecord();
	}

	public ArchivedFile wrap(ArchiveEntry value)
	{
		return new ArchivedFile(value);
	}
}

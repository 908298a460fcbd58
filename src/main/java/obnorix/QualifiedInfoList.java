/*
 * Presents a list of QualifiedInfo objects while the backing list stores their TslPropertyReader
 * objects. convertIn unwraps each item going in and convertOut wraps a stored reader in a new
 * QualifiedInfo coming out, so two reads of one index give distinct wrappers around the same
 * reader.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.QualifiedInfoStore;
import app.signing.ListWrapper;
import app.signing.TslPropertyReader;

public final class QualifiedInfoList extends ListWrapper implements Cloneable
{

	@Override
	public Object convertOut(Object item)
	{
		return this.wrap((TslPropertyReader)item);
	}

	@Override
	public boolean addAll(int index, Collection<? extends QualifiedInfo> items)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		Iterator<? extends QualifiedInfo> iter = items.iterator();
		// Taken before the loop, so the result is true exactly when items is non-empty; inserting
		// two items at index 1 places them at 1 and 2 in order.
		boolean result = iter.hasNext();
		while (iter.hasNext())
		{
			// Each item is cloned first so the list never stores the caller's reader object.
			this.add(index++, (QualifiedInfo)iter.next().clone());
		}
		return result;
	}

	public Object clone()
	{
		// Fills a Vector with new readers from newInstance and copyFrom, and the copy keeps the
		// readOnly setting.
		Vector v = new Vector();
		int i = 0;
		while (i < this.size())
		{
			CloneableState state = unwrap(this.item(i));
			state = state.newInstance();
			state.copyFrom(unwrap(this.item(i)));
			v.add(state);
			i++;
		}
		return new QualifiedInfoList(v, readOnly);
	}

	public QualifiedInfoList()
	{
		super(new QualifiedInfoStore(), false);
	}

	/**
	 * The given list becomes the backing storage as is; convertOut casts its elements to
	 * TslPropertyReader.
	 */
	public QualifiedInfoList(List list, boolean readOnly)
	{
		super(list, readOnly);
	}

	public TslPropertyReader unwrap(QualifiedInfo item)
	{
		return item.getReader();
	}

	@Override
	public boolean addAll(Collection<? extends QualifiedInfo> items)
	{
		return addAll(size(), items);
	}

	public QualifiedInfo wrap(TslPropertyReader item)
	{
		return new QualifiedInfo(item);
	}

	@Override
	public Object convertIn(Object item)
	{
		return this.unwrap((QualifiedInfo)item);
	}

	public QualifiedInfo item(int index)
	{
		return (QualifiedInfo)get(index);
	}

	public int size()
	{
		return super.size();
	}

}

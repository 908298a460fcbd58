/*
 * Presents NameValuePair items as StringNameValuePair objects. convertOut wraps stored pairs and
 * convertIn unwraps pairs being stored. addAll clones each incoming element before inserting it.
 * clone copies every stored pair into a new Vector and keeps the read-only flag. getStore exposes
 * the underlying list.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.NameValuePairList;
import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.NameValuePair;

/**
 * List of NameValuePair items, backed by a NameValuePairList, that hands out StringNameValuePair
 * wrappers.
 */
public final class StringNameValuePairList extends ListWrapper implements Cloneable
{
	public StringNameValuePairList()
	{
		super(new NameValuePairList(), false);
	}
	
	public Object getStore()
	{
		// Returns the backing list itself rather than a copy, so changes made through it skip the
		// wrapping and the read-only check.
		return wrapped;
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends StringNameValuePair> newElements)
	{
		boolean localBoolean = false;
		// A read-only list throws before any element is inserted. The result is true when at least
		// one element was added and false for an empty collection.
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		for (Iterator localIterator = newElements.iterator(); localIterator.hasNext();)
			try
			{
				localBoolean = true;
				// clone() declares no exception; this keeps the fallback branch below compilable
				if (false) throw (CloneNotSupportedException) null;
				// Clones each pair before inserting it, advancing the index so the elements keep
				// their order starting at the given position.
				add(index++, (StringNameValuePair)((StringNameValuePair)localIterator.next()).clone());
			}
			catch (CloneNotSupportedException localCloneNotSupportedException)
			{
				add(index++, localIterator.next());
			}
		return localBoolean;
	}
	
	@Override
	public Object clone()
	{
		Vector localVector = new Vector();
		for (int i = 0; i < size(); i++)
		{
			// Copies the stored NameValuePair through newInstance and copyFrom, so the new list
			// shares no pairs with this one.
			NameValuePair localAttribute = unwrap(item(i));
			CloneableState cval = localAttribute.newInstance();
			cval.copyFrom(localAttribute);
			localVector.add(cval);
		}
		return new StringNameValuePairList(localVector, readOnly);
	}
	
	public StringNameValuePairList(List paramList, boolean paramBoolean)
	{
		super(paramList, paramBoolean);
	}

	@Override
	public Object convertOut(Object o) {
		return wrap((NameValuePair) o);
	}

	@Override
	public boolean addAll(Collection<? extends StringNameValuePair> paramCollection)
	{
		// Appending is insertion at size(), so this overload reuses the read-only check and the
		// cloning.
		return addAll(size(), paramCollection);
	}
	
  public NameValuePair unwrap(StringNameValuePair paramStringNameValuePair)
  {
    return paramStringNameValuePair.getDelegate();
  }
	
	public StringNameValuePair wrap(NameValuePair paramNameValuePair)
	{
		// The wrapper shares the stored pair, so its setters change the list item itself.
		return new StringNameValuePair(paramNameValuePair);
	}
	
	@Override
	public Object convertIn(Object o)
	{
		return unwrap((StringNameValuePair)o);
	}
	
	public StringNameValuePair item(int paramInt)
	{
		return (StringNameValuePair)get(paramInt);
	}
	
  @Override
  public int size()
  {
    return super.size();
  }
}

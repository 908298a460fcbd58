/*
 * Store items are wrapped on read and unwrapped on write. addAll inserts clones, so the list never
 * holds the caller's objects. clone rebuilds the items with newInstance and copyFrom and keeps the
 * read-only flag. The second constructor accepts any List, which clone uses for its copy.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.NetworkSettings;
import app.signing.SocketSettingsStore;

/**
 * List of NetworkSettings, backed by a SocketSettingsStore, that hands out SocketSettings wrappers.
 * Conversion happens in convertIn and convertOut.
 */
public final class SocketSettingsList extends ListWrapper implements Cloneable
{
	public SocketSettingsList()
	{
		super(new SocketSettingsStore(), false);
	}
	
	@Override
	public Object convertOut(Object o)
	{
		return wrap((NetworkSettings)o);
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends SocketSettings> newElements)
	{
		boolean localBoolean = false;
		// A read-only list throws before any element is added. On success the method returns true
		// when at least one element was inserted and false for an empty collection.
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		for (Iterator localIterator = newElements.iterator(); localIterator.hasNext();)
			try
			{
				localBoolean = true;
				// clone() declares no exception; this keeps the fallback branch below compilable
				if (false) throw (CloneNotSupportedException) null;
				// The index moves forward for each element, so inserted items keep the
				// collection's order starting at the given position.
				add(index++, (SocketSettings)((SocketSettings)localIterator.next()).clone());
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
			// Works on the stored NetworkSettings rather than the wrapper, so the copy holds plain
			// delegates as the store expects.
			NetworkSettings localAttribute = unwrap(item(i));
			CloneableState cval = localAttribute.newInstance();
			cval.copyFrom(localAttribute);
			localVector.add(cval);
		}
		return new SocketSettingsList(localVector, readOnly);
	}
	
	public SocketSettingsList(List paramList, boolean paramBoolean)
	{
		super(paramList, paramBoolean);
	}

	public NetworkSettings unwrap(SocketSettings o) {
		return o.getDelegate();
	}

	@Override
	public boolean addAll(Collection<? extends SocketSettings> newElements)
	{
		// Appending goes through the indexed overload at size(), so the cloning rules apply to
		// both overloads.
		return addAll(size(), newElements);
	}

	
	public SocketSettings wrap(NetworkSettings attrib)
	{
		// The wrapper shares the stored NetworkSettings, so its setters change the list item
		// itself.
		return new SocketSettings(attrib);
	}
	
	@Override
	public Object convertIn(Object o)
	{
		return unwrap((SocketSettings)o);
	}
	
	public SocketSettings item(int index)
	{
		return (SocketSettings)get(index);
	}
	
	@Override
	public int size()
	{
		return super.size();
	}
}

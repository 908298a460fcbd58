/*
 * Keeps a list of SOAPSignature values whose storage holds the bare WsSecurityElement handles:
 * convertIn unwraps a wrapper and convertOut wraps a stored element. A read-only flag blocks
 * addAll, and clone copies every element's state into a new list with the same flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SOAPSignatureStore;
import app.signing.WsSecurityElement;

public final class SOAPSignatureList
	extends ListWrapper
	implements Cloneable{

	public SOAPSignatureList()
	{
		super(new SOAPSignatureStore(), false);
	}

	public SOAPSignatureList(java.util.List elements, boolean readOnly)
	{
		super(elements, readOnly);

	}

	public WsSecurityElement unwrap(SOAPSignature element)
	{
		return element.getHandle();
	}

	public SOAPSignature wrap(WsSecurityElement element)
	{
		return new SOAPSignature(element);
	}

	@Override
	public Object convertIn(Object object) {
		return unwrap((SOAPSignature)object);
	}

	@Override
	public Object convertOut(Object object) {
		// Each call makes a new wrapper over the same stored element, so two reads of one index
		// give distinct objects that share state.
		return wrap((WsSecurityElement)object);
	}

	public Object clone()
	{
		java.util.Vector r = new java.util.Vector();
		for (int i = 0; i < size(); i++)
		{
			WsSecurityElement c = unwrap(item(i));
			CloneableState copy = c.newInstance();
			copy.copyFrom(c);
			r.add(copy);
		}
		return new SOAPSignatureList(r, readOnly);
	}

	public boolean addAll(Collection<? extends SOAPSignature> items)
	{
		return addAll(size(), items);
	}
	
	public boolean addAll(int index, Collection<? extends SOAPSignature> items)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		
		Iterator<? extends SOAPSignature> iter = items.iterator();
		// True when items is non-empty; each item is cloned and inserted at index, index+1 and so
		// on, so the items keep their order and the stored elements are not shared with the
		// caller's wrappers.
		boolean result = iter.hasNext();
		int i = index;
		while (iter.hasNext())
		{
			try {
				// keeps the catch below reachable for the compiler
				if (false) {
					throw new CloneNotSupportedException();
				}
				add(i++, (SOAPSignature)(iter.next()).clone());
			} catch (CloneNotSupportedException e) 
			{
				add(i++, iter.next());
			}
		}
		
		return result;
	}

	public SOAPSignature item(int index)
	{
		return (SOAPSignature)(super.get(index));
	}

	public int size()
	{
		return super.size();
	}

}

/*
 * Shows an AttributeList of PkcsAttribute items as SignatureAttribute objects. convertOut wraps a
 * stored attribute and convertIn unwraps one being stored. addAll inserts clones of incoming
 * elements, and clone builds a list whose items share no state with this one, keeping the
 * read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.AttributeList;
import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.PkcsAttribute;

public final class SignatureAttributeList extends ListWrapper implements Cloneable
{
	public SignatureAttributeList()
	{
		super(new AttributeList(), false);
	}
	
	@Override
	public Object convertOut(Object o)
	{
		return wrap((PkcsAttribute)o);
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends SignatureAttribute> newElements)
	{
		// addAll returns true when the collection had at least one element and false when it was
		// empty. A read-only list throws before anything is added.
		boolean localBoolean = false;
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		for (Iterator localIterator = newElements.iterator(); localIterator.hasNext();)
			try
			{
				localBoolean = true;
				// clone() declares no exception; this keeps the fallback branch below compilable
				if (false) throw (CloneNotSupportedException) null;
				// Each element is cloned before it is inserted, so the list never shares items
				// with the caller's collection. The index moves forward so the elements keep their
				// order from the given position.
				add(index++, (SignatureAttribute)((SignatureAttribute)localIterator.next()).clone());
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
		// Each stored attribute is copied through newInstance and copyFrom, so the new list can be
		// changed without affecting this one.
		Vector localVector = new Vector();
		for (int i = 0; i < size(); i++)
		{
			PkcsAttribute localAttribute = unwrap(item(i));
			CloneableState cval = localAttribute.newInstance();
			cval.copyFrom(localAttribute);
			localVector.add(cval);
		}
		return new SignatureAttributeList(localVector, readOnly);
	}
	
	public SignatureAttributeList(List paramList, boolean paramBoolean)
	{
		super(paramList, paramBoolean);
	}

	public PkcsAttribute unwrap(SignatureAttribute o) {
		return o.getDelegate();
	}

	@Override
	public boolean addAll(Collection<? extends SignatureAttribute> newElements)
	{
		// Appending is insertion at size(), so both addAll overloads share the read-only check and
		// the cloning.
		return addAll(size(), newElements);
	}

	
	public SignatureAttribute wrap(PkcsAttribute attrib)
	{
		return new SignatureAttribute(attrib);
	}
	
	@Override
	public Object convertIn(Object o)
	{
		return unwrap((SignatureAttribute)o);
	}
	
	public SignatureAttribute item(int index)
	{
		return (SignatureAttribute)get(index);
	}
	
	@Override
	public int size()
	{
		return super.size();
	}
}

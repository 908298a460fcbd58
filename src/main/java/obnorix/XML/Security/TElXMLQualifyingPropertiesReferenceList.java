package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

/**
 * This class represents a collection of qualifying properties references.
 */
public class TElXMLQualifyingPropertiesReferenceList extends DestructibleObject
{
	public static void initTypedConsts()
	{
	}

	/**
	 * The list owns its items: clear, delete and Destroy all free them.
	 */
	protected ArrayList FQualifyingPropertiesRefs = new ArrayList();

	static
	{
		initTypedConsts();
	}

	@Override
	public void Destroy()
	{
		// Items are freed before the list that holds them.
		clear();
		Object[] tmpObjects = {FQualifyingPropertiesRefs};
		SBUtils.freeAndNil(tmpObjects);
		FQualifyingPropertiesRefs = (ArrayList)tmpObjects[0];
		super.Destroy();
	}

	/**
	 * Adds a new reference to the collection.
	 */
	public final int add(TElXMLQualifyingPropertiesReference qpref)
	{
		// A null reference is not stored and yields -1.
		return (qpref == null) ? -1 : FQualifyingPropertiesRefs.add_2(qpref);
	}

	/**
	 * Assigns the collection with the source list.
	 */
	public final void assign(TElXMLQualifyingPropertiesReferenceList source)
	{
		// This list is emptied before source is read, so source must be a different list. Each
		// item is cloned, never shared.
		clear();
		int tempInt = 0;
		tempInt = source.getCount() - 1;
		int i;
		if (tempInt >= 0)
		{
			int first = 0;
			for (i = first; i <= tempInt; ++i)
				add((TElXMLQualifyingPropertiesReference)((TElXMLQualifyingPropertiesReference)source.FQualifyingPropertiesRefs.getItem(i)).clone_2());

		}
	}

	/**
	 * Clears the collection.
	 */
	public final void clear()
	{
		int tempInt = 0;
		tempInt = FQualifyingPropertiesRefs.getCount() - 1;
		int i;
		if (tempInt >= 0)
		{
			int first = 0;
			for (i = first; i <= tempInt; ++i)
			{
				if (FQualifyingPropertiesRefs.getItem(i) != null)
					((TElXMLQualifyingPropertiesReference)FQualifyingPropertiesRefs.getItem(i)).Free();
				// The slot is nulled after Free, so no freed item stays reachable before the final
				// clear.
				FQualifyingPropertiesRefs.setItem(i, null);
			}
		}

		FQualifyingPropertiesRefs.clear();
	}

	/**
	 * Removes a reference from the collection.
	 */
	public final void delete(int index)
	{
		// Valid indices run from 0 to getCount()-1.
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);

		if (FQualifyingPropertiesRefs.getItem(index) != null)
			((TElXMLQualifyingPropertiesReference)FQualifyingPropertiesRefs.getItem(index)).Free();
		FQualifyingPropertiesRefs.removeAt(index);
	}

	/**
	 * Returns the number of references in the collection.
	 */
	public final int getCount()
	{
		return FQualifyingPropertiesRefs.getCount();
	}

	/**
	 * Returns the reference to the QualifyingProperties element with the certain index.
	 */
	public final TElXMLQualifyingPropertiesReference getQualifyingPropertiesReference(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);

		return (TElXMLQualifyingPropertiesReference)FQualifyingPropertiesRefs.getItem(index);
	}

	/**
	 * Inserts a reference into the collection at the specified position.
	 */
	public final void insert(int index, TElXMLQualifyingPropertiesReference qpref)
	{
		// Unlike add, a null is stored as is. The list takes ownership of qpref and frees it
		// later.
		FQualifyingPropertiesRefs.insert(index, qpref);
	}

}

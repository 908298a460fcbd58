/*
 * Holds an ordered list of general-name objects that it owns and offers set operations over it:
 * copying, searching by type, containment, equality and overlap tests, and reading from or writing
 * to an ASN.1 constrained tag. Elements are created through add and freed by clear, remove or
 * Destroy. The set checks compare elements with TElGeneralName.equals, and equals is built from a
 * count check plus two contains calls.
 */
package obnorix.Base;

public class TElGeneralNames extends TSBBaseObject
{

	/**
	 * Owns its TElGeneralName entries, so entries must be added through add and dropped through
	 * remove or clear so that each one is freed.
	 */
	ArrayList FNames = new ArrayList();

	static
	{
		initTypedConsts();
	}

	public static void initTypedConsts()
	{
	}

	@Override
	public void Destroy()
	{
		// clear runs first so that every element is freed before the list itself is released.
		clear();
		{
			// freeAndNil takes an array slot so that it can replace the reference, and the slot is
			// copied back into FNames afterwards.
			Object[] refs =
			{
				FNames
			};
			SBUtils.freeAndNil(refs);
			FNames = (ArrayList)refs[0];
		}
		super.Destroy();
	}

	/**
	  *  Adds a new name element to the collection.
	  *  @return Returns index of the added element.
	  */
	public final int add()
	{
		// The index comes from the list's add_2, so it is the position of the new, empty name,
		// which callers pass to getName to fill it.
		return FNames.add_2(new TElGeneralName());
	}

	public final void assign(TElGeneralNames source)
	{
		// A null source fails this test and raises the error instead of clearing this list.
		if (source instanceof TElGeneralNames)
		{
			clear();
			int first = 0;
			int last = 0;
			int i = 0;
			first = 0;
			last = source.getCount() - 1;
			if (last >= first)
			{
				i = first - 1;
				do
				{
					i++;
					// add appends at index i because the list was emptied first, so getName(i) is
					// the new copy target.
					add();
					getName(i).assign(source.getName(i));
				}
				while (!(i == last));
			}
		}
		else
		{
			throw new EElCertificateError("Invalid type cast");
		}
	}

	public final void assignTo(TElGeneralNames dest)
	{
		if (dest instanceof TElGeneralNames)
		{
			dest.assign(this);
		}
		else
		{
			throw new EElCertificateError("Invalid type cast");
		}
	}

	public final void clear()
	{
		int first = 0;
		int last = 0;
		int i = 0;
		first = 0;
		last = FNames.getCount() - 1;
		if (last >= first)
		{
			i = first - 1;
			do
			{
				i++;
				Object name = ((TElGeneralName)FNames.getItem(i));
				{
					Object[] refs =
					{
						name
					};
					SBUtils.freeAndNil(refs);
					name = (TElGeneralName)refs[0];
				}
			}
			while (!(i == last));
		}
		FNames.clear();
	}

	/**
	 * Returns true when every name in aGeneralNames has an equal entry here. An empty argument
	 * gives true because found starts true. A non-empty argument checked against an empty list
	 * gives false.
	 */
	public final boolean contains(TElGeneralNames aGeneralNames)
	{
		int first = 0;
		int last = 0;
		int i = 0;
		boolean found = true;
		first = 0;
		last = aGeneralNames.getCount() - 1;
		if (last >= first)
		{
			i = first - 1;
			outer:
			do
			{
				i++;
				TElGeneralName TmpAName = aGeneralNames.getName(i);
				found = false;
				int innerFirst = 0;
				int innerLast = 0;
				int j = 0;
				innerFirst = 0;
				innerLast = getCount() - 1;
				if (innerLast >= innerFirst)
				{
					j = innerFirst - 1;
					do
					{
						j++;
						if (TmpAName.equals(getName(j)))
						{
							found = true;
							// On a match the last outer item ends the scan with found true;
							// otherwise continue outer jumps to the loop test and moves on to the
							// next item.
							if (i == last)
							{
								break outer;
							}
							else
							{
								continue outer;
							}
						}
					}
					while (!(j == innerLast));
				}
				// Reached only when the inner scan found no match, so the result stays false.
				break outer;
			}
			while (!(i == last));
		}
		return found;
	}

	public final boolean containsEmailAddress(String aEMail)
	{
		int i = -1;
		boolean result = false;
		do
		{
			// Each search starts one past the previous hit, and -1 from findNameByType ends the
			// loop.
			i = findNameByType(TSBGeneralName.gnRFC822Name, i + 1);
			if (i >= 0)
			{
				// Both sides are lowercased, so "Ann@Host" matches "ann@host".
				String tmp = SBStrUtils.lowerCase(getName(i).getRFC822Name());
				String tmp2 = SBStrUtils.lowerCase(aEMail);
				if (SBStrUtils.compareStr(tmp, tmp2) == 0)
				{
					result = true;
					break;
				}
			}
		}
		while (!(i < 0));
		return result;
	}

	public final boolean equals(TElGeneralNames aGeneralNames)
	{
		// Counts plus mutual containment do not check multiplicity: {A, A, B} and {A, B, B} both
		// have three entries and contain each other, so they compare equal.
		boolean result = (aGeneralNames.getCount() == getCount());
		if (result)
		{
			result = contains(aGeneralNames);
		}
		if (result)
		{
			result = aGeneralNames.contains(this);
		}
		return result;
	}

	public final int findNameByType(TSBGeneralName aType, int aStartFrom)
	{
		int i = aStartFrom;
		{
			int j = aStartFrom;
			// i and j advance together and stop at the first type-ordinal match or at the end;
			// with types [dns, email, email] and a start of 2, the scan stops at 2 at once.
			while (!((getCount() <= j) || ((aType).fpcOrdinal() == getName(j).getNameType().fpcOrdinal())))
			{
				i++;
				j++;
			}
		}
		if (getCount() <= i)
			i = -1;
		return i;
	}

	public final int getCount()
	{
		return FNames.getCount();
	}

	public final TElGeneralName getName(int iIndex)
	{
		return (TElGeneralName)FNames.getItem(iIndex);
	}

	/**
	 * Returns true as soon as any pair of names is equal; if either list is empty no comparison
	 * runs and the result is false.
	 */
	public final boolean hasCommon(TElGeneralNames aGeneralNames)
	{
		int first = 0;
		int last = 0;
		int i = 0;
		first = 0;
		last = getCount() - 1;
		if (last >= first)
		{
			i = first - 1;
			do
			{
				i++;
				TElGeneralName TmpAName = getName(i);
				int innerFirst = 0;
				int innerLast = 0;
				int j = 0;
				innerFirst = 0;
				innerLast = aGeneralNames.getCount() - 1;
				if (innerLast >= innerFirst)
				{
					j = innerFirst - 1;
					do
					{
						j++;
						if (TmpAName.equals(aGeneralNames.getName(j)))
						{
							return true;
						}
					}
					while (!(j == innerLast));
				}
			}
			while (!(i == last));
		}
		return false;
	}

	public final boolean loadFromTag(TElASN1ConstrainedTag aTag, boolean AllowDirectoryName)
	{
		clear();
		boolean result = true;
		int first = 0;
		int last = 0;
		int i = 0;
		first = 0;
		last = aTag.getCount() - 1;
		if (last >= first)
		{
			i = first - 1;
			do
			{
				i++;
				int r = add();
				if (!getName(r).loadFromTag(aTag.getField(i)))
				{
					// A field that is not a general name is still accepted as a directory name
					// when this is allowed and the field checks as type 48.
					if (AllowDirectoryName && aTag.getField(i).checkType((byte)48, true))
					{
						getName(r).getDirectoryName().loadFromTag(((TElASN1ConstrainedTag)aTag.getField(i)), false);
						getName(r).setNameType(TSBGeneralName.gnDirectoryName);
					}
					else
					{
						// r is the last index, so removing it leaves earlier indexes valid; the
						// loop goes on with the remaining fields, and the method reports false at
						// the end.
						remove(r);
						result = false;
					}
				}
			}
			while (!(i == last));
		}
		return result;
	}

	public final void remove(int iIndex)
	{
		if ((iIndex < 0) || (FNames.getCount() <= iIndex))
		{
			throw new EElCertificateError("List index out of bounds");
		}
		Object name = ((TElGeneralName)FNames.getItem(iIndex));
		{
			Object[] refs =
			{
				name
			};
			SBUtils.freeAndNil(refs);
			name = (TElGeneralName)refs[0];
		}
		FNames.removeAt(iIndex);
	}

	public final boolean saveToTag(TElASN1ConstrainedTag aTag)
	{
		int first = 0;
		int last = 0;
		int i = 0;
		first = 0;
		last = getCount() - 1;
		if (last >= first)
		{
			i = first - 1;
			do
			{
				i++;
				// Each name gets a new field, and if the name cannot save itself that field is
				// removed again, so the output holds only names that were written.
				int r = aTag.addField(false);
				TElASN1SimpleTag tmp = ((TElASN1SimpleTag)aTag.getField(r));
				if (!getName(i).saveToTag(tmp))
				{
					aTag.removeField(r);
				}
			}
			while (!(i == last));
		}
		// The tag id is set even for an empty list, and the method returns true even when names
		// were dropped.
		aTag.setTagId((byte)48);
		return true;
	}

}

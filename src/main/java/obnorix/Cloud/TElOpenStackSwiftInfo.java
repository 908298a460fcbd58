/*
 * Stores name and value pairs in two parallel string lists that are kept at equal length. add,
 * remove and clear change both lists together, and getCount reads only the name list. valueByName
 * returns the value of the first matching name, so duplicate names are allowed but only the
 * earliest is found.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftInfo extends TSBBaseObject
{
	protected TElStringList FNames = new TElStringList();
	protected TElStringList FValues = new TElStringList();

	@Override
	public void Destroy()
	{
		Object[] namesRef = new Object[] { FNames };
		SBUtils.freeAndNil(namesRef);
		FNames = (TElStringList) namesRef[0];
		Object[] valuesRef = new Object[] { FValues };
		SBUtils.freeAndNil(valuesRef);
		FValues = (TElStringList) valuesRef[0];
		super.Destroy();
	}

	public final int add(String name, String value)
	{
		int result;
		// The returned index is where the name was placed in FNames; the value lands at the same
		// index in FValues.
		result = FNames.add(name);
		FValues.add(value);
		return result;
	}

	public final void assign(TElOpenStackSwiftInfo info)
	{
		int I;
		// Existing pairs are dropped first, so assign replaces the contents; a null source leaves
		// this object empty.
		clear();
		if (info != null)
		{
			int lastIndex = info.getCount() - 1;
			I = -1;
			if (lastIndex >= 0)
			do
			{
				I++;
				FNames.add(info.getNames(I));
				FValues.add(info.getValues(I));
			} while (!(lastIndex <= I));
		}
		
	}

	public final void clear()
	{
		FNames.clear();
		FValues.clear();
	}

	public final int getCount()
	{
		return FNames.getCount();
	}

	public final String getName(int index)
	{
		return getNames(index);
	}

	public final String getNames(int index)
	{
		return FNames.getString(index);
	}

	public final String getValue(int index)
	{
		return getValues(index);
	}

	public final String getValues(int index)
	{
		return FValues.getString(index);
	}

	public final void remove(int index)
	{
		// Both lists lose the same position, which keeps each name lined up with its value.
		FNames.removeAt(index);
		FValues.removeAt(index);
	}

	public final String valueByName(String name)
	{
		String result;
		int I;
		// SBStrUtils.EmptyString is returned when no name matches or when the list is empty.
		result = SBStrUtils.EmptyString;
		int lastIndex = FNames.getCount() - 1;
		I = -1;
		if (lastIndex >= 0)
		do
		{
			I++;
			if (SBStrUtils.stringEquals(FNames.getString(I), name, true))
			{
				result = FValues.getString(I);
				return result;
			}
		} while (!(lastIndex <= I));
		return result;
	}
}

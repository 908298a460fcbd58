/*
 * Describes one step of a tag path: a tag ID, where -1 is a wildcard, a required constrained flag,
 * and an inclusive range of allowed indexes. initFromString reads and saveToString writes a
 * four-field comma-separated form. tagMatches tests one TElASN1TagInfo without looking at its
 * parents.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElASN1TagPathElement extends TSBBaseObject
{
	protected int FMinIndex;
	protected int FMaxIndex;
	protected int FTagID;
	protected boolean FTagConstrained;
	
	public TElASN1TagPathElement()
	{
		super();
		FMinIndex = 0;
		// By default any index from 0 up to the largest int is accepted, and the tag ID is the
		// wildcard.
		FMaxIndex = 0x7FFFFFFF;
		FTagID = -1;
		FTagConstrained = false;
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public final void assign(TElASN1TagPathElement source)
	{
		
		reset();
		FMinIndex = source.getMinIndex();
		FMaxIndex = source.getMaxIndex();
		FTagID = source.FTagID;
		FTagConstrained = source.FTagConstrained;
	}
	
	/**
	 * Compares all four fields; this is an overload taking raw values, not an override of
	 * Object.equals.
	 */
	public final boolean equals(int tagID, boolean isConstrained, int minIndex, int maxIndex)
	{
		boolean result = false;
		
		result = (FTagID == tagID) && (FTagConstrained == isConstrained) && (FMinIndex == minIndex) && (FMaxIndex == maxIndex);
		return result;
	}
	
	public int getMaxIndex()
	{
		
		return FMaxIndex;
	}
	
	public int getMinIndex()
	{
		
		return FMinIndex;
	}
	
	public boolean getTagConstrained()
	{
		
		return FTagConstrained;
	}
	
	public int getTagID()
	{
		
		return FTagID;
	}
	
	public final void initFromString(String value)
	{
		
		boolean isWildcard = false;
		String[] elements = new String[0];
		elements = SBStrUtils.stringSplit(value, ',');
		// Exactly four fields are required; any other count raises EElASN1PathError 524.
		if ((elements == null) || ((elements != null ? elements.length : 0) != 4))
		{
			throw new EElASN1PathError(524, "Unsupported path format");
		}
		int last = (elements != null ? elements.length : 0) - 1;
		if (last >= 0)
		{
			int index = -1;
			do
			{
				index++;
				elements[index] = SBStrUtils.stringTrim(elements[index]);
			}
			while (last > index);
		}
		isWildcard = elements[0].equals("*");
		if (!isWildcard)
		{
			// A tag may be given as a number or a display name; if neither resolves, parsing
			// fails.
			FTagID = SBStrUtils.strToIntDef(elements[0], -1);
			if (FTagID == -1)
			{
				FTagID = SBASN1Tree.getTagByDisplayName(elements[0]);
			}
			if (FTagID == -1)
			{
				throw new EElASN1PathError(524, "Unsupported path format");
			}
		}
		else 
		{
			FTagID = -1;
		}
		// The flag must read "true" or "false" in any letter case; anything else is rejected.
		if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(elements[1]), "false"))
		{
			FTagConstrained = false;
		}
		else 
		{
			if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(elements[1]), "true"))
			{
				FTagConstrained = true;
			}
			else 
			{
				throw new EElASN1PathError(524, "Unsupported path format");
			}
		}
		// A non-numeric bound becomes 0; "*, true, 0, 3" accepts any constrained tag at indexes 0
		// to 3.
		FMinIndex = SBStrUtils.strToIntDef(elements[2], 0);
		FMaxIndex = SBStrUtils.strToIntDef(elements[3], 0);
	}
	
	public final void reset()
	{
		FMinIndex = 0;
		FMaxIndex = 0x7FFFFFFF;
		FTagID = -1;
		FTagConstrained = false;
	}
	
	public final String saveToString()
	{
		String result = "";
		
		result = "";
		String[] joined = new String[1];
		ArrayHelper.initStrings(joined, 0);
		joined[0] = result;
		String[] parts = new String[7];
		ArrayHelper.initStrings(parts, 0);
		parts[0] = SBASN1Tree.getTagDisplayName(getTagID());
		parts[1] = ",";
		parts[2] = SBUtils.sbBoolToStr(getTagConstrained());
		parts[3] = ",";
		parts[4] = SBStrUtils.intToStr(FMinIndex);
		parts[5] = ",";
		parts[6] = SBStrUtils.intToStr(FMaxIndex);
		ArrayHelper.concatInto(joined,parts);
		result = joined[0];
		return result;
	}
	
	public void setMaxIndex(int value)
	{
		
		FMaxIndex = value;
	}
	
	public void setMinIndex(int value)
	{
		
		FMinIndex = value;
	}
	
	public final boolean tagMatches(TElASN1TagInfo tagInfo)
	{
		boolean result = false;
		
		// Both bounds are inclusive: with min 0 and max 3, index 3 matches and index 4 does not. A
		// tag ID of -1 matches any tag, but the constrained flag must always agree.
		result = (tagInfo.getIndex() >= FMinIndex) && (tagInfo.getIndex() <= FMaxIndex) && ((tagInfo.getTagID() == getTagID()) || (getTagID() == -1)) && (tagInfo.getConstrained() == getTagConstrained());
		return result;
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}

/*
 * Holds an ordered list of TElASN1TagPathElement patterns, outermost first, that describe where a
 * tag must sit in an ASN.1 tree. Paths are built with addElement, copied with assign, or parsed
 * from text whose elements are joined by ':'; saveToString writes that form back. tagMatches
 * compares the last element with the tag and each earlier element with the next ancestor up the
 * parent chain. The list owns its elements, so clear, removeElement and Destroy free them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElASN1TagPath extends TSBBaseObject
{
	protected TSBASN1TagPathHandler FHandler;
	protected ArrayList FElements;
	protected boolean FOwned;
	
	public TElASN1TagPath()
	{
		super();
		FHandler = new TSBASN1TagPathHandler();
		FElements = new ArrayList();
		FOwned = false;
		new TSBASN1TagPathHandler().fpcDeepCopy(FHandler);
	}
	
	@Override
	public void Destroy()
	{
		reset();
		Object[] holder = {FElements};
		SBUtils.freeAndNil(holder);
		FElements = (ArrayList)holder[0];
		super.Destroy();
	}
	
	public final int addElement()
	{
		int result = 0;
		
		result = FElements.add_2(new TElASN1TagPathElement());
		return result;
	}
	
	public final int addElement(int tagID, boolean isConstrained, int minIndex, int maxIndex)
	{
		int result = 0;
		
		// add_2 returns the slot of the new element, which is used to set its fields and is
		// returned to the caller.
		result = FElements.add_2(new TElASN1TagPathElement());
		((TElASN1TagPathElement)(FElements.getItem(result))).FMinIndex = minIndex;
		((TElASN1TagPathElement)(FElements.getItem(result))).FMaxIndex = maxIndex;
		((TElASN1TagPathElement)(FElements.getItem(result))).FTagID = tagID;
		((TElASN1TagPathElement)(FElements.getItem(result))).FTagConstrained = isConstrained;
		return result;
	}
	
	public final void assign(TElASN1TagPath source)
	{
		TElASN1TagPathElement el;
		
		// Existing elements are freed first, and each source element is copied into a new object,
		// so the two paths share no elements.
		reset();
		int last = (source.FElements.getCount() - 1);
		if (last >= 0)
		{
			int index = -1;
			do
			{
				index++;
				el = new TElASN1TagPathElement();
				el.assign(source.getElements(index));
				FElements.add(el);
			}
			while (last > index);
		}
	}
	
	public final void clear()
	{
		int i = FElements.getCount() - 1;
		if (i >= 0)
		{
			int index = -1;
			do
			{
				index++;
				Object[] holder = {(TElASN1TagPathElement)(FElements.getItem(index))};
				SBUtils.freeAndNil(holder);
				TElASN1TagPathElement el = (TElASN1TagPathElement)(holder[0]);
			}
			while (i > index);
		}
		FElements.clear();
	}
	
	public final TElASN1TagPathElement getElement(int index)
	{
		TElASN1TagPathElement result = null;
		
		result = (TElASN1TagPathElement)(FElements.getItem(index));
		return result;
	}
	
	public final int getElementCount()
	{
		int result = 0;
		
		result = FElements.getCount();
		return result;
	}
	
	public final TElASN1TagPathElement getElements(int index)
	{
		TElASN1TagPathElement result = null;
		
		result = getElement(index);
		return result;
	}
	
	public final void initFromString(String value)
	{
		TElASN1TagPathElement el = null;
		
		String[] pathElements = new String[0];
		// Parsed elements are appended after any already present, because the path is not reset
		// first. Text such as "a:b" yields two elements, each parsed by
		// TElASN1TagPathElement.initFromString.
		pathElements = SBStrUtils.stringSplit(value, ':');
		int last = (pathElements != null ? pathElements.length : 0) - 1;
		if (last >= 0)
		{
			int index = -1;
			do
			{
				index++;
				el = new TElASN1TagPathElement();
				try
				{
					el.initFromString(pathElements[index]);
					FElements.add(el);
				}
				catch (Throwable e)
				{
					// elements that fail to parse are skipped
					Object[] holder = {el};
					SBUtils.freeAndNil(holder);
					el = (TElASN1TagPathElement)(holder[0]);
				}
			}
			while (last > index);
		}
	}
	
	public final void removeElement(int index)
	{
		Object[] holder = {(TElASN1TagPathElement)(FElements.getItem(index))};
		SBUtils.freeAndNil(holder);
		TElASN1TagPathElement el = (TElASN1TagPathElement)(holder[0]);
		FElements.removeAt(index);
	}
	
	public final void reset()
	{
		
		clear();
	}
	
	public final String saveToString()
	{
		String result = "";
		
		result = "";
		if (getElementCount() == 0)
		{
			return result;
		}
		// Every element except the last gets a trailing ":", and the last is added alone. Elements
		// A, B and C give "A:B:C", and an empty path gives "".
		int last = (getElementCount() - 2);
		if (last >= 0)
		{
			int index = -1;
			do
			{
				index++;
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = result;
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = result;
				parts[1] = getElements(index).saveToString();
				parts[2] = ":";
				ArrayHelper.concatInto(joined,parts);
				result = joined[0];
			}
			while (last > index);
		}
		String[] joined = new String[1];
		ArrayHelper.initStrings(joined, 0);
		joined[0] = result;
		ArrayHelper.concatPairInto(result,getElements(getElementCount() - 1).saveToString(),joined);
		result = joined[0];
		return result;
	}
	
	public final boolean tagMatches(TElASN1TagInfo tagInfo)
	{
		boolean result = false;
		
		result = false;
		// A path of n elements only fits a tag whose depth is n, so a mismatch fails before any
		// element is checked.
		if (getElementCount() != tagInfo.getDepth())
		{
			return result;
		}
		// walk from the innermost element outwards along the parent chain
		int i = getElementCount();
		if (i - 1 >= 0)
		{
			do
			{
				i--;
				// With two elements, element 1 is tested against the tag and element 0 against its
				// parent; the first failure returns false.
				if (!getElements(i).tagMatches(tagInfo))
				{
					return result;
				}
				tagInfo = tagInfo.getParent();
			}
			while (i > 0);
		}
		result = true;
		return result;
	}

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}

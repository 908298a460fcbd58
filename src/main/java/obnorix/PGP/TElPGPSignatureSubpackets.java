/*
 * Holds a list of signature subpackets and frees them. clear, removeSubpacket and
 * removeSubpacketByIndex call Free on the items they drop, and finalize calls clear. Lookups by
 * type skip null slots and compare getSubpacketType, counting the index among matches only.
 * getSubpacket and getSubpacketCount agree on that zero-based numbering, but removeSubpacket
 * treats a negative index as 0.
 */
package obnorix.PGP;

import java.util.Collection;

import obnorix.Base.ArrayList;

public class TElPGPSignatureSubpackets extends ArrayList
{

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPGPSignatureSubpackets()
	{
		super();
	}
	
	public TElPGPSignatureSubpackets(Collection collection)
	{
		super(collection);
	}
	
	public TElPGPSignatureSubpackets(int capacity)
	{
		super(capacity);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Runs clear when the list is finalized, so the subpackets it still holds are freed then.
	 */
	@Override
	public void finalize()
	{
		clear();
	}
	
	@Override
	public void clear()
	{
		// Frees each non-null item at indices 0 to len-1 before the base clear empties the list.
		// An empty list skips the loop.
		int len = getCount();
		
		if (len - 1 >= 0)
		{
			int i = -1;
			do
			{
				i++;
				if (getItem(i) != null)
				{
					((TElPGPSignatureSubpacket)getItem(i)).Free();
				}
			}
			while (len - 1 > i);
		}
		
		super.clear();
	}
	
	/**
	 * Returns the index-th match, counting from zero among items of this type. Example: for types
	 * [2, 16, 2], getSubpacket(2, 1) returns the third item. An index that is too high or negative
	 * returns null, because index never reaches 0.
	 */
	public final TElPGPSignatureSubpacket getSubpacket(byte type, int index)
	{
		int len = type & 0xff;
		int i = getCount();

		if (i - 1 >= 0)
		{
			int j = -1;
			do
			{
				j++;

				if (getItem(j) != null && (int)(((TElPGPSignatureSubpacket)getItem(j)).getSubpacketType() & 0xff) == len)
				{
					if (index == 0)
					{
						return (TElPGPSignatureSubpacket)getItem(j);
					}
					index--;
				}
			}
			while (i - 1 > j);
		}

		return null;
	}
	
	/**
	 * Counts the non-null items whose subpacket type equals type; the result is 0 for an empty
	 * list.
	 */
	public final int getSubpacketCount(byte type)
	{
		int len = type & 0xff;
		int i = getCount();
		int r = 0;

		if (i - 1 >= 0)
		{
			int j = -1;
			do 
			{
				j++;

				if (getItem(j) != null && (int)(((TElPGPSignatureSubpacket)getItem(j)).getSubpacketType() & 0xff) == len)
				{
					r++;
				}
			}
			while (i - 1 > j);
		}

		return r;
	}
	
	/**
	 * Same numbering as getSubpacket, but the test is index <= 0, so a negative index removes the
	 * first match. Returns false when there is no match.
	 */
	public final boolean removeSubpacket(byte type, int index)
    {
        int len = type & 0xff;
        int i = getCount();

        if (i - 1 >= 0)
        {
            int j = -1;
            
            do
            {
                j++;

                if (getItem(j) != null && (int)(((TElPGPSignatureSubpacket)getItem(j)).getSubpacketType() & 0xff) == len)
                {
                    if (index <= 0)
                    {
                        return removeSubpacketByIndex(j);
                    }
                    index--;
                }
            }
            while (i - 1 > j);
        }

        return false;
    }
	
    /**
     * An out-of-range index or a null slot returns false and leaves the list unchanged. Otherwise
     * the item is freed before its slot is removed.
     */
    public final boolean removeSubpacketByIndex(int index)
    {
        boolean result;

        if ((index < 0) || (getCount() <= index) || (getItem(index) == null))
        {
            result = false;
        }
        else
        {
            ((TElPGPSignatureSubpacket)getItem(index)).Free();
            removeAt(index);
            result = true;
        }

        return result;
    }  
    
    /**
     * Delegates to add_2 and returns its result.
     */
    public int add(TElPGPSignatureSubpacket x)
    {
        return add_2(x);
    }
	
}

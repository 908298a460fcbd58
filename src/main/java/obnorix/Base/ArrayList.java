/*
 * Extends java.util.ArrayList with index-based accessors whose reads swallow every failure and
 * return null, an empty array or an empty string, while the set, insert and remove calls still
 * throw on a bad index. add_2 appends and returns the new index, and the String and byte[] add
 * overloads go through it. The byte[] add and insert store the result of SBStrUtils.sbCopy over
 * the whole array.
 */
package obnorix.Base;

import java.util.Collection;

public class ArrayList extends java.util.ArrayList
{
	
	/**
	 * The int is java.util.ArrayList's initial capacity, not an index; the list starts empty.
	 */
	public ArrayList(int index)
	{
		super(index);
	}
	
	/**
	 * Appends at index size() and returns that index: on a list of 3 items the item lands at 3 and
	 * 3 is returned.
	 */
	public final int add_2(Object item) 
	{
		int res = size();
		super.add(res, item);
		return res;
	}
	
	public final void insert(int index, Object item) 
	{
		super.add(index, item);
	}
	
	public ArrayList()
	{
		
	}

	public ArrayList(Collection c) 
	{
		super(c);
	}

	public final int add(String item) {
		return add_2(item);
	}
	public final void insert(int index, byte [] item) {
		super.add(index, SBStrUtils.sbCopy(item, 0, item != null ? item.length : 0));
	}
	public final int add(byte [] item) {
		return add_2(SBStrUtils.sbCopy(item, 0, item != null ? item.length : 0));
	}
	
	
	/**
	 * An out-of-range index or a stored null yields null, because getElementByIndex returns null
	 * and casting null succeeds; only an element of another type fails the cast and leaves the
	 * empty array.
	 */
	public final byte[] getArrayByIndex(int index) 	{
		byte[] result = new byte [] {};
		try	
		{
			result = (byte[])this.getElementByIndex(index);
		}
		catch (java.lang.Throwable e)
		{
		}
		return result;
	}
	
	public final byte[] getArrays(int index) 
	{
		return getArrayByIndex(index);
	}
	
	public final int getCount() {
		return super.size();
	}
	
	public final Object getElementByIndex(int index)
	{
		
		Object result = null;
		try	
		{
			result = super.get(index);
		}
		catch (java.lang.Throwable e)
		{
		}
		return result;
	}
	
	public final Object getItem(int index) 
	{
		return getElementByIndex(index);
	}
	
	public final String getStringByIndex(int index)
	{
		String result = "";
		try	
		{
			result = (String)getElementByIndex(index);
		}
		catch (java.lang.Throwable e)
		{
		}
		return result;
	}
	
	/**
	 * Returns the first index whose byte[] matches by compareMem, else -1; a non-byte[] element
	 * throws ClassCastException, which is caught here, so the scan ends at -1 even if a later
	 * element would match.
	 */
	public final int indexOf(byte [] item)
	{
		int result = -1;
		try
		{
			// count is the last index, so the do-while checks 0 through count; a size of 0 skips
			// the loop.
			int count = this.getCount() - 1;
			if (count >= 0)
			{
				int i = -1;
				do
				{
					i += 1;
					byte [] obj = (byte [])this.getElementByIndex(i);
					// empty entries never match
					if (obj != null && obj.length != 0 && SBBufferUtils.compareMem(item, obj))
						return i;
				}
				while (count > i);
			}
		}
		catch (java.lang.Throwable e)
		{
		}
		return result;
	}
	
	public final void removeAt(int index) 
	{
		super.remove(index);
	}
	
	/**
	 * Takes an end index, as java.util does for sub-lists: (2, 5) removes indexes 2, 3 and 4.
	 */
	@Override
	public void removeRange(int index, int end) 
	{
		super.removeRange(index, end);
	}
	
	public final void setArrayByIndex(int index, byte [] item) {
		// Stores the caller's array reference as given, unlike the byte[] add and insert, which
		// store sbCopy's result.
		super.set(index, item);
	}
	
	public final void setArrays(int index, byte [] item)
	{
		setArrayByIndex(index, item);
	}
	
	public final void setElementByIndex(int index, Object item) 
	{
		super.set(index, item);
	}
	
	public final void setItem(int index, Object item) 
	{
		setElementByIndex(index, item);
	}
	
	public final void setStringByIndex(int index, String item) {
		super.set(index, item);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}

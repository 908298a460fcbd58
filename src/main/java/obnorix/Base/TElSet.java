/*
 * Represents a set of flags as the bits of one int, fValue, where each element is a bit mask and
 * membership means all of its bits are set. The static operators build their result with assign
 * and copy that value into a fresh instance through fpcDeepCopy. In contrast, include, exclude and
 * clear change the instance in place. getCount and getElement walk the bits upward from the
 * lowest.
 */
package obnorix.Base;

import app.crypto.support.AlgorithmBitSet;
import app.crypto.support.BaseRecord;
import app.crypto.support.Copyable;

public final class TElSet extends Copyable
{
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	public int fValue;
	
	public static boolean in(int element, obnorix.Base.TElSet  container)
	{
		// An element counts as present only if every one of its bits is set: element 0x6 against a
		// set of 0x4 gives 0x4 & 0x6 = 0x4, which is not 0x6, so the result is false. An element
		// of 0 always passes.
		return (element == (container.fValue & element));
	}
	
	public static obnorix.Base.TElSet  assign(int value)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		ret.fValue = value;
		return ret;
	}
	
	public static boolean equal(obnorix.Base.TElSet  el1, int el2)
	{
		return el1.fValue == el2;
	}
	
	public static obnorix.Base.TElSet  minus(obnorix.Base.TElSet  el1, int el2)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		// Clears from el1 every bit that is set in el2, so 0xF minus 0x5 gives 0xA; the overload
		// taking a second set does the same with its fValue.
		obnorix.Base.TElSet.assign(el1.fValue & ~el2).fpcDeepCopy(ret);
		return ret;
	}
	
	public static boolean not_equal(obnorix.Base.TElSet  el1, int el2)
	{
		return el1.fValue != el2;
	}
	
	public static obnorix.Base.TElSet  plus(int el1, obnorix.Base.TElSet  el2)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		obnorix.Base.TElSet.assign(el1 | el2.fValue).fpcDeepCopy(ret);
		return ret;
	}
	
	public static obnorix.Base.TElSet  star(obnorix.Base.TElSet  el1, obnorix.Base.TElSet  el2)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		int tmpEl2 = obnorix.Base.TElSetCopier.copySet(el2).fValue;
		obnorix.Base.TElSet.assign(el1.fValue & tmpEl2).fpcDeepCopy(ret);
		return ret;
	}
	
	public final void clear()
	{
		fValue = 0;
	}
	
	public final void exclude(int element)
	{
		fValue = fValue & ~element;
	}
	
	public final int getCount()
	{
		int tmpValue = fValue;
		int ret = 0;
		// Counts set bits by testing the lowest bit and then shifting right without sign; 0xB
		// (binary 1011) gives 3.
		while( tmpValue > 0 ) 
		{
			ret += (tmpValue & 0x01) == 0x01 ? 1 : 0;
			tmpValue=tmpValue >>> 1;
		}
		return ret;
	}
	
	public final int getElement(int index)
	{
		int idx = index;
		int ret = 1;
		// Returns the mask of the index-th set bit, counting from the lowest. For fValue 0xA and
		// index 1, mask 2 brings idx to 0 and mask 8 brings it to -1, so 8 is returned. Returns 0
		// when index is past the last set bit.
		while( fValue >= ret ) 
		{
			if ((fValue & ret) == ret)
			{
				if (--idx < 0)
					return ret;
			}
			ret = ret << 1;
		}
		return 0;
	}
	
	public final void include(int element)
	{
		fValue = fValue | element;
	}
	
	public final boolean included(int element)
	{
		return (fValue & element) == element;
	}
	
	public final boolean equals(int el)
	{
		return fValue == el;
	}
	
	public final boolean equals(obnorix.Base.TElSet el)
	{
		obnorix.Base.TElSet theEl = obnorix.Base.TElSetCopier.copySet(el);
		return theEl.fValue == fValue;
	}
	
	@Override
	public final void fpcDeepCopy(Copyable dst) {
		((obnorix.Base.TElSet)dst).fValue = fValue;
	}
	
	public static obnorix.Base.TElSet  assign(AlgorithmBitSet bs)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		ret.fValue = 0;
		int idx = -1;
		int tmp = 1;
		// Tests bs at the mask value itself (1, 2, 4 up to 128), not at the loop counter, so only
		// those eight positions of bs are copied, each into the bit of the same mask.
		while( ++idx < 8 ) 
		{
			if (bs.get((int)tmp))
				ret.fValue = ret.fValue | tmp;
			tmp = tmp << 1 & 0x00FF;
		}
		return ret;
	}
	
	public static obnorix.Base.TElSet  plus(obnorix.Base.TElSet  el1, int el2)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		obnorix.Base.TElSet.assign(el1.fValue | el2).fpcDeepCopy(ret);
		return ret;
	}
	
	public static obnorix.Base.TElSet  assign(int[] vals)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		int idx = -1;
		ret.fValue = 0;
		int len = vals != null ? vals.length : 0;
		// ORs every array value into the set; a null or empty array yields an empty set.
		while( --len >= 0 ) 
		{
			ret.fValue = ret.fValue | vals[idx=idx+1];
		}
		return ret;
	}
	
	public static obnorix.Base.TElSet  assign(BaseRecord[] vals)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		ret.fValue = 0;
		int len = vals != null ? vals.length : 0;
		// Only a null or empty array gets past this check, so any returned set is empty.
		if (--len >= 0)
		{
			// non-empty input is rejected
			throw new NullPointerException();
		}
		return ret;
	}
	
	public static boolean equal(obnorix.Base.TElSet  el1, obnorix.Base.TElSet  el2)
	{
		return el2.fValue == el1.fValue;
	}
	
	public static obnorix.Base.TElSet  minus(obnorix.Base.TElSet  el1, obnorix.Base.TElSet  el2)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		int val2 = ~el2.fValue;
		obnorix.Base.TElSet.assign(el1.fValue & val2).fpcDeepCopy(ret);
		return ret;
	}
	
	public static boolean not_equal(obnorix.Base.TElSet  el1, obnorix.Base.TElSet  el2)
	{
		return el2.fValue != el1.fValue;
	}
	
	public static obnorix.Base.TElSet  plus(obnorix.Base.TElSet  el1, obnorix.Base.TElSet  el2)
	{
		obnorix.Base.TElSet  ret = new obnorix.Base.TElSet ();
		int val2 = el2.fValue;
		obnorix.Base.TElSet.assign(el1.fValue | val2).fpcDeepCopy(ret);
		return ret;
	}
	
	public TElSet() {
	}
	
	public TElSet(int tmp)
	{
		this.fValue = tmp;
	}
	
	@Override
	public final String toString()
	{
		// Prints the raw bit value as one number, not as a list of elements.
		return obnorix.Base.SBStrUtils.intToStr(fValue);
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}

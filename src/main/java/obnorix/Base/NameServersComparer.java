/*
 * Orders "key=value" strings by one property: entries whose value part contains ':' come before
 * entries whose value part has none. All other pairs compare equal.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class NameServersComparer  extends DestructibleObject implements Comparator
{
	public NameServersComparer()
	{
		super();
	}

	@Override
	public final int compare(java.lang.Object a, java.lang.Object b)
	{
		int result;
		String sa = ((String)a);
		// Code 61 is '=' and code 58 below is ':'.
		char cc = (char)61;
		int p = SBStrUtils.stringIndexOf(sa, cc);
		String kva = null;
		// With no '=' reported at position 1 or more, the value counts as empty, and two empty
		// values compare equal.
		if (p >= 1)
		{
			kva = SBStrUtils.stringSubstring(sa, p + 1);
		}
		else
		{
			kva = SBStrUtils.EmptyString;
		}
		String sb = ((String)b);
		p = SBStrUtils.stringIndexOf(sb, cc);
		String kvb = null;
		if (p >= 1)
		{
			kvb = SBStrUtils.stringSubstring(sb, p + 1);
		}
		else
		{
			kvb = SBStrUtils.EmptyString;
		}
		if (((kva!= null)?kva.length():0) != 0 || ((kvb!= null)?kvb.length():0) != 0)
		{
			char cd = (char)58;
			boolean hasInternalsA = SBStrUtils.stringIndexOf(kva, cd) >= 1;
			boolean hasInternalsB = SBStrUtils.stringIndexOf(kvb, cd) >= 1;
			if (hasInternalsA != hasInternalsB)
			{
				result = (int)(hasInternalsA ? -1 : 1);
			}
			else
			{
				result = 0;
			}
		}
		else
		{
			result = 0;
		}

		// The result is fixed before the value strings are handed to SBUtils.releaseString.
		String[] tmpA = new String[1];
		ArrayHelper.initStringElement(tmpA, 0);
		tmpA[0] = kva;
		SBUtils.releaseString(tmpA);
		String[] tmpB = new String[1];
		ArrayHelper.initStringElement(tmpB, 0);
		tmpB[0] = kvb;
		SBUtils.releaseString(tmpB);
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

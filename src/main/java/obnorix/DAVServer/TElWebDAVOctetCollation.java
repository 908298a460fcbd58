/*
 * Provides the i;octet collation, passing every compare, equality, prefix, suffix and search call
 * straight to the matching SBStrUtils routine.
 */
package obnorix.DAVServer;

import obnorix.Base.SBStrUtils;

/**
 * Octet collation class
 */
public class TElWebDAVOctetCollation extends TElWebDAVCollation
{
	public TElWebDAVOctetCollation()
	{
		super();
		// FName is the collation identifier, set after the base constructor has run.
		FName = "i;octet";
	}
	@Override
	public void Destroy()
	{
		// Nothing extra is released; destruction is left to the base class.
		super.Destroy();
	}

	@Override
	public int compare(String str1, String str2)
	{
		return SBStrUtils.compareStr(str1, str2);
	}

	@Override
	public boolean endsWith(String str, String substr)
	{
		return SBStrUtils.stringEndsWith(str, substr);
	}

	@Override
	public boolean equals(String str1, String str2)
	{
		return SBStrUtils.stringEquals(str1, str2);
	}

	@Override
	public int indexOf(String str, String substr)
	{
		return SBStrUtils.stringIndexOf(str, substr);
	}

	@Override
	public boolean startsWith(String str, String substr)
	{
		return SBStrUtils.stringStartsWith(str, substr);
	}


}

/*
 * Collation named "i;unicode-casemap" that maps its string tests onto SBStrUtils helpers. compare
 * converts both strings with toUnicodeString before calling compareText, while equals, startsWith,
 * endsWith and indexOf pass the strings through unchanged.
 */
package obnorix.DAVServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;

public class TElWebDAVUnicodeCollation extends TElWebDAVCollation
{
	public TElWebDAVUnicodeCollation()
	{
		super();
		// FName is inherited and identifies the collation.
		this.FName = "i;unicode-casemap";
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public int compare(String s1, String s2)
	{
		int result;
		result = SBStrUtils.compareText(ArrayHelper.toUnicodeString(s1), ArrayHelper.toUnicodeString(s2));
		return result;
	}

	@Override
	public boolean endsWith(String s, String trail)
	{
		boolean result;
		result = SBStrUtils.stringEndsWith( s,  trail);
		return result;
	}

	@Override
	public boolean equals(String s1, String s2)
	{
		boolean result;
		result = SBStrUtils.stringEquals( s1,  s2);
		return result;
	}

	@Override
	public int indexOf(String s, String search)
	{
		int result;
		result = SBStrUtils.stringIndexOf( s,  search);
		return result;
	}

	@Override
	public boolean startsWith(String s, String head)
	{
		boolean result;
		result = SBStrUtils.stringStartsWith( s,  head);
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

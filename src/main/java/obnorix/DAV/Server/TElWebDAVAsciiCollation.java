/*
 * Implements the "i;ascii-casemap" collation by passing each of the five text operations straight
 * to the matching SBStrUtils helper and returning its result unchanged.
 * TElWebDAVCollation.createInstance selects this class for collation ordinal 0.
 */
package obnorix.DAV.Server;

import obnorix.Base.SBStrUtils;

public class TElWebDAVAsciiCollation extends TElWebDAVCollation
{
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	// Construction / Destruction
	public TElWebDAVAsciiCollation()
	{
		super();
		// The collation name is kept in the base field FName, which the base Destroy releases.
		FName = "i;ascii-casemap";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public int compare( String subject, String pattern )
	{
		int result = 0;
		result = SBStrUtils.compareText(subject, pattern);
		return result;
	}
	
	@Override
	public boolean endsWith( String subject, String pattern )
	{
		boolean result = false;
		result = SBStrUtils.stringEndsWith(subject, pattern);
		return result;
	}
	
	@Override
	public boolean equals( String subject, String pattern )
	{
		boolean result = false;
		result = SBStrUtils.stringEquals(subject, pattern);
		return result;
	}
	
	@Override
	public int indexOf( String subject, String pattern )
	{
		int result = 0;
		result = SBStrUtils.stringIndexOf(subject, pattern);
		return result;
	}
	
	@Override
	public boolean startsWith( String subject, String pattern )
	{
		boolean result = false;
		result = SBStrUtils.stringStartsWith(subject, pattern);
		return result;
	}
}

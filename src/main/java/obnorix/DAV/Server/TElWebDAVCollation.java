/*
 * Base type for text-match collations. createInstance maps the collation value's ordinal to a
 * subclass: 0 gives TElWebDAVAsciiCollation, 1 gives TElWebDAVUnicodeCollation and 2 gives
 * TElWebDAVOctetCollation. Any other ordinal makes it throw EElWebDAVError. The five text
 * operations here all throw "Not implemented", so a usable collation must come from a subclass
 * that overrides them.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.TSBWebDAVFilterTextMatchCollation;

public class TElWebDAVCollation extends TSBBaseObject
{
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Starts as the empty string, and the ASCII subclass sets it in its constructor.
	 */
	protected String FName = SBStrUtils.EmptyString;

	public static TElWebDAVCollation createInstance( Class classType, TSBWebDAVFilterTextMatchCollation collation)
	{
		TElWebDAVCollation result = null;
		switch (collation.fpcOrdinal())
		{
			case 0 : 
			{
				result = new TElWebDAVAsciiCollation();
				break;
			}
			
			case 1 : 
			{
				result = new TElWebDAVUnicodeCollation();
				break;
			}
			
			case 2 : 
			{
				result = new TElWebDAVOctetCollation();
				break;
			}
			
			default: 
			{
				throw new EElWebDAVError("Unsupported collation");
			}
			 
		}
		
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// FName is passed to releaseString through a one-element array, and the value left there
		// is written back into the field before the base Destroy runs.
		String [] tmpFreeStrings = new String[1];
		ArrayHelper.finalizeArray(tmpFreeStrings, 0);
		tmpFreeStrings[0] = FName;
		SBUtils.releaseString(tmpFreeStrings);
		FName = tmpFreeStrings[0];
		super.Destroy();
	}
	
	
	public int compare( String subject, String pattern )
	{
		throw new EElWebDAVError("Not implemented");
	}
	
	public boolean endsWith( String subject, String pattern )
	{
		throw new EElWebDAVError("Not implemented");
	}
	
	public boolean equals( String subject, String pattern )
	{
		throw new EElWebDAVError("Not implemented");
	}
	
	public int indexOf( String subject, String pattern )
	{
		throw new EElWebDAVError("Not implemented");
	}
	
	public boolean startsWith( String subject, String pattern )
	{
		throw new EElWebDAVError("Not implemented");
	}
}

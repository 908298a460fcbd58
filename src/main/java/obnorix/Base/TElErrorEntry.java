/*
 * Holds one error code with its description; the no-argument constructor leaves the code at zero
 * and the description null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

/**
 *	Error list entry.
 */
class TElErrorEntry extends DestructibleObject
{
	int FCode;
	String FDescription;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	/* Constructors */
	public TElErrorEntry(int code, final String description)
	{
		FCode = code;
		FDescription = description;
	}


	public TElErrorEntry()
	{
	}


	/* Props */
	public int getCode()
	{
		return FCode;
	}

	
	public String getDescription()
	{
		return FDescription;
	}
}

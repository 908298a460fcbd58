/*
 * Holds a boolean result together with a NaN flag that marks it as undefined.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;

class TElBoolean extends DestructibleObject
{
	boolean m_bValue = false;
	/**
	 * New instances start as NaN until a producer clears this flag.
	 */
	boolean m_bIsNaN = true;
	
	public final boolean getValue()
	{
		return m_bValue;
	}
	
	public final boolean isNaN()
	{
		return m_bIsNaN;
	}
	
	
	// Creates instance of destructible object	
	public TElBoolean()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}

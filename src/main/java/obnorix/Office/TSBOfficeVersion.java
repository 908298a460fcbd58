/*
 * Holds a major and a minor version number as two shorts and can copy both into another instance
 * through fpcDeepCopy.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

public final class TSBOfficeVersion extends Copyable {

////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////

	public short Major;

	public short Minor;

////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////


	@Override
	public final void fpcDeepCopy(Copyable source)
	{
		// The given object is the target: its Major and Minor are overwritten from this one.
		TSBOfficeVersion copyObj = (TSBOfficeVersion)source;
		// The mask and cast keep the value, e.g. a Major of -1 goes to 65535 and back to -1.
		copyObj.Major = (short) ((int)Major & 0xffff);
		copyObj.Minor = (short) ((int)Minor & 0xffff);

	}

////////////////////////////////////////////////////////////////////////////////
// Initialization and Destruction
////////////////////////////////////////////////////////////////////////////////

    static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
{
}
}

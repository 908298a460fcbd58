/*
 * Holds a single mutable byte that fpcDeepCopy copies into another instance of the same type.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBDNSSecurityStatusRef extends Copyable
{
	public byte value;

	static
	{
		fpc_init_typed_consts_helper();
	}

	// copies this record's value into the given record
	@Override
	public final void fpcDeepCopy(Copyable dest)
	{
		// A destination of any other Copyable type fails here with ClassCastException.
		TSBDNSSecurityStatusRef dest_cast = (TSBDNSSecurityStatusRef) dest;
		dest_cast.value = (byte) (this.value & 0xFF);
	}

	public TSBDNSSecurityStatusRef()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

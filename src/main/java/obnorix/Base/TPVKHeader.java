/*
 * Plain record of six int header fields. fpcDeepCopy copies each one by value into another
 * TPVKHeader, and the cast throws for any other Copyable.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TPVKHeader extends Copyable
{
	public int magic;
	public int reserved;
	public int keytype;
	public int encrypted;
	public int saltlen;
	public int keylen;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void fpcDeepCopy(Copyable __Dest)
	{
		TPVKHeader result = (TPVKHeader) __Dest;
		result.magic = this.magic;
		result.reserved = this.reserved;
		result.keytype = this.keytype;
		result.encrypted = this.encrypted;
		result.saltlen = this.saltlen;
		result.keylen = this.keylen;
	}
}

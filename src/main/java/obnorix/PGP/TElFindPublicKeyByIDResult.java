/*
 * A record of a found public key and a count, copied field by field into another record of the
 * same type.
 */
package obnorix.PGP;

import app.crypto.support.CopyableRecord;

public final class TElFindPublicKeyByIDResult extends CopyableRecord
{
    public int Total;
	/**
     * Found key, if key was found
     */
    public TElPGPCustomPublicKey Key;


	static
    {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
    }
	
	public TElFindPublicKeyByIDResult()
    {
    }

	@Override
	public final void fpcDeepCopy(CopyableRecord _src)
    {
    	TElFindPublicKeyByIDResult src = (TElFindPublicKeyByIDResult)_src;
    	
		// Copies from this record into the argument, so the argument is the target; Key is shared
		// by reference.
		src.Key = Key;
		src.Total = Total;    	
    }
}

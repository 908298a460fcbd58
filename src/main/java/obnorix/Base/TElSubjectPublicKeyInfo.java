package obnorix.Base;

import app.crypto.support.DestructibleObject;

/**
* Holds the subject public key info of a certificate.
*
*/
public class TElSubjectPublicKeyInfo extends DestructibleObject
{
	TElAlgorithmIdentifier FAlgorithm = null;
	byte[] FFullData; /* ReadOnly */
	byte[] FRawData; /* ReadOnly */

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	* Frees all related resources and destroys this instance.
	*/
	@Override
	public void Destroy()
	{
		if (FAlgorithm != null)
		{
			// The field is reassigned from the array, so it takes whatever freeAndNil leaves
			// there.
			Object[] tempVar = new Object[] {  FAlgorithm };
			SBUtils.freeAndNil(tempVar);
			FAlgorithm = (TElAlgorithmIdentifier)tempVar[0];
		}
		super.Destroy();
	}
	/**
	* Frees the algorithm identifier.
	*/
	public final void clear() 
	{
		// Only the algorithm identifier is freed; FRawData and FFullData keep their values.
		if (FAlgorithm != null)
		{
			Object[] tempVar = new Object[] {  FAlgorithm };
			SBUtils.freeAndNil(tempVar);
			FAlgorithm = (TElAlgorithmIdentifier)tempVar[0];
		}
	}
	/**
	* The corresponding algorithm for this public key type.

	*/
	public final int getPublicKeyAlgorithm()
	{
		if (FAlgorithm == null)
		{
			// 0x7fff is returned when no algorithm identifier is held, for example after clear().
			return 0x7fff;
		}
		else
		{
			return FAlgorithm.getAlgorithm();
		}
	}
	/**
	* The corresponding algorithm identifier for this public key type.

	*/
	public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FAlgorithm;
	}
	/**
	* The raw value representing this public key.

	*/
	public final byte[] getRawData()
	{
		return FRawData;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}

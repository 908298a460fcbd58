package obnorix.PKI;

import app.crypto.support.DestructibleObject;

/**
 * One row of the PKCS#11 mechanism table: the library's algorithm, symmetric mode and operation
 * family, the hash a combined hash-and-sign mechanism applies (32767 for none), the PKCS#11
 * mechanism (CKM_*) and the key type (CKK_*) its keys carry.
 */
public class TElPKCS11AlgorithmInfo extends DestructibleObject
{
	protected int FAlgorithm;
	protected int FMode;
	protected int FOperation;
	protected int FHashAlgorithm;
	protected long FMechanism;
	protected long FKeyMechanism;

	public TElPKCS11AlgorithmInfo(int algorithm, int mode, int operation, int hashAlgorithm, long mechanism, long keyMechanism)
	{
		FAlgorithm = algorithm;
		FMode = mode;
		FOperation = operation;
		FHashAlgorithm = hashAlgorithm;
		FMechanism = mechanism;
		FKeyMechanism = keyMechanism;
	}

	public int getMode()
	{
		return FMode;
	}

	public long getMechanism()
	{
		return FMechanism;
	}

	public long getKeyMechanism()
	{
		return FKeyMechanism;
	}
}

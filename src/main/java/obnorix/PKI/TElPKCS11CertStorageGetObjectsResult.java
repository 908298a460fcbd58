/*
 * Holds a certificate object, a private key object and a public key object together; fpcDeepCopy
 * assigns the same three references into the destination, which must be this type for the cast to
 * succeed, so both share them.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

public final class TElPKCS11CertStorageGetObjectsResult extends Copyable
{
	public TElPKCS11X509CertificateObject CertObject;

	public TElPKCS11PrivateKeyObject PrivKeyObject;

	public TElPKCS11PublicKeyObject PubKeyObject;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(Copyable __Dest) 
	{
		TElPKCS11CertStorageGetObjectsResult __DestTyped = (TElPKCS11CertStorageGetObjectsResult) __Dest;
		__DestTyped.CertObject = this.CertObject;
		__DestTyped.PrivKeyObject = this.PrivKeyObject;
		__DestTyped.PubKeyObject = this.PubKeyObject;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

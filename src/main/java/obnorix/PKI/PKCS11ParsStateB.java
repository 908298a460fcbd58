/*
 * Holds crypto-provider parameters and a PKCS11 crypto context, each with a saved field of the
 * same type. The field set is the same as PKCS11ParsState, but the two are separate classes.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.TElCPParameters;

final class PKCS11ParsStateB extends Copyable
{
    public TElCPParameters Pars = null;
	public TElPKCS11CryptoContext TokenCtx = null;
    /**
     * Both saved fields start null, and the class itself never copies values into them.
     */
    public TElCPParameters savedPars;
    public TElPKCS11CryptoContext savedTokenCtx;

    public PKCS11ParsStateB() {}
}

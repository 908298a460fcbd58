/*
 * Each constructor passes its arguments unchanged to the EElCryptoProviderError constructor with
 * the same signature, and the class adds no state.
 */
package obnorix.PKI;

import obnorix.Base.EElCryptoProviderError;

/**
 * Failure of the PKCS#11 crypto provider, caught by generic crypto-provider handlers.
 */
public class EElPKCS11CryptoProviderError extends EElCryptoProviderError
{
    
    public EElPKCS11CryptoProviderError(int code, String message)
    {
        super(code, message);
    }
    
    public EElPKCS11CryptoProviderError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElPKCS11CryptoProviderError(String message)
    {
        super(message);
    }
    
    public EElPKCS11CryptoProviderError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElPKCS11CryptoProviderError(int code, String message, int tag1)
    {
        super(code, message, tag1);
    }

    /**
     * The second int is a subcode placed before the message, while tag1 follows the message both
     * here and in the three-argument form above.
     */
    public EElPKCS11CryptoProviderError(int code, int subcode, String message, int tag1)
    {
        super(code, subcode, message, tag1);
    }
}

/*
 * Constructors forward their arguments in order to the EElCryptoProviderError constructor with the
 * same parameter list, adding no fields or checks of their own.
 */
package obnorix.PKI;

import obnorix.Base.EElCryptoProviderError;

/**
 * Failure of the smart-card crypto provider, caught by generic crypto-provider handlers.
 */
public class EElSmartCardCryptoProviderError extends EElCryptoProviderError
{
    
    public EElSmartCardCryptoProviderError(int code, String message)
    {
        super(code, message);
    }
    
    public EElSmartCardCryptoProviderError(int code, String message, String details)
    {
        super(code, message, details);
    }
    
    public EElSmartCardCryptoProviderError(String message)
    {
        super(message);
    }
    
    public EElSmartCardCryptoProviderError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElSmartCardCryptoProviderError(int code, String message, int tag1)
    {
        super(code, message, tag1);
    }

    /**
     * subcode sits between code and message and tag1 comes last, so this matches the (code,
     * message, tag1) form except for the inserted subcode.
     */
    public EElSmartCardCryptoProviderError(int code, int subcode, String message, int tag1)
    {
        super(code, subcode, message, tag1);
    }
}

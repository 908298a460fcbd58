/*
 * Static helpers that turn verification, decryption and cipher-mode enum values into integer
 * status codes and display strings. The codes are 0 for success, 2 for an invalid signature (and,
 * for JWS, invalid input or no signature), 3 for a key not found, and 4 for anything else, null
 * included. The string helpers return null or "Default" for values they do not list.
 */
package app.signing;

import obnorix.Base.TElJWSignature;
import obnorix.Base.TSBJWDecryptionResult;
import obnorix.Base.TSBJWValidationResult;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBSymmetricCryptoMode;

public abstract class ResultMapper
{
    public static int jwsResultCode(TElJWSignature jws)
    {
        int code = 0; 
        // Only the first validation result decides the code; a null or empty result array makes
        // this indexing throw.
        TSBJWValidationResult res = jws.getValidationResults()[0];
        if (res != null)
        {
            // For jwvrKeyNotFound the code is 3; any failure outside the four named results gives
            // 4.
            if (res != TSBJWValidationResult.jwvrSuccess)
            {
                if (res == TSBJWValidationResult.jwvrInvalidSignature || res == TSBJWValidationResult.jwvrInvalidInput 
                    || res == TSBJWValidationResult.jwvrNotSigned)
                    code = 2;
                else if (res == TSBJWValidationResult.jwvrKeyNotFound)
                    code = 3;                
                else
                    code = 4;
            }
        }
        else
            code = 4;
        TSBJWValidationResult[] reasons = jws.getValidationResults();
        if (reasons != null && reasons.length == 1)
        {
            jws.getProtectedHeader().clone_2();
            jws.getUnprotectedHeader().clone_2();
        }
        else
        {
        	jws.getProtectedHeaders().clone_2();
        	jws.getUnprotectedHeaders().clone_2();
        }
        return code;
    }

    public static int publicKeyResultCode(TSBPublicKeyVerificationResult res)
    { 
        if (res != null)
        {
            if (res == TSBPublicKeyVerificationResult.pkvrSuccess)
                return 0;
            else if (res == TSBPublicKeyVerificationResult.pkvrInvalidSignature)
                return 2;
            else if (res == TSBPublicKeyVerificationResult.pkvrKeyNotFound)
                return 3;
        }
        // Null and any result other than the three listed fall through to 4.
        return 4;
    }

    public static String jwDecryptionMessage(TSBJWDecryptionResult res)
    {
        if (res != null)
        {
            if (res == TSBJWDecryptionResult.jwdrSuccess)
                return "Decryption success";
            else if (res == TSBJWDecryptionResult.jwdrInvalidInput)
                return "Invalid input";
            else if (res == TSBJWDecryptionResult.jwdrKeyNotFound)
                return "Key not found";
            else if (res == TSBJWDecryptionResult.jwdrInvalidAuthTag)
                 return "Invalid Additional Authenticated Data";
            else if (res == TSBJWDecryptionResult.jwdrInvalidCompression)
                return "Invalid compression";
            else if (res == TSBJWDecryptionResult.jwdrFailure)
                return "Failure";
        }
        // Null and any unlisted result give null, so callers must handle a missing message.
        return null;
    }

    public static String cryptoModeName(TSBSymmetricCryptoMode value)
    {
        // Null and any mode not listed map to "Default"; the ChaCha20-Poly1305 AEAD mode is
        // labelled only "Poly1305".
        if (value != null)
        {
            if (value == TSBSymmetricCryptoMode.cmECB)
                return "ECB";
            else if (value == TSBSymmetricCryptoMode.cmCBC)
                return "CBC";
            else if (value == TSBSymmetricCryptoMode.cmCTR)
                return "CTR";
            else if (value == TSBSymmetricCryptoMode.cmCFB8)
                return "CFB8";
            else if (value == TSBSymmetricCryptoMode.cmGCM)
                return "GCM";
            else if (value == TSBSymmetricCryptoMode.cmCCM)
                return "CCM";
            else if (value == TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305)
                return "Poly1305";
            else if (value == TSBSymmetricCryptoMode.cmOCB)
                return "OCB";
        }
        return "Default";
    }
}

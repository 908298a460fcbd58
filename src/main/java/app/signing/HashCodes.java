/*
 * Maps the names SHA1, SHA256 and SHA512 to hash ids for the TOTP check in OtpAuthenticator. Any
 * other name goes to ValueUtils.throwHexError with code 0x100001.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public abstract class HashCodes {
    public static int hashIdOf(String name){
        if (SBStrUtils.stringEquals(name, "SHA1", true))
            return 0x7301;
        if (SBStrUtils.stringEquals(name, "SHA256", true))
            return 0x7303;
        if (SBStrUtils.stringEquals(name, "SHA512", true))
            return 0x7305;
        ValueUtils.throwHexError(0x100001, "Unsupported hash algorithm");
        return 0; // unreachable
    }
}

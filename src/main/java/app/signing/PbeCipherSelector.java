/*
 * Turns one or two algorithm names into four integer settings: a cipher code for a primary and a
 * secondary slot, plus kdf and prf codes. reset() restores the defaults, and parseAlgorithmPair
 * calls it before matching, so each parse starts from defaults. A name that fails in the secondary
 * slot returns false with the primary slot already changed.
 */
package app.signing;

public final class PbeCipherSelector
{
    public int primaryCipher;
    public int secondaryCipher;
    public int kdf;
    public int prf;
    
    public final void reset()
    {
        primaryCipher = 29187;
        secondaryCipher = 29189;
        kdf = 28679;
        prf = 28929;
    }
    
    // Accepts one algorithm name for both ciphers, or two names separated by ';'.
    public final boolean parseAlgorithmPair(String algorithmNames)
    {
        // Without a ';' both hints hold the same name, so one name sets both slots; a split into
        // any other count than two also uses the whole string.
        String hint1 = algorithmNames;
        String hint2 = algorithmNames;
        
        String [] pair = ValueUtils.splitChar(algorithmNames, ';', true);
        if (pair != null && pair.length == 2)
        {
            hint1 = pair[0];
            hint2 = pair[1];
        }
        reset();

        // Names compare case-insensitively. "legacy" gives the primary slot 29187, the same code
        // as PBE-SHA1-3DES, while in the secondary slot it matches PBE-SHA1-RC2-40, 29189; both
        // equal the reset defaults.
        if (ValueUtils.equalsIgnoreCaseNullable(hint1, "PBE-SHA1-RC4-128"))
            this.primaryCipher = 29185;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint1, "PBE-SHA1-RC4-40"))
            this.primaryCipher = 29186;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint1, "PBE-SHA1-3DES") 
                || ValueUtils.equalsIgnoreCaseNullable(hint1, "legacy"))
            this.primaryCipher = 29187;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint1, "PBE-SHA1-RC2-128"))
            this.primaryCipher = 29188;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint1, "PBE-SHA1-RC2-40"))
            this.primaryCipher = 29189;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint1, "PBES2-PBKDF2-SHA256-AES256"))
        {
            this.primaryCipher = 29250;
            this.kdf = 28679;
            this.prf = 28932;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(hint1, "PBES2-PBKDF2-SHA1-AES256"))
        {
            this.primaryCipher = 29250;
            this.kdf = 28679;
            this.prf = 28929;
        }
        else
            return false;

        // The secondary match runs last, so for
        // "PBES2-PBKDF2-SHA256-AES256;PBES2-PBKDF2-SHA1-AES256" kdf stays 28679 but prf ends as
        // 28929 from the second name, not 28932.
        if (ValueUtils.equalsIgnoreCaseNullable(hint2, "PBE-SHA1-RC4-128"))
            this.secondaryCipher = 29185;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint2, "PBE-SHA1-RC4-40"))
            this.secondaryCipher = 29186;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint2, "PBE-SHA1-3DES"))
            this.secondaryCipher = 29187;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint2, "PBE-SHA1-RC2-128"))
            this.secondaryCipher = 29188;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint2, "PBE-SHA1-RC2-40") || ValueUtils.equalsIgnoreCaseNullable(hint2, "legacy"))
            this.secondaryCipher = 29189;
        else if (ValueUtils.equalsIgnoreCaseNullable(hint2, "PBES2-PBKDF2-SHA256-AES256"))
        {
            this.secondaryCipher = 29250;
            this.kdf = 28679;
            this.prf = 28932;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(hint2, "PBES2-PBKDF2-SHA1-AES256"))
        {
        	this.secondaryCipher = 29250;
			this.kdf = 28679;
			this.prf = 28929;
        }
        else
            return false;

        return true;
    }
    
    public PbeCipherSelector()
    {
        reset();
    }
}

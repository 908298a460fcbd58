/*
 * Translates a cipher caption into an integer cipher code, or -1 when nothing matches. Each code
 * accepts two spellings, its decimal value as text or a cipher name: "26126" and "AES128" both
 * give 0x660E, since 0x660E is 26126.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

// 0xFFFFFFFF is used for unknown
public abstract class CipherCodes {
    /**
     * Every test runs because there is no else, but no two tests share a caption, so at most one
     * assignment fires. "3DES" and "3DES168" both give 0x6603, while "3DES112" gives 0x6609.
     */
    public static int cipherCodeOf(String caption){
        int ret = -1;
        if (SBStrUtils.stringEquals(caption, "26113", true) || SBStrUtils.stringEquals(caption, "DES", true))
            ret = 0x6601;
        if (SBStrUtils.stringEquals(caption, "26115", true) || SBStrUtils.stringEquals(caption, "3DES168", true)
                || SBStrUtils.stringEquals(caption, "3DES",true))
            ret = 0x6603;
        if (SBStrUtils.stringEquals(caption, "26121", true)|| SBStrUtils.stringEquals(caption, "3DES112", true))
            ret = 0x6609;
        if (SBStrUtils.stringEquals(caption, "26126", true) || SBStrUtils.stringEquals(caption, "AES128", true)  )
            ret = 0x660E;
        if (SBStrUtils.stringEquals(caption, "26127", true) || SBStrUtils.stringEquals(caption, "AES192", true))
            ret = 0x660F;
        if (SBStrUtils.stringEquals(caption, "26128", true) || SBStrUtils.stringEquals(caption, "AES256", true))
            ret = 0x6610;
        if (SBStrUtils.stringEquals(caption, "26370", true) || SBStrUtils.stringEquals(caption, "RC2", true))
            ret = 0x6702;
        if (SBStrUtils.stringEquals(caption, "26400", true) || SBStrUtils.stringEquals(caption, "BLOWFISH", true))
            ret = 0x6720;
        if (SBStrUtils.stringEquals(caption, "26401", true) || SBStrUtils.stringEquals(caption, "TWOFISH", true))
            ret = 0x6721;
        if (SBStrUtils.stringEquals(caption, "26625", true) || SBStrUtils.stringEquals(caption, "RC4", true))
            ret = 0x6801;
        // A caption such as "DES56" passes none of the tests and leaves the starting -1.
        return ret;
    }
}

/*
 * Holds the working values for hashing a CMS signature: a TElCMSSignature owner, temporary PKCS7
 * attributes, two hash function objects, an int algorithm and two boolean flags, plus saved slots
 * for some of them.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Attributes;

final class CMSSignatureHashState extends Copyable
{
    public TElCMSSignature owner = null;
    public TElPKCS7Attributes TmpAttrs;
    public TElHashFunction Func;
    public int HashAlgorithm;
    public boolean CalcBuggyValue;
    public boolean ATSHashIndexV3;
    public TElHashFunction BuggyFunc;
    /**
     * Only TmpAttrs, Func and BuggyFunc have saved fields. HashAlgorithm, CalcBuggyValue and
     * ATSHashIndexV3 have none and keep their 0 or false defaults until they are assigned.
     */
    public TElPKCS7Attributes savedTmpAttrs;
    public TElHashFunction savedFunc;
    public TElHashFunction savedBuggyFunc;

    public CMSSignatureHashState() {}
}

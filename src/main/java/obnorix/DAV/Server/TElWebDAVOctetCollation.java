/*
 * Defines the collation named "i;octet": comparison, equality, substring index and prefix and
 * suffix tests each pass their arguments straight to the matching SBStrUtils routine, with no case
 * folding or other normalisation added here.
 */
package obnorix.DAV.Server;

import obnorix.Base.SBStrUtils;

public class TElWebDAVOctetCollation extends TElWebDAVCollation {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElWebDAVOctetCollation() {
        super();

        FName = "i;octet";
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public int compare(String s1, String s2) {
        return SBStrUtils.compareStr(s1, s2);
    }

    @Override
    public boolean endsWith(String s, String sub) {
        return SBStrUtils.stringEndsWith(s, sub);
    }

    @Override
    public boolean equals(String s1, String s2) {
        return SBStrUtils.stringEquals(s1, s2);
    }

    @Override
    public int indexOf(String s, String substr) {
        return SBStrUtils.stringIndexOf(s, substr);
    }

    @Override
    public boolean startsWith(String s, String substr) {
        return SBStrUtils.stringStartsWith(s, substr);
    }
}

package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars813 extends Copyable {
    /**
     * The constructor leaves self null, so the creator must assign it.
     */
    public  TElOfficeOpenXPSSignatureHandler self;
    public SBOfficeSecurityNestedVars813() { super(); }
}

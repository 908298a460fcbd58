package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars913 extends Copyable {
    /**
     * self stays null until the enclosing routine stores its instance here.
     */
    public  TElOpenOfficeSignatureHandler self;
    public SBOfficeSecurityNestedVars913() { super(); }
}

package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars151 extends Copyable {
    /**
     * self defaults to null and has to be set before nested use.
     */
    public  TElOpenOfficeEncryptionHandler self;
    public SBOfficeSecurityNestedVars151() { super(); }
}

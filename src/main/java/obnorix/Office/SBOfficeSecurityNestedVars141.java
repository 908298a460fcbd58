package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars141 extends Copyable {
    /**
     * self is null until assigned, so nested routines cannot rely on it earlier.
     */
    public  TElOpenOfficeEncryptionHandler self;
    public SBOfficeSecurityNestedVars141() { super(); }
}

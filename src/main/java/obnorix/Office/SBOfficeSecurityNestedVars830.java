package obnorix.Office;

import app.crypto.support.Copyable;

/**
 * No fields are declared here; the class holds no state of its own.
 */
final class SBOfficeSecurityNestedVars830 extends Copyable {
    public SBOfficeSecurityNestedVars830() { super(); }
}

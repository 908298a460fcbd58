/*
 * Declares an empty, final Copyable subclass that has no fields at all.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

final class SBOfficeSecurityNestedVars419 extends Copyable {
    public SBOfficeSecurityNestedVars419() { super(); }
}

/*
 * Declares a final, package-private Copyable subclass that carries no fields.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

final class OfficeNestedVars extends Copyable {
    public OfficeNestedVars() { super(); }
}

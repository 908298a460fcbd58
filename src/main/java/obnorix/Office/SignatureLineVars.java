/*
 * Declares a final Copyable subclass with no fields and a no-argument constructor.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

final class SignatureLineVars extends Copyable {
    public SignatureLineVars() { super(); }
}

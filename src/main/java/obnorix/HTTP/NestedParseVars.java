/*
 * Fieldless package-private Copyable subclass whose sole constructor takes no arguments and does
 * nothing.
 */
package obnorix.HTTP;

import app.crypto.support.Copyable;

final class NestedParseVars extends Copyable {
    public NestedParseVars() {
    }
}

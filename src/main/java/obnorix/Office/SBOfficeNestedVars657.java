package obnorix.Office;

import app.crypto.support.Copyable;

/**
 * Has no fields, so instances differ only by type, not by state.
 */
final class SBOfficeNestedVars657 extends Copyable {
    public SBOfficeNestedVars657() { super(); }
}

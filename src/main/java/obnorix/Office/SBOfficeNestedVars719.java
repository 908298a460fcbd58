package obnorix.Office;

import app.crypto.support.Copyable;

/**
 * No fields are declared here, so there is no state to copy.
 */
final class SBOfficeNestedVars719 extends Copyable {
    public SBOfficeNestedVars719() { super(); }
}

package obnorix.Office;

import app.crypto.support.Copyable;

/**
 * Empty holder with no fields; it adds nothing beyond Copyable itself.
 */
final class SBOfficeNestedVars658 extends Copyable {
    public  TElOpenOfficeDocument $self;
    public SBOfficeNestedVars658() { super(); }
}

package obnorix.Office;

import app.crypto.support.Copyable;

/**
 * $self holds the TElOpenOfficeDocument whose nested routines share this frame.
 */
final class SBOfficeNestedVars658 extends Copyable {
    public  TElOpenOfficeDocument $self;
    public SBOfficeNestedVars658() { super(); }
}

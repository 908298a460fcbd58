package obnorix.Office;

import app.crypto.support.Copyable;

/**
 * $self holds the TElOpenOfficeDocument whose nested routines share this frame.
 */
final class SBOfficeDecryptToNestedVars extends Copyable {
    public  TElOpenOfficeDocument $self;
    public SBOfficeDecryptToNestedVars() { super(); }
}

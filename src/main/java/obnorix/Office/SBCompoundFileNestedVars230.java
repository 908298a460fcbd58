package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBCompoundFileNestedVars230 extends Copyable {
    public  TElCompoundFileStorage $self;
    public SBCompoundFileNestedVars230() { super(); }
}

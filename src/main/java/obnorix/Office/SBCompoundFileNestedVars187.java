package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBCompoundFileNestedVars187 extends Copyable {
    public  TElCompoundFileStorageEntry self;
    public SBCompoundFileNestedVars187() { super(); }
}

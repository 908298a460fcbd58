package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars319 extends Copyable {
    /**
     * Both offsets start at zero until the owning routine assigns them.
     */
    public  int hiddenFilePassOfs;
    public  int FilePassOfs;
    public SBOfficeNestedVars319() { super(); }
}

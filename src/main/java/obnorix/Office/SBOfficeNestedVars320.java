package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars320 extends Copyable {
    /**
     * Both offsets default to zero; a zero here may mean not yet set.
     */
    public  int hiddenFilePassOfs;
    public  int FilePassOfs;
    public SBOfficeNestedVars320() { super(); }
}

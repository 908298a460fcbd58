package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficePackageNestedVars124 extends Copyable {
    /**
     * self is null after construction; nothing in this class sets it.
     */
    public  TElOfficeZipPackage self;
    public SBOfficePackageNestedVars124() { super(); }
}

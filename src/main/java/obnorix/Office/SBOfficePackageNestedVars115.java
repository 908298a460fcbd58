package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficePackageNestedVars115 extends Copyable {
    /**
     * self defaults to null and must be set before nested routines read it.
     */
    public  TElOfficeZipPackage self;
    public SBOfficePackageNestedVars115() { super(); }
}

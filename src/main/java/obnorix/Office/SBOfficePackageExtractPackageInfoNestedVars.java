package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficePackageExtractPackageInfoNestedVars extends Copyable {
    /**
     * $self starts null; assign it before any nested routine dereferences it.
     */
    public  TElOfficePackage $self;
    public SBOfficePackageExtractPackageInfoNestedVars() { super(); }
}

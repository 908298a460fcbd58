package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class ReadPartsScope extends Copyable {
    /**
     * owner is null after construction; nothing in this class sets it.
     */
    public  TElOfficeZipPackage owner;
    public ReadPartsScope() { super(); }
}

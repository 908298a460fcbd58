package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class ZipStreamScope extends Copyable {
    /**
     * owner defaults to null and must be set before nested routines read it.
     */
    public  TElOfficeZipPackage owner;
    public ZipStreamScope() { super(); }
}

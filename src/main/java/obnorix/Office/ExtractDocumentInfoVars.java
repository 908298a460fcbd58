package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class ExtractDocumentInfoVars extends Copyable {
    /**
     * self is null on creation and needs assigning before nested routines use it.
     */
    public  TElOfficeOpenXMLPackage self;
    public ExtractDocumentInfoVars() { super(); }
}

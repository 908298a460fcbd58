package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class ExtractInfoVars extends Copyable {
    /**
     * self stays null until the enclosing routine stores its instance here.
     */
    public  TElOfficeOpenXPSDocument self;
    public ExtractInfoVars() { super(); }
}

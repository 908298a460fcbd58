package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars640 extends Copyable {
    /**
     * $self starts null; nested code must only read it after assignment.
     */
    public  TElOpenOfficeDocument $self;
    public SBOfficeNestedVars640() { super(); }
}

package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeHandleGetDataStreamNestedVars extends Copyable {
    /**
     * $self starts null; nested code must only read it after assignment.
     */
    public  TElOpenOfficeDocument $self;
    public SBOfficeHandleGetDataStreamNestedVars() { super(); }
}

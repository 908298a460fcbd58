/*
 * Defines an exception for port-forwarding failures that derives directly from EObnoRixError, not
 * from the socket client error class the SSH client errors here extend. Each constructor passes
 * its arguments unchanged, in the same order, to the matching superclass constructor. The
 * superclass therefore builds the message from the codes, the format and any parameters. A static
 * initializer runs an empty helper once, when the class is first initialized.
 */
package obnorix.SSHClient;

import obnorix.Base.EObnoRixError;

public class EElSSHForwardingError extends EObnoRixError
{
    
    /**
     * Calls the superclass no-argument constructor implicitly, so no code or message is set here.
     */
    public EElSSHForwardingError() { }




    
    public EElSSHForwardingError( int ErrorCode, int FacilityCode, String ErrorMessage ) { super(ErrorCode, FacilityCode, ErrorMessage); }
    
    
    public EElSSHForwardingError( int ErrorCode, int FacilityCode, String ErrorMessage, int param1 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1); }
    
    
    public EElSSHForwardingError( int ErrorCode, int FacilityCode, String ErrorMessage, int param1, int param2 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1, param2); }
    
    
    public EElSSHForwardingError( int ErrorCode, int FacilityCode, String ErrorMessage, int param1, String param2 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1, param2); }
    
    
    public EElSSHForwardingError( int ErrorCode, int FacilityCode, String ErrorMessage, String param1 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1); }
    
    
    public EElSSHForwardingError( int ErrorCode, int FacilityCode, String ErrorMessage, String param1, String param2 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1, param2); }
    
    
    /**
     * In these format forms the optional FacilityCode follows the format string; the forms above
     * take it before the message, so swapped arguments select a different overload.
     */
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat ) { super(ErrorCode, ErrorMessageFormat); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, int FacilityCode ) { super(ErrorCode, ErrorMessageFormat, FacilityCode); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, int param1 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, int param1, int param2 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1, param2); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, int param1, int param2, int param3 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1, param2, param3); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, String param1 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessage, Exception param1 ) { super(ErrorCode, ErrorMessage, param1); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, String param1 ) { super(ErrorCode, ErrorMessageFormat, param1); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, String param1, int param2 ) { super(ErrorCode, ErrorMessageFormat, param1, param2); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, String param1, int param2, int param3 ) { super(ErrorCode, ErrorMessageFormat, param1, param2, param3); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, String param1, String param2 ) { super(ErrorCode, ErrorMessageFormat, param1, param2); }
    
    
    public EElSSHForwardingError( int ErrorCode, String ErrorMessageFormat, boolean param1 ) { super(ErrorCode, ErrorMessageFormat, param1); }
    
    
    public EElSSHForwardingError( String ErrorMessage, Object[] param1 ) { super(ErrorMessage, param1); }
    
    
    /**
     * The Throwable is handed on unchanged; only the superclass decides how it is kept.
     */
    public EElSSHForwardingError( String ErrorMessage, Throwable param1 ) { super(ErrorMessage, param1); }
    
    
    public EElSSHForwardingError( Throwable param0 ) { super(param0); }




    /**
     * The body is empty, so the static block's call has no effect; statements added here would run
     * once, when the class is first initialized.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }


    static
    {
        fpc_init_typed_consts_helper();
    }
    
}

/*
 * Defines a more specific SSH client exception derived from EElSSHBaseClientError, so a handler
 * for that class or for EElSocketClientError also catches it. Each constructor passes its
 * arguments unchanged, in the same order, to the matching constructor of the parent. The parent
 * chain formats the message and stores the codes and parameters. A static initializer calls an
 * empty helper once, when the class is first initialized.
 */
package obnorix.SSHClient;

public class EElSimpleSSHClientError extends EElSSHBaseClientError
{
    
    /**
     * Calls the parent's no-argument constructor implicitly, so this constructor sets no code,
     * facility or message itself.
     */
    public EElSimpleSSHClientError() { }




    
    public EElSimpleSSHClientError( int ErrorCode, int FacilityCode, String ErrorMessage ) { super(ErrorCode, FacilityCode, ErrorMessage); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, int FacilityCode, String ErrorMessage, int param1 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, int FacilityCode, String ErrorMessage, int param1, int param2 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1, param2); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, int FacilityCode, String ErrorMessage, int param1, String param2 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1, param2); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, int FacilityCode, String ErrorMessage, String param1 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, int FacilityCode, String ErrorMessage, String param1, String param2 ) { super(ErrorCode, FacilityCode, ErrorMessage, param1, param2); }
    
    
    /**
     * The format forms take FacilityCode after the format string; the facility-first forms above
     * take it before, so argument order picks the overload.
     */
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat ) { super(ErrorCode, ErrorMessageFormat); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, int FacilityCode ) { super(ErrorCode, ErrorMessageFormat, FacilityCode); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, int param1 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, int param1, int param2 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1, param2); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, int param1, int param2, int param3 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1, param2, param3); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, int FacilityCode, String param1 ) { super(ErrorCode, ErrorMessageFormat, FacilityCode, param1); }
    
    
    /**
     * The Exception is forwarded as the third argument; the parent chain decides how it is
     * recorded.
     */
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessage, Exception param1 ) { super(ErrorCode, ErrorMessage, param1); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, String param1 ) { super(ErrorCode, ErrorMessageFormat, param1); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, String param1, int param2 ) { super(ErrorCode, ErrorMessageFormat, param1, param2); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, String param1, int param2, int param3 ) { super(ErrorCode, ErrorMessageFormat, param1, param2, param3); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, String param1, String param2 ) { super(ErrorCode, ErrorMessageFormat, param1, param2); }
    
    
    public EElSimpleSSHClientError( int ErrorCode, String ErrorMessageFormat, boolean param1 ) { super(ErrorCode, ErrorMessageFormat, param1); }
    
    
    /**
     * The array of message arguments is handed on as given, with no check made here.
     */
    public EElSimpleSSHClientError( String ErrorMessage, Object[] param1 ) { super(ErrorMessage, param1); }
    
    
    public EElSimpleSSHClientError( String ErrorMessage, Throwable param1 ) { super(ErrorMessage, param1); }
    
    
    public EElSimpleSSHClientError( Throwable param0 ) { super(param0); }




    /**
     * The body is empty, so the static block's call does nothing; code placed here would run once,
     * when the class is first initialized.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }


    static
    {
        fpc_init_typed_consts_helper();
    }
    
}

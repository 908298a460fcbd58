/*
 * Exception type that adds no state or behaviour of its own. Every constructor passes its
 * arguments unchanged and in the same order to the EElSSHError constructor with the same parameter
 * list. Catching or throwing it is therefore the only way it differs from its base class. The
 * overloads differ in whether an SSH code is given and in the number, order and kind of message
 * arguments, which are strings and integers.
 */
package obnorix.SSH.Server;

import obnorix.SSH.EElSSHError;

public class EElSSHSubsystemHandlerError extends EElSSHError
{
    /**
     * The overloads from here down to the three-argument form take both an internal Code and an
     * SSHCode; the trailing strings or integers follow the message in the order given.
     */
    public EElSSHSubsystemHandlerError(int Code, int SSHCode, String aErrorMessageString, String ErrorMessage0String1, String ErrorMessage2String3) {
        super(Code, SSHCode, aErrorMessageString, ErrorMessage0String1, ErrorMessage2String3);
    }

    public EElSSHSubsystemHandlerError(int Code, int SSHCode, String aErrorMessageString, String ErrorMessage0String1) {
        super(Code, SSHCode, aErrorMessageString, ErrorMessage0String1);
    }

    public EElSSHSubsystemHandlerError(int Code, int SSHCode, String aErrorMessageString, int ErrorMessage0Integer1) {
        super(Code, SSHCode, aErrorMessageString, ErrorMessage0Integer1);
    }

    public EElSSHSubsystemHandlerError(int Code, int SSHCode, String aErrorMessageString, int ErrorMessage0Integer1, int ErrorMessage1Integer2) {
        super(Code, SSHCode, aErrorMessageString, ErrorMessage0Integer1, ErrorMessage1Integer2);
    }

    public EElSSHSubsystemHandlerError(int Code, int SSHCode, String aErrorMessageString, int ErrorMessage0Integer1, String ErrorMessage1String2) {
        super(Code, SSHCode, aErrorMessageString, ErrorMessage0Integer1, ErrorMessage1String2);
    }

    public EElSSHSubsystemHandlerError(int Code, int SSHCode, String aErrorMessageString) {
        super(Code, SSHCode, aErrorMessageString);
    }

    /**
     * From here on the overloads take only Code and no SSHCode, so the base class decides how an
     * exception without an SSH code behaves.
     */
    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, int ErrorMessage0Integer1) {
        super(Code, aErrorMessageString, ErrorMessage0Integer1);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString) {
        super(Code, aErrorMessageString);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, String ErrorMessage0String1) {
        super(Code, aErrorMessageString, ErrorMessage0String1);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, int ErrorMessage0Integer1, int ErrorMessage1Integer2, int ErrorMessage2Integer3) {
        super(Code, aErrorMessageString, ErrorMessage0Integer1, ErrorMessage1Integer2, ErrorMessage2Integer3);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, int ErrorMessage0Integer1, int ErrorMessage1Integer2, int ErrorMessage2Integer3, int ErrorMessage3Integer4) {
        super(Code, aErrorMessageString, ErrorMessage0Integer1, ErrorMessage1Integer2, ErrorMessage2Integer3, ErrorMessage3Integer4);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, String ErrorMessage0String1, int ErrorMessage1Integer2) {
        super(Code, aErrorMessageString, ErrorMessage0String1, ErrorMessage1Integer2);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, int ErrorMessage0Integer1, int ErrorMessage1Integer2) {
        super(Code, aErrorMessageString, ErrorMessage0Integer1, ErrorMessage1Integer2);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, String ErrorMessage0String1, String ErrorMessage2String3) {
        super(Code, aErrorMessageString, ErrorMessage0String1, ErrorMessage2String3);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, String ErrorMessage0String1, int ErrorMessage1Integer2, int ErrorMessage2Integer3) {
        super(Code, aErrorMessageString, ErrorMessage0String1, ErrorMessage1Integer2, ErrorMessage2Integer3);
    }

    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, int ErrorMessage0Integer1, String ErrorMessage1String2) {
        super(Code, aErrorMessageString, ErrorMessage0Integer1, ErrorMessage1String2);
    }

    /**
     * Passes the causing exception to the base constructor together with the code and message;
     * this class does not wrap or inspect it.
     */
    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, Exception e) {
        super(Code, aErrorMessageString, e);
    }

    /**
     * NeedToDisconnect is only handed to EElSSHError; nothing in this class reads it.
     */
    public EElSSHSubsystemHandlerError(int Code, String aErrorMessageString, boolean NeedToDisconnect) {
        super(Code, aErrorMessageString, NeedToDisconnect);
    }

    /**
     * The message and the argument array reach the base class as they are; no formatting is done
     * here.
     */
    public EElSSHSubsystemHandlerError(String aErrorMessageString, Object[] args) {
        super(aErrorMessageString, args);
    }

    public EElSSHSubsystemHandlerError(String aErrorMessageString, Throwable e) {
        super(aErrorMessageString, e);
    }

    public EElSSHSubsystemHandlerError(String aErrorMessageString) {
        super(aErrorMessageString);
    }

    /**
     * Takes only a cause; any message or code comes from the base class.
     */
    public EElSSHSubsystemHandlerError(Throwable e) {
        super(e);
    }

    /**
     * Leaves the message and codes to whatever defaults EElSSHError sets.
     */
    public EElSSHSubsystemHandlerError() {
        super();
    }


    static {
        // Runs once when the class is loaded. The helper it calls has an empty body, so loading
        // has no extra effect.
        fpc_init_typed_consts_helper();
    }

    /**
     * Public with an empty body, so calling it again at any time does nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}

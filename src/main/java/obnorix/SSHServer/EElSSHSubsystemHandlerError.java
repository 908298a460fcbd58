/*
 * Exception type for subsystem handler failures, extending EElSSHError. Each constructor hands its
 * arguments, in the same order, to the matching EElSSHError constructor, so how messages, causes
 * and integer values are stored is decided there. The static block runs
 * fpc_init_typed_consts_helper once when the class loads.
 */
package obnorix.SSHServer;

import obnorix.SSHCommon.EElSSHError;

public class EElSSHSubsystemHandlerError extends EElSSHError {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Adds nothing of its own, so message and cause are whatever the EElSSHError no-argument
     * constructor leaves.
     */
    public EElSSHSubsystemHandlerError() {
    }

    public EElSSHSubsystemHandlerError(Throwable first) {
        super(first);
    }

    public EElSSHSubsystemHandlerError(String first) {
        super(first);
    }

    public EElSSHSubsystemHandlerError(String first,Throwable message0) {
        super(first,message0);
    }


    /**
     * The integer and string arguments in this and the following overloads keep their positions
     * when forwarded; their meaning is defined by EElSSHError, not here.
     */
    public EElSSHSubsystemHandlerError(int first,int int1,String message0) {
        super(first,int1,message0);
    }
    public EElSSHSubsystemHandlerError(int first,int int1,String message0,int int2) {
        super(first,int1,message0,int2);
    }

    public EElSSHSubsystemHandlerError(int first,int int1,String message0,int int2,int int3) {
        super(first,int1,message0,int2,int3);
    }

    public EElSSHSubsystemHandlerError(int first,int int1,String message0,int int2,String message1) {
        super(first,int1,message0,int2,message1);
    }

    public EElSSHSubsystemHandlerError(int first,int int1,String message0,String message1) {
        super(first,int1,message0,message1);
    }

    public EElSSHSubsystemHandlerError(int first,int int1,String message0,String message1,String message2) {
        super(first,int1,message0,message1,message2);
    }
    /**
     * Hands over a format string and its argument array; how they are combined into the message is
     * left to EElSSHError.
     */
    public EElSSHSubsystemHandlerError(String fmt,Object[] parms0) {
        super(fmt,parms0);
    }
    public EElSSHSubsystemHandlerError(int first,String message0) {
        super(first,message0);
    }

    public EElSSHSubsystemHandlerError(int first,String message0,boolean bool0) {
        super(first,message0,bool0);
    }
    public EElSSHSubsystemHandlerError(int first,String message0,int int1) {
        super(first,message0,int1);
    }

    /**
     * The Exception is passed through as given, beside the integer and message, to the
     * three-argument parent constructor.
     */
    public EElSSHSubsystemHandlerError(int first,String message0,Exception exception1) {
        super(first,message0,exception1);
    }

    public EElSSHSubsystemHandlerError(int first,String message0,String message1) {
        super(first,message0,message1);
    }

    public EElSSHSubsystemHandlerError(int int0, String message0, int int1, String message1) {
        super(int0, message0, int1,message1);
    }

    public EElSSHSubsystemHandlerError(int int0, String message0, String message1,int int1) {
        super(int0, message0, message1,int1);
    }

    public EElSSHSubsystemHandlerError(int int0, String message0, String message1, String message2) {
        super(int0, message0, message1,message2);
    }

    public EElSSHSubsystemHandlerError(int int0, String message0, int int1,int int2) {
        super(int0, message0,int1,int2);
    }

    public EElSSHSubsystemHandlerError(int int0, String message0, int int1,int int2,int int3) {
        super(int0, message0,int1,int2,int3);
    }

    public EElSSHSubsystemHandlerError(int int0, String message0, int int1,int int2,int int3,int int4) {
        super(int0, message0,int1,int2,int3,int4);
    }
    public EElSSHSubsystemHandlerError(int int0, String message0,String message1,int int1,int int2) {
        super(int0, message0,message1,int1,int2);
    }

    /**
     * The body is empty, so the call from the static block has no effect in this class.
     */
    public static void fpc_init_typed_consts_helper() {

    }
}

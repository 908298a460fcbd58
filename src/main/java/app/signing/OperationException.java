/*
 * Runtime exception whose integer code travels with its message. codeOf and describe read a code
 * and a text from any Exception; exceptions of other types give 0x2bc and a "System error: "
 * prefix.
 */
package app.signing;

public class OperationException  extends RuntimeException {
// Unified exception carrying an application error code.
    public final int code;

    public OperationException(){
        this(0, "Cancelled by the user");
    }

    public static int codeOf(Exception ex){
        return ex instanceof OperationException ? ((OperationException) ex).getCode() : 0x2bc;
    }

    public OperationException(int errorCode, String message){
        this(errorCode, message, null);
    }

    /**
     * Takes its code from the cause through codeOf, so wrapping another OperationException keeps
     * that exception's code.
     */
    public OperationException(Exception cause, String prefix){
        this(OperationException.codeOf(cause), prefix, cause);
    }

    public OperationException(int errorCode, String message, Exception cause){
        super(message, cause);
        this.code = errorCode;
    }

    /**
     * Java picks the Exception overload for any Exception argument. Only other Throwables, such as
     * Errors, reach this constructor and get code -1.
     */
    public OperationException(Throwable cause, String preamble){
        super(preamble, cause);
        this.code = -1;
    }

    @Override
    public final String getMessage(){
        return super.getMessage();
    }

    public static String describe(Exception exception){
        if (exception instanceof OperationException)
            return ((OperationException) exception).getMessage();
        else {
            String message = exception.getMessage();
            return message == null ? "System error: " : "System error: " + message;
        }
    }

    public final int getCode(){
        return this.code;
    }
}

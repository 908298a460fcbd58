/*
 * Exception type for WebDAV server-side errors. As a subclass of EElWebDAVError, it is caught by
 * handlers for that base type. Each constructor hands its arguments unchanged to the base
 * constructor with the same parameters.
 */
package obnorix.DAV;

public class EElWebDAVServerError extends EElWebDAVError {
public EElWebDAVServerError() {
super();
}
/**
 * Two leading ints mean code then info code. new EElWebDAVServerError(3, 9, "msg") gives code 3
 * and info code 9, but new EElWebDAVServerError(9, "msg", 3) gives info code 9 with 3 as an int
 * argument.
 */
public EElWebDAVServerError(int ACode, int AInfoCode, String AMessage) {
super(ACode, AInfoCode, AMessage);
}
public EElWebDAVServerError(int AInfoCode, String AMessage) {
super(AInfoCode, AMessage);
}
public EElWebDAVServerError(int ACode, int AInfoCode, String AMessage, int IntArg1) {
super(ACode, AInfoCode, AMessage, IntArg1);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, int IntArg1) {
super(AInfoCode, AMessage, IntArg1);
}
public EElWebDAVServerError(int ACode, int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(ACode, AInfoCode, AMessage, IntArg1, IntArg2);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, IntArg1, IntArg2);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(AInfoCode, AMessage, IntArg1, StrArg1);
}
public EElWebDAVServerError(int ACode, int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(ACode, AInfoCode, AMessage, IntArg1, StrArg1);
}
/**
 * The forms with three or four ints, String followed by int, Exception, or boolean exist only
 * without ACode.
 */
public EElWebDAVServerError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3, int IntArg4) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3, IntArg4);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, String StrArg1) {
super(AInfoCode, AMessage, StrArg1);
}
public EElWebDAVServerError(int ACode, int AInfoCode, String AMessage, String StrArg1) {
super(ACode, AInfoCode, AMessage, StrArg1);
}
public EElWebDAVServerError(int ACode, int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(ACode, AInfoCode, AMessage, StrArg1, StrArg2);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(AInfoCode, AMessage, StrArg1, StrArg2);
}
/**
 * This overload is distinct from the (int, String, int, String) form, and the argument types at
 * each position decide which one is called.
 */
public EElWebDAVServerError(int AInfoCode, String AMessage, String StrArg1, int IntArg1) {
super(AInfoCode, AMessage, StrArg1, IntArg1);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, String StrArg1, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, StrArg1, IntArg1, IntArg2);
}
/**
 * This form pairs an info code with the wrapped exception. The (String, Throwable) form at the end
 * carries a cause but no codes.
 */
public EElWebDAVServerError(int AInfoCode, String AMessage, Exception AException) {
super(AInfoCode, AMessage, AException);
}
public EElWebDAVServerError(int AInfoCode, String AMessage, boolean BoolArg1) {
super(AInfoCode, AMessage, BoolArg1);
}
public EElWebDAVServerError(String Msg) {
super(Msg);
}
/**
 * Args is an ordinary array parameter, not varargs.
 */
public EElWebDAVServerError(String Msg, Object[] Args) {
super(Msg, Args);
}
public EElWebDAVServerError(Throwable cause) {
super(cause);
}
public EElWebDAVServerError(String message, Throwable cause) {
super(message, cause);
}
public static void fpc_init_typed_consts_helper() {
// Intentionally empty; invoked from the static initializer.
}
static {
fpc_init_typed_consts_helper();
}
}

/*
 * Exception type for WebDAV client-side errors. It extends EElWebDAVError, so a handler for that
 * base type also catches it. Each constructor forwards its arguments unchanged to the base
 * constructor with the same parameter list.
 */
package obnorix.DAV;

public class EElWebDAVClientError extends EElWebDAVError {
public EElWebDAVClientError() {
super();
}
/**
 * The first int is the outer code and the second is the info code. For example, new
 * EElWebDAVClientError(2, 7, "msg") gives code 2 and info code 7, whereas new
 * EElWebDAVClientError(7, "msg", 2) gives info code 7 and an int argument 2.
 */
public EElWebDAVClientError(int ACode, int AInfoCode, String AMessage) {
super(ACode, AInfoCode, AMessage);
}
public EElWebDAVClientError(int AInfoCode, String AMessage) {
super(AInfoCode, AMessage);
}
public EElWebDAVClientError(int ACode, int AInfoCode, String AMessage, int IntArg1) {
super(ACode, AInfoCode, AMessage, IntArg1);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, int IntArg1) {
super(AInfoCode, AMessage, IntArg1);
}
public EElWebDAVClientError(int ACode, int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(ACode, AInfoCode, AMessage, IntArg1, IntArg2);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, IntArg1, IntArg2);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(AInfoCode, AMessage, IntArg1, StrArg1);
}
public EElWebDAVClientError(int ACode, int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(ACode, AInfoCode, AMessage, IntArg1, StrArg1);
}
/**
 * The three- and four-int forms, the String-then-int forms, and the Exception and boolean forms
 * have no ACode variant, so these errors carry only an info code.
 */
public EElWebDAVClientError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3, int IntArg4) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3, IntArg4);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, String StrArg1) {
super(AInfoCode, AMessage, StrArg1);
}
public EElWebDAVClientError(int ACode, int AInfoCode, String AMessage, String StrArg1) {
super(ACode, AInfoCode, AMessage, StrArg1);
}
public EElWebDAVClientError(int ACode, int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(ACode, AInfoCode, AMessage, StrArg1, StrArg2);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(AInfoCode, AMessage, StrArg1, StrArg2);
}
/**
 * This overload differs from (int, String, int, String) only in argument order, and the compiler
 * picks between them by the types at each position.
 */
public EElWebDAVClientError(int AInfoCode, String AMessage, String StrArg1, int IntArg1) {
super(AInfoCode, AMessage, StrArg1, IntArg1);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, String StrArg1, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, StrArg1, IntArg1, IntArg2);
}
/**
 * This form keeps the info code together with the wrapped exception. The (String, Throwable)
 * overload below takes a message and a cause but no codes.
 */
public EElWebDAVClientError(int AInfoCode, String AMessage, Exception AException) {
super(AInfoCode, AMessage, AException);
}
public EElWebDAVClientError(int AInfoCode, String AMessage, boolean BoolArg1) {
super(AInfoCode, AMessage, BoolArg1);
}
public EElWebDAVClientError(String Msg) {
super(Msg);
}
/**
 * Args is an ordinary Object[] parameter, not varargs, so the caller supplies the array.
 */
public EElWebDAVClientError(String Msg, Object[] Args) {
super(Msg, Args);
}
public EElWebDAVClientError(Throwable cause) {
super(cause);
}
public EElWebDAVClientError(String message, Throwable cause) {
super(message, cause);
}
public static void fpc_init_typed_consts_helper() {
// Intentionally empty; invoked from the static initializer.
}
static {
fpc_init_typed_consts_helper();
}
}

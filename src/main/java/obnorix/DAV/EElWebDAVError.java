/*
 * Root of the WebDAV error types: the client and server errors both extend it, so catching it
 * handles either one. It carries no state beyond what EObnoRixError keeps.
 */
package obnorix.DAV;

import obnorix.Base.EObnoRixError;

/**
 * Common base for the WebDAV client and server errors, extending EObnoRixError. Catching
 * this type catches both subclasses, but not EElVCardCalError.
 */
public class EElWebDAVError extends EObnoRixError {
public EElWebDAVError() {
super();
}
/**
 * All constructors forward their arguments unchanged to EObnoRixError and add no fields.
 * ACode, where given, precedes AInfoCode.
 */
public EElWebDAVError(int ACode, int AInfoCode, String AMessage) {
super(ACode, AInfoCode, AMessage);
}
public EElWebDAVError(int AInfoCode, String AMessage) {
super(AInfoCode, AMessage);
}
public EElWebDAVError(int ACode, int AInfoCode, String AMessage, int IntArg1) {
super(ACode, AInfoCode, AMessage, IntArg1);
}
/**
 * With one int after the message, that int is an argument, not a code. new EElWebDAVError(5,
 * "msg", 7) sets info code 5 and IntArg1 7, while new EElWebDAVError(5, 7, "msg") sets code 5 and
 * info code 7.
 */
public EElWebDAVError(int AInfoCode, String AMessage, int IntArg1) {
super(AInfoCode, AMessage, IntArg1);
}
public EElWebDAVError(int ACode, int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(ACode, AInfoCode, AMessage, IntArg1, IntArg2);
}
public EElWebDAVError(int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, IntArg1, IntArg2);
}
/**
 * (int, String) and (String, int) argument pairs are distinct overloads, so reordering the extra
 * arguments changes which base constructor is called.
 */
public EElWebDAVError(int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(AInfoCode, AMessage, IntArg1, StrArg1);
}
public EElWebDAVError(int ACode, int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(ACode, AInfoCode, AMessage, IntArg1, StrArg1);
}
/**
 * The three- and four-int forms, the String-then-int forms, and the Exception and boolean forms
 * accept no ACode.
 */
public EElWebDAVError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3, int IntArg4) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3, IntArg4);
}
public EElWebDAVError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3);
}
public EElWebDAVError(int AInfoCode, String AMessage, String StrArg1) {
super(AInfoCode, AMessage, StrArg1);
}
public EElWebDAVError(int ACode, int AInfoCode, String AMessage, String StrArg1) {
super(ACode, AInfoCode, AMessage, StrArg1);
}
public EElWebDAVError(int ACode, int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(ACode, AInfoCode, AMessage, StrArg1, StrArg2);
}
public EElWebDAVError(int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(AInfoCode, AMessage, StrArg1, StrArg2);
}
public EElWebDAVError(int AInfoCode, String AMessage, String StrArg1, int IntArg1) {
super(AInfoCode, AMessage, StrArg1, IntArg1);
}
public EElWebDAVError(int AInfoCode, String AMessage, String StrArg1, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, StrArg1, IntArg1, IntArg2);
}
/**
 * This overload wraps an Exception together with an info code. The (String, Throwable) overload
 * further down accepts any Throwable but no codes.
 */
public EElWebDAVError(int AInfoCode, String AMessage, Exception AException) {
super(AInfoCode, AMessage, AException);
}
public EElWebDAVError(int AInfoCode, String AMessage, boolean BoolArg1) {
super(AInfoCode, AMessage, BoolArg1);
}
public EElWebDAVError(String Msg) {
super(Msg);
}
/**
 * Args is a plain array parameter, not varargs, so callers build the Object[] explicitly.
 */
public EElWebDAVError(String Msg, Object[] Args) {
super(Msg, Args);
}
public EElWebDAVError(Throwable cause) {
super(cause);
}
public EElWebDAVError(String message, Throwable cause) {
super(message, cause);
}
public static void fpc_init_typed_consts_helper() {
// Intentionally empty; invoked from the static initializer.
}
static {
fpc_init_typed_consts_helper();
}
}

/*
 * Declares the exception type raised for vCard and vCalendar errors. Every constructor passes its
 * arguments unchanged to the matching EObnoRixError constructor, and the class adds no state of
 * its own.
 */
package obnorix.DAV;

import obnorix.Base.EObnoRixError;

/**
 * Error type for vCard and vCalendar processing. It extends EObnoRixError directly, not
 * EElWebDAVError, so handlers that catch only WebDAV errors will not catch it.
 */
public class EElVCardCalError extends EObnoRixError {
public EElVCardCalError() {
super();
}
/**
 * A leading int before AInfoCode is the outer code. new EElVCardCalError(1, 5, "msg") sets code 1
 * and info code 5, while new EElVCardCalError(5, "msg", 1) sets info code 5 and one int argument
 * 1, so the position of the message string decides which overload runs.
 */
public EElVCardCalError(int ACode, int AInfoCode, String AMessage) {
super(ACode, AInfoCode, AMessage);
}
public EElVCardCalError(int AInfoCode, String AMessage) {
super(AInfoCode, AMessage);
}
/**
 * Only six forms have an ACode variant: no extra argument, one int, two ints, int plus String, one
 * String, and two Strings. The String-then-int, three-int, four-int, Exception and boolean forms
 * accept only AInfoCode.
 */
public EElVCardCalError(int ACode, int AInfoCode, String AMessage, int IntArg1) {
super(ACode, AInfoCode, AMessage, IntArg1);
}
public EElVCardCalError(int AInfoCode, String AMessage, int IntArg1) {
super(AInfoCode, AMessage, IntArg1);
}
public EElVCardCalError(int ACode, int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(ACode, AInfoCode, AMessage, IntArg1, IntArg2);
}
public EElVCardCalError(int AInfoCode, String AMessage, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, IntArg1, IntArg2);
}
/**
 * The extra arguments follow the message in the order listed. (int, String) and (String, int) are
 * separate overloads, so swapping them selects a different superclass constructor.
 */
public EElVCardCalError(int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(AInfoCode, AMessage, IntArg1, StrArg1);
}
public EElVCardCalError(int ACode, int AInfoCode, String AMessage, int IntArg1, String StrArg1) {
super(ACode, AInfoCode, AMessage, IntArg1, StrArg1);
}
public EElVCardCalError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3, int IntArg4) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3, IntArg4);
}
public EElVCardCalError(int AInfoCode, String AMessage, int IntArg1, int IntArg2, int IntArg3) {
super(AInfoCode, AMessage, IntArg1, IntArg2, IntArg3);
}
public EElVCardCalError(int AInfoCode, String AMessage, String StrArg1) {
super(AInfoCode, AMessage, StrArg1);
}
public EElVCardCalError(int ACode, int AInfoCode, String AMessage, String StrArg1) {
super(ACode, AInfoCode, AMessage, StrArg1);
}
public EElVCardCalError(int ACode, int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(ACode, AInfoCode, AMessage, StrArg1, StrArg2);
}
public EElVCardCalError(int AInfoCode, String AMessage, String StrArg1, String StrArg2) {
super(AInfoCode, AMessage, StrArg1, StrArg2);
}
public EElVCardCalError(int AInfoCode, String AMessage, String StrArg1, int IntArg1) {
super(AInfoCode, AMessage, StrArg1, IntArg1);
}
public EElVCardCalError(int AInfoCode, String AMessage, String StrArg1, int IntArg1, int IntArg2) {
super(AInfoCode, AMessage, StrArg1, IntArg1, IntArg2);
}
/**
 * This form takes an info code together with the wrapped exception, unlike the (String, Throwable)
 * form at the end, which takes no codes at all.
 */
public EElVCardCalError(int AInfoCode, String AMessage, Exception AException) {
super(AInfoCode, AMessage, AException);
}
public EElVCardCalError(int AInfoCode, String AMessage, boolean BoolArg1) {
super(AInfoCode, AMessage, BoolArg1);
}
public EElVCardCalError(String Msg) {
super(Msg);
}
/**
 * Args is a plain array, not varargs, so callers must build the Object[] themselves.
 */
public EElVCardCalError(String Msg, Object[] Args) {
super(Msg, Args);
}
public EElVCardCalError(Throwable cause) {
super(cause);
}
public EElVCardCalError(String message, Throwable cause) {
super(message, cause);
}
public static void fpc_init_typed_consts_helper() {
// Intentionally empty; invoked from the static initializer.
}
static {
fpc_init_typed_consts_helper();
}
}

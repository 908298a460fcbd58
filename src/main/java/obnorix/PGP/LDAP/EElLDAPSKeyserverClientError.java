/*
 * Defines the exception raised by the LDAP keyserver client as a subclass of EObnoRixError, with
 * one constructor for each base overload, so callers can give error codes, certificate error
 * codes, messages, exception ids, contexts and causes in any shape the base accepts. The argument
 * types and their order, fixed at compile time, decide which base constructor runs. A static
 * initializer calls an empty helper when the class is loaded.
 */
package obnorix.PGP.LDAP;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the LDAP keyserver client. Every constructor only forwards its arguments
 * unchanged to EObnoRixError, so their meaning is set there.
 */
public class EElLDAPSKeyserverClientError extends EObnoRixError {
  /**
   * Lets the error be created with no detail at all.
   */
  public EElLDAPSKeyserverClientError() {
    super();
  }
  public EElLDAPSKeyserverClientError(String string) {
    super(string);
  }
  public EElLDAPSKeyserverClientError(Throwable throwable) {
    super(throwable);
  }
  /**
   * A call with a literal null second argument, such as ("msg", null), does not compile because it
   * matches both this overload and the (String, Object[]) one, so the null must be cast to choose
   * one.
   */
  public EElLDAPSKeyserverClientError(String string, Throwable throwable) {
    super(string, throwable);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode, String aErrorMsg) {
    super(aErrorCode, aErrorMsg);
  }
  /**
   * A call like (5, "msg", null) is ambiguous between this overload and the (int, String, String)
   * one, so the null has to be cast to Exception or String.
   */
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      Exception aBaseException) {
    super(aErrorCode, aErrorMsg, aBaseException);
  }
  public EElLDAPSKeyserverClientError(String aErrorMsg, Object[] aParams) {
    super(aErrorMsg, aParams);
  }
  /**
   * Several overloads begin with (int, String); only a boolean third argument selects this one,
   * while an int third argument selects the (int, String, int) form below.
   */
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      boolean aFlag) {
    super(aErrorCode, aErrorMsg, aFlag);
  }
  /**
   * Argument order decides the base overload: (5, 7, "m") comes here with 7 as aCertErrorCode, and
   * (5, "m", 7) goes to the (int, String, int) form with 7 also as aCertErrorCode, so both carry
   * code 5 and certificate code 7 but reach different base constructors.
   */
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      int aCertErrorCode,
                                      String aErrorMsg) {
    super(aErrorCode, aCertErrorCode, aErrorMsg);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      int aCertErrorCode,
                                      String aErrorMsg,
                                      int aBaseExceptionCode) {
    super(aErrorCode, aCertErrorCode, aErrorMsg, aBaseExceptionCode);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      int aCertErrorCode,
                                      String aErrorMsg,
                                      String aExceptionId,
                                      String aExceptionMsg) {
    super(aErrorCode, aCertErrorCode, aErrorMsg, aExceptionId, aExceptionMsg);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      int aCertErrorCode,
                                      String aErrorMsg,
                                      int aBaseExceptionCode,
                                      int aAdditionalData) {
    super(aErrorCode, aCertErrorCode, aErrorMsg, aBaseExceptionCode, aAdditionalData);
  }
  /**
   * Differs from the previous overload only in its last argument: a String selects this one and an
   * int selects the aAdditionalData form.
   */
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      int aCertErrorCode,
                                      String aErrorMsg,
                                      int aBaseExceptionCode,
                                      String aExceptionMsg) {
    super(aErrorCode, aCertErrorCode, aErrorMsg, aBaseExceptionCode, aExceptionMsg);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      int aCertErrorCode,
                                      String aErrorMsg,
                                      String aExceptionMsg) {
    super(aErrorCode, aCertErrorCode, aErrorMsg, aExceptionMsg);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      int aCertErrorCode) {
    super(aErrorCode, aErrorMsg, aCertErrorCode);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      int aCertErrorCode,
                                      int aBaseExceptionCode) {
    super(aErrorCode, aErrorMsg, aCertErrorCode, aBaseExceptionCode);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      int aCertErrorCode,
                                      int aBaseExceptionCode,
                                      int aAdditionalData) {
    super(aErrorCode, aErrorMsg, aCertErrorCode, aBaseExceptionCode, aAdditionalData);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      int aCertErrorCode,
                                      int aBaseExceptionCode,
                                      int aAdditionalData,
                                      int aExtraData) {
    super(aErrorCode, aErrorMsg, aCertErrorCode, aBaseExceptionCode, aAdditionalData, aExtraData);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      int aCertErrorCode,
                                      String aExceptionMsg) {
    super(aErrorCode, aErrorMsg, aCertErrorCode, aExceptionMsg);
  }
  /**
   * With two Strings after the code, an int fourth argument lands here as aBaseExceptionCode,
   * while a String fourth argument selects the aExceptionContext overload further down.
   */
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      String aExceptionId,
                                      int aBaseExceptionCode) {
    super(aErrorCode, aErrorMsg, aExceptionId, aBaseExceptionCode);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      String aExceptionId,
                                      int aBaseExceptionCode,
                                      int aAdditionalData) {
    super(aErrorCode, aErrorMsg, aExceptionId, aBaseExceptionCode, aAdditionalData);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      String aExceptionId) {
    super(aErrorCode, aErrorMsg, aExceptionId);
  }
  public EElLDAPSKeyserverClientError(int aErrorCode,
                                      String aErrorMsg,
                                      String aExceptionId,
                                      String aExceptionContext) {
    super(aErrorCode, aErrorMsg, aExceptionId, aExceptionContext);
  }
  static {
    // Runs once when the class is initialized, and the helper's body is empty, so loading the
    // class has no further effect.
    EElLDAPSKeyserverClientError.fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {}
}

/*
 * Defines a common exception type for compound-file failures. It extends EObnoRixError and adds no
 * fields, only constructor overloads that mirror the base class. The read, structure and write
 * error types below extend it, so one catch of this type handles all three. A static block calls
 * an empty static helper once, when the class is initialized.
 */
package obnorix.Office;

import obnorix.Base.EObnoRixError;

public class EElCompoundFileError extends EObnoRixError
{
  static { fpc_init_typed_consts_helper(); }

  /**
   * Every constructor forwards its arguments unchanged to EObnoRixError; this class adds no
   * state of its own.
   */
  public EElCompoundFileError(int errcode, int errclass, String amessage, int data1, int data2) { super(errcode, errclass, amessage, data1, data2); }
  public EElCompoundFileError(int errcode, int errclass, String amessage, int adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileError(int errcode, int errclass, String amessage, String adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileError(int errcode, int errclass, String amessage, String adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileError(int errcode, int errclass, String amessage, int adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileError(int errcode, int errclass, String amessage) { super(errcode, errclass, amessage); }
  /**
   * The argument array reference is handed to the base constructor, and how it combines with the
   * message is decided there.
   */
  public EElCompoundFileError(String amessage, Object[] aargs) { super(amessage, aargs); }

  public EElCompoundFileError(int errcode, String amessage) {
    super(errcode, amessage);
  }

  public EElCompoundFileError(int errcode, String amessage, int adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileError(int errcode, String amessage, int adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileError(int errcode, String amessage, int adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  public EElCompoundFileError(int errcode, String amessage, int adata, int adata2, int adata3, int adata4) {
    super(errcode, amessage, adata, adata2, adata3, adata4);
  }

  public EElCompoundFileError(int errcode, String amessage, String adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  public EElCompoundFileError(int errcode, String amessage, String adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileError(int errcode, String amessage, String adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileError(int errcode, String amessage, int adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileError(int errcode, String amessage, boolean adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileError(int errcode, String amessage, String adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  /**
   * With an int code and a message, a null third argument will not compile because both the String
   * and Exception overloads accept it; cast the null to pick one.
   */
  public EElCompoundFileError(int errcode, String amessage, Exception adata) {
    super(errcode, amessage, adata);
  }

  /**
   * This form passes the Throwable alone with a message, while the coded overload above passes an
   * Exception next to a code.
   */
  public EElCompoundFileError(String amessage, Throwable cause) { super(amessage, cause); }
  public EElCompoundFileError(String amessage) { super(amessage); }
  public EElCompoundFileError(Throwable cause) { super(cause); }
  /**
   * No super call is written, so the base class's no-argument constructor runs implicitly.
   */
  public EElCompoundFileError() {}

  /**
   * Each subclass declares its own static method with this name, which hides this one rather than
   * overriding it.
   */
  public static void fpc_init_typed_consts_helper() { }
}

/*
 * Defines a subtype of EElCompoundFileError that carries no extra state. Each constructor passes
 * its arguments unchanged to the parent overload with matching types. Because it is a separate
 * class, a handler can single it out, and catching the parent catches it too. Its static block
 * calls an empty helper of its own once, when the class initializes.
 */
package obnorix.Office;

public class EElCompoundFileWriteError extends EElCompoundFileError
{
  static { fpc_init_typed_consts_helper(); }

  public EElCompoundFileWriteError(int errcode, int errclass, String amessage, int data1, int data2) { super(errcode, errclass, amessage, data1, data2); }
  public EElCompoundFileWriteError(int errcode, int errclass, String amessage, int adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileWriteError(int errcode, int errclass, String amessage, String adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileWriteError(int errcode, int errclass, String amessage, String adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileWriteError(int errcode, int errclass, String amessage, int adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileWriteError(int errcode, int errclass, String amessage) { super(errcode, errclass, amessage); }
  /**
   * Passing null as the second argument will not compile, because both this overload and the
   * Throwable overload accept it; cast the null to pick one.
   */
  public EElCompoundFileWriteError(String amessage, Object[] aargs) { super(amessage, aargs); }

  /**
   * This is the shortest coded form, and adding an int after the message selects the next overload
   * instead.
   */
  public EElCompoundFileWriteError(int errcode, String amessage) {
    super(errcode, amessage);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, int adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, int adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, int adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, int adata, int adata2, int adata3, int adata4) {
    super(errcode, amessage, adata, adata2, adata3, adata4);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, String adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, String adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, String adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, int adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  /**
   * A boolean third value resolves here, separate from the int and String forms.
   */
  public EElCompoundFileWriteError(int errcode, String amessage, boolean adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, String adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileWriteError(int errcode, String amessage, Exception adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileWriteError(String amessage, Throwable cause) { super(amessage, cause); }
  public EElCompoundFileWriteError(String amessage) { super(amessage); }
  public EElCompoundFileWriteError(Throwable cause) { super(cause); }
  /**
   * With no explicit super call, the parent's no-argument constructor runs implicitly.
   */
  public EElCompoundFileWriteError() {}

  /**
   * Hides the parent's helper of the same name, and the static block above calls this version.
   */
  public static void fpc_init_typed_consts_helper() { }
}

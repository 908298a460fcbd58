/*
 * Defines a subtype of EElCompoundFileError that adds no state and changes no behavior. Each
 * constructor hands its arguments straight to the parent overload with the same shape. Being a
 * distinct type lets callers catch it apart from its two sibling types, while a catch of the
 * parent still covers it. Its static block runs its own empty helper after the parent class has
 * been initialized, since Java initializes superclasses first.
 */
package obnorix.Office;

public class EElCompoundFileReadError extends EElCompoundFileError
{
  static { fpc_init_typed_consts_helper(); }

  public EElCompoundFileReadError(int errcode, int errclass, String amessage, int data1, int data2) { super(errcode, errclass, amessage, data1, data2); }
  public EElCompoundFileReadError(int errcode, int errclass, String amessage, int adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileReadError(int errcode, int errclass, String amessage, String adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileReadError(int errcode, int errclass, String amessage, String adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileReadError(int errcode, int errclass, String amessage, int adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileReadError(int errcode, int errclass, String amessage) { super(errcode, errclass, amessage); }
  /**
   * The Object array travels by reference to the parent overload with the same parameter list.
   */
  public EElCompoundFileReadError(String amessage, Object[] aargs) { super(amessage, aargs); }

  public EElCompoundFileReadError(int errcode, String amessage) {
    super(errcode, amessage);
  }

  public EElCompoundFileReadError(int errcode, String amessage, int adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileReadError(int errcode, String amessage, int adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileReadError(int errcode, String amessage, int adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  public EElCompoundFileReadError(int errcode, String amessage, int adata, int adata2, int adata3, int adata4) {
    super(errcode, amessage, adata, adata2, adata3, adata4);
  }

  public EElCompoundFileReadError(int errcode, String amessage, String adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  public EElCompoundFileReadError(int errcode, String amessage, String adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileReadError(int errcode, String amessage, String adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileReadError(int errcode, String amessage, int adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  /**
   * A literal true or false picks this overload, and a Boolean object also lands here by unboxing
   * because no other three-argument form accepts it.
   */
  public EElCompoundFileReadError(int errcode, String amessage, boolean adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileReadError(int errcode, String amessage, String adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileReadError(int errcode, String amessage, Exception adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileReadError(String amessage, Throwable cause) { super(amessage, cause); }
  public EElCompoundFileReadError(String amessage) { super(amessage); }
  public EElCompoundFileReadError(Throwable cause) { super(cause); }
  /**
   * Nothing is forwarded explicitly, so the parent's no-argument constructor runs by default.
   */
  public EElCompoundFileReadError() {}

  /**
   * Hides the parent's static method of the same name, and the static block above binds to this
   * one.
   */
  public static void fpc_init_typed_consts_helper() { }
}

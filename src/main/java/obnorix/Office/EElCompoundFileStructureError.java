/*
 * Defines a subtype of EElCompoundFileError with no fields and no behavior of its own. Every
 * constructor forwards to the parent overload with the same parameter types, so the parent alone
 * decides how code, message and data are stored. A separate type lets callers catch this case
 * without catching its siblings. The static block invokes this class's own empty helper once, at
 * class initialization.
 */
package obnorix.Office;

public class EElCompoundFileStructureError extends EElCompoundFileError
{
  static { fpc_init_typed_consts_helper(); }

  /**
   * Overloads with two leading ints take a class value before the message, while the overloads
   * further down put the message second and take no class.
   */
  public EElCompoundFileStructureError(int errcode, int errclass, String amessage, int data1, int data2) { super(errcode, errclass, amessage, data1, data2); }
  public EElCompoundFileStructureError(int errcode, int errclass, String amessage, int adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileStructureError(int errcode, int errclass, String amessage, String adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileStructureError(int errcode, int errclass, String amessage, String adata) { super(errcode, errclass, amessage, adata); }
  public EElCompoundFileStructureError(int errcode, int errclass, String amessage, int adata, String adata2) { super(errcode, errclass, amessage, adata, adata2); }
  public EElCompoundFileStructureError(int errcode, int errclass, String amessage) { super(errcode, errclass, amessage); }
  public EElCompoundFileStructureError(String amessage, Object[] aargs) { super(amessage, aargs); }

  public EElCompoundFileStructureError(int errcode, String amessage) {
    super(errcode, amessage);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, int adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, int adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, int adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  /**
   * This is the widest int form: the code, the message and four int values reach the parent in
   * that same order.
   */
  public EElCompoundFileStructureError(int errcode, String amessage, int adata, int adata2, int adata3, int adata4) {
    super(errcode, amessage, adata, adata2, adata3, adata4);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, String adata, int adata2, int adata3) {
    super(errcode, amessage, adata, adata2, adata3);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, String adata, int adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, String adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, int adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, boolean adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileStructureError(int errcode, String amessage, String adata, String adata2) {
    super(errcode, amessage, adata, adata2);
  }

  /**
   * An Exception passed here goes to the parent next to a code; to pass a throwable with only a
   * message, use the String and Throwable overload below.
   */
  public EElCompoundFileStructureError(int errcode, String amessage, Exception adata) {
    super(errcode, amessage, adata);
  }

  public EElCompoundFileStructureError(String amessage, Throwable cause) { super(amessage, cause); }
  public EElCompoundFileStructureError(String amessage) { super(amessage); }
  /**
   * A call with a single null argument will not compile, because the String and Throwable
   * overloads both accept it.
   */
  public EElCompoundFileStructureError(Throwable cause) { super(cause); }
  public EElCompoundFileStructureError() {}

  /**
   * Declaring this again hides the parent's static method, so the static block calls this empty
   * body.
   */
  public static void fpc_init_typed_consts_helper() { }
}

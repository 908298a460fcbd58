/*
 * Pairs an Alloc and a Free callback in public fields. The two-argument constructor sets both, and
 * the no-argument one leaves both null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class ISzAlloc extends DestructibleObject {

  public TAlloc Alloc;

  public TFree Free;

  public ISzAlloc(TAlloc alloc, TFree free) {
    super();
    Alloc = alloc;
    Free = free;
  }

  public ISzAlloc() {
    super();
  }

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}

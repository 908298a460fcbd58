/*
 * Pairs a public and a private cipher suite index with the TElSSLClass that supplies their
 * priorities, forming the items TCipherSuiteSortFuncClass compares.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;

import obnorix.SSL.TElSSLClass;

class TElCipherSuiteSortHelper extends DestructibleObject
{
  protected TElSSLClass FSSLClass;
  protected int FPublicIndex;
  protected int FPrivateIndex;
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Leaves FSSLClass null and both indexes zero until set.
   */
  public TElCipherSuiteSortHelper()
  {
    super();
  }

  public TElCipherSuiteSortHelper(int pPublicIndex, int pPrivateIndex, TElSSLClass pSSLClass)
  {
    super();
    this.FSSLClass = pSSLClass;
    this.FPublicIndex = pPublicIndex;
    this.FPrivateIndex = pPrivateIndex;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}

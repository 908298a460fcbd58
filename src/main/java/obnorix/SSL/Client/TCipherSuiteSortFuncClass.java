/*
 * Comparator that ranks TElCipherSuiteSortHelper items by the priorities each item's TElSSLClass
 * reports for its indexes; any other item type fails the cast with ClassCastException.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TCipherSuiteSortFuncClass extends DestructibleObject implements Comparator
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  // Orders by public-index priority (higher first), then by private-index priority (lower first)
  @Override
  public final int compare(Object pItem1, Object pItem2)
  {
    int result;
    int c1;
    int c2;

    {
      // Each index is narrowed to short before the lookup, so values must fit that range to be
      // looked up as given.
      c1 = ((TElCipherSuiteSortHelper)pItem1).FSSLClass.getCipherSuitePriority((short)((TElCipherSuiteSortHelper)pItem1).FPublicIndex);
      c2 = ((TElCipherSuiteSortHelper)pItem2).FSSLClass.getCipherSuitePriority((short)((TElCipherSuiteSortHelper)pItem2).FPublicIndex);
      // With priorities 5 for item1 and 3 for item2, 3 - 5 = -2, so item1 sorts ahead.
      result = (c2 - c1);
      if (result == (int)0)
      {
        c2 = ((TElCipherSuiteSortHelper)pItem2).FSSLClass.getCipherSuitePriority((short)((TElCipherSuiteSortHelper)pItem2).FPrivateIndex);
        c1 = ((TElCipherSuiteSortHelper)pItem1).FSSLClass.getCipherSuitePriority((short)((TElCipherSuiteSortHelper)pItem1).FPrivateIndex);
        // The subtraction order is reversed here, e.g. priorities 2 and 4 give 2 - 4 = -2, putting
        // item1 first.
        result = (c1 - c2);
      }
    }
    return result;
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}

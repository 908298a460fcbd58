/*
 * Orders TElXMLDOMElement objects by ascending getRelativeIndex as a raw Comparator, casting both
 * arguments in compare.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.XML.TElXMLDOMElement;

class TXMLElementSortByRelativeIndex extends DestructibleObject
  implements Comparator
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public TXMLElementSortByRelativeIndex()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public final int compare(Object ell, Object elr)
  {
    // Relative indices 3 and 7 give -4, so the first element sorts ahead.
    return ((TElXMLDOMElement)ell).getRelativeIndex() - ((TElXMLDOMElement)elr).getRelativeIndex();
  }
}
